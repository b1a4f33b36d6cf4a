// Stand-in for com.fenreren.microej.workbench.std.launch.ext.CheckBoxOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A check box option.
 */
public class CheckBoxOption extends InputOption {
	public boolean initialValue;

	public CheckBoxOption(String label, String outputProperty, boolean initialValue) {
		super(label, outputProperty);
		this.initialValue = initialValue;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitCheckBoxOption(this);
	}
}
