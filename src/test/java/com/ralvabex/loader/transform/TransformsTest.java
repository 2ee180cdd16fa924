/*
 * Checks that each transform writes a specification from an example input that the parser for the
 * same key reads back into one problem per row. The problems helper sets up the shared source, has
 * the TransformFactory entry for the key write the specification into the JUnit temporary folder,
 * and then opens whatever file source.getPath() names. It parses each row with the ParserFactory
 * entry and sums up the first problem. The MOR tests also build one-row inputs and truncated
 * encrypted copies, and the RAPS test builds a fixed-width return file.
 */
package com.ralvabex.loader.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bytecode.opencsv.CSVReader;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.factory.ParserFactory;
import com.ralvabex.loader.factory.TransformFactory;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;

import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TransformsTest {

	/**
	 * JUnit gives each test a fresh directory, which holds the specifications, the generated MOR
	 * files, the encrypted copies and the raps10 folder.
	 */
	@TempDir
	Path workingDir;
	/**
	 * Each problems call replaces this field, so after a call a test can still read the path that
	 * the last call left on it.
	 */
	BaseObjectSource source;

	/**
	 * Writes the specification of an example input and parses it as the map phase does.
	 * @return "patient code codingSystem editType" per problem
	 */
	private List<String> problems(String key, String input) throws Exception {
		source = new BaseObjectSource();
		source.setKey(key);
		source.setPath(input);
		source.setDefaultAuthority("PAT");
		// The CSV read below opens source.getPath() only after this call, so it reads the path as
		// the transform leaves it.
		TransformFactory.get(key).writeSpecification(source, workingDir.toString());

		List<String> result = new ArrayList<String>();
		// The reader splits on commas, unquotes double quotes and skips source.getLinesToSkip()
		// leading lines.
		CSVReader reader = new CSVReader(new FileReader(source.getPath()), ',', '"', source.getLinesToSkip());
		for (String[] row; (row = reader.readNext()) != null;) {
			Patient patient = ParserFactory.get(key).parse(source, row);
			// Only the first problem of each patient is recorded, so a row that yields several
			// problems shows just one here.
			Problem problem = patient.getProblems().get(0);
			// For example, "P1001 25 HCC2013PYFinal ACTIVE" is the patient id, the code, the
			// coding system and the edit type, joined by single spaces.
			result.add(patient.getPrimaryExternalID().getId() + " " + problem.getCode().getCode() + " "
					+ problem.getCode().getCodingSystem() + " " + problem.getEditType());
		}
		reader.close();
		return result;
	}

	@Test
	public void morFlagColumnsBecomeHccCodes() throws Exception {
		assertEquals("[P1001 25 HCC2013PYFinal ACTIVE, P1001 55 HCC2013PYFinal ACTIVE, P1003 44 HCC2013PYFinal ACTIVE]",
				problems("ProblemsMORA", "example/ProblemsMORA.csv").toString());
		assertEquals("[P1002 17 HCC2013PYESRD ACTIVE]", problems("ProblemsMORB", "example/ProblemsMORB.csv").toString());
		assertEquals("[P1003 1 HCC2014PYInitial ACTIVE, P1003 189 HCC2014PYInitial ACTIVE]",
				problems("ProblemsMORC", "example/ProblemsMORC.csv").toString());
		// the last column of MOR B, and the column MOR C maps to 158
		assertEquals("[P1 SEPSIS_PRESSURE_ULCER HCC2013PYESRD ACTIVE]", problems("ProblemsMORB", morFile(160, 159)).toString());
		assertEquals("[P1 158 HCC2014PYInitial ACTIVE]", problems("ProblemsMORC", morFile(151, 110)).toString());
	}

	/** A MOR file of one row, patient P1 in column 6 and every flag 0 but the given column's. */
	private String morFile(int columns, int flagged) throws IOException {
		// Index 6 is set before the flag, so a flagged column of 6 would overwrite the patient id
		// with "1".
		String[] row = new String[columns];
		Arrays.fill(row, "0");
		row[6] = "P1";
		row[flagged] = "1";
		// For example, morFile(151, 110) writes MOR110.csv with a "header" line and then 151
		// values, "P1" at index 6 and "1" at index 110, and returns that path as a string.
		return Files.write(workingDir.resolve("MOR" + flagged + ".csv"), ("header\n" + String.join(",", row) + "\n")
				.getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Test
	public void aMorFileThatCannotBeReadToItsEndIsNotLoaded() throws Exception {
		Cipher cipher = Cipher.getInstance("AES");
		// The same key string and algorithm name are set on each source below, so the loader gets
		// what it needs to decrypt.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
		for (String key : new String[] {"ProblemsMORA", "ProblemsMORB", "ProblemsMORC"}) {
			byte[] encrypted = cipher.doFinal(Files.readAllBytes(Paths.get("example/" + key + ".csv")));
			BaseObjectSource cut = new BaseObjectSource();
			// Cutting five bytes off the ciphertext leaves input that ends early, and the
			// assertion requires writeSpecification to throw UncheckedIOException for each MOR
			// key, naming the key in the failure message.
			cut.setPath(Files.write(workingDir.resolve(key + ".enc"), Arrays.copyOf(encrypted, encrypted.length - 5)).toString());
			cut.setEncKey("0123456789abcdef");
			cut.setEncAlgo("AES");
			assertThrows(UncheckedIOException.class, () -> TransformFactory.get(key).writeSpecification(cut, workingDir.toString()), key);
		}
	}

	@Test
	public void rapsDropsRejectedClustersAndMarksDeletes() throws Exception {
		assertEquals("[P1001 250.00 ICD9 ACTIVE, P1001 585.9 ICD9 ACTIVE, "
				+ "P1002 493.90 ICD9 ACTIVE, P1002 493.90 ICD9 DELETE, P1002 401.9 ICD9 ACTIVE]",
				problems("ProblemsRAPS", "example/raps").toString());

		// an ICD10 file's codes carry the ICD-10-CM OID; a record without a patient id is skipped
		Path raps = Files.createDirectory(workingDir.resolve("raps10"));
		Files.write(raps.resolve("RETURN.txt"), ("AAAH1234           20150601 PRODUCTION ICD10\n" + ccc("", "E11.9") + ccc("P9", "I10"))
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("[P9 I10 ICD10 ACTIVE]", problems("ProblemsRAPS", raps.toString()).toString());
		// This reads the path left on the source by the last problems call, the one for raps10.
		String specification = new String(Files.readAllBytes(Paths.get(source.getPath())), StandardCharsets.UTF_8);
		assertTrue(specification.contains("I10^I10^ICD10^2.16.840.1.113883.6.90^"), specification);
	}

	/** A CCC record of one diagnosis cluster. */
	private static String ccc(String patient, String code) {
		// The id is padded to 53 characters and the patient to 39, so the patient starts at offset
		// 53. "01" sits at 92, the two dates at 94 and 102, the code at 111 padded to 7, and %n
		// ends the record with the platform line separator.
		return String.format("%-53s%-39s01%s%s %-7s      %n", "CCC0000001", patient, "20150105", "20150105", code);
	}
}
