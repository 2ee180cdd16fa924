package com.ralvabex.model.patient;

/**
 * The gender of a patient.
 */
public enum Gender {
	MALE, FEMALE, UNKNOWN
}
