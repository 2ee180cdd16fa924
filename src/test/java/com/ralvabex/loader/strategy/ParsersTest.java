/*
 * Drives the row parsers, the mapper and a validator directly to check the cell formats described
 * in ParserUtils: ids, lists, codes, dates and metadata. It also checks that an encrypted input
 * gives the same validation summary as its plain copy. A last run of map, reduce and output checks
 * that encrypted MOR A and plain RAPS problem rows are mapped like the Problems file's.
 */
package com.ralvabex.loader.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.PatientLoader;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.factory.ParserFactory;
import com.ralvabex.loader.factory.ValidatorFactory;
import com.ralvabex.loader.mapreduce.BasicReporter;
import com.ralvabex.loader.mapreduce.PatientCollector;
import com.ralvabex.loader.mapreduce.PatientMapper;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.Demographics;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.model.patient.Procedure;
import com.ralvabex.model.utility.PatientJSONParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.hadoop.io.ArrayWritable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mapdb.DBMaker;
import org.mapdb.Fun;

public class ParsersTest {

	private static BaseObjectSource source(String key) {
		BaseObjectSource source = new BaseObjectSource();
		source.setKey(key);
		source.setDefaultAuthority("PAT");
		return source;
	}

	/**
	 * Parses one row with the parser registered for the input key, using a source whose default
	 * authority is PAT.
	 */
	private static Patient parse(String key, String... row) throws ValidationException {
		return ParserFactory.get(key).parse(source(key), row);
	}

	@Test
	public void idsTakeTheDefaultAuthorityOnlyWhenTheCellNamesNone() throws Exception {
		// The trailing ";;" gives blank items, which are dropped. The second id's authority cell
		// is blank, and list ids are parsed with no default authority, so it stays null. The
		// primary id "P1" names no authority and takes PAT.
		Patient patient = parse("Crosswalk", "P1", "123456789A^^HICN;MRN-1^MRN^;;");
		assertEquals("P1", patient.getPrimaryExternalID().getId());
		assertEquals("PAT", patient.getPrimaryExternalID().getAssignAuthority());

		List<ExternalID> ids = new ArrayList<ExternalID>(patient.getExternalIDs());
		assertEquals(2, ids.size());
		assertEquals("HICN", ids.get(0).getAssignAuthority());
		assertEquals("MRN", ids.get(1).getType());
		assertNull(ids.get(1).getAssignAuthority());
	}

	@Test
	public void aBlankPatientIdIsRejectedAndTheMapperGoesOn() throws Exception {
		// A blank patient id throws, and so does a Documents row of only two cells.
		assertThrows(ValidationException.class, () -> parse("Coverage", " ", "COV-1", "1", "", "", "HMO"));
		assertThrows(ValidationException.class, () -> parse("Documents", "P1", "DOC-1^^CLINIC"));

		PatientCollector collector = new PatientCollector(DBMaker.newMemoryDB().make().<Fun.Tuple2<String, String>>getTreeSet("mapped"));
		PatientMapper mapper = new PatientMapper();
		// The mapper skips the row without an id and keeps going, so only P2 ends up in the
		// collector.
		mapper.map(source("Coverage"), new ArrayWritable(new String[] {"", "COV-1", "1", "", "", "HMO"}), collector, new BasicReporter());
		mapper.map(source("Coverage"), new ArrayWritable(new String[] {"P2", "COV-2", "1", "", "", "HMO"}), collector, new BasicReporter());
		assertEquals(1, collector.size());
		assertTrue(collector.containsKeys("P2"));
	}

	@Test
	public void codesListsDatesAndMetadataFollowTheCellFormat() throws Exception {
		// Two providers make one supplementary actor id. The five-part code fills every code
		// field, ';' splits the diagnoses, and "C\;2" stays one metadata value that unescapes to
		// "C;2". The date is midnight UTC, and the blank end date gives null.
		Procedure procedure = parse("Procedures", "P1", "PRC-1^^CLINIC", "DR-1^^CLINIC;DR-2^^CLINIC", "Visit", "2014-03-02", "",
				"Office visit^99213^CPT_4^2.16.840.1.113883.6.12^2014", "", "",
				"Diabetes^250.00^ICD9^^;Asthma^493.90^ICD9^^", "APPT_NO=A-1;CLAIM_NO=C\\;2").getProcedures().get(0);

		ClinicalCode code = procedure.getCode();
		assertEquals("Office visit", code.getDisplayName());
		assertEquals("99213", code.getCode());
		assertEquals("CPT_4", code.getCodingSystem());
		assertEquals("2.16.840.1.113883.6.12", code.getCodingSystemOID());
		assertEquals("2014", code.getCodingSystemVersions());
		assertEquals(2, procedure.getSupportingDiagnosis().size());
		assertEquals("493.90", procedure.getSupportingDiagnosis().get(1).getCode());
		assertEquals("2014-03-02T00:00:00.000Z", procedure.getPerformedOn().toString());
		assertNull(procedure.getEndDate());
		assertEquals("A-1", procedure.getMetadata().get("APPT_NO"));
		assertEquals("C;2", procedure.getMetadata().get("CLAIM_NO"));
		assertEquals(1, procedure.getSupplementaryClinicalActorIds().size());

		// "Mary;Ann" gives two given names, and "F" maps to FEMALE.
		Demographics demographics = parse("Demographics", "P1", "Mary;Ann", "Jones", "", "", "F", "1948-06-30", "", "", "")
				.getPrimaryDemographics();
		assertEquals(2, demographics.getName().getGivenNames().size());
		assertEquals("FEMALE", demographics.getGender().toString());
	}

	/**
	 * Runs the input's validator and returns what it printed; the scanner answers "y" if the
	 * validator asks whether to continue.
	 */
	private static String summary(BaseObjectSource source) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			ValidatorFactory.get(source.getKey()).validate(source, new HashMap<>(), new Scanner("y\n"));
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void anEncryptedInputReadsTheSameAsItsPlainCopy(@TempDir Path dir) throws Exception {
		// Encrypts the example Coverage file with AES, then validates the plain copy and the
		// encrypted copy, giving the source the same key and algorithm.
		Path plain = Paths.get("example/Coverage.csv");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"));
		Path encrypted = Files.write(dir.resolve("Coverage.csv.enc"), cipher.doFinal(Files.readAllBytes(plain)));

		BaseObjectSource source = source("Coverage");
		source.setPath(plain.toString());
		String expected = summary(source);
		source.setPath(encrypted.toString());
		source.setEncKey("0123456789abcdef");
		source.setEncAlgo("AES");

		// The example Coverage file has three records, and the decrypted copy must print exactly
		// the same summary.
		assertTrue(expected.contains("Total records read: 3"));
		assertEquals(expected, summary(source));

		// a MOR A file is decrypted into its plain specification, which the loader then maps as it is, as it does RAPS's
		Path mora = Files.write(dir.resolve("ProblemsMORA.csv.enc"), cipher.doFinal(Files.readAllBytes(Paths.get("example/ProblemsMORA.csv"))));
		// The security element's key and algorithm apply to the encrypted MOR A file, while the
		// RAPS input is a plain directory of example files.
		Path config = Files.write(dir.resolve("config.xml"), ("<config><workingDir>" + dir.resolve("work") + "</workingDir>"
				+ "<defaultAuthority>PAT</defaultAuthority><security><key>0123456789abcdef</key><algorithm>AES</algorithm></security>"
				+ "<workflow><output><path>" + dir.resolve("patients.json") + "</path></output></workflow>"
				+ "<problemsmora><path>" + mora + "</path><editType>ACTIVE</editType></problemsmora>"
				+ "<problemsraps><path>" + Paths.get("example/raps").toAbsolutePath() + "</path><editType>ACTIVE</editType></problemsraps>"
				+ "</config>").getBytes(StandardCharsets.UTF_8));
		System.setProperty("config", config.toString());
		// Validation and upload are not called, so no prompt appears and no receiver is needed.
		PatientLoader loader = new PatientLoader();
		loader.initialize();
		loader.map();
		loader.reduce();
		loader.output();
		loader.shutdown();
		List<String> codes = new ArrayList<String>();
		for (String line : Files.readAllLines(dir.resolve("patients.json"), StandardCharsets.UTF_8)) {
			Patient patient = new PatientJSONParser().parsePatientData(line);
			for (Problem problem : patient.getProblems()) {
				codes.add(patient.getPrimaryExternalID().getId() + " " + problem.getCode().getCode());
			}
		}
		// Sorting makes the comparison independent of patient and problem order in the output
		// file.
		Collections.sort(codes);
		assertEquals("[P1001 25, P1001 250.00, P1001 55, P1001 585.9, P1002 401.9, P1003 44]", codes.toString());
	}
}
