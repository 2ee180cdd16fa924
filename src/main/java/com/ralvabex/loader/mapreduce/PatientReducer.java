/*
 * Merges all partial patients emitted for one id into one or more patients and writes each as JSON
 * under that same id. Partials are parsed first; those carrying at least one non-null document
 * become the merge targets, and when none do, a single new patient built by DummyDocumentsMerger
 * takes that role. Each merger is then called with all partials and the targets in a fixed order
 * before serialization.
 */
package com.ralvabex.loader.mapreduce;

import com.ralvabex.loader.merge.CoverageMerger;
import com.ralvabex.loader.merge.DemographicsMerger;
import com.ralvabex.loader.merge.DummyDocumentsMerger;
import com.ralvabex.loader.merge.EncountersMerger;
import com.ralvabex.loader.merge.EventsMerger;
import com.ralvabex.loader.merge.ExternalIDMerger;
import com.ralvabex.loader.merge.ProblemsMerger;
import com.ralvabex.loader.merge.ProceduresMerger;
import com.ralvabex.loader.merge.ProvidersMerger;
import com.ralvabex.loader.merge.SourcesMerger;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.utility.PatientJSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;
import org.apache.log4j.Logger;

/**
 * Reducing will merge partial objects per patient. The iterator values are
 * partial patient JSON strings; each merged patient is written to the output
 * collector as JSON.
 * 
 */
public class PatientReducer implements Reducer<Text, Text, Text, Text> {

  static Logger log = Logger.getLogger(PatientReducer.class.getName());

	@Override
	public void configure(JobConf job) {
	}

	@Override
	public void close() throws IOException {		
	}

	@Override
	public void reduce(Text patientId, Iterator<Text> partialPatients,
			OutputCollector<Text, Text> output, Reporter reporter)
			throws IOException {
		log.info("Reducing patient "+patientId);		
		// Merge targets; a partial that has a document is reused as a target itself, not copied.
		List<Patient> results = new ArrayList<Patient>();
		List<Patient> partialPatientList = buildPartialPatientList(partialPatients);
		for(Patient partial : partialPatientList){
			for(Document d : partial.getDocuments()){
				if(d!=null){
					results.add(partial);
					// The break adds a partial only once, however many documents it has.
					break;
				}
			}
		}			
		
		// Fallback when no partial has a document: one target takes the first partial's primary
		// external id. If every partial failed to parse, the list is empty, get(0) throws, the
		// exception is printed and results stays empty.
		if(results.size()==0){
			try {
				Patient pa = new Patient();
				new DummyDocumentsMerger().merge(partialPatientList, Arrays.asList(pa));
				pa.setPrimaryExternalID(partialPatientList.get(0).getPrimaryExternalID());
				results.add(pa);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
		  
			// One failing merger skips the rest, and the return below drops this patient entirely.
			new CoverageMerger().merge(partialPatientList, results);
			new ExternalIDMerger().merge(partialPatientList, results);
			new DemographicsMerger().merge(partialPatientList, results);
			new EventsMerger().merge(partialPatientList, results);
			new ProceduresMerger().merge(partialPatientList, results);
			new ProblemsMerger().merge(partialPatientList, results);		  
			new EncountersMerger().merge(partialPatientList, results);
			new ProvidersMerger().merge(partialPatientList, results);			
			new SourcesMerger().merge(partialPatientList, results);

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			PatientJSONParser parser = new PatientJSONParser();
			// Several partials with documents give several outputs for one id: three partials, two
			// of them with documents, emit two JSON values.
			for (Patient p : results) {
				/* done! hence produced as a value */
				String resultSerialized = parser.toJSON(p);
				output.collect(patientId, new Text(resultSerialized));
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the partial patient JSON records, skipping those that fail to parse.
	 * 
	 * @param partialPatients
	 */
	private List<Patient> buildPartialPatientList(Iterator<Text> partialPatients) {
		List<Patient> result = new ArrayList<Patient>();
		PatientJSONParser parser = new PatientJSONParser();
		// Records that fail to parse are dropped silently, so the list can be shorter than the
		// input, or empty.
		while (partialPatients.hasNext()) {
		  try{
			String partialPatientJSON = partialPatients.next().toString();
			Patient p = parser.parsePatientData(partialPatientJSON);
			result.add(p);
		  }catch(Exception e){			
		  }
		}
		return result;
	}
}
