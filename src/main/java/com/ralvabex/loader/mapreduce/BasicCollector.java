package com.ralvabex.loader.mapreduce;

import java.util.Collection;
import java.util.Set;

import org.apache.hadoop.io.Text;

/**
 * Interface to collect records by key. Values contains the collection of
 * partial JSON strings stored under a key.
 * 
 */
public interface BasicCollector<T> {

	/**
	 * One entry per distinct key, however many values are stored under it.
	 */
	Set<T> keySet();

	Collection<Text> values(T key);

	int size();

	void clear();

	boolean containsKeys(T key);

}
