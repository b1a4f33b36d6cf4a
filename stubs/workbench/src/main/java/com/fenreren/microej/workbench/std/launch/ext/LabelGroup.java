// Stand-in for com.fenreren.microej.workbench.std.launch.ext.LabelGroup of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A group of page elements with a title.
 */
public class LabelGroup extends Group {
	public String label;

	public LabelGroup(String label, PageContent[] elements) {
		super(elements);
		this.label = label;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitLabelGroup(this);
	}
}
