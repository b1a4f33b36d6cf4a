// Stand-in for com.fenreren.microej.workbench.std.launch.ext.InputOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * An option the user sets, written to a launch property.
 */
public abstract class InputOption extends PageContent {
	public OptionLabel label;

	/**
	 * Name of the property the option is written to, or null.
	 */
	private final String outputProperty;

	protected InputOption(String label, String outputProperty) {
		this.label = new OptionLabel(label);
		this.outputProperty = outputProperty;
	}

	public String getOutputProperty() {
		return outputProperty;
	}
}
