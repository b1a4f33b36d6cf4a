// Stand-in for com.fenreren.microej.workbench.std.launch.ext.ComboOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * An option chosen among fixed items.
 */
public class ComboOption extends InputOption {
	public String[] items;
	public int initialValueIndex;

	public ComboOption(String label, String outputProperty, String[] items, int initialValueIndex) {
		super(label, outputProperty);
		this.items = items;
		this.initialValueIndex = initialValueIndex;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitComboOption(this);
	}
}
