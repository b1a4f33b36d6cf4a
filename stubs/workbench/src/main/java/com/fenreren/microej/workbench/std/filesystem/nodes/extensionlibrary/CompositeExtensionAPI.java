// Stand-in for com.fenreren.microej.workbench.std.filesystem.nodes.extensionlibrary.CompositeExtensionAPI of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.filesystem.nodes.extensionlibrary;

import com.fenreren.microej.workbench.std.ext.JPFExtensionAPI;
import com.fenreren.microej.workbench.std.launch.ext.CategoryPage;
import com.fenreren.microej.workbench.std.launch.ext.Group;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Joins the extensions of several libraries: one root page holding the top-level pages of each, in
 * the order of the libraries.
 */
public class CompositeExtensionAPI implements JPFExtensionAPI {
	private final JPFExtensionAPI[] apis;

	public CompositeExtensionAPI(JPFExtensionAPI[] apis) {
		this.apis = apis;
	}

	@Override
	public JPFExtensionRoot getExtensionTab() {
		ArrayList<CategoryPage> pages = new ArrayList<CategoryPage>();
		for (JPFExtensionAPI api : apis) {
			Collections.addAll(pages, api.getExtensionTab().rootCategoryPage.subCategoryPages);
		}
		CategoryPage root = new CategoryPage("", pages.toArray(new CategoryPage[pages.size()]),
				new Group(new PageContent[0]), true);
		return new JPFExtensionRoot(root);
	}
}
