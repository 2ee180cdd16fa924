/*
 * Converts an encrypted CSV source into a temp CSV of problem records. Every input column from 44
 * to 159 whose value is not "0" becomes one ACTIVE problem. That problem's code comes from the
 * static index table under the HCC2013PYESRD coding system. Each row is decrypted and split by
 * CSVReader, then built into a Patient and a Problem, then formatted by formatToSpecification.
 * After that the temp file replaces base's path. Row errors are logged and skipped. A read error
 * is held until the writer is closed and the path is updated, and is then rethrown.
 */
package com.ralvabex.loader.transform;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.util.EncryptionUtils;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.model.patient.ResolutionStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class MORBTransform extends ProblemTransform {

	static Logger log = Logger.getLogger(MORBTransform.class.getName());

	/**
	 * Maps column indexes, written as decimal strings, to code values for the 116 columns 44
	 * through 159, matching the loop bounds exactly. A value is used both as the code and as the
	 * problem name. The map is static, filled once at class load and only read after that.
	 */
	static Map<String, String> map = new HashMap<String, String>();

	static {
		map.put("44", "1");
		map.put("45", "2");
		map.put("46", "6");
		map.put("47", "8");
		map.put("48", "9");
		map.put("49", "10");
		map.put("50", "11");
		map.put("51", "12");
		map.put("52", "17");
		map.put("53", "18");
		map.put("54", "19");
		map.put("55", "21");
		map.put("56", "22");
		map.put("57", "23");
		map.put("58", "27");
		map.put("59", "28");
		map.put("60", "29");
		map.put("61", "33");
		map.put("62", "34");
		map.put("63", "35");
		map.put("64", "39");
		map.put("65", "40");
		map.put("66", "46");
		map.put("67", "47");
		map.put("68", "48");
		map.put("69", "51");
		map.put("70", "52");
		map.put("71", "54");
		map.put("72", "55");
		map.put("73", "57");
		map.put("74", "58");
		map.put("75", "70");
		map.put("76", "71");
		map.put("77", "72");
		map.put("78", "73");
		map.put("79", "74");
		map.put("80", "75");
		map.put("81", "76");
		map.put("82", "77");
		map.put("83", "78");
		map.put("84", "79");
		map.put("85", "80");
		map.put("86", "82");
		map.put("87", "83");
		map.put("88", "84");
		map.put("89", "85");
		map.put("90", "86");
		map.put("91", "87");
		map.put("92", "88");
		map.put("93", "96");
		map.put("94", "99");
		map.put("95", "100");
		map.put("96", "103");
		map.put("97", "104");
		map.put("98", "106");
		map.put("99", "107");
		map.put("100", "108");
		map.put("101", "110");
		map.put("102", "111");
		map.put("103", "112");
		map.put("104", "114");
		map.put("105", "115");
		map.put("106", "122");
		map.put("107", "124");
		map.put("108", "134");
		map.put("109", "135");
		map.put("110", "136");
		map.put("111", "137");
		map.put("112", "138");
		map.put("113", "139");
		map.put("114", "140");
		map.put("115", "141");
		map.put("116", "157");
		map.put("117", "158");
		map.put("118", "159");
		map.put("119", "160");
		map.put("120", "161");
		map.put("121", "162");
		map.put("122", "166");
		map.put("123", "167");
		map.put("124", "169");
		map.put("125", "170");
		map.put("126", "173");
		map.put("127", "176");
		map.put("128", "186");
		map.put("129", "188");
		map.put("130", "189");		
		map.put("131", "Disabled Disease HCC006");
		map.put("132", "Disabled Disease HCC034");
		map.put("133", "Disabled Disease HCC046");
		map.put("134", "Disabled Disease HCC054");
		map.put("135", "Disabled Disease HCC055");
		map.put("136", "Disabled Disease HCC110");
		map.put("137", "Disabled Disease HCC176");
		map.put("138", "CANCER_IMMUNE");
		map.put("139", "CHF_COPD");
		map.put("140", "CHF_RENAL");
		map.put("141", "COPD_CARD_RESP_FAIL");
		map.put("142", "DIABETES_CHF");
		map.put("143", "SEPSIS_CARD_RESP_FAIL");
		map.put("144", "Medicaid");
		map.put("145", "Originally Disabled");
		map.put("146", "Disabled Disease HCC039");
		map.put("147", "Disabled Disease HCC077");
		map.put("148", "Disabled Disease HCC085");
		map.put("149", "Disabled Disease HCC161");
		map.put("150", "ART_OPENINGS_PRESSURE_ULCER");
		map.put("151", "ASP_SPEC_BACT_PNEUM_PRES_ULC");
		map.put("152", "COPD_ASP_SPEC_BACT_PNEUM");
		map.put("153", "DISABLED_PRESSURE_ULCER");
		map.put("154", "SCHIZO-PHRENIA_CHF");
		map.put("155", "SCHIZO-PHRENIA_COPD");
		map.put("156", "SCHIZO-PHRENIA_SEIZURES");
		map.put("157", "SEPSIS_ARTIF_OPENINGS");
		map.put("158", "SEPSIS_ASP_SPEC_BACT_PNEUM");
		map.put("159", "SEPSIS_PRESSURE_ULCER");
	}

	/**
	 * Nothing is returned; the output is the temp CSV, and base's path now points to it.
	 */
	@Override
	public void writeSpecification(BaseObjectSource base, String workingDir) {
		CSVWriter writer = null;
		String tempPath = "";
		IOException failure = null;

		try {
			File file = tempFile(workingDir);
			tempPath = file.getAbsolutePath();

			// The header is written before any input is opened, so even an input with no rows
			// leaves a file that holds the header line.
			writer = new CSVWriter(new FileWriter(file));
			writer.writeNext(new String[] {"PATIENT_ID", "ORIGINAL_ID", "PROVIDER_ID", "PROBLEM_NAME", "RESOLUTION_STATUS", 
					"TEMPORAL_STATUS", "START_DATE", "END_DATE", "RESOLUTION_DATE", "CODE", "META_DATA", "EDIT_TYPE"});

		} catch (IOException e1) {
			// A failure to create or start the temp file aborts before base is changed or the
			// source is decrypted.
			throw new UncheckedIOException(e1);
		}

		Path path = Paths.get(base.getPath());
		// The decrypting reader and the CSV reader are both closed automatically. The skip count
		// from base drops leading lines before the first data row.
		try (Reader srcReader = EncryptionUtils.decryptAsReader(path, base.getEncKey(), base.getEncAlgo());
			CSVReader csvReader = new CSVReader(srcReader, ',', '"', base.getLinesToSkip())) {

			String[] parts;

			while ((parts = csvReader.readNext()) != null) {

				try {
					Patient patient = new Patient();

					// The patient ID comes from column 6, parsed with the source's default
					// authority. The same column is reused inside each original ID.
					patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[6], base.getDefaultAuthority()));

					// The two constant date strings are parsed once per row, and every problem
					// from that row shares the same DateTime objects.
					DateTime start = ParserUtils.parseDateTime("2013-01-01");
					DateTime end   = ParserUtils.parseDateTime("2013-12-31");

					// The loop covers 116 columns, so each row needs at least 160 values. A
					// shorter row fails at its first missing index, but the problems already
					// written for that row stay in the output.
					for (int i = 44; i < 160; i++) {
						// Only the exact text "0" is skipped. Blank or other text still produces a
						// problem.
						if (!parts[i].equalsIgnoreCase("0")) {
							Problem problem = new Problem();
							patient.addProblem(problem);
							// The ID is columns 0, 1, 2, 3 and 6 joined by underscores, plus a
							// ten-character slice of a random UUID. For example,
							// "A","B","C","D","P1" becomes "A_B_C_D_P1_" plus ten random
							// characters, which keeps IDs distinct across rows with matching
							// columns.
							String originalId = StringUtils.join(
									new String[] {
											parts[0],
											parts[1],
											parts[2],
											parts[3],
											parts[6],
											UUID.randomUUID().toString().substring(0, 10)
									}, "_");
							problem.setOriginalId(ParserUtils.parseExternalID(originalId));
							problem.setParsingDetailsId(UUID.randomUUID());
							// Edit type comes from base, so every problem in one run shares it.
							problem.setEditType(base.getEditType());
							problem.setResolutionStatus(ResolutionStatus.ACTIVE);
							problem.setStartDate(start);
							problem.setEndDate(end);

							ClinicalCode code = new ClinicalCode();
							code.setCodingSystem("HCC2013PYESRD");
							code.setCodingSystemOID("HCC2013PYESRD");
							// The key is the loop index as text. For example, i = 44 reads key
							// "44", the first entry in the table.
							code.setCode(map.get(String.valueOf(i)));
							problem.setCode(code);
							// The problem name is the code value itself.
							problem.setProblemName(problem.getCode().getCode());
							
							// Written immediately, so the problems of earlier rows and earlier
							// columns survive a later failure.
							writer.writeNext(formatToSpecification(patient.getPrimaryExternalID(), problem));
						}
					}
				} catch (Exception ex) {
					// The row is abandoned with only its exception message logged, and the next
					// row is read.
					log.error(ex.getMessage());
				}
			}
		} catch (IOException ex) {
			log.error(ex.getMessage());
			// The read error is held rather than thrown here, so the temp file still gets closed
			// and base still gets repointed.
			failure = ex;
		}

		try {
			// This runs before close, so base already names the temp file if closing it then
			// throws.
			base.setPath(tempPath);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// a partly read input is not loaded: the caller skips it
		if (failure != null) throw new UncheckedIOException(failure);
	}
}
