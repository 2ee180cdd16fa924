/*
 * Starts a receiver process on a free local port, rewrites the example config to point at a JUnit
 * temporary directory and that port, and runs every loader phase once in the @BeforeAll, keeping
 * the console text. Most tests then check that shared console text, the patients.json written to
 * the temporary directory, or the files the receiver saved under received/. Other tests reuse the
 * rewritten config string to build their own configs, start their own HTTPS server, or launch the
 * loader in a separate JVM. Each test that needs a config sets the "config" system property itself
 * before use, because tests run in no fixed order.
 */
package com.ralvabex.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvabex.loader.exception.ReceiverException;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.model.utility.PatientJSONParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the example through PatientLoader's phases, uploading to the document receiver stand-in.
 */
public class PatientLoaderTest {

	@TempDir
	static Path dir;
	static Process receiver;
	/**
	 * The example config after the rewrites in runTheExample; tests derive their variants from it
	 * by string replacement.
	 */
	static String config;
	/**
	 * Everything the first full run printed; several tests assert on exact summary lines in it.
	 */
	static String console;

	@BeforeAll
	static void runTheExample() throws Exception {
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so the
		// receiver can bind the same port.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The receiver's stdout and stderr go together into receiver.log, which helps when it
		// fails to start.
		ProcessBuilder builder = new ProcessBuilder("bash", "stubs/receiver/start.sh").redirectErrorStream(true)
				.redirectOutput(dir.resolve("receiver.log").toFile());
		builder.environment().put("RECEIVER_PORT", String.valueOf(port));
		builder.environment().put("RECEIVER_DIR", dir.resolve("received").toString());
		receiver = builder.start();
		// Polls the port every 500 ms; after 120 failed tries (about 60 seconds), or as soon as
		// the process has exited, the assertion fails.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				assertTrue(i < 120 && receiver.isAlive(), "the receiver stand-in did not start");
				Thread.sleep(500);
			}
		}
		// These JSSE properties set the default trust store, so HTTPS connections made through it
		// accept the receiver's certificate; they must be set before the default SSL context is
		// created.
		System.setProperty("javax.net.ssl.trustStore", "stubs/receiver/truststore.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		// the example's Crosswalk with a duplicate and a missing patient id
		Path crosswalk = dir.resolve("Crosswalk.csv");
		// Appends a second P1001 row and a row with an empty patient id, which the Crosswalk
		// summary and the map count below rely on.
		Files.write(crosswalk, (read("example/Crosswalk.csv") + "P1001,MRN-1001^^CLINIC\n,999^^HICN\n").getBytes(StandardCharsets.UTF_8));
		// Order matters: "example/work/patients.json" is replaced before its prefix
		// "example/work", and "../Crosswalk.csv" before the general "../". Turning deleteOnClose
		// off keeps the work directory's mapped store for the resumed run, and the fixed port
		// becomes the receiver's port.
		config = read("example/config.xml")
				.replace("example/work/patients.json", dir.resolve("patients.json").toString())
				.replace("example/work", dir.resolve("work").toString())
				.replace("<deleteOnClose>true", "<deleteOnClose>false")
				.replace("127.0.0.1:8443", "127.0.0.1:" + port)
				.replace("../Crosswalk.csv", crosswalk.toString())
				.replace("../", new File("example").getAbsolutePath() + "/");
		// "maybe" makes the first validator prompt ask again, and the five "y" lines answer the
		// prompts after it.
		console = run(config, "maybe\ny\ny\ny\ny\ny\n");
	}

	@AfterAll
	static void stopTheReceiver() {
		receiver.destroy();
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/** Runs every phase as PatientLoader.main does, answering the validators' questions from input. */
	static String run(String configXml, String input) throws Exception {
		Path configFile = Files.createTempFile(dir, "config", ".xml");
		Files.write(configFile, configXml.getBytes(StandardCharsets.UTF_8));
		System.setProperty("config", configFile.toString());
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		// Autoflush is on so nothing printed is left unwritten in the PrintStream when the buffer
		// is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			PatientLoader loader = new PatientLoader();
			loader.initialize();
			loader.validate();
			loader.map();
			loader.reduce();
			loader.output();
			loader.upload();
			loader.shutdown();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	/**
	 * The output file holds one patient JSON document per line, parsed here one line at a time.
	 */
	static List<Patient> output(String path) throws IOException {
		List<Patient> patients = new ArrayList<Patient>();
		for (String line : Files.readAllLines(dir.resolve(path), StandardCharsets.UTF_8)) {
			patients.add(new PatientJSONParser().parsePatientData(line));
		}
		return patients;
	}

	/**
	 * Picks a patient by primary external id from patients.json; a missing patient raises
	 * AssertionError so the test fails rather than getting null.
	 */
	static Patient patient(String id) throws IOException {
		for (Patient p : output("patients.json")) {
			if (p.getPrimaryExternalID().getId().equals(id)) {
				return p;
			}
		}
		throw new AssertionError("no patient " + id);
	}

	@Test
	public void validateSummarisesEachInputAndAsksOnErrors() {
		// Five records read: the example's rows plus the two appended ones, one of them with a
		// missing id and one a duplicate.
		assertTrue(console.contains("Crosswalk Summary:\n\tTotal records read: 5\n\tUnique patient IDs found: 4\n"
				+ "\tRecords with missing IDs: 1\n\tDuplicate patient IDs found: 1\n"), console);
		// Printed because the first answer in the input was "maybe".
		assertTrue(console.contains("Please answer y or n."));
		assertTrue(console.contains("Providers Summary:\n\tTotal records read: 4\n"));
	}

	@Test
	public void mapTurnsEveryRowWithAPatientIdIntoAPartialPatient() {
		// 39 example rows and specification rows, plus the duplicate crosswalk row; the row without an id is dropped
		assertTrue(console.contains("Map phase done. 40 total records in mapped database."), console);
	}

	@Test
	public void reduceLinksTheRecordsOfEachPatientIntoItsDocuments() throws Exception {
		// P1001's first document must point at its first encounter and first clinical actor by
		// their generated ids, which only the reduce phase can link.
		Patient p1001 = patient("P1001");
		Document document = p1001.getDocuments().get(0);
		assertEquals("DOC-1", document.getOriginalId().getId());
		assertEquals(p1001.getEncounters().get(0).getInternalUUID(), document.getSourceEncounter());
		assertEquals(p1001.getClinicalActors().get(0).getClinicalActorId(), document.getPrimaryClinicalActorId());
		assertEquals("John", p1001.getPrimaryDemographics().getName().getGivenNames().get(0));
		assertEquals(1, p1001.getCoverage().size());
		assertEquals(1, p1001.getClinicalEvents().size());
		assertEquals(1, p1001.getProcedures().size());
		assertEquals(1, p1001.getSources().size());
		// Three ids are expected on P1001 after its Crosswalk rows, the duplicate one included,
		// are merged.
		assertEquals(3, p1001.getExternalIDs().size());

		List<String> codes = new ArrayList<String>();
		for (Problem problem : p1001.getProblems()) {
			codes.add(problem.getCode().getCode());
		}
		// the DELETE row removes PRB-2 (401.9) and itself; RAPS and MOR A problems join the Problems file's
		assertTrue(codes.contains("250.00") && codes.contains("25") && codes.contains("585.9"), codes.toString());
		assertTrue(!codes.contains("401.9"), codes.toString());

		// P1002's document lists more than one provider, so one supplementary actor id remains
		// after the first becomes primary.
		assertEquals(1, patient("P1002").getDocuments().get(0).getSupplementaryClinicalActorIds().size());
		assertEquals("imported claims", patient("P1003").getDocuments().get(0).getDocumentTitle());
	}

	@Test
	public void outputWritesOnePatientALine() throws Exception {
		List<Patient> patients = output("patients.json");
		// Three patients, P1001 to P1003, one per line, matching the reduce count printed on the
		// console.
		assertEquals(3, patients.size());
		assertTrue(console.contains("Reduce phase done. 3 patient records in reduced database."));
	}

	@Test
	public void uploadSendsEveryPatientToTheReceiver() throws Exception {
		assertTrue(console.contains("Upload phase done. 3 patient records in upload database."), console);
		// The receiver saves each batch under RECEIVER_DIR/example; its SUBMITTED file holds the
		// number of patients submitted.
		Path batch = dir.resolve("received/example");
		assertEquals("3", read(batch.resolve("SUBMITTED").toString()));

		int apx = 0;
		int apo = 0;
		// Each .catalog file has a .document file with the same base name; exactly one APX upload
		// (DOC-1) and one APO upload are expected.
		for (File catalog : batch.toFile().listFiles((d, name) -> name.endsWith(".catalog"))) {
			String xml = read(catalog.getPath());
			String document = read(catalog.getPath().replace(".catalog", ".document"));
			if (xml.contains("<DocumentId>DOC-1</DocumentId>")) {
				apx++;
				// primaryAuthority HICN puts the crosswalk's HICN id first
				assertTrue(xml.contains("<Id>123456789A</Id>"), xml);
				assertEquals(read("example/docs/progress-note-1001.txt"), document);
			} else if (xml.contains("<FileFormat>APO</FileFormat>")) {
				apo++;
				// An APO upload carries patient JSON as its document body, so it can be parsed
				// back to check the primary id.
				assertEquals("555443333A", new PatientJSONParser().parsePatientData(document).getPrimaryExternalID().getId());
			}
		}
		assertEquals(1, apx);
		assertEquals(1, apo);
	}

	@Test
	public void aBlankUsernameOrAWrongPasswordStopsTheUpload() throws Exception {
		// DocReceiverClient reads its settings from the config file named by the property, so the
		// checks run when the constructor is called. A blank username fails before any request.
		Path configFile = dir.resolve("blank-username.xml");
		Files.write(configFile, config.replace("<username>loader</username>", "<username></username>").getBytes(StandardCharsets.UTF_8));
		System.setProperty("config", configFile.toString());
		ReceiverException e = assertThrows(ReceiverException.class, DocReceiverClient::new);
		assertEquals("username is empty. Please check your value", e.getMessage());

		// With the wrong password the receiver rejects the login, and the exception message
		// carries the 401 status.
		Files.write(configFile, config.replace("example-password", "wrong-password").getBytes(StandardCharsets.UTF_8));
		e = assertThrows(ReceiverException.class, DocReceiverClient::new);
		assertTrue(e.getMessage().contains("401"), e.getMessage());
	}

	@Test
	public void aDocumentThatCannotBeReadFailsItsUploadAtOnce() throws Exception {
		// Points P1001's document content at a file that does not exist, then uploads the patient
		// directly through the client.
		Patient p1001 = patient("P1001");
		p1001.getDocuments().get(0).getDocumentContents().get(0).setUri(new URI("file:" + dir.resolve("missing.txt")));
		String json = new PatientJSONParser().toJSON(p1001);
		System.setProperty("config", Files.write(dir.resolve("unreadable.xml"), config.getBytes(StandardCharsets.UTF_8)).toString());
		DocReceiverClient client = new DocReceiverClient();
		// The 20 second preemptive timeout makes a slow failure fail the test too, so the upload
		// must give up at once instead of retrying; the message names the patient.
		Exception e = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(Exception.class, () -> client.upload(json)));
		assertEquals("upload failed: P1001", e.getMessage());
	}

	@Test
	public void anUploadAnsweredWithAnUnexpectedBodyIsPostedOnce() throws Exception {
		// An in-process HTTPS server uses the receiver's own key store, so the trust store set
		// earlier accepts its certificate.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/receiver/receiver.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		AtomicInteger uploads = new AtomicInteger();
		// Every request gets a 200 with a token cookie and a JSON body the client does not expect;
		// only paths ending in /document/upload are counted.
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("/document/upload")) {
				uploads.incrementAndGet();
			}
			exchange.getResponseHeaders().add("Set-Cookie", "ApxToken=odd");
			byte[] body = "{\"uuid\": {\"id\": 1}}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Path configFile = dir.resolve("odd-answer.xml");
			// By now the config holds the receiver's port, so a regex replaces whatever port
			// follows 127.0.0.1.
			Files.write(configFile, config.replaceAll("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
			System.setProperty("config", configFile.toString());
			DocReceiverClient client = new DocReceiverClient();
			String json = new PatientJSONParser().toJSON(patient("P1003"));
			// The upload must still return the patient id and must post the document exactly once.
			assertEquals("P1003", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> client.upload(json)));
			assertEquals(1, uploads.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void mapWaitsForAnInputThatIsSlowToRead() throws Exception {
		// A named pipe (mkfifo) lets the writer thread control when data arrives. The three
		// example Coverage rows come first, then after 8 seconds one more row, and the stream ends
		// only when the writer closes. Map must wait for that end, so it counts 3 + 1 = 4 records.
		Path fifo = dir.resolve("slow.csv");
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.toString()).start().waitFor());
		Thread writer = new Thread(() -> {
			try (Writer out = Files.newBufferedWriter(fifo, StandardCharsets.UTF_8)) {
				out.write(read("example/Coverage.csv"));
				out.flush();
				Thread.sleep(8000);
				out.write("P1001,COV-9,2,2014-01-01,2014-12-31,PPO,Late Plan,\n");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		// A minimal config: validation and upload are off, and Coverage is the only input.
		String slow = run("<config><workingDir>" + dir.resolve("slow") + "</workingDir><defaultAuthority>PAT</defaultAuthority>"
				+ "<workflow><validation><enabled>false</enabled></validation><output><path>" + dir.resolve("slow.json") + "</path></output>"
				+ "<upload><enabled>false</enabled></upload></workflow>"
				+ "<coverage><path>" + fifo + "</path><editType>ACTIVE</editType></coverage></config>", "");
		// Joining the writer ensures the pipe was fully written and closed before the count is
		// checked.
		writer.join();
		assertTrue(slow.contains("Map phase done. 4 total records in mapped database."), slow);
	}

	@Test
	public void aRecordShortOfColumnsStopsTheRunAfterItsSummary() throws Exception {
		// Each input kind gets a header and one two-cell row, too few columns for any of them.
		for (String input : new String[] {"Coverage", "Demographics", "Documents", "Encounters", "Events", "Problems"}) {
			String key = input.toLowerCase();
			Path file = Files.write(dir.resolve("short-" + key + ".csv"), "header\nP1001,X\n".getBytes(StandardCharsets.UTF_8));
			Path configFile = Files.write(dir.resolve("short-" + key + ".xml"), ("<config><workingDir>" + dir.resolve("short")
					+ "</workingDir><" + key + "><path>" + file + "</path><editType>ACTIVE</editType></" + key + "></config>")
					.getBytes(StandardCharsets.UTF_8));
			File console = dir.resolve("short-" + key + ".out").toFile();
			// Runs in its own JVM, on the same Java and class path, so the loader's exit status
			// can be checked without ending the test JVM.
			Process loader = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-Dconfig=" + configFile, "-cp", System.getProperty("java.class.path"), PatientLoader.class.getName())
					.redirectErrorStream(true).redirectOutput(console).start();
			// The run must stop with status 1 after printing the input's summary, which reports
			// the short row.
			assertEquals(1, loader.waitFor(), input);
			String out = read(console.getPath());
			assertTrue(out.contains(input + " Summary:\n\tTotal records read: 1\n\tUnique patient IDs found: 1\n"
					+ "\tRecords with less than required columns: 1\n"), out);
		}
	}

	@Test
	public void aSecondRunWithMapDisabledReducesAndOutputsFromTheStore() throws Exception {
		// Map, validation and upload are turned off and the output goes to resumed.json. Reduce
		// and output read the mapped store the first run left in the shared work directory, which
		// still holds the 40 records.
		String resumed = run(config.replace("<map><enabled>true", "<map><enabled>false")
				.replace("<validation><enabled>true", "<validation><enabled>false")
				.replace("<upload><enabled>true", "<upload><enabled>false")
				.replace("patients.json", "resumed.json"), "");
		assertTrue(resumed.contains("Map phase is disabled. 40 total records in mapped database."), resumed);
		assertEquals(3, output("resumed.json").size());
	}
}
