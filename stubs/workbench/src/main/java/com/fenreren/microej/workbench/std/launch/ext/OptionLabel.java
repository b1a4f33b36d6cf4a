// Stand-in for the type of InputOption.label in the absent std workbench plug-in (its name is unknown; no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * The text shown beside an input option.
 */
public class OptionLabel {
	private final String text;

	public OptionLabel(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
