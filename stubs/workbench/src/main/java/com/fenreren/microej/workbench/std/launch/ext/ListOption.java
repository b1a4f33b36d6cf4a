// Stand-in for com.fenreren.microej.workbench.std.launch.ext.ListOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A list option (a list of values).
 */
public class ListOption extends InputOption {

	public ListOption(String label, String outputProperty) {
		super(label, outputProperty);
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitListOption(this);
	}
}
