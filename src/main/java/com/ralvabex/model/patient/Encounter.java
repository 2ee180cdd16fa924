/*
 * Holds a coded encounter: its start and end dates, its kind and the site of service.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

/**
 * An encounter of a patient with the care givers.
 */
public class Encounter extends CodedBaseObject {

	private DateTime encounterStartDate;
	private DateTime encounterEndDate;
	/**
	 * EncounterType has only FACE_TO_FACE.
	 */
	private EncounterType encType;
	/**
	 * ParserUtils.parseCareSite returns null for a blank cell, so this field may be null.
	 */
	private CareSite siteOfService;

	public DateTime getEncounterStartDate() {
		return encounterStartDate;
	}

	public void setEncounterStartDate(DateTime encounterStartDate) {
		this.encounterStartDate = encounterStartDate;
	}

	public DateTime getEncounterEndDate() {
		return encounterEndDate;
	}

	public void setEncounterEndDate(DateTime encounterEndDate) {
		this.encounterEndDate = encounterEndDate;
	}

	public EncounterType getEncType() {
		return encType;
	}

	public void setEncType(EncounterType encType) {
		this.encType = encType;
	}

	public CareSite getSiteOfService() {
		return siteOfService;
	}

	public void setSiteOfService(CareSite siteOfService) {
		this.siteOfService = siteOfService;
	}
}
