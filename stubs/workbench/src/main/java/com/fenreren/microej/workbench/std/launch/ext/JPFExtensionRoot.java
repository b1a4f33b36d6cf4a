// Stand-in for com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * The launch extension: its root page holds the top-level pages.
 */
public class JPFExtensionRoot {
	public CategoryPage rootCategoryPage;

	public JPFExtensionRoot(CategoryPage rootCategoryPage) {
		this.rootCategoryPage = rootCategoryPage;
	}
}
