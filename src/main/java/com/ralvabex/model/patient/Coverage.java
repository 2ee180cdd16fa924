/*
 * Holds one period of health plan coverage: its order number, start and end dates, plan kind and
 * plan name.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

/**
 * A patient's health plan coverage.
 */
public class Coverage extends BaseObject {

	/**
	 * A primitive int, so an unset sequence number reads as 0 and cannot be told apart from an
	 * explicit 0.
	 */
	private int sequenceNumber;
	/**
	 * Dates read with ParserUtils.parseDateTime are midnight UTC, and a blank cell yields null.
	 */
	private DateTime startDate;
	private DateTime endDate;
	private CoverageType type;
	private String healthPlanName;

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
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

	public CoverageType getType() {
		return type;
	}

	public void setType(CoverageType type) {
		this.type = type;
	}

	public String getHealthPlanName() {
		return healthPlanName;
	}

	public void setHealthPlanName(String healthPlanName) {
		this.healthPlanName = healthPlanName;
	}
}
