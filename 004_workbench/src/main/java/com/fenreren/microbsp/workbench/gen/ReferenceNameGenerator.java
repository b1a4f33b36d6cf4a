/*
 * Produces a reference name for each kind of launch-page node by visiting it. Every input-option
 * kind delegates to one helper that writes the text of the option's label. A category page writes
 * its name, a label group writes its label, and an unnamed group writes a fixed placeholder. An
 * XHTML description has no reference name, so visiting one throws.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microej.workbench.std.launch.ext.BrowseOption;
import com.fenreren.microej.workbench.std.launch.ext.CategoryPage;
import com.fenreren.microej.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.microej.workbench.std.launch.ext.ComboOption;
import com.fenreren.microej.workbench.std.launch.ext.Group;
import com.fenreren.microej.workbench.std.launch.ext.HiddenOption;
import com.fenreren.microej.workbench.std.launch.ext.InputOption;
import com.fenreren.microej.workbench.std.launch.ext.LabelGroup;
import com.fenreren.microej.workbench.std.launch.ext.LabelOption;
import com.fenreren.microej.workbench.std.launch.ext.ListOption;
import com.fenreren.microej.workbench.std.launch.ext.PasswordFieldOption;
import com.fenreren.microej.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.microej.workbench.std.launch.ext.XHTMLDescription;

/**
 * Generates a version of the reference name as a string.
 */
public class ReferenceNameGenerator extends AbstractJPFExtensionNodeToStringGenerator {

	/**
	 * Reads the label's text rather than any name, so every input-option kind is named by what its
	 * label shows.
	 */
	private void visitInputOption(InputOption node) {
		sb.append(node.label.getText());
	}

	public void visitBrowseOption(BrowseOption node) {
		visitInputOption(node);
	}

	public void visitCategoryPage(CategoryPage node) {
		sb.append(node.name);
	}

	public void visitCheckBoxOption(CheckBoxOption node) {
		visitInputOption(node);
	}

	public void visitComboOption(ComboOption node) {
		visitInputOption(node);
	}

	/**
	 * A Group gives this method no name to use, so every group gets the same placeholder text.
	 */
	public void visitGroup(Group node) {
		sb.append("ANONYMOUS GROUP");
	}

	public void visitHiddenOption(HiddenOption node) {
		visitInputOption(node);
	}

	public void visitLabelGroup(LabelGroup node) {
		sb.append(node.label);
	}

	public void visitLabelOption(LabelOption node) {
		visitInputOption(node);
	}

	public void visitTextFieldOption(TextFieldOption node) {
		visitInputOption(node);
	}

	public void visitListOption(ListOption node) {
		visitInputOption(node);
	}

	/**
	 * Descriptions cannot be named; visiting one ends in an unchecked exception with no message.
	 */
	public void visitXHTMLDescription(XHTMLDescription node) {
		throw new RuntimeException();
	}

	/**
	 * This overload takes a PasswordFieldOption, and Java chooses it by the argument's static
	 * type, so password fields are named by their label like the other options.
	 */
	public void visitTextFieldOption(PasswordFieldOption node) {
		visitInputOption(node);
	}
}
