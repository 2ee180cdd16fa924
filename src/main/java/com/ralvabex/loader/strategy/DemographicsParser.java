/*
 * Turns a ten-column row into a new Patient whose primary demographics carry a fresh parsing id
 * and the source's edit type. Column 0 is the patient id, the only column whose failure aborts
 * parsing. Columns 1 to 4 form the name, then come 5 gender, 6 birth date, 7 death date, 8
 * metadata and 9 further patient ids. Each optional column is parsed independently, so one bad
 * value leaves just that field unset, and a Source entry is attached last.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.Gender;
import com.ralvabex.model.patient.Patient;

import java.util.Arrays;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DemographicsParser extends PatientParser {

	static Logger log = Logger.getLogger(DemographicsParser.class.getName());
	public static final int REQUIRED_COLUMNS = 10;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("DemographicsParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Demographics demographics = new Demographics();
		patient.setPrimaryDemographics(demographics);
		demographics.setParsingDetailsId(UUID.randomUUID());
		demographics.setEditType(base.getEditType());

		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//name
		try {
			// copyOfRange treats its end index 5 as exclusive, so the name parser receives the
			// four values parts[1] through parts[4].
			demographics.setName(ParserUtils.parseName(Arrays.copyOfRange(parts, 1, 5)));
		}
		catch (Exception e) { 
			log.warn("optional name "+e.getMessage());
		}
		//gender
		try {
			Gender gender = ParserUtils.parseGender(parts[5]);
			demographics.setGender(gender);
		}
		catch (Exception e) { 
			log.warn("optional gender "+e.getMessage());
		}
		//date of birth
		try {
			demographics.setDateOfBirth(ParserUtils.parseDateTime(parts[6]));
		}
		catch (Exception e) { 
			log.warn("optional date of birth "+e.getMessage());
		}
		//date of death
		try {
			// Failures here are dropped without a warning, unlike the birth date above.
			demographics.setDateOfDeath(ParserUtils.parseDateTime(parts[7]));
		}
		catch (Exception e) { 
			//no action here
		}
		//meta data
		try {
			demographics.setMetadata(ParserUtils.parseMetadata(parts[8]));
		}
		catch (Exception e) { 
			log.warn("optional metadata "+e.getMessage());
		}
		//list of ids
		try {
			patient.setExternalIDs(ParserUtils.parseMultiID(parts[9]));
		}
		catch (Exception e) { 
			//no action here
		}
		//source
		addSourceToBaseObject(patient, demographics, base);
		return patient;
	}

}
