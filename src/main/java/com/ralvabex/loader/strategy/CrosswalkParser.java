/*
 * Builds a Patient that carries only identifiers from a two-column row: column 0 gives the primary
 * external id, qualified with the source's default authority, and column 1 gives a list of further
 * ids. No source record is attached. When the id list fails to parse, the warning is logged and
 * the patient keeps just its primary id.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Patient;

import org.apache.log4j.Logger;

public class CrosswalkParser extends PatientParser {
	
	static Logger log = Logger.getLogger(CrosswalkParser.class.getName());
	public static final int REQUIRED_COLUMNS = 2;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("CrosswalkParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//list of ids
		try {
			patient.setExternalIDs(ParserUtils.parseMultiID(parts[1]));
		}
		catch (Exception e) { 
			log.warn("other ids "+e.getMessage());
		}
		return patient;
	}

}
