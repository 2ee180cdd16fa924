/*
 * Holds a clinical code together with a free-text structure name. Neither value is checked against
 * the other or derived from it.
 */
package com.ralvabex.model.patient;

/**
 * A body site.
 */
public class Anatomy {

	private ClinicalCode code;
	private String anatomicalStructureName;

	public ClinicalCode getCode() {
		return code;
	}

	public void setCode(ClinicalCode code) {
		this.code = code;
	}

	public String getAnatomicalStructureName() {
		return anatomicalStructureName;
	}

	public void setAnatomicalStructureName(String anatomicalStructureName) {
		this.anatomicalStructureName = anatomicalStructureName;
	}
}
