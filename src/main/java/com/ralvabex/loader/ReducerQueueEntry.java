/*
 * Pairs a patient id with that patient's mapped records so the reduce phase can queue them and
 * hand both to the reducer.
 */
package com.ralvabex.loader;

import java.util.Collection;

import org.apache.hadoop.io.Text;

class ReducerQueueEntry {
	private Text key;
	/**
	 * Stored as given, not copied; consumers iterate it directly when reducing.
	 */
	private Collection<Text> value;
	
	ReducerQueueEntry(Text key, Collection<Text> value) {
		this.key = key;
		this.value = value;
	}
	
	public Text getKey() {
		return key;
	}
	
	public Collection<Text> getValue() {
		return value;
	}
	
}
