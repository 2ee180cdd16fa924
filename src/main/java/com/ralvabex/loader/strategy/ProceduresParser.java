/*
 * Turns an eleven-column row into a new Patient holding one Procedure with a fresh parsing id, the
 * source's edit type and a Source entry. Columns are patient id, procedure id, providers, name,
 * performed-on date, end date, clinical code, interpretation, body site code, supporting diagnosis
 * codes and metadata. Only the two ids abort parsing; any other failing column is swallowed
 * without logging.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.Anatomy;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Procedure;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProceduresParser extends PatientParser {

	static Logger log = Logger.getLogger(ProceduresParser.class.getName());
	public static final int REQUIRED_COLUMNS = 11;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("ProceduresParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Procedure procedure = new Procedure();
		patient.addProcedure(procedure);
		procedure.setParsingDetailsId(UUID.randomUUID());
		procedure.setEditType(base.getEditType());

		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//original id
		procedure.setOriginalId(ParserUtils.parseExternalID(parts[1]));
		//doctor
		try {
			List<ClinicalActor> providers = ParserUtils.mergeProvidersIntoBaseObject(parts[2], procedure);
			patient.setClinicalActors(providers);
		}
		catch (Exception e) { 
		}
		//procedure name
		try {
			// A blank name is stored as "N/A" rather than left unset.
			if (!StringUtils.isBlank(parts[3])) {
				procedure.setProcedureName(parts[3]);
			}
			else {
				procedure.setProcedureName("N/A");
			}
		}
		catch (Exception e) { 
		}
		//performed on
		try {
			procedure.setPerformedOn(ParserUtils.parseDateTime(parts[4]));
		}
		catch (Exception e) { 
		}
		//end date
		try {
			procedure.setEndDate(ParserUtils.parseDateTime(parts[5]));
		}
		catch (Exception e) { 
		}
		//clinical code
		try {
			ClinicalCode code = ParserUtils.parseClinicalCode(parts[6]);
			procedure.setCode(code);
		}
		catch (Exception e) {
		}
		//interpretation
		try {
			// The interpretation is kept as raw text, with no parsing.
			procedure.setInterpretation(parts[7]);
		}
		catch (Exception e) { 
		}
		//body site
		try {
			// A body site is built only from a non-blank column. The parsed code becomes the
			// Anatomy's code and its display name becomes the structure name, so a blank column
			// leaves no body site at all.
			if (!StringUtils.isBlank(parts[8])) {
				ClinicalCode code = ParserUtils.parseClinicalCode(parts[8]);
				Anatomy bodySite = new Anatomy();
				bodySite.setCode(code);
				bodySite.setAnatomicalStructureName(code.getDisplayName());
				procedure.setBodySite(bodySite);
			}
		}
		catch (Exception e) { 
		}
		//supporting diagnosis
		try {
			// Column 9 may hold several codes, which are parsed into a list that becomes the
			// supporting diagnoses.
			List<ClinicalCode> list = ParserUtils.parseMultiCode(parts[9]);
			procedure.setSupportingDiagnosis(list);
		}
		catch (Exception e) {
		}
		//meta data
		try {
			procedure.setMetadata(ParserUtils.parseMetadata(parts[10]));
		}
		catch (Exception e) {
		}
		//source
		addSourceToBaseObject(patient, procedure, base);
		return patient;
	}

}
