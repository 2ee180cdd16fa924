/*
 * Maps one Documents row, one Encounters row and one Providers row for patient P1 into a collector
 * backed by an in-memory MapDB tree set, then reduces P1's values. The single JSON patient
 * produced must link the document and the encounter to the provider by its generated actor id, and
 * the document to the encounter by its internal UUID.
 */
package com.ralvabex.loader.mapreduce;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.model.patient.ActorRole;
import com.ralvabex.model.patient.ClinicalActor;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.Encounter;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.utility.PatientJSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.io.ArrayWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.OutputCollector;
import org.junit.jupiter.api.Test;
import org.mapdb.DBMaker;
import org.mapdb.Fun;

public class PatientReducerTest {

	/**
	 * Sources here carry only the input key and the default authority PAT.
	 */
	private static BaseObjectSource source(String key) {
		BaseObjectSource source = new BaseObjectSource();
		source.setKey(key);
		source.setDefaultAuthority("PAT");
		return source;
	}

	@Test
	public void reduceLinksTheDocumentToTheEncountersAndProvidersFilesObjects() throws Exception {
		// The collector stores key/value tuples in an in-memory tree set, so nothing touches disk.
		PatientCollector mapped = new PatientCollector(DBMaker.newMemoryDB().make().<Fun.Tuple2<String, String>>getTreeSet("mapped"));
		PatientMapper mapper = new PatientMapper();
		BasicReporter reporter = new BasicReporter();
		// The document names encounter ENC-1 and provider DR-1, both defined only by the later
		// rows, so linking can only happen in reduce.
		mapper.map(source("Documents"), new ArrayWritable(new String[] {"P1", "DOC-1^^CLINIC", "Note", "2014-03-02",
				"ENC-1^^CLINIC", "DR-1^^CLINIC", "file:/tmp/note.txt", "", "text/plain", "", ""}), mapped, reporter);
		mapper.map(source("Encounters"), new ArrayWritable(new String[] {"P1", "ENC-1^^CLINIC", "2014-03-02", "2014-03-02",
				"Clinic", "DR-1^^CLINIC", "", ""}), mapped, reporter);
		mapper.map(source("Providers"), new ArrayWritable(new String[] {"P1", "DR-1^^CLINIC", "123^^NPI", "Alice", "Walker",
				"", "", "MD", "Clinic", "", "", "", "PRIMARY_CARE_PROVIDER"}), mapped, reporter);

		final List<String> reduced = new ArrayList<String>();
		// Every value mapped under P1 is handed to the reducer, and each emitted value is kept as
		// a string.
		new PatientReducer().reduce(new Text("P1"), mapped.values("P1").iterator(), new OutputCollector<Text, Text>() {
			public void collect(Text key, Text value) {
				reduced.add(value.toString());
			}
		}, reporter);

		// One patient key must reduce to exactly one patient.
		assertEquals(1, reduced.size());
		Patient patient = new PatientJSONParser().parsePatientData(reduced.get(0));
		Document document = patient.getDocuments().get(0);
		Encounter encounter = patient.getEncounters().get(0);
		ClinicalActor provider = patient.getClinicalActors().get(0);
		assertEquals(1, patient.getEncounters().size());
		assertEquals("2014-03-02", encounter.getEncounterStartDate().toLocalDate().toString());
		assertEquals(encounter.getInternalUUID(), document.getSourceEncounter());
		assertEquals(1, patient.getClinicalActors().size());
		// "Walker" is the provider row's fifth cell and must come out as the actor's family name.
		assertEquals("Walker", provider.getActorGivenName().getFamilyNames().get(0));
		assertEquals(ActorRole.PRIMARY_CARE_PROVIDER, provider.getRole());
		assertEquals(provider.getClinicalActorId(), document.getPrimaryClinicalActorId());
		assertEquals(provider.getClinicalActorId(), encounter.getPrimaryClinicalActorId());
	}
}
