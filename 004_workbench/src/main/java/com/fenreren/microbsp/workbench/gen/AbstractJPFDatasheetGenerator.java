/*
 * Supplies the default traversal of the JPF extension tree. Visiting a group visits each of its
 * elements in order, and visiting a category page visits each of its sub-pages in order. Each
 * visit passes this visitor down, so nodes are reached depth-first. Subclasses add the output for
 * each node type.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microej.workbench.std.launch.ext.CategoryPage;
import com.fenreren.microej.workbench.std.launch.ext.Group;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabVisitor;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;
import com.fenreren.microej.workbench.std.launch.ext.expr.ExpressionVisitor;

/**
 * Class used to iterate on JPF pages, generating them into a file.
 */
public abstract class AbstractJPFDatasheetGenerator implements JPFExtensionTabVisitor, ExpressionVisitor {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitGroup(Group node) {
		PageContent[] elements = node.elements;
		int nbElements = elements.length;
		// The pre-incremented index runs i from 0 to nbElements-1, so an empty array makes no
		// call.
		for (int i = -1; ++i < nbElements; ) {
			PageContent elt = elements[i];
			elt.visitUsing(this);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void visitCategoryPage(CategoryPage node) {
		CategoryPage[] subCategoryPages = node.subCategoryPages;
		int nbSubCategoryPages = subCategoryPages.length;
		for (int i = -1; ++i < nbSubCategoryPages; ) {
			CategoryPage categoryPage = subCategoryPages[i];
			categoryPage.visitUsing(this);
		}
	}
}
