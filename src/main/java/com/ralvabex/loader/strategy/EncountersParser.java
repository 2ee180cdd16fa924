/*
 * Turns an eight-column row into a new Patient holding one Encounter with a fresh parsing id, the
 * source's edit type and a Source entry. Columns are patient id, encounter id, start date, end
 * date, care site, providers, clinical code and metadata. The two ids have no try block, so their
 * failures abort the row, while each later column that fails is only logged.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.EncounterType;
import com.ralvabex.model.patient.Patient;

import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class EncountersParser extends PatientParser {

	static Logger log = Logger.getLogger(EncountersParser.class.getName());
	public static final int REQUIRED_COLUMNS = 8;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("EncountersParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Encounter encounter = new Encounter();
		patient.addEncounter(encounter);
		encounter.setParsingDetailsId(UUID.randomUUID());
		encounter.setEditType(base.getEditType());

		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//encounter external id
		encounter.setOriginalId(ParserUtils.parseExternalID(parts[1]));
		//start date
		try {
			// Start and end dates are parsed independently, so a row may set one and not the
			// other.
			encounter.setEncounterStartDate(ParserUtils.parseDateTime(parts[2]));
		}
		catch (Exception e) { 
			log.warn("optional start date "+e.getMessage());
		}
		//end date
		try {
			encounter.setEncounterEndDate(ParserUtils.parseDateTime(parts[3]));
		}
		catch (Exception e) { 
			log.warn("optional end date "+e.getMessage());
		}
		//type
		try {
			// The encounter type is not read from the row: every parsed encounter gets
			// FACE_TO_FACE.
			encounter.setEncType(EncounterType.FACE_TO_FACE);
		}
		catch (Exception e) { 
			log.warn("optional end date "+e.getMessage());
		}
		//care site
		try {
			encounter.setSiteOfService(ParserUtils.parseCareSite(parts[4]));
		}
		catch (Exception e) { 
			log.warn("optional care site "+e.getMessage());
		}
		//clinical actors
		try {
			// The helper merges the providers into the encounter, and its returned list replaces
			// the patient's clinical actors.
			List<ClinicalActor> providers = ParserUtils.mergeProvidersIntoBaseObject(parts[5], encounter);
			patient.setClinicalActors(providers);
		}
		catch (Exception e) {
			log.warn(e.getMessage());
		}
		//clinical code
		try {
			ClinicalCode code = ParserUtils.parseClinicalCode(parts[6]);
			encounter.setCode(code);
		}
		catch (Exception e) { 
			log.warn("optional clinical code "+e.getMessage());
		}
		//meta data
		try {
			encounter.setMetadata(ParserUtils.parseMetadata(parts[7]));
		}
		catch (Exception e) { 
			log.warn("optional metadata "+e.getMessage());
		}
		//source
		addSourceToBaseObject(patient, encounter, base);
		return patient;
	}

}
