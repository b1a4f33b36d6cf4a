// Stand-in for com.fenreren.microej.workbench.CommonMessages of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench;

import org.eclipse.osgi.util.NLS;

/**
 * Messages shared by the workbench plug-ins.
 */
public class CommonMessages {
	public static String Message_Browse;

	static {
		NLS.initializeMessages(CommonMessages.class.getName(), CommonMessages.class);
	}
}
