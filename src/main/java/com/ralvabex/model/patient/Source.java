/*
 * Holds where a record came from: a source system name, a source type string and a creation time,
 * in a mutable bean with plain getters and setters and no checks.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

/**
 * The system a record came from, and when.
 */
public class Source extends BaseObject {

	private String sourceSystem;
	private String sourceType;
	/**
	 * A Joda DateTime carries its time zone along with the instant.
	 */
	private DateTime creationDate;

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

	public DateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(DateTime creationDate) {
		this.creationDate = creationDate;
	}
}
