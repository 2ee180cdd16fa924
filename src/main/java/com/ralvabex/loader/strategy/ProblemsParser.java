/*
 * Turns a row into a new Patient holding one Problem with a fresh parsing id, the source's edit
 * type and a Source entry. Columns 0 to 10 are patient id, problem id, providers, name, resolution
 * status, temporal status, start date, end date, diagnosis date, clinical code and metadata, and
 * an optional column 11 overrides the edit type. Only the two ids abort parsing; every other
 * failure is swallowed without logging, leaving that field unset.
 */
package com.ralvabex.loader.strategy;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.EditType;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.model.patient.ResolutionStatus;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ProblemsParser extends PatientParser {

	static Logger log = Logger.getLogger(ProblemsParser.class.getName());
	public static final int REQUIRED_COLUMNS = 11;

	@Override
	public Patient parse(BaseObjectSource base, String[] parts) throws ValidationException {
		// Eleven columns pass here, but parts[11] is also read. With exactly eleven, the index
		// error is caught and the edit type from the source stays.
		if (parts==null || parts.length < REQUIRED_COLUMNS) {
			throw new ValidationException("ProblemsParser input is null or less than " + REQUIRED_COLUMNS + " columns");
		}
		Patient patient = new Patient();
		Problem problem = new Problem();
		patient.addProblem(problem);
		problem.setParsingDetailsId(UUID.randomUUID());
		problem.setEditType(base.getEditType());

		//patient external id
		patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[0], base.getDefaultAuthority()));
		//original id
		problem.setOriginalId(ParserUtils.parseExternalID(parts[1]));
		//doctor
		try {
			List<ClinicalActor> providers = ParserUtils.mergeProvidersIntoBaseObject(parts[2], problem);
			patient.setClinicalActors(providers);
		}
		catch (Exception e) { 
		}
		//problem name
		try {
			// A blank name, such as "" or only spaces, is stored as "N/A".
			if (!StringUtils.isBlank(parts[3])) {
				problem.setProblemName(parts[3]);
			}
			else {
				problem.setProblemName("N/A");
			}
		}
		catch (Exception e) { 
		}
		//resolution status
		try {
			// valueOf needs the exact constant name, so any other spelling leaves the status
			// unset.
			problem.setResolutionStatus(ResolutionStatus.valueOf(parts[4]));
		}
		catch (Exception e) { 
		}
		//temporal status
		try {
			// The temporal status is stored as the raw column text.
			problem.setTemporalStatus(parts[5]);
		}
		catch (Exception e) { 
		}
		//start date
		try {
			problem.setStartDate(ParserUtils.parseDateTime(parts[6]));
		}
		catch (Exception e) { 
		}
		//end date
		try {
			problem.setEndDate(ParserUtils.parseDateTime(parts[7]));
		}
		catch (Exception e) { 
		}
		//diagnosis date
		try {
			problem.setDiagnosisDate(ParserUtils.parseDateTime(parts[8]));
		}
		catch (Exception e) { 
		}
		//clinical code
		try {
			ClinicalCode code = ParserUtils.parseClinicalCode(parts[9]);
			problem.setCode(code);
		}
		catch (Exception e) {
		}
		//meta data
		try {
			problem.setMetadata(ParserUtils.parseMetadata(parts[10]));
		}
		catch (Exception e) {
		}
		//edit type
		try {
			problem.setEditType(EditType.valueOf(parts[11]));
		}
		catch (Exception e) {
		}
		//source
		addSourceToBaseObject(patient, problem, base);
		return patient;
	}

}
