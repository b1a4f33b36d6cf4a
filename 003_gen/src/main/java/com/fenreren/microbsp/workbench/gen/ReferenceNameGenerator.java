/*
 * Builds the link text for a reference to one tab node. JPFDatasheetGenerator calls reset(),
 * visits the node with this generator, then reads toString(). Each visit method appends a single
 * name to the inherited builder sb. Input options give their label text, category pages their
 * name, and labelled groups their label. None of these methods descends into children, so the text
 * names only the node itself.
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
import com.fenreren.microej.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.microej.workbench.std.launch.ext.XHTMLDescription;

/**
 * JPFExtension node to string local (per document) label generator.
 */
public class ReferenceNameGenerator
	extends AbstractJPFExtensionNodeToStringGenerator
{
	//
	// Methods
	//

	private void visitInputOption(InputOption node)
	{
		// Every input-option kind goes through here, so a link reads the same label text that
		// follows "Option(kind): " in the option's title.
		sb.append(node.label.getText());
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitBrowseOption(com.fenreren.microej
	 * .workbench.std.launch.ext.BrowseOption)
	 */
	@Override
	public void visitBrowseOption(BrowseOption node)
	{
		// A browse option is named by its label only, not by its value.
		visitInputOption(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitCategoryPage(com.fenreren.microej
	 * .workbench.std.launch.ext.CategoryPage)
	 */
	@Override
	public void visitCategoryPage(CategoryPage node)
	{
		// Only the bare name is used, without the "Category: " prefix its title carries.
		sb.append(node.name);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitCheckBoxOption(com.fenreren
	 * .microej.workbench.std.launch.ext.CheckBoxOption)
	 */
	@Override
	public void visitCheckBoxOption(CheckBoxOption node)
	{
		visitInputOption(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitComboOption(com.fenreren.microej
	 * .workbench.std.launch.ext.ComboOption)
	 */
	@Override
	public void visitComboOption(ComboOption node)
	{
		// The label is used, not the selected item, so the link text does not depend on
		// initialValueIndex.
		visitInputOption(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitGroup(com.fenreren.microej.workbench
	 * .std.launch.ext.Group)
	 */
	@Override
	public void visitGroup(Group node)
	{
		// A plain group has no label, so every such group yields this same text.
		sb.append("ANONYMOUS GROUP");
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitHiddenOption(com.fenreren.microej
	 * .workbench.std.launch.ext.HiddenOption)
	 */
	@Override
	public void visitHiddenOption(HiddenOption node)
	{
		// Hidden options still get their label as a name, even though the datasheet prints nothing
		// for them.
		visitInputOption(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitLabelGroup(com.fenreren.microej
	 * .workbench.std.launch.ext.LabelGroup)
	 */
	@Override
	public void visitLabelGroup(LabelGroup node)
	{
		// Used as is, matching the text after "Group: " in the group title.
		sb.append(node.label);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitLabelOption(com.fenreren.microej
	 * .workbench.std.launch.ext.LabelOption)
	 */
	@Override
	public void visitLabelOption(LabelOption node)
	{
		// A label option is named like any input option, although the datasheet prints no section
		// for it.
		visitInputOption(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitTextFieldOption(com.fenreren.microej
	 * .workbench.std.launch.ext.TextFieldOption)
	 */
	@Override
	public void visitTextFieldOption(TextFieldOption node)
	{
		visitInputOption(node);
	}


	/* (non-Javadoc)
	 * @see com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitListOption(com.fenreren.microej.workbench.std.launch.ext.ListOption)
	 */
	@Override
	public void visitListOption(ListOption node)
	{
		visitInputOption(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitXHTMLDescription(com.fenreren.microej
	 * .workbench.std.launch.ext.XHTMLDescription)
	 */
	@Override
	public void visitXHTMLDescription(XHTMLDescription node)
	{
		// A description has no name. Reaching it throws, and the exception ends the whole
		// generation; the backend is still closed by generate's finally block.
		throw (new RuntimeException());
	}
}
