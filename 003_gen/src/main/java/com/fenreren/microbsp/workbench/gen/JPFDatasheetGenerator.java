package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.Activator;
import com.fenreren.microbsp.workbench.gen.error.JPFDatasheetGeneratorError;
import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI;
import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;
import com.fenreren.microbsp.workbench.gen.jpfExtension.Verboser;
import com.fenreren.microej.workbench.std.launch.ext.BrowseOption;
import com.fenreren.microej.workbench.std.launch.ext.CategoryPage;
import com.fenreren.microej.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.microej.workbench.std.launch.ext.ComboOption;
import com.fenreren.microej.workbench.std.launch.ext.Group;
import com.fenreren.microej.workbench.std.launch.ext.HiddenOption;
import com.fenreren.microej.workbench.std.launch.ext.InputOption;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabNode;
import com.fenreren.microej.workbench.std.launch.ext.LabelGroup;
import com.fenreren.microej.workbench.std.launch.ext.LabelOption;
import com.fenreren.microej.workbench.std.launch.ext.ListOption;
import com.fenreren.microej.workbench.std.launch.ext.TextFieldOption;
import com.fenreren.microej.workbench.std.launch.ext.XHTMLDescription;
import com.fenreren.microej.workbench.std.launch.ext.expr.BinaryExpression;
import com.fenreren.microej.workbench.std.launch.ext.expr.BooleanConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.CheckBoxSelected;
import com.fenreren.microej.workbench.std.launch.ext.expr.ComboMatchingIndexes;
import com.fenreren.microej.workbench.std.launch.ext.expr.DoubleConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.EnabledNode;
import com.fenreren.microej.workbench.std.launch.ext.expr.Expression;
import com.fenreren.microej.workbench.std.launch.ext.expr.IntegerConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.ScriptConfiguration;
import com.fenreren.microej.workbench.std.launch.ext.expr.StringConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.UnaryExpression;
import com.fenreren.microej.workbench.std.launch.ext.expr.VMConfiguration;
import com.fenreren.microej.workbench.std.launch.tabs.ExtensionTab;

import java.io.File;
import java.util.Hashtable;
import java.util.Stack;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * JPFExtension to datasheet generator.
 */
public class JPFDatasheetGenerator
	extends AbstractJPFDatasheetGenerator
	implements JPFDatasheetGeneratorAPI
{
	//
	// Constants of the module
	//

	/**
	 * A long to wait before truing method which takes a screenshot. If this time
	 * is exceeded, the program will continue but might not give the expected
	 * result.
	 */
	public static final long MaxScreenshotDelay = 5000;


	/**
	 * Used in label construction.
	 */
	static final String Space = " ";


	/**
	 * The separator between a kind and the content (e.g. "Option: OptionName"
	 * -> the KindContentSeparator is ": ").
	 */
	private static final String KindContentSeparator = ": ";

	/**
	 * String to print before an expression.
	 */
	private static final String ExpressionLeftParenthesis = "(";

	/**
	 * String to print after an expression.
	 */
	private static final String ExpressionRightParenthesis = ")";
	
	
	/**
	 * The given styles to use. This representation is independent from the
	 * output format.
	 */
	public static final String DefaultCharStyle = "Default";
	public static final String ExampleCharStyle = "Example";
	public static final String EmphasisCharStyle = "Emphasis";
	public static final String StrongEmphasisCharStyle = "Strong Emphasis";
	public static final String HyperlinkCharStyle = "Internet Link";


	/**
	 * Script configuration easy-to-read name;
	 */
	private static final String ScriptConfigurationStr = "script";
	

	/**
	 * VM configuration easy-to-read prefix;
	 */
	private static final String VMConfigurationStr = "execution on";
	
	
	/**
	 * Label and style for "Enable condition".
	 */
	private static final String EnableConditionStr = "Enable condition";
	private static final String EnableConditionCharStyle = EmphasisCharStyle;


	/**
	 * Label and style for "Default value: ".
	 */
	private static final String DefaultValueStr = "Default value";
	private static final String DefaultValueCharStyle = EmphasisCharStyle;


	/**
	 * Label and style for "Available values".
	 */
	private static final String AvailableValuesStr = "Available values";
	private static final String AvailableValuesCharStyle = EmphasisCharStyle;


	/**
	 * Label and style for "Description: ".
	 */
	private static final String DescriptionStr = "Description";
	private static final String DescriptionCharStyle = EmphasisCharStyle;


	/**
	 * Character style to use when printing an expression.
	 */
	private static final String ExpressionCharStyle = ExampleCharStyle;
	
	
	/**
	 * Beginning string when printing a category name.
	 */
	private static final String CategoryStr = "Category";
	
	
	/**
	 * Beginning string when printing an option name.
	 */
	private static final String OptionStr = "Option";

	
	/**
	 * Beginning string when printing an group name.
	 */
	private static final String GroupStr = "Group";

	
	/**
	 * The printable name of some reference kinds.
	 */
	private static final String CheckBoxOptionPrintableName = "checkbox";
	private static final String ComboPrintableName = "combo";
	private static final String BrowseOptionPrintableName = "browse";
	private static final String TextOptionPrintableName = "text";
	private static final String ListOptionPrintableName = "list";
	
	
	/**
	 * The printable name of some notions.
	 */
	private static final String EmptyName = "empty";
	private static final String EnabledName = "enabled";
	private static final String CheckboxSelectedName = "checked";
	private static final String CheckboxUnselectedName = "unchecked";
	private static final String SelectionIsName = "selection is";
	private static final String S3Name = "Smart Software Simulator";
	private static final String VMDefaultName = "MicroJvm";
	private static final String VMMNTName = "MicroJvm with Monitoring feature";
	private static final String VMCSLName = "MicroJvm with MicroConsole proxy";
	private static final String VMDBGName = "MicroJvm with JDWP proxy";



	//
	// Fields
	//

	/**
	 * The options that we work with.
	 */
	private JPFDatasheetGeneratorOptions options;

	/**
	 * Used to notify the user of certain situations.
	 */
	private Verboser verboser;


	/**
	 * The JPFExtension we are currently generating datasheet for.
	 */
	private JPFExtensionRoot extensionRoot;


	/**
	 * The expression that we are currently printing, if any.
	 */
	private Expression currentExpression;


	/**
	 * The title level of the node of current category page (it is incremented as
	 * depth increase).
	 */
	private int currentTitleLevel;


	/**
	 * The list level.
	 */
	private int currentListLevel;


	/**
	 * The numbering level.
	 */
	private int currentNumberingLevel;


	/**
	 * A stack maintaining styles while in inline elements.
	 */
	private Stack<String> stylesStack;


	/**
	 * Correspondence between nodes and reference mark unique names.
	 */
	private Hashtable<Object, String> nodeToReferenceMarkName;


	/**
	 * The next id to use for a reference mark.
	 */
	private int nextReferenceMarkId;


	/**
	 * The current generation unique id is made of a timestamp.
	 */
	private long generationId;


	/**
	 * The name generator used for node references.
	 */
	private ReferenceNameGenerator referenceNameGenerator;


	/**
	 * The shell used for taking screenshots.
	 * 
	 * @see #initializeScreenshots()
	 */
	private Shell shell;


	/**
	 * The composite used for taking screenshots.
	 * 
	 * @see #initializeScreenshots()
	 */
	private Composite rootComposite;


	/**
	 * The external tab created using the extension.
	 * 
	 * @see #initializeScreenshots()
	 */
	private ExtensionTab tab;


	/**
	 * Used to generate image unique file names.
	 */
	private int imageId;
	
	
	/**
	 * The backend that we'll be using to generate output. It defines the format
	 * of the generated output.
	 */
	private Backend backend;


	//
	// Methods
	//
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#generate(JPFExtensionRoot,
	 * JPFDatasheetGeneratorOptions, Verboser)
	 */
	public void generate(JPFExtensionRoot extensionRoot, JPFDatasheetGeneratorOptions options,
			Verboser verboser)
	{
		// Create the backend that will be used
		Backend backend = options.outputFormat == JPFDatasheetGeneratorOptions.OutputFormat.OpenOffice
			? new OpenOfficeBackend()
			: new DocbookBackend();

		// Picks OpenOffice output only for that exact format; every other format value falls back
		// to the Docbook backend.
		generate(extensionRoot, options, verboser, backend);
	}
	

	/**
	 * Alternative entry-point of the JPFDatasheetGenerator.
	 * Allows to provide custom backend.
	 */
	void generate(JPFExtensionRoot extensionRoot, JPFDatasheetGeneratorOptions options,
			Verboser verboser, Backend backend)
	{
		// Initializes the fields
		this.extensionRoot = extensionRoot;
		this.options = options;
		this.verboser = verboser;
		this.backend = backend;
		this.referenceNameGenerator = new ReferenceNameGenerator();

		// Start with the title level defined by the user
		this.currentTitleLevel = options.titleLevel;

		// Create the stack of styles
		this.stylesStack = new Stack<String>();

		// Not at any level for now
		this.currentNumberingLevel = 1;
		this.currentListLevel = 1;

		// Create the dictionary
		nodeToReferenceMarkName = new Hashtable<Object, String>();
		// Mark names embed this timestamp, so marks from two runs of this generator do not
		// collide, e.g. "__jpfdg__<millis>_1".
		generationId = System.currentTimeMillis();

		// If the backend cannot start, the generation fails before any screenshot shell is
		// created, so nothing needs closing.
		try {
			// Create an empty document
			backend.initialize(options.outputDir, options.titleLevel);
		} catch (BackendException e) {
			// Problem at initialization: give up the generation.
			throw new RuntimeException(e);
		}

		try {
			// Use a default style
			pushCharStyle(DefaultCharStyle);

			// Initialize screenshot system
			initializeScreenshots();

			// Generates the JPFExtension content
			try {
				// Screenshots need the shell opened by initializeScreenshots, and the finally block
				// closes it even when the visit throws.
				extensionRoot.rootCategoryPage.visitUsing(this);
			} finally {
				// Close screenshot system
				closeScreenshots();
			}

			// Store the result somewhere
			String outputName =
				new StringBuilder(String.valueOf(options.outputDir)).append(File.separatorChar).append(
						options.outputName).toString();
			// The file is saved only after the whole tree has been visited; a failed save throws.
			if (!backend.storeToFile(outputName)) {
				throw (new JPFDatasheetGeneratorError()).couldNotSave(outputName);
			}
		} finally {
			// Close the backend, whatever happened since it was initialized.
			backend.close();
		}
	}
	
	 
	/** @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#getImagesOutputDir()
	 **/
	public String getImagesOutputDir()
	{
		// Images go in an "images" folder under the output directory, e.g. "out" gives
		// "out/images".
		return (new StringBuilder(String.valueOf(options.outputDir)).append(File.separatorChar).append("images")
				.toString());
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#insertString(java.lang.String)
	 */
	public void insertString(String text)
	{
		backend.insertString(text);
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#insertUserField(java.lang.String)
	 */
	public void insertUserField(String userfieldName)
	{
		backend.insertUserField(userfieldName);
	}
	
	
	/**
	 * Inserts a title, with a reference mark for the given key if any.
	 */
	private void insertTitle(int level, String titleStr, Object refKey)
	{
		String referenceMarkName = null;
		
		if (refKey != null) {
			// Reuses the mark already handed out for this key, so a reference inserted earlier
			// still points at this title.
			referenceMarkName = getReferenceMarkName(refKey);
		}
	
		// Insert the title in the document
		backend.insertTitle(level, titleStr, referenceMarkName);
	}
	
	
	/**
	 * Writes at the current position a reference to the given node. If there is
	 * no reference mark for that node, this method defines it.
	 * 
	 * @param node the node.
	 */
	public void insertNodeReference(JPFExtensionTabNode node)
	{
		// Create the name to put inside the link
		referenceNameGenerator.reset();
		// The generator is shared across calls, so it is reset first; otherwise link names from
		// earlier nodes would pile up in front of this one.
		node.visitUsing(referenceNameGenerator);
		String linkName = referenceNameGenerator.toString();

		// Get the reference mark name (reuse its name if it already exists)
		String referenceMarkName = getReferenceMarkName(node);

		// Insert the node reference
		backend.insertNodeReference(linkName, referenceMarkName);
	}

	/**
	 * Returns an available unique name. If a name had already been assigned for
	 * that key, return the same name. If not, defines and create a new name.
	 * 
	 * @param key an arbitrary key to attach reference mark.
	 * @return the reference mark name.
	 */
	private String getReferenceMarkName(Object key)
	{
		// Is there a reference name already defined?
		String existing;
		// Keys are compared with the node's own equals, so the same node always maps to the same
		// mark name; an unseen key gets a new name.
		if ((existing = nodeToReferenceMarkName.get(key)) != null) {
			// Return it
			return (existing);
		}

		// Create a reference mark name and associate it with the node
		String markName = new StringBuilder("__jpfdg__").append(generationId).append("_").append(
				++nextReferenceMarkId).toString();
		// The counter is pre-incremented, so the first mark ends in "_1" and no two keys in one
		// run share a suffix.
		nodeToReferenceMarkName.put(key, markName);
		return (markName);
	}

	
	/**
	 * Visit the root category page for the output document.
	 * 
	 * @see AbstractJPFDatasheetGenerator#visitCategoryPage(CategoryPage)
	 */
	@Override
	public void visitCategoryPage(CategoryPage node)
	{
		// The root page gets no title and no screenshot, and does not raise the title level, so
		// its children start at the level chosen by the user.
		boolean isRoot = node.isRoot();

		// Do not generate category title for the root category, and then
		// do not increase the title level, so it does not take into account
		// the root category page.
		if (!isRoot) {
			// The title is written at the level before the push; children visited below then sit
			// one level deeper.
			insertTitle(pushTitleLevel(), CategoryStr + KindContentSeparator + node.name, node);

			// Store a screenshot of the page
			String imagesOutputDir = getImagesOutputDir();
			new File(imagesOutputDir).mkdirs();
			// imageId only grows during a run, giving img1.png, img2.png and so on, one per
			// non-root page.
			File f = new File(imagesOutputDir, "img" + (++imageId) + ".png"); //$NON-NLS-1$//$NON-NLS-2$
			String imageFilename = f.getAbsolutePath();
			// The page must be screenshot before its content is written, because the image is
			// inserted right after the title.
			generateScreenshot(node, imageFilename);
			backend.insertImageCentered(imageFilename, options.maxImageWidth);

			// Generate enable condition and description
			generateEnableCondition(node);
			generateDescription(node);

			// Print the page content
			node.pageContent.visitUsing(this);
		}

		// Drill down
		super.visitCategoryPage(node);

		// Must match the push above exactly, or every later sibling title would be written one
		// level off.
		if (!isRoot) {
			// Decrease the level when under a category page
			popTitleLevel();
		}
	}


	/**
	 * Generates the "Description: ..." part with a text description.
	 * 
	 * @param node the node which head the description.
	 */
	private void generateDescription(JPFExtensionTabNode node)
	{
		// A node without a description prints nothing, not even the "Description" label.
		if (node.description == null) {
			return;
		}
		pushCharStyle(DescriptionCharStyle);
		insertString(DescriptionStr + KindContentSeparator);
		popCharStyle();
		node.description.visitUsing(this);
	}


	/**
	 * If there is an enable condition for specified node, and that enable condition
	 * is not a weakness-introduced one, then generate the enable condition.
	 * 
	 * @param node the node for which we print an enable condition.
	 */
	private void generateEnableCondition(JPFExtensionTabNode node)
	{
		// Should we output enable conditions?
		if (options.outputConditions) {
			// Are they any conditions?
			Expression enableCondition = getExplicitCondition(node.enableCondition);
			// A null result covers both a missing condition and one made only of implicit enabled
			// nodes; neither is printed.
			if (enableCondition == null) {
				// ... Nope
				return;
			}
	
			// Prints the enable condition
			pushCharStyle(EnableConditionCharStyle);
			insertString(EnableConditionStr + KindContentSeparator);
			popCharStyle();
			// Sets currentExpression to this root so its outermost binary expression is printed
			// without parentheses.
			generateExpression(enableCondition);
			paragraphBreak();
		}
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
		// Print the "Option: ..." header
		insertOptionTitle(node, BrowseOptionPrintableName, node.initialValue);

		// Print description
		generateDescription(node);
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
		// Print the "Option: ..." header
		insertOptionTitle(
				node,
				CheckBoxOptionPrintableName,
				node.initialValue
					? CheckboxSelectedName
					: CheckboxUnselectedName);

		// Print description
		generateDescription(node);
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
		// Print the "Option: ..." header
		insertOptionTitle(node, ComboPrintableName, node.items[node.initialValueIndex]);

		// Print the list of values
		pushCharStyle(AvailableValuesCharStyle);
		// The default item is read by index from items, so initialValueIndex must be a valid index
		// into that array.
		insertString(AvailableValuesStr + KindContentSeparator);
		popCharStyle();
		paragraphBreak();
		// Items are printed one level deeper as a list, and the level is restored before the
		// description goes back to body style.
		int listLevel = pushListLevel();
		setListStyle(listLevel);
		{
			String[] items = node.items;
			int nbItems = items.length;
			for (int i = -1; ++i < nbItems;) {
				pushCharStyle(ExampleCharStyle);
				insertString(items[i]);
				popCharStyle();
				paragraphBreak();
			}
		}
		popListLevel();
		setTextBodyParagraphStyle();

		// Print description
		generateDescription(node);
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
		// It makes no sense to print an anonymous group;
		super.visitGroup(node);
	}


	/**
	 * Insert an "Option(optionPrintableName): nodeName" text.
	 * 
	 * @param node the node to print.
	 * @param optionPrintableName the kind name to use between parenthesis.
	 * @param defaultValue the default value.
	 */
	private void insertOptionTitle(InputOption node, String optionPrintableName,
			String defaultValue)
	{
		// Mark the option
		int level = currentTitleLevel;
		// Options use the current level without pushing it, since they contain no nested titles.
		insertTitle(level, OptionStr + "(" + optionPrintableName + ")" + KindContentSeparator
				+ node.label.getText(), node);

		// Print condition (if necessary)
		generateEnableCondition(node);

		// Prints the default value
		pushCharStyle(DefaultValueCharStyle);
		insertString(DefaultValueStr + KindContentSeparator);
		popCharStyle();
		pushCharStyle(ExampleCharStyle);
		// An empty default is printed as "(empty)" so the line never ends in a blank; the value
		// must not be null.
		insertString(defaultValue.length() == 0
			? "(" + EmptyName + ")"
			: defaultValue);
		popCharStyle();
		paragraphBreak();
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
		// Nothing to do.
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
		// Mark the group
		int level = pushTitleLevel();
		// Unlike options, a labelled group pushes the level so its children appear as subsections.
		insertTitle(level, GroupStr + KindContentSeparator + node.label, node);

		// Generate enable condition
		generateEnableCondition(node);

		// Generate description
		generateDescription(node);

		// Let's drill down
		visitGroup(node);

		popTitleLevel();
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
		// Nothing to print (only a label).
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
		// Mark the option
		insertOptionTitle(node, TextOptionPrintableName, node.initialValue);

		// Describe the option
		generateDescription(node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitListOption(com.fenreren.microej
	 * .workbench.std.launch.ext.ListOption)
	 */
	@Override
	public void visitListOption(ListOption node)
	{
		// Mark the option
		insertOptionTitle(node, ListOptionPrintableName, "");

		// Describe the option
		generateDescription(node);
	}


	/**
	 * Print the given expression in the current context.
	 * 
	 * @param e the expression to print.
	 */
	private void generateExpression(Expression e)
	{
		// Saves and restores the previous expression so nested calls do not leave the parenthesis
		// marker pointing at an inner expression.
		Expression previous = currentExpression;
		currentExpression = e;
		{
			pushCharStyle(ExpressionCharStyle);
			{
				e.visitUsing(this);
			}
			popCharStyle();
		}
		currentExpression = previous;
	}


	/**
	 * Transform an operator code into its printable string.
	 * 
	 * @param op an operator code.
	 * @return the operator displayable string.
	 */
	public String getOperatorString(int op)
	{
		String operator;
		// These codes must match the operator values in BinaryExpression; an unknown code prints
		// "ERR" rather than failing.
		switch (op) {
			case 1: // equal
				operator = "==";
				break;
			case 2: // not equal
				operator = "!=";
				break;
			case 3: // and
				operator = "&&";
				break;
			case 4: // or
				operator = "||";
				break;
			default:
				operator = "ERR";
				break;
		}

		return (operator);
	}


	/**
	 * If the given expression is an "enable" node that is implicitely inserted
	 * by a weakness, it returns true.
	 * 
	 * @return true if the nodes defines an implict weakness.
	 */
	private boolean isImplicitEnableNode(Expression node)
	{
		boolean isImplicitEnableCondition = false;

		if (node instanceof EnabledNode) {
			EnabledNode en = (EnabledNode) node;
			// Only EnabledNode can be implicit; every other expression counts as explicit.
			isImplicitEnableCondition = en.isImplicit();
		}

		return (isImplicitEnableCondition);
	}


	/**
	 * Returns the explicitely defined enable condition, e.g. the condition that the
	 * user set and not the one introduced by weaknesses.
	 * I.e. for, "enabled(foo) && script" only the "script" sub-expression is considered.
	 * 
	 * @param node the expression to match.
	 * @return the explicit non-weakness introduced expression, if any.
	 */
	private Expression getExplicitCondition(Expression node)
	{
		if (node == null) {
			return (null);
		}

		// Is the given node to weak condition?
		if (isImplicitEnableNode(node)) {
			return (null);
		}

		// Is the given node composed of a to be discarded weakness condition?
		if (node instanceof BinaryExpression) {
			// Only an "and" whose left side is implicit is stripped; an implicit node on the
			// right, or under "or", stays in the printed condition.
			BinaryExpression expr = (BinaryExpression) node;
			// 3 is the "and" operator
			if (expr.operator == 3) {
				// Is the given condition the result of a weakness?
				if (isImplicitEnableNode(expr.left)) {
					// Recursive, so a chain like "enabled(a) && (enabled(b) && x)" reduces to "x".
					return (getExplicitCondition(expr.right));
				}
			}
		}

		// Return the original expression
		return (node);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitBinaryExpression
	 * (com.fenreren.microej.workbench.std.launch.ext.expr.BinaryExpression)
	 */
	@Override
	public void visitBinaryExpression(BinaryExpression node)
	{
		// Because this method is reentrant due to sub-expressions parsing,
		// the level in sub-expression is important to consider, e.g. if we
		// print the following 1 expression hierarchy:
		// &&
		// LEFT||
		// LEFT2true
		// RIGHT2false
		// RIGHTHello
		// then "true || false" will be printed as (true || false) (with parenthesis)
		// but "Hello && (true || false)" the external expression will not print
		// the parenthesis (but the sub-one will do so). The difference? the
		// current expression is not equal to the visited expression, so we do not
		// want for the sub-generator to use parenthesis.
		boolean doNotNeedParenthesis = node == currentExpression;
		// Only the root expression skips parentheses; every nested binary, e.g. "a && (b || c)",
		// is wrapped.
		if (!doNotNeedParenthesis) {
			insertString(ExpressionLeftParenthesis);
		}
		node.left.visitUsing(this);
		insertString(Space);
		insertString(getOperatorString(node.operator));
		insertString(Space);
		node.right.visitUsing(this);
		if (!doNotNeedParenthesis) {
			insertString(ExpressionRightParenthesis);
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitBooleanConstant(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.BooleanConstant)
	 */
	@Override
	public void visitBooleanConstant(BooleanConstant node)
	{
		insertString(node.value
			? "true"
			: "false");
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitCheckBoxSelected(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.CheckBoxSelected)
	 */
	@Override
	public void visitCheckBoxSelected(CheckBoxSelected node)
	{
		// Insert the option to which this expression applies
		insertNodeReference(node.option);

		// Insert a meaningful symbol
		insertString(Space + CheckboxSelectedName);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitComboMatchingIndexes(com
	 * .is2t.microej.workbench.std.launch.ext.expr.ComboMatchingIndexes)
	 */
	@Override
	public void visitComboMatchingIndexes(ComboMatchingIndexes node)
	{
		// Insert the combo for which we are looking at the selection
		insertNodeReference(node.option);

		// Add selection is verbose
		insertString(Space + SelectionIsName);

		// Output the corresponding list
		int[] matchingIndexes = node.matchingIndexes;
		// Indexes must be valid positions in the combo's items; the first value is preceded by a
		// space and later ones by ", ", e.g. " selection is A, B".
		int nbMatchingIndexes = matchingIndexes.length;
		ComboOption combo = node.option;
		for (int i = -1; ++i < nbMatchingIndexes;) {
			String sep = (i > 0
				? ","
				: "") + Space;
			insertString((sep + combo.items[matchingIndexes[i]]));
		}
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitDoubleConstant(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.DoubleConstant)
	 */
	@Override
	public void visitDoubleConstant(DoubleConstant node)
	{
		insertString(Double.toString(node.value));
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitEnabledNode(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.EnabledNode)
	 */
	@Override
	public void visitEnabledNode(EnabledNode node)
	{
		// Insert the node that is tested
		insertNodeReference(node.node);

		// Add enabled word
		insertString(Space + EnabledName);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitIntegerConstant(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.IntegerConstant)
	 */
	@Override
	public void visitIntegerConstant(IntegerConstant node)
	{
		insertString(node.value.toString());
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitScriptConfiguration(com
	 * .is2t.microej.workbench.std.launch.ext.expr.ScriptConfiguration)
	 */
	@Override
	public void visitScriptConfiguration(ScriptConfiguration node)
	{
		insertString(ScriptConfigurationStr);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitStringConstant(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.StringConstant)
	 */
	@Override
	public void visitStringConstant(StringConstant node)
	{
		insertString("\"" + node.value + "\"");
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitUnaryExpression(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.UnaryExpression)
	 */
	@Override
	public void visitUnaryExpression(UnaryExpression node)
	{
		String operator;
		switch (node.operator) {
			// Only code 1 is known; any other prints "ERR" before the operand.
			case 1: // not
				operator = "!";
				break;
			default:
				operator = "ERR";
				break;
		}
		insertString(operator);
		node.subExpression.visitUsing(this);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitVMConfiguration(com.fenreren
	 * .microej.workbench.std.launch.ext.expr.VMConfiguration)
	 */
	@Override
	public void visitVMConfiguration(VMConfiguration node)
	{
		insertString(VMConfigurationStr + Space);
		IntegerConstant vmConfig = node.vmConfig;
		String suffix;

		// Compared by reference, so only the shared VMConfiguration constants match; any other
		// value throws.
		if (vmConfig == VMConfiguration.S3) {
			suffix = S3Name;
		} else if (vmConfig == VMConfiguration.VMDefault) {
			suffix = VMDefaultName;
		} else if (vmConfig == VMConfiguration.VMMNT) {
			suffix = VMMNTName;
		} else if (vmConfig == VMConfiguration.VMCSL) {
			suffix = VMCSLName;
		} else if (vmConfig == VMConfiguration.VMDBG) {
			suffix = VMDBGName;
		} else {
			throw (new RuntimeException());
		}

		insertString(suffix);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.AbstractJPFExtensionNodeVisitor#visitXHTMLDescription(com.fenreren
	 * .microej.workbench.std.launch.ext.XHTMLDescription)
	 */
	@Override
	public void visitXHTMLDescription(XHTMLDescription node)
	{
		new XHTMLDescriptionToODTGenerator(this).generate(node);
	}
	
	
	/* (non-Javadoc)
	 * @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#getTitleLevel()
	 */
	public int getTitleLevel()
	{
		return (currentTitleLevel);
	}


	/**
	 * Gets the current list level.
	 * 
	 * @return the current list level.
	 */
	public int getListLevel()
	{
		return (currentListLevel);
	}


	/**
	 * Gets the current numbering level.
	 * 
	 * @return the current numbering level.
	 */
	public int getNumberingLevel()
	{
		return (currentNumberingLevel);
	}


	/**
	 * Increase the title level (a chapter entry below adds a "1." before the chapter
	 * title).
	 * 
	 * @return the title depth level before the increase. 
	 */
	public int pushTitleLevel()
	{
		// Post-increment: callers title at the old level while nested content uses the new one.
		return (currentTitleLevel++);
	}


	/**
	 * Decrease the title level (a chapter entry below removes a "1." before the chapter
	 * title).
	 */
	public void popTitleLevel()
	{
		currentTitleLevel--;
	}


	/**
	 * Increase the list level.
	 * 
	 * @return the list depth level before the increase.
	 */
	public int pushListLevel()
	{
		return (currentListLevel++);
	}


	/**
	 * Decrease the list level.
	 */
	public void popListLevel()
	{
		currentListLevel--;
	}


	/**
	 * Increase the numbering level.
	 * 
	 * @return the numbering depth level before the increase.
	 */
	public int pushNumberingLevel()
	{
		return (currentNumberingLevel++);
	}


	/**
	 * Decrease the numbering level.
	 */
	public void popNumberingLevel()
	{
		currentNumberingLevel--;
	}


	/**
	 * Insert the given style at the end of the current style stack.
	 */
	public void pushCharStyle(String charStyle)
	{
		stylesStack.push(charStyle);
		setCharStyle(charStyle);
	}


	/**
	 * Remove the last character style.
	 */
	public void popCharStyle()
	{
		stylesStack.pop();
		// Reapplies the style now on top; this needs the default pushed in generate to stay at the
		// bottom, since popping it would leave the stack empty.
		setCharStyle(stylesStack.lastElement());
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#setTextBodyParagraphStyle()
	 */
	public void setTextBodyParagraphStyle()
	{
		backend.setDefaultParagraphStyle();
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#setListStyle(int)
	 */
	public void setListStyle(int listLevel)
	{
		backend.setListStyle(listLevel);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#setNumberingStyle(int)
	 */
	public void setNumberingStyle(int numberingLevel)
	{
		backend.setNumberingStyle(numberingLevel);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#setCharStyle(String)
	 */
	public void setCharStyle(String charStyle)
	{
		backend.setCharStyle(charStyle);
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#paragraphBreak()
	 */
	public void paragraphBreak()
	{
		backend.insertParagraphBreak();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#lineBreak()
	 */
	public void lineBreak()
	{
		// Writes a paragraph break, the same as paragraphBreak; the backend call has no separate
		// line break.
		backend.insertParagraphBreak();
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI#insertHardSpace()
	 */
	public void insertHardSpace()
	{
		backend.insertHardSpace();
	}


	/**
	 * Creates a program that can render the tab.
	 */
	public void initializeScreenshots()
	{
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				// SWT widgets must be created on the display thread, so all setup runs inside
				// syncExec.
				Shell shell = new Shell(Display.getDefault());
				JPFDatasheetGenerator.this.shell = shell;
				try {
					// Create and initialize the tab
					ExtensionTab tab = new ExtensionTab();
					JPFDatasheetGenerator.this.tab = tab;

					// This is not a true new configuration, but since we just want
					// the path (empty) we do not care
					ILaunchConfiguration emptyConfig;
					try {
						// Only an empty configuration path is needed to build the tab; a failure
						// becomes a RuntimeException that the outer catch logs.
						emptyConfig =
							DebugPlugin.getDefault().getLaunchManager().getLaunchConfiguration(
									new String("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><launchConfiguration local=\"true\" path=\"/name\"/>"));
					} catch (Throwable e) {
						throw new RuntimeException(e);
					}
					shell.setLayout(new GridLayout());
					Composite composite = new Composite(shell, SWT.NONE);
					JPFDatasheetGenerator.this.rootComposite = composite;
					GridLayout layout = new GridLayout(1, false);
					composite.setLayout(layout);
					composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
					tab.initializeFrom(composite, extensionRoot, emptyConfig);

					shell.open();
				} catch (Throwable e) {
					e.printStackTrace();
					Activator.log(e);
				}
			}
		});
	}


	/**
	 * Generate a screenshot of the given page.
	 * 
	 * @param page the category page.
	 * @param outputFilename the file where to store the image.
	 */
	public void generateScreenshot(final CategoryPage page, final String outputFilename)
	{
		// Starts by displaying the page and creating the image (in correct thread)
		final boolean[] paintOK = new boolean[1];

		// The inner syncExec lets the page selection and its painting finish before the flag is
		// set.
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				JPFDatasheetGenerator.this.tab.selectPage(page);

				// Read back the screenshot after a syncExec in order to wait the end
				// of the drawing
				Display.getDefault().syncExec(new Runnable() {
					public void run()
					{
						// The flag is checked under the lock before waiting, so a notify that came
						// earlier is not missed.
						synchronized (paintOK) {
							paintOK[0] = true;
							paintOK.notify();
						}
					}
				});
			}
		});

		// Wait for the end of the drawing
		synchronized (paintOK) {
			// Might not have been processed yet
			if (!paintOK[0]) {
				// Wait for a long time
				try {
					// Waits at most MaxScreenshotDelay (5000 ms); on timeout the user is told and
					// the capture goes ahead anyway.
					paintOK.wait(MaxScreenshotDelay);
				} catch (InterruptedException e1) {
					// Silent, let's give up and try to continue
				}

				// But had still not been generated?
				if (!paintOK[0]) {
					// Ok, something went buggly - time to notify and continue
					verboser.screenshotTimeout(MaxScreenshotDelay);
				}
			}
		}

		// Now, read back the screenshot in main thread
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				Composite composite = JPFDatasheetGenerator.this.rootComposite;
				// The capture must run on the display thread; the GC is disposed once the area is
				// copied.
				GC gc = new GC(composite);
				// Its size matches the composite's bounds, so the PNG holds only the tab area.
				Image image =
					new Image(JPFDatasheetGenerator.this.shell.getDisplay(), composite.getBounds());
				gc.copyArea(image, 0, 0);
				gc.dispose();
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { image.getImageData() };
				loader.save(outputFilename, SWT.IMAGE_PNG);
				image.dispose();
			}
		});
	}


	/**
	 * Kill the screenshot tab.
	 */
	public void closeScreenshots()
	{
		Display.getDefault().syncExec(new Runnable() {
			public void run()
			{
				// Throws if initializeScreenshots never created the shell.
				shell.close();
			}
		});
	}
}
