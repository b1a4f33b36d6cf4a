// Stand-in for com.fenreren.microej.tools.PluginToolBox of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.tools;

import java.io.File;
import java.net.URISyntaxException;

/**
 * Plug-in helpers.
 */
public class PluginToolBox {

	/**
	 * @param plugin the plug-in object, or null.
	 * @return the file of that name beside the jar (or class folder) the plug-in's class comes
	 *         from; null for a null plug-in.
	 */
	public static File getBundleFile(Object plugin, String name) {
		if (plugin == null) {
			return null;
		}
		try {
			File codeSource = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			return new File(codeSource.getParentFile(), name);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
