// Stand-in for com.fenreren.microej.workbench.std.launch.ext.LabelOption of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A label option (a line of text among the options).
 */
public class LabelOption extends InputOption {

	public LabelOption(String label, String outputProperty) {
		super(label, outputProperty);
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitLabelOption(this);
	}
}
