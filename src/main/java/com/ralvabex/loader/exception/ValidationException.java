/*
 * Checked exception with a message only; PatientMapper catches and logs it while mapping.
 */
package com.ralvabex.loader.exception;

/**
 * Default Validation Exception
 * 
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String msg) {
		super(msg);
	}

}
