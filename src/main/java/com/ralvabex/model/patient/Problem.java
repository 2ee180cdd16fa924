/*
 * Holds one patient problem as a mutable bean: a name, an enum resolution state, a free-text
 * temporal status and three dates. Each field is read and written through a plain getter and
 * setter with no checks.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

/**
 * A problem (diagnosis) of a patient.
 */
public class Problem extends CodedBaseObject {

	private String problemName;
	/**
	 * Null or one of ACTIVE, INACTIVE or RESOLVED from the ResolutionStatus enum.
	 */
	private ResolutionStatus resolutionStatus;
	private String temporalStatus;
	/**
	 * No setter compares the dates, so an end date earlier than the start date is stored as given.
	 */
	private DateTime startDate;
	private DateTime endDate;
	private DateTime diagnosisDate;

	public String getProblemName() {
		return problemName;
	}

	public void setProblemName(String problemName) {
		this.problemName = problemName;
	}

	public ResolutionStatus getResolutionStatus() {
		return resolutionStatus;
	}

	public void setResolutionStatus(ResolutionStatus resolutionStatus) {
		this.resolutionStatus = resolutionStatus;
	}

	public String getTemporalStatus() {
		return temporalStatus;
	}

	public void setTemporalStatus(String temporalStatus) {
		this.temporalStatus = temporalStatus;
	}

	public DateTime getStartDate() {
		return startDate;
	}

	public void setStartDate(DateTime startDate) {
		this.startDate = startDate;
	}

	public DateTime getEndDate() {
		return endDate;
	}

	public void setEndDate(DateTime endDate) {
		this.endDate = endDate;
	}

	public DateTime getDiagnosisDate() {
		return diagnosisDate;
	}

	public void setDiagnosisDate(DateTime diagnosisDate) {
		this.diagnosisDate = diagnosisDate;
	}
}
