/*
 * Holds a patient's name, gender and birth and death dates. These are plain fields that nothing
 * here checks against each other.
 */
package com.ralvabex.model.patient;

import org.joda.time.DateTime;

/**
 * A patient's demographics.
 */
public class Demographics extends BaseObject {

	private Name name;
	/**
	 * ParserUtils.parseGender maps M or MALE and F or FEMALE in any case, and maps every other
	 * value, blank included, to UNKNOWN.
	 */
	private Gender gender;
	private DateTime dateOfBirth;
	private DateTime dateOfDeath;

	public Name getName() {
		return name;
	}

	public void setName(Name name) {
		this.name = name;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public DateTime getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(DateTime dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public DateTime getDateOfDeath() {
		return dateOfDeath;
	}

	public void setDateOfDeath(DateTime dateOfDeath) {
		this.dateOfDeath = dateOfDeath;
	}
}
