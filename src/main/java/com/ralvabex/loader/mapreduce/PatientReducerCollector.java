/*
 * Stores (patient id, JSON) pairs in a caller-supplied sorted tuple set, locking that set around
 * each write.
 */
package com.ralvabex.loader.mapreduce;

import java.io.IOException;
import java.util.Collection;
import java.util.NavigableSet;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.OutputCollector;
import org.mapdb.Fun;

/**
 * Collects reduced patients as (patient id, JSON) tuples in a sorted set.
 * 
 */
@Deprecated
public class PatientReducerCollector implements OutputCollector<Text, Text>{
	
	//sorted set
	private NavigableSet<Fun.Tuple2<String, String>> patientTuples = null;
 
	public PatientReducerCollector(NavigableSet<Fun.Tuple2<String, String>> collection) {
		patientTuples = collection;		
	}

	@Override
	public void collect(Text patientId, Text patientSerialized) throws IOException {
		String id = patientId.toString();
		synchronized (patientTuples) {
			// With set semantics an identical id and JSON pair is kept once, while different JSON
			// for the same id adds a new tuple.
			patientTuples.add(Fun.t2(id, patientSerialized.toString()));
		}
	}

	public Collection<String> values() {		
		return null;
	}
	
	

}
