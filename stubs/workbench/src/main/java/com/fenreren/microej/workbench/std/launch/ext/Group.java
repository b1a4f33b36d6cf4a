// Stand-in for com.fenreren.microej.workbench.std.launch.ext.Group of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * An anonymous group of page elements.
 */
public class Group extends PageContent {
	public PageContent[] elements;

	public Group(PageContent[] elements) {
		this.elements = elements;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitGroup(this);
	}
}
