package com.ralvabex.model.patient;

/**
 * Whether a record adds to the patient or removes what it matches.
 */
public enum EditType {
	ACTIVE, DELETE
}
