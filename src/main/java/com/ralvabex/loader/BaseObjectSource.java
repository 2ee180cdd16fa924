/*
 * Holds the settings of one input file as a mutable bean: callers fill it through the setters and
 * read it back through the getters. Every field starts null except linesToSkip, which starts at 1.
 * The three DEFAULT_ constants are public values for callers to apply; the class itself never
 * copies them into its fields.
 */
package com.ralvabex.loader;

import com.ralvabex.model.patient.EditType;

import org.joda.time.LocalDate;

/**
 * One configured input: where it is, how it is read and which source its records come from.
 */
public class BaseObjectSource {

	public static final String DEFAULT_SYSTEM = "UNKNOWN";
	public static final String DEFAULT_TYPE = "UNKNOWN";
	/**
	 * Computed once, when the class is loaded, from the JVM's default time zone and printed in ISO
	 * yyyy-MM-dd form. A process that keeps running past midnight still sees the date of class
	 * loading.
	 */
	public static final String DEFAULT_DATE = new LocalDate().toString();

	private String key;
	private String path;
	private String defaultAuthority;
	private String encKey;
	private String encAlgo;
	private String sourceSystem;
	private String sourceType;
	private String sourceDate;
	private EditType editType;
	/**
	 * Starts at 1, so a source whose setter is never called still skips one line. Set it to 0 to
	 * skip nothing.
	 */
	private int linesToSkip = 1;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDefaultAuthority() {
		return defaultAuthority;
	}

	public void setDefaultAuthority(String defaultAuthority) {
		this.defaultAuthority = defaultAuthority;
	}

	public String getEncKey() {
		return encKey;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public String getEncAlgo() {
		return encAlgo;
	}

	public void setEncAlgo(String encAlgo) {
		this.encAlgo = encAlgo;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(String sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceDate() {
		return sourceDate;
	}

	public void setSourceDate(String sourceDate) {
		this.sourceDate = sourceDate;
	}

	public EditType getEditType() {
		return editType;
	}

	public void setEditType(EditType editType) {
		this.editType = editType;
	}

	public int getLinesToSkip() {
		return linesToSkip;
	}

	public void setLinesToSkip(int linesToSkip) {
		this.linesToSkip = linesToSkip;
	}

	@Override
	public String toString() {
		// A key of dem and a path of in/d.csv print as "dem in/d.csv". A field that was never set
		// prints as "null".
		return key + " " + path;
	}
}
