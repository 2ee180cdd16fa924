/*
 * Reads each entry in the source folder as fixed-width lines wrapped in CSV, and writes one
 * problem row per accepted diagnosis entry into a temporary CSV. Lines that mention ICD9 or ICD10
 * set the coding system for the CCC lines that follow in the same file. Each CCC line gives a
 * patient ID and up to ten 32-character entries, which snipProblem parses and checkError may
 * reject. Errors within a file are logged or printed and processing goes on, and at the end the
 * source path is pointed at the output file.
 */
package com.ralvabex.loader.transform;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.IgnoreRecordException;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.EditType;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.model.patient.ResolutionStatus;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class RAPSTransform extends ProblemTransform
{

	static Logger log = Logger.getLogger(RAPSTransform.class.getName());
	
	/**
	 * Width of one diagnosis entry; both the offsets in the CCC loop and the length check in
	 * snipProblem depend on it.
	 */
	final static int CODE_LEN = 32;

	@Override
	public void writeSpecification(BaseObjectSource base, String workingDir) {
		
		CSVWriter writer = null;
		String tempPath = "";
		try {
			File file = tempFile(workingDir);
			tempPath = file.getAbsolutePath();
			writer = new CSVWriter(new FileWriter(file));
			writer.writeNext(new String[]{
					"PATIENT_ID",
					"ORIGINAL_ID",
					"PROVIDER_ID",
					"PROBLEM_NAME",
					"RESOLUTION_STATUS",
					"TEMPORAL_STATUS",
					"START_DATE",
					"END_DATE",
					"RESOLUTION_DATE",
					"CODE",
					"META_DATA",
					"EDIT_TYPE"
			});
		} catch (IOException e1) {
			throw new UncheckedIOException(e1);
		}
		
		String path = base.getPath();
	
		//get all files in path folder
		for (File f : new File(path).listFiles())
		{
			try (Reader srcReader = new FileReader(f);
				CSVReader csvReader = new CSVReader(srcReader, ',', '"', 0)) {
				String[] spl;
			
				// These hold the coding system of the latest ICD9 or ICD10 line and start empty
				// for each file, so CCC lines that come before any such line get an empty system
				// and OID.
				String codingSystem = "";
				String codingSystemOID = "";
				String txnDate = "";
				while ((spl = csvReader.readNext()) != null)
				{
					try {
						// Cells are joined with no separator, which rebuilds the fixed-width line;
						// all character positions below rely on this join.
						String content = StringUtils.join(spl, "");
						// These tests run before the CCC test, so any line that mentions ICD9 or
						// ICD10, ignoring letter case, is treated as a header and is not parsed
						// for diagnoses.
						if (content.toLowerCase().contains("ICD9".toLowerCase()))
						{
							codingSystem = "ICD9";
							codingSystemOID = "2.16.840.1.113883.6.103";
							txnDate = content.substring(19,27).trim();
						}
						else if (content.toLowerCase().contains("ICD10".toLowerCase()))
						{
							codingSystem = "ICD10";
							codingSystemOID = "2.16.840.1.113883.6.90";
							txnDate = content.substring(19,27).trim();
						}
						else if (!content.startsWith("CCC"))
						{
							continue;
						}
						else if (content.startsWith("CCC"))
						{
							Patient patient = new Patient();
							
							try {
								// The patient ID is taken from characters 53 to 77. A line too
								// short for that, or an ID that ParserUtils rejects, skips the
								// whole line.
								String hic = content.substring(53,78).trim();
								ExternalID primaryId = ParserUtils.parseExternalID(hic, base.getDefaultAuthority());
								patient.setPrimaryExternalID(primaryId);
							}
							catch (Exception e)
							{
								log.warn("skipping a CCC record: " + e.getMessage());
								continue;
							}
						
							// up to 10 fixed-width diagnosis entries starting at column 92
							for (int i=0; i<10;i++)
							{
								try {
									// Entry i starts at 92 + 32*i, so the ten entries cover
									// characters 92 to 411; for example, i = 2 reads characters
									// 156 to 187. On a line too short for an entry the substring
									// throws, the failure is logged as a warning, and the loop
									// tries the next entry.
									int offset = 92 + (i * CODE_LEN);
									String problemDef = content.substring(offset, offset + CODE_LEN);
									
									if (StringUtils.isBlank(problemDef))
										continue;
									
									Problem problem = snipProblem(problemDef,codingSystem,codingSystemOID);
								
									writer.writeNext(formatToSpecification(patient.getPrimaryExternalID(),problem));
									
								} catch (IgnoreRecordException e) {
									continue;
								} catch (Exception e) {
									log.warn(e.getMessage());
								}
							}	
						}	
							
					} catch (Exception e) {
						// Any other failure on a line drops that line silently.
						continue;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		
		} 

		try {
			// After all files are read, the source path points at the generated CSV instead of the
			// folder.
			base.setPath(tempPath);
			writer.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Parses one 32-character entry: characters 2-9 hold the start date, 10-17 the end date, 18 a
	 * delete flag, 19-25 the code, and 26-28 and 29-31 two error codes. Date and code failures are
	 * only logged and leave those fields unset. An IgnoreRecordException from checkError passes
	 * out to the caller, while a ValidationException is printed and the partly filled problem is
	 * still returned.
	 */
	private Problem snipProblem(String input, String system, String oid) throws IgnoreRecordException
	{
		Problem problem = new Problem();
		problem.setParsingDetailsId(UUID.randomUUID());
		problem.setEditType(EditType.ACTIVE);
		
		if (input.length() != CODE_LEN)
			throw new IgnoreRecordException("Bad input");
		
		try {
			problem.setOriginalId(ParserUtils.parseExternalID(UUID.randomUUID().toString()));
			
			try {
				DateTime start = ParserUtils.parseDateTime(convertDate(input.substring(2,10)));
				problem.setStartDate(start);
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
			}
			
			try {
				DateTime end = ParserUtils.parseDateTime(convertDate(input.substring(10,18)));
				problem.setEndDate(end);
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
			}

			try {
				String deleteCode = input.substring(18,19);
				if (!StringUtils.isBlank(deleteCode)) {
					// Only d or D marks the entry for deletion; any other value leaves it ACTIVE.
					if (deleteCode.equalsIgnoreCase("d")) {
						problem.setEditType(EditType.DELETE);
					}
				}
			}
			catch (Exception e)
			{
				//not an error
			}
			
			try {
				String code = input.substring(19,26).trim();
 
				ClinicalCode cc = new ClinicalCode();
				problem.setCode(cc);
				problem.setProblemName(code);
				problem.setResolutionStatus(ResolutionStatus.ACTIVE);
		
				cc.setCode(code);
				cc.setDisplayName(code);
				cc.setCodingSystem(system);
				
				cc.setCodingSystemOID(oid);
			}
			catch (Exception e)
			{
				log.error(e.getMessage());
			}
			
			// Error codes are checked after all fields are set. A non-numeric code makes
			// Integer.parseInt throw; that exception leaves this method, and the caller logs it as
			// a warning.
			String err1 = input.substring(26,29).trim();
			if (!StringUtils.isBlank(err1)) {
				checkError(err1);
			}
			String err2 = input.substring(29,32).trim();

			if (!StringUtils.isBlank(err2)) {
				checkError(err2);
			}

			return problem;
			
		} catch (ValidationException e) {
			e.printStackTrace();
		}	
		return problem;
	}
	
	/**
	 * Rejects codes 300 to 399 and 400 to 489. For example, 350 and 489 throw, while 299 and 490
	 * pass.
	 */
	private void checkError(String error) throws IgnoreRecordException
	{
		int code = Integer.parseInt(error);
		if (code >= 300 && code <= 399) { 
			throw new IgnoreRecordException("Invalidation error code: " + code);
		}
		else if (code >= 400 && code <= 489) { 
			throw new IgnoreRecordException("Invalidation error code: " + code);
		}
	}
	
	/**
	 * Turns CCYYMMDD into a dashed year-month-day string. The century digits go through
	 * Integer.parseInt, so a leading zero is dropped: century 09 gives 9, and the year then has
	 * three digits. A non-numeric century prints a stack trace and returns an empty string.
	 */
	private String convertDate(String date)
	{
		String result = "";
		try {
		String century = date.substring(0,2);
		String year1 = String.valueOf(Integer.parseInt(century));
		String year2 = date.substring(2,4);
		String month = date.substring(4,6);
		String day = date.substring(6,8);
		result = year1 + year2 + "-" + month + "-" + day; 
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Runs the transform on a local folder with a fixed authority, writing the temporary CSV into
	 * a local working directory.
	 */
	public static final void main(String[] args)
	{
		
		BaseObjectSource source = new BaseObjectSource();
		source.setPath("C:/Users/sampleuser/Desktop/raps_return");
		source.setDefaultAuthority("HICN");
		source.setSourceSystem("NextGen");
		source.setSourceType("CMS_KNOWN");
		source.setSourceDate("2014-07-30");
		
		new RAPSTransform().writeSpecification(source, "C:/temp");
	}
}
