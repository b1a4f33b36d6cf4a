// Stand-in for com.fenreren.microej.workbench.std.filesystem.nodes.LaunchScript of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.filesystem.nodes;

import java.io.File;
import java.util.Properties;

/**
 * A launch script, described by its file (or null) and its properties; "name" names it.
 */
public class LaunchScript {
	public File file;
	public Properties properties;

	public LaunchScript(File file, Properties properties) {
		this.file = file;
		this.properties = properties;
	}

	public String getName() {
		return properties.getProperty("name");
	}
}
