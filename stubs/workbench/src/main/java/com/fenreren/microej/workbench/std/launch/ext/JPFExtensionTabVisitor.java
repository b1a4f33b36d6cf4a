// Stand-in for com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabVisitor of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.ext;

/**
 * Visitor over the nodes of a launch extension page tree.
 */
public interface JPFExtensionTabVisitor {

	void visitBrowseOption(BrowseOption node);

	void visitCategoryPage(CategoryPage node);

	void visitCheckBoxOption(CheckBoxOption node);

	void visitComboOption(ComboOption node);

	void visitGroup(Group node);

	void visitHiddenOption(HiddenOption node);

	void visitLabelGroup(LabelGroup node);

	void visitLabelOption(LabelOption node);

	void visitTextFieldOption(TextFieldOption node);

	/**
	 * Password fields have their own overload, so that they are not taken for plain text fields.
	 */
	void visitTextFieldOption(PasswordFieldOption node);

	void visitListOption(ListOption node);

	void visitXHTMLDescription(XHTMLDescription node);
}
