package com.fenreren.microbsp.workbench.exports;

import org.eclipse.osgi.util.NLS;

public class ExportMessages {
	/* messages found in the properties file */
	public static String Message_ExportJPF_title;
	
	static {
		// initialize resource bundle
		final Class<? extends Object> thisClass = ExportMessages.class;
		// Fills the public static String fields from the properties bundle named after this class.
		NLS.initializeMessages(thisClass.getName(), thisClass);
	}
}
