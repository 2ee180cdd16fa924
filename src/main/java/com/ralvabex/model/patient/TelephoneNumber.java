/*
 * Wraps one phone number string in a mutable bean; setting it does no format check.
 */
package com.ralvabex.model.patient;

/**
 * A telephone number.
 */
public class TelephoneNumber {

	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
