/*
 * Turns one row of at least 13 columns into a Patient that holds a single ClinicalActor built from
 * that row. Columns 0 and 1, the patient's primary external ID and the actor's original ID, must
 * parse or parse fails. Columns 2 to 12 are each read in their own try block, so a bad value there
 * loses only that field. The actor is attached to the patient before its fields are filled, and
 * addSourceToBaseObject runs last. shallowCopy is separate: it builds a new actor that shares the
 * source actor's field references.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ActorRole;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ContactDetails;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Name;
import com.ralvabex.model.patient.Organization;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.TelephoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProvidersParser extends PatientParser {

	static Logger log = Logger.getLogger(ProvidersParser.class.getName());
	
	/**
	 * This is checked before any column is read, so every later index from parts[0] to parts[12]
	 * is in range.
	 */
	public static final int REQUIRED_COLUMNS = 13;
	
	
	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts == null || parts.length < REQUIRED_COLUMNS)
		{
			throw new ValidationException("ProviderParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		
		Patient patient = new Patient();
		
		ClinicalActor provider = new ClinicalActor();
		patient.addClinicalActor(provider);
		// Each call draws a fresh random UUID, so two identical rows still give actors with
		// distinct parsing details IDs.
		provider.setParsingDetailsId(UUID.randomUUID());
		provider.setEditType(base.getEditType());
		
		
		// Column 0 is parsed with the source's default authority, but column 1 below is parsed
		// without one. A failure in either of these two leaves parse with an exception.
		ExternalID primaryExternalId = ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority());
		patient.setPrimaryExternalID(primaryExternalId);

		ExternalID originalId = ParserUtils.parseExternalID(parts[1]);
		provider.setOriginalId(originalId);
		
		/*
		 * second Id is optional
		 */
		try
		{
			ExternalID primaryId = ParserUtils.parseExternalID(parts[2]);
			provider.setPrimaryId(primaryId);			
		}
		catch (Exception e)
		{
			// no op
		}

		/*
		 * Name (optional), columns 3 to 6
		 */
		try
		{
			// The end index of copyOfRange is exclusive, so this passes the four columns 3, 4, 5
			// and 6.
			Name givenName = ParserUtils.parseName(Arrays.copyOfRange(parts, 3, 7));
			provider.setActorGivenName(givenName);
		}
		catch (Exception e)
		{
			log.warn("optional name " + e.getMessage()); 
		}
		
		/*
		 * title (optional)
		 */
		try
		{
			String title = ParserUtils.unescape(parts[7]);
			provider.setTitle(title);
		}
		catch (Exception e)
		{
			log.warn("optional title " + e.getMessage()); 
		}

		/*
		 * associated organization (optional)
		 */
		try
		{
			// The organization is attached before its name is read, so the actor keeps an
			// Organization even when reading column 8 throws.
			Organization org = new Organization();
			provider.setAssociatedOrg(org);
			
			String orgName = ParserUtils.unescape(parts[8]);
			org.setName(orgName);
		}
		catch (Exception e)
		{
			log.warn("optional organization " + e.getMessage()); 
		}
		
		// This is created outside any try block, so the actor carries a ContactDetails object even
		// when both the email and the phone steps fail.
		ContactDetails cd = new ContactDetails();
		provider.setContactDetails(cd);
		
		/*
		 * emails (optional)
		 */
		try
		{
			// Column 9 is split on semicolons. Because cd is new, the first entry becomes the
			// primary email and the rest are added as alternates in order. For example,
			// "first;second;third" gives primary "first" and alternates "second" and "third".
			List<String> emails = ParserUtils.unescape(parts[9], ";");
			List<String> alternateEmails = new ArrayList<String>();
			cd.setAlternateEmails(alternateEmails);
			for (String e : emails)
			{
				if (cd.getPrimaryEmail() == null)
				{
					cd.setPrimaryEmail(e);
				}
				else
				{
					alternateEmails.add(e);
				}
			}
		}
		catch (Exception e)
		{
			log.warn("optional organization " + e.getMessage()); 
		}
		
		/*
		 * phone number (optional)
		 */
		try
		{
			TelephoneNumber number = ParserUtils.parsePhoneNumber(parts[10]);
			cd.setPrimaryPhone(number);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		/*
		 * Metadata (optional)
		 */
		try
		{
			provider.setMetadata(ParserUtils.parseMetadata(parts[11]));
		}
		catch (Exception e)
		{
			// no op
		}
		
		/*
		 * Role (optional)
		 */
		try
		{
			// A blank column falls back to ATTENDING_PHYSICIAN. A non-blank value must match an
			// ActorRole constant name exactly, because valueOf throws otherwise, and the catch
			// then uses the same fallback.
			if (!StringUtils.isBlank(parts[12]))
			{
				provider.setRole(ActorRole.valueOf(parts[12]));
			}
			else
			{
				provider.setRole(ActorRole.ATTENDING_PHYSICIAN);
			}
		}
		catch (Exception e)
		{
			provider.setRole(ActorRole.ATTENDING_PHYSICIAN);
		}

		addSourceToBaseObject(patient, provider, base);
		return patient;
	}
	
	
	/**
	 * Copies eight fields into a new actor. The name, organization, contact details and ID objects
	 * are the same references as the source's, so a change made through one actor shows in the
	 * other. Edit type and metadata are not set on the copy.
	 */
	public static ClinicalActor shallowCopy(ClinicalActor actor)
	{
		ClinicalActor copy = new ClinicalActor();
		
		copy.setParsingDetailsId(actor.getParsingDetailsId());
		copy.setOriginalId(actor.getOriginalId());
		copy.setRole(actor.getRole());
		copy.setPrimaryId(actor.getPrimaryId());
		copy.setActorGivenName(actor.getActorGivenName());
		copy.setTitle(actor.getTitle());
		copy.setAssociatedOrg(actor.getAssociatedOrg());
		copy.setContactDetails(actor.getContactDetails());

		return copy;
	}

}
