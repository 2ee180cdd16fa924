/*
 * Holds a person's name as four lists of strings. ParserUtils.parseName fills each list from its
 * own cell, split on ';'. Blank items are dropped, so "Mary;Ann" gives ["Mary","Ann"] and ";;"
 * gives an empty list.
 */
package com.ralvabex.model.patient;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's name.
 */
public class Name extends BaseObject {

	/**
	 * Each list starts empty; the getters return the live lists, and the setters replace the
	 * references.
	 */
	private List<String> givenNames = new ArrayList<String>();
	private List<String> familyNames = new ArrayList<String>();
	private List<String> prefixes = new ArrayList<String>();
	private List<String> suffixes = new ArrayList<String>();

	public List<String> getGivenNames() {
		return givenNames;
	}

	public void setGivenNames(List<String> givenNames) {
		this.givenNames = givenNames;
	}

	public List<String> getFamilyNames() {
		return familyNames;
	}

	public void setFamilyNames(List<String> familyNames) {
		this.familyNames = familyNames;
	}

	public List<String> getPrefixes() {
		return prefixes;
	}

	public void setPrefixes(List<String> prefixes) {
		this.prefixes = prefixes;
	}

	public List<String> getSuffixes() {
		return suffixes;
	}

	public void setSuffixes(List<String> suffixes) {
		this.suffixes = suffixes;
	}
}
