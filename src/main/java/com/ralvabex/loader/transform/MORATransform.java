/*
 * Reads an encrypted CSV source and writes a new CSV of problem records. For each input row it
 * emits one record for every column from 43 to 123 whose value is not "0". The static table
 * translates each column index into the code value. Each record goes from the decrypted row
 * through a throwaway Patient and Problem, then through formatToSpecification, into a temp file.
 * The temp file's path then replaces the source path on base. A failing row is logged and skipped.
 * A read failure is rethrown only after the writer is closed and the path is switched.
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

public class MORATransform extends ProblemTransform {

	static Logger log = Logger.getLogger(MORATransform.class.getName());

	/**
	 * Keys are column indexes written as decimal strings, covering exactly the loop range 43 to
	 * 123. Each value becomes both the problem's code and its name. The map is filled once when
	 * the class loads and only read afterwards.
	 */
	static Map<String, String> map = new HashMap<String, String>();

	static {
		map.put("43", "1");
		map.put("44", "2");
		map.put("45", "5");
		map.put("46", "7");
		map.put("47", "8");
		map.put("48", "9");
		map.put("49", "10");
		map.put("50", "15");
		map.put("51", "16");
		map.put("52", "17");
		map.put("53", "18");
		map.put("54", "19");
		map.put("55", "21");
		map.put("56", "25");
		map.put("57", "26");
		map.put("58", "27");
		map.put("59", "31");
		map.put("60", "32");
		map.put("61", "33");
		map.put("62", "37");
		map.put("63", "38");
		map.put("64", "44");
		map.put("65", "45");
		map.put("66", "51");
		map.put("67", "52");
		map.put("68", "54");
		map.put("69", "55");
		map.put("70", "67");
		map.put("71", "68");
		map.put("72", "69");
		map.put("73", "70");
		map.put("74", "71");
		map.put("75", "72");
		map.put("76", "73");
		map.put("77", "74");
		map.put("78", "75");
		map.put("79", "77");
		map.put("80", "78");
		map.put("81", "79");
		map.put("82", "80");
		map.put("83", "81");
		map.put("84", "82");
		map.put("85", "83");
		map.put("86", "92");
		map.put("87", "95");
		map.put("88", "96");
		map.put("89", "100");
		map.put("90", "101");
		map.put("91", "104");
		map.put("92", "105");
		map.put("93", "107");
		map.put("94", "108");
		map.put("95", "111");
		map.put("96", "112");
		map.put("97", "119");
		map.put("98", "130");
		map.put("99", "131");
		map.put("100", "132");
		map.put("101", "148");
		map.put("102", "149");
		map.put("103", "150");
		map.put("104", "154");
		map.put("105", "155");
		map.put("106", "157");
		map.put("107", "158");
		map.put("108", "161");
		map.put("109", "164");
		map.put("110", "174");
		map.put("111", "176");
		map.put("112", "177");
		map.put("113", "Disabled Disease HCC5");
		map.put("114", "Disabled Disease HCC44");
		map.put("115", "Disabled Disease HCC51");
		map.put("116", "Disabled Disease HCC52");
		map.put("117", "Disabled Disease HCC107");
		map.put("118", "Disease Interactions INT1");
		map.put("119", "Disease Interactions INT2");
		map.put("120", "Disease Interactions INT3");
		map.put("121", "Disease Interactions INT4");
		map.put("122", "Disease Interactions INT5");
		map.put("123", "Disease Interactions INT6");

	}

	/**
	 * Nothing is returned; the result is the temp file and the repointed base path.
	 */
	@Override
	public void writeSpecification(BaseObjectSource base, String workingDir) {
		CSVWriter writer = null;
		String tempPath = "";
		IOException failure = null;

		try {
			File file = tempFile(workingDir);
			tempPath = file.getAbsolutePath();

			// The header row names twelve columns, and every data row from formatToSpecification
			// is written beneath it.
			writer = new CSVWriter(new FileWriter(file));
			writer.writeNext(new String[] {"PATIENT_ID", "ORIGINAL_ID", "PROVIDER_ID", "PROBLEM_NAME", "RESOLUTION_STATUS", 
					"TEMPORAL_STATUS", "START_DATE", "END_DATE", "RESOLUTION_DATE", "CODE", "META_DATA", "EDIT_TYPE"});

		} catch (IOException e1) {
			// If the temp file or its header cannot be written, the method stops here, before base
			// or the input is touched.
			throw new UncheckedIOException(e1);
		}

		Path path = Paths.get(base.getPath());
		// Both readers close even on failure. getLinesToSkip is passed to CSVReader so that
		// leading header lines are not treated as data.
		try (Reader srcReader = EncryptionUtils.decryptAsReader(path, base.getEncKey(), base.getEncAlgo());
			CSVReader csvReader = new CSVReader(srcReader, ',', '"', base.getLinesToSkip())) {

			String[] parts;

			while ((parts = csvReader.readNext()) != null) {

				try {
					Patient patient = new Patient();

					// Column 6 is the patient identifier. It also appears as the fifth part of
					// every original ID built below.
					patient.setPrimaryExternalID(ParserUtils.parseExternalID(parts[6], base.getDefaultAuthority()));

					// All problems share the same fixed start and end dates, parsed again for each
					// row from constant literals.
					DateTime start = ParserUtils.parseDateTime("2013-01-01");
					DateTime end   = ParserUtils.parseDateTime("2013-12-31");

					// i runs from 43 to 123 inclusive. A row shorter than 124 columns throws
					// partway through, after the problems for its earlier columns have already
					// been written.
					for (int i = 43; i < 124; i++) {
						// Any text other than "0", including blank or non-numeric text, counts as
						// a flagged column.
						if (!parts[i].equalsIgnoreCase("0")) {
							Problem problem = new Problem();
							patient.addProblem(problem);
							// Joins columns 0, 1, 2, 3 and 6 with underscores and appends the
							// first ten characters of a random UUID. For example,
							// "A","B","C","D","P1" gives "A_B_C_D_P1_" followed by ten random
							// characters, so the same input yields new IDs on every run.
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
							problem.setEditType(base.getEditType());
							problem.setResolutionStatus(ResolutionStatus.ACTIVE);
							problem.setStartDate(start);
							problem.setEndDate(end);

							ClinicalCode code = new ClinicalCode();
							code.setCodingSystem("HCC2013PYFinal");
							code.setCodingSystemOID("HCC2013PYFinal");
							// The column index is converted to its key, for example i = 43 looks
							// up "43".
							code.setCode(map.get(String.valueOf(i)));
							problem.setCode(code);
							problem.setProblemName(problem.getCode().getCode());
							
							// Each problem is written as soon as it is built. The Patient only
							// supplies the primary external ID passed here.
							writer.writeNext(formatToSpecification(patient.getPrimaryExternalID(), problem));
						}
					}
				} catch (Exception ex) {
					// Only the message is logged, with no row number, and reading continues with
					// the next row.
					log.error(ex.getMessage());
				}
			}
		} catch (IOException ex) {
			log.error(ex.getMessage());
			// The exception is held rather than thrown, so the writer still gets closed and base
			// still gets repointed below.
			failure = ex;
		}

		try {
			// The path is switched before close, so base points at the temp file even when close
			// fails or reading stopped early.
			base.setPath(tempPath);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// a partly read input is not loaded: the caller skips it
		if (failure != null) throw new UncheckedIOException(failure);
	}
}
