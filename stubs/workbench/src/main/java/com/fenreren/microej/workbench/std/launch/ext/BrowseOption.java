// Stand-in for com.fenreren.microej.workbench.std.launch.ext.BrowseOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A browse option (a path with a Browse button).
 */
public class BrowseOption extends InputOption {
	public String initialValue;

	public BrowseOption(String label, String outputProperty, String initialValue) {
		super(label, outputProperty);
		this.initialValue = initialValue;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitBrowseOption(this);
	}
}
