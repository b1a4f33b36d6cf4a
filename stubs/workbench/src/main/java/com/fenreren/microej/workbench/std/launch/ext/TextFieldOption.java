// Stand-in for com.fenreren.microej.workbench.std.launch.ext.TextFieldOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A text field option.
 */
public class TextFieldOption extends InputOption {
	public String initialValue;

	public TextFieldOption(String label, String outputProperty, String initialValue) {
		super(label, outputProperty);
		this.initialValue = initialValue;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitTextFieldOption(this);
	}
}
