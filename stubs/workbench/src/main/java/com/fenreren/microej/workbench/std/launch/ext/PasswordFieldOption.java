// Stand-in for com.fenreren.microej.workbench.std.launch.ext.PasswordFieldOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A text field whose text is hidden.
 */
public class PasswordFieldOption extends TextFieldOption {

	public PasswordFieldOption(String label, String outputProperty, String initialValue) {
		super(label, outputProperty, initialValue);
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitTextFieldOption(this);
	}
}
