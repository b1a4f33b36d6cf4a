package com.fenreren.microbsp.workbench.gen;

/**
 * Exception class used by backend.
 */
public class BackendException extends Exception {
	/**
	 * Constructs a new exception.
	 * @param ex Reason of exception.
	 */
	public BackendException(Exception ex) {
		// Wraps the cause so backend callers handle a single checked type.
		super(ex);
	}
}
