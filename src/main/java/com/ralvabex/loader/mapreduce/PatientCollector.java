/*
 * Gathers (patient id, JSON) pairs in a caller-supplied sorted tuple set that may already hold
 * records, and mirrors its distinct ids in a concurrent map used for key listing and lookups.
 * collect writes to both under a lock on the set, values reads back every JSON stored for one id,
 * and clear empties both.
 */
package com.ralvabex.loader.mapreduce;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.log4j.Logger;
import org.mapdb.Fun;

/**
 * Collects patient JSON records as (patient id, JSON) tuples.
 * The collector is backed by a tuple set that may already contain partial patient records.
 * 
 */
public class PatientCollector implements OutputCollector<Text, Text>, BasicCollector<String>{

	static Logger log = Logger.getLogger(PatientCollector.class.getName());

	private Map<String /* key */, String /* key */> patientKeys = new ConcurrentHashMap<String, String>();

	private NavigableSet<Fun.Tuple2<String, String>> patientTuples = null;

	public PatientCollector(NavigableSet<Fun.Tuple2<String, String>> collection) {
		patientTuples = collection;
		//Load keys in memory
		for (Fun.Tuple2<String, String> t : patientTuples) {
			// Indexes pre-existing tuples so their ids appear in keySet and containsKeys.
			patientKeys.put(t.a, t.a);
		}
	}
	
	/**
	 * Stores the patient JSON under the patient id.
	 */
	@Override
	public void collect(Text patientId, Text patientAsJSON)
			throws IOException {										
		synchronized (patientTuples) {
			try{				
				String id = patientId.toString();
				patientKeys.put(id, id);
				// An exact duplicate id and JSON pair collapses into one tuple; any failure is
				// printed and swallowed.
				patientTuples.add(Fun.t2(id, patientAsJSON.toString()));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public Set<String> keySet() {
		return patientKeys.keySet();
	}

	@Override
	public Collection<Text> values(String key) {
		List<Text> result = new ArrayList<Text>();
		if(key!=null){
			try{
				// Fun.filter yields the JSON half of every tuple whose id equals key, in the set's
				// sort order.
				for(String patient : Fun.filter(patientTuples, key)){
					result.add(new Text(patient));
				}
			}catch(Exception e){
				log.warn(key+": "+e.getMessage());			
			}
		}		
		return result;
	}

	@Override
	public int size() {
		// Counts tuples, not patients: two records for one id give 2 here but only one key.
		return patientTuples.size();
	}

	@Override
	public void clear() {
		patientKeys.clear();
		patientTuples.clear();
	}

	@Override
	public boolean containsKeys(String key) {
		return patientKeys.containsKey(key);
	}
}
