/*
 * Shared base for problem transforms: it creates the temporary output file and turns one patient
 * ID and one problem into the twelve-column row that subclasses write. Every column is always
 * present, and a missing value is written as an empty string, so rows stay aligned with the
 * header.
 */
package com.ralvabex.loader.transform;

import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.EditType;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Problem;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;

public abstract class ProblemTransform implements SpecificationTransform {

	/**
	 * Creates a uniquely named .csv file in workingDir and marks it for deletion when the JVM
	 * exits, so the output lasts only for the current run. An IOException, for example from a
	 * missing directory, is rethrown unchecked.
	 */
	protected File tempFile(String workingDir)
	{
		File f = null;
		try {
			f = File.createTempFile("tmp", ".csv",new File(workingDir));
			f.deleteOnExit();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return f;
	}
	
	protected String noNull(String s)
	{
		return (s!=null)?s:"";
	}


	/**
	 * Builds the row column by column in header order. For example, an ID with id P1, no type and
	 * authority A gives "P1^^A" in the first column.
	 */
	protected String[] formatToSpecification(ExternalID id, Problem problem)
	{
		List<String> content = new ArrayList<String>();
		
		if (id!=null)
			content.add(id.getId()+"^"+noNull(id.getType())+"^"+noNull(id.getAssignAuthority()));
		else
			content.add("");
		
		//ORIGINAL_ID
		if (problem.getOriginalId()!=null)
			content.add(problem.getOriginalId().getId());
		else
			content.add("");
			
		//PROVIDER_ID
		content.add("");
		
		if (problem.getProblemName()!=null)
			content.add(problem.getProblemName());
		else
			content.add("");
		
		
		if (problem.getResolutionStatus()!=null)
			content.add(problem.getResolutionStatus().toString());
		else
			content.add("");
		
		if (problem.getTemporalStatus()!=null)
			content.add(problem.getTemporalStatus().toString());
		else
			content.add("");
		
		if (problem.getStartDate()!=null)
			content.add(DateTimeFormat.forPattern("yyyy-MM-dd").print(problem.getStartDate()));
		else
			content.add("");
		
		if (problem.getEndDate()!=null)
			content.add(DateTimeFormat.forPattern("yyyy-MM-dd").print(problem.getEndDate()));
		else
			content.add("");
		
		// The diagnosis date fills the column headed RESOLUTION_DATE.
		if (problem.getDiagnosisDate()!=null)
			content.add(DateTimeFormat.forPattern("yyyy-MM-dd").print(problem.getDiagnosisDate()));
		else
			content.add("");
		
		// The code column joins display name, code, coding system, OID and versions with ^, and
		// each null part becomes empty.
		if (problem.getCode()!=null)
		{			
			ClinicalCode c = problem.getCode();
			
			content.add(noNull(c.getDisplayName()) +
					"^" +
					noNull(c.getCode()) +
					"^" +
					noNull(c.getCodingSystem()) +
					"^" +
					noNull(c.getCodingSystemOID()) +
					"^" +
					noNull(c.getCodingSystemVersions()));
		}
		else
			content.add("");
			
		// META_DATA is always written empty.
		content.add("");
		
		// A problem with no edit type is written as ACTIVE.
		if (problem.getEditType()!=null)
			content.add(problem.getEditType().toString());
		else 
			content.add(EditType.ACTIVE.toString());
		
		return content.toArray(new String[]{});
	}
	
}
