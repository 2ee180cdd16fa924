/*
 * Implements Hadoop's old-API Reporter for mappers and reducers called directly in this process.
 * Progress and status calls do nothing, and getProgress always returns 0. Both getCounter
 * overloads and both incrCounter overloads read and write the same in-memory Counters object for
 * the life of the instance.
 */
package com.ralvabex.loader.mapreduce;

import org.apache.hadoop.mapred.Counters;
import org.apache.hadoop.mapred.Counters.Counter;
import org.apache.hadoop.mapred.InputSplit;
import org.apache.hadoop.mapred.Reporter;

/**
 * Reporter for the mappers and reducers that run in this process rather than in a Hadoop job.
 */
public class BasicReporter implements Reporter {

	/**
	 * findCounter creates a counter the first time it is asked for one. For example,
	 * incrCounter(X, 2) called twice leaves getCounter(X).getValue() at 4.
	 */
	private Counters counters = new Counters();

	@Override
	public void progress() {
	}

	@Override
	public void setStatus(String status) {
	}

	@Override
	public Counter getCounter(Enum<?> name) {
		return counters.findCounter(name);
	}

	@Override
	public Counter getCounter(String group, String name) {
		return counters.findCounter(group, name);
	}

	@Override
	public void incrCounter(Enum<?> key, long amount) {
		counters.incrCounter(key, amount);
	}

	@Override
	public void incrCounter(String group, String counter, long amount) {
		counters.incrCounter(group, counter, amount);
	}

	@Override
	public float getProgress() {
		return 0;
	}

	@Override
	public InputSplit getInputSplit() {
		// Callers that ask this reporter for the current split get an exception.
		throw new UnsupportedOperationException("no input split outside a Hadoop job");
	}
}
