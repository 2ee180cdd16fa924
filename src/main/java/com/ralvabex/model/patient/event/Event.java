/*
 * Holds a coded clinical event of a patient as a mutable bean with start and end times and the
 * patient's UUID, using plain getters and setters with no checks.
 */
package com.ralvabex.model.patient.event;

import com.ralvabex.model.patient.CodedBaseObject;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * A clinical event of a patient, such as an admission.
 */
public class Event extends CodedBaseObject {

	private DateTime startDate;
	private DateTime endDate;
	/**
	 * Points to the patient by UUID instead of holding a Patient object; nothing here checks that
	 * the UUID matches a patient.
	 */
	private UUID patientUUID;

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

	public UUID getPatientUUID() {
		return patientUUID;
	}

	public void setPatientUUID(UUID patientUUID) {
		this.patientUUID = patientUUID;
	}
}
