/*
 * Records a procedure done on a patient as a mutable bean: a name, performed and end dates,
 * interpretation text, an Anatomy body site and a list of supporting diagnosis codes. Every field
 * is reached through a plain getter and setter with no checks.
 */
package com.ralvabex.model.patient;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A procedure performed on a patient.
 */
public class Procedure extends CodedBaseObject {

	private String procedureName;
	private DateTime performedOn;
	private DateTime endDate;
	private String interpretation;
	private Anatomy bodySite;
	/**
	 * Starts as an empty list, so a new procedure returns an empty list rather than null. The
	 * getter hands out this same list, so adding to it changes this procedure.
	 */
	private List<ClinicalCode> supportingDiagnosis = new ArrayList<ClinicalCode>();

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public DateTime getPerformedOn() {
		return performedOn;
	}

	public void setPerformedOn(DateTime performedOn) {
		this.performedOn = performedOn;
	}

	public DateTime getEndDate() {
		return endDate;
	}

	public void setEndDate(DateTime endDate) {
		this.endDate = endDate;
	}

	public String getInterpretation() {
		return interpretation;
	}

	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}

	public Anatomy getBodySite() {
		return bodySite;
	}

	public void setBodySite(Anatomy bodySite) {
		this.bodySite = bodySite;
	}

	public List<ClinicalCode> getSupportingDiagnosis() {
		return supportingDiagnosis;
	}

	/**
	 * Keeps the caller's list reference without copying it and accepts null, which the getter
	 * would then return.
	 */
	public void setSupportingDiagnosis(List<ClinicalCode> supportingDiagnosis) {
		this.supportingDiagnosis = supportingDiagnosis;
	}
}
