/*
 * Checked exception carrying a ConnectorException as its cause.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.ootools.ConnectorException;

public class BackendException extends Exception {

	public BackendException(ConnectorException e) {
		super(e);
	}

}
