/*
 * Holds message strings that NLS assigns at class load from the properties bundle named after this
 * class, matching each field to the key of the same name.
 */
package com.fenreren.microbsp.workbench.gen.error;

import org.eclipse.osgi.util.NLS;

public class ErrorMessages {

	public static String Error1;
	public static String Error2;
	public static String Error3;
	public static String Error4;

	static {
		// initialize resource bundle
		NLS.initializeMessages(ErrorMessages.class.getName(), ErrorMessages.class);
	}

}
