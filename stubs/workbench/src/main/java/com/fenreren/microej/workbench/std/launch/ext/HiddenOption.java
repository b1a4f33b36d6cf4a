// Stand-in for com.fenreren.microej.workbench.std.launch.ext.HiddenOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A hidden option (set, never shown).
 */
public class HiddenOption extends InputOption {

	public HiddenOption(String label, String outputProperty) {
		super(label, outputProperty);
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitHiddenOption(this);
	}
}
