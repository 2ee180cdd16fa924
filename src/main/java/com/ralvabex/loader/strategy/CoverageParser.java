/*
 * Turns one split input row into a new Patient holding a single Coverage record, tagged with a
 * fresh parsing id, the source's edit type and a Source entry. Columns are read by position:
 * patient id, coverage id, sequence number, start date, end date, coverage type, health plan name
 * and metadata. Only the two ids are mandatory, since their exceptions escape. Every other column
 * is parsed in its own try block, so a bad value is logged or ignored and the rest of the row
 * still loads.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Coverage;
import com.ralvabex.model.patient.CoverageType;
import com.ralvabex.model.patient.Patient;

import java.util.UUID;

import org.apache.log4j.Logger;

public class CoverageParser extends PatientParser {
	
	static Logger log = Logger.getLogger(CoverageParser.class.getName());
	public static final int REQUIRED_COLUMNS = 6;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		// Six columns pass this check although eight are read. With exactly six, parts[6] throws
		// an index error, so the plan name becomes "N/A" and metadata stays unset.
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("CoverageParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Coverage coverage = new Coverage();
		patient.addCoverage(coverage);
		coverage.setParsingDetailsId(UUID.randomUUID());
		coverage.setEditType(base.getEditType());
		
		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//coverage external id
		coverage.setOriginalId(ParserUtils.parseExternalID(parts[1]));
		//sequence number
		try {
			coverage.setSequenceNumber(Integer.parseInt(parts[2]));
		}
		catch (Exception e) { 
			coverage.setSequenceNumber(1);
			log.warn("optional sequence number "+e.getMessage());
		}
		//start date
		try {
			coverage.setStartDate(ParserUtils.parseDateTime(parts[3]));
		}
		catch (Exception e) { 
			log.warn("optional start date "+e.getMessage());
		}
		//end date
		try {
			coverage.setEndDate(ParserUtils.parseDateTime(parts[4]));
		}
		catch (Exception e) { 
			log.warn("optional end date "+e.getMessage());
		}
		//type
		try {
			coverage.setType(CoverageType.valueOf(parts[5]));
		}
		catch (Exception e) { 
			coverage.setType(CoverageType.HMO);
			log.warn("optional type "+e.getMessage());
		}
		//health plan name
		try {
			coverage.setHealthPlanName(parts[6]);
		}
		catch (Exception e) { 
			coverage.setHealthPlanName("N/A");
			log.warn("optional health plan name "+e.getMessage());
		}
		//meta data
		try {
			coverage.setMetadata(ParserUtils.parseMetadata(parts[7]));
		}
		catch (Exception e) { 
			//no action here
		}
		//source
		addSourceToBaseObject(patient, coverage, base);
		return patient;
	}

}
