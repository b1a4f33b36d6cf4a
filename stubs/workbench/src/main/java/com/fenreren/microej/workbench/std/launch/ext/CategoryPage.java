// Stand-in for com.fenreren.microej.workbench.std.launch.ext.CategoryPage of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * A page of options, with its sub-pages. The root page only holds the top-level pages.
 */
public class CategoryPage extends JPFExtensionTabNode {
	public String name;
	public CategoryPage[] subCategoryPages;
	public Group pageContent;
	private final boolean root;

	public CategoryPage(String name, CategoryPage[] subCategoryPages, Group pageContent, boolean root) {
		this.name = name;
		this.subCategoryPages = subCategoryPages;
		this.pageContent = pageContent;
		this.root = root;
	}

	public boolean isRoot() {
		return root;
	}

	@Override
	public void visitUsing(JPFExtensionTabVisitor visitor) {
		visitor.visitCategoryPage(this);
	}
}
