/*
 * Holds one primary email, any number of alternate emails and one primary phone for a care giver.
 */
package com.ralvabex.model.patient;

import java.util.ArrayList;
import java.util.List;

/**
 * How to reach a care giver.
 */
public class ContactDetails extends BaseObject {

	private String primaryEmail;
	/**
	 * Starts empty; the getter returns the live list, and the setter replaces the reference with
	 * the caller's list.
	 */
	private List<String> alternateEmails = new ArrayList<String>();
	private TelephoneNumber primaryPhone;

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public void setPrimaryEmail(String primaryEmail) {
		this.primaryEmail = primaryEmail;
	}

	public List<String> getAlternateEmails() {
		return alternateEmails;
	}

	public void setAlternateEmails(List<String> alternateEmails) {
		this.alternateEmails = alternateEmails;
	}

	public TelephoneNumber getPrimaryPhone() {
		return primaryPhone;
	}

	public void setPrimaryPhone(TelephoneNumber primaryPhone) {
		this.primaryPhone = primaryPhone;
	}
}
