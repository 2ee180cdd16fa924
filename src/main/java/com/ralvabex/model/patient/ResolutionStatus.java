package com.ralvabex.model.patient;

/**
 * Whether a problem is still active.
 */
public enum ResolutionStatus {
	ACTIVE, INACTIVE, RESOLVED
}
