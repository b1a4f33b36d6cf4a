package com.fenreren.ootools;

/**
 * Raised when no office can be started or reached.
 */
public class ConnectorException extends Exception {

	/**
	 * @param cause Reason of the failure.
	 */
	public ConnectorException(Throwable cause) {
		// The cause may be an Error; connectLocal wraps any Throwable.
		super(cause);
	}
}
