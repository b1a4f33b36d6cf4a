/*
 * Turns a tree of launch-extension category pages, groups, options and enable-condition
 * expressions into a datasheet document, by visiting each node and forwarding titles, text,
 * character styles, cross references and images to a pluggable Backend. The public generate picks
 * one of three backends by output format, resets the per-run state, visits the root category page,
 * then stores the document and always closes the backend. The title, list and numbering levels and
 * the character-style stack are shared counters that visitors raise and lower in balanced pairs.
 * Each non-root category page is also captured as a PNG by showing the extension tab in an SWT
 * Shell on the UI thread, selecting the page, waiting, and copying the painted area. Cross
 * references use mark names cached per node, so a heading and every link to it share one name.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.Activator;
import com.fenreren.microbsp.workbench.gen.error.JPFDatasheetGeneratorError;
import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorAPI;
import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;
import com.fenreren.microbsp.workbench.gen.jpfExtension.Verboser;
import com.fenreren.microbsp.workbench.support.EmptyLaunchConfiguration;
import com.fenreren.microej.workbench.std.filesystem.nodes.LaunchScript;
import com.fenreren.microej.workbench.std.launch.application.MicroEJLaunchSelectedConfiguration;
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
import com.fenreren.microej.workbench.std.launch.ext.PasswordFieldOption;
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
import com.fenreren.microej.workbench.std.launch.tabs.SelectedConfiguration;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class JPFDatasheetGenerator extends AbstractJPFDatasheetGenerator implements JPFDatasheetGeneratorAPI  {
	/**
	 * Upper bound, in milliseconds, that generateScreenshot waits for the UI thread to acknowledge
	 * a page selection; on timeout it reports through the verboser and still captures.
	 */
	public static final long MaxScreenshotDelay = 5000;
	/**
	 * Fixed pause in milliseconds after the acknowledgement, which gives the UI event loop time to
	 * paint the selected page before its area is copied.
	 */
	public static final long ScreenshotPaintDelay = 500;

	static final String Space = " ";

	private final static String KindContentSeparator = ": ";

	private final static String ExpressionLeftParenthesis = "(";
	private final static String ExpressionRightParenthesis = ")";

	public static final String DefaultCharStyle = "Default";
	public static final String ExampleCharStyle = "Example";
	public static final String EmphasisCharStyle = "Emphasis";
	public static final String StrongEmphasisCharStyle = "Strong Emphasis";
	public static final String HyperlinkCharStyle = "Internet Link";

	private static final String ScriptConfigurationStr = "script";
	private static final String VMConfigurationStr = "execution on";

	private final static String EnableConditionStr = "Enable condition";
	private final static String EnableConditionCharStyle = EmphasisCharStyle;

	private final static String DefaultValueStr = "Default value";
	private static final String DefaultValueCharStyle = EmphasisCharStyle;

	private final static String AvailableValuesStr = "Available values";
	private static final String AvailableValuesCharStyle = EmphasisCharStyle;

	private final static String DescriptionStr = "Description";
	private final static String DescriptionCharStyle = EmphasisCharStyle;

	/**
	 * Character style for the content of property boxes.
	 */
	private final static String PropertyCharStyle = EmphasisCharStyle;

	private final static String PropertyStr = "Option Name";

	/**
	 * Character style for the enable conditions text
	 */
	private static final String ExpressionCharStyle = ExampleCharStyle;

	private final static String CategoryStr = "Category";
	private final static String OptionStr = "Option";
	private final static String GroupStr = "Group";

	private static final String CheckBoxOptionPrintableName = "checkbox";
	private static final String ComboPrintableName = "combo";
	private static final String BrowseOptionPrintableName = "browse";
	private static final String TextOptionPrintableName = "text";
	private static final String ListOptionPrintableName = "list";

	/**
	 * Shown in place of an empty default value, wrapped as "(empty)" by insertOptionTitle.
	 */
	private static final String EmptyName = "empty";
	private static final String EnabledName = "enabled";
	private static final String CheckboxSelectedName = "true";
	private static final String CheckboxUnselectedName = "false";
	/**
	 * Printed between a combo reference and its matching items, giving text such as "Mode
	 * selection is A, C".
	 */
	private static final String SelectionIsName = "selection is";
	private static final String S3Name = "Simulator";
	private static final String VMDefaultName = "Core Engine";
	private static final String VMMNTName = "MicroJvm with Monitoring feature";
	private static final String VMCSLName = "MicroJvm with MicroConsole proxy";
	private static final String VMDBGName = "MicroJvm with JDWP proxy";

	private JPFDatasheetGeneratorOptions options;
	private Verboser verboser;
	private JPFExtensionRoot extensionRoot;
	/**
	 * Root of the expression being printed by generateExpression; visitBinaryExpression compares
	 * against it so that only the outermost binary expression is printed without parentheses.
	 */
	private Expression currentExpression;

	/**
	 * Current heading level; it starts at options.titleLevel and grows by one for each nested
	 * non-root category page or label group.
	 */
	private int currentTitleLevel;
	private int currentListLevel;
	private int currentNumberingLevel;

	/**
	 * Character styles in force; its bottom entry is DefaultCharStyle, pushed in generate, so
	 * popCharStyle always has an enclosing style to restore.
	 */
	private Stack<String> stylesStack;

	/**
	 * Maps a node to its reference mark name, so a heading and every link to it get the same name
	 * whichever of them is emitted first.
	 */
	private Hashtable<Object, String> nodeToReferenceMarkName;
	private int nextReferenceMarkId;
	/**
	 * Run start time in milliseconds, embedded in every mark name so that marks from separate runs
	 * differ.
	 */
	private long generationId;
	private ReferenceNameGenerator referenceNameGenerator;

	/*
	 * Screenshot generation utilities
	 */
	private Shell shell;
	private Composite rootComposite;
	private ExtensionTab tab;
	/**
	 * Screenshot file counter; it is pre-incremented, so the first file is img1.png.
	 */
	private int imageId;

	private Backend backend;

	@Override
	public void generate(JPFExtensionRoot extensionRoot,
			final JPFDatasheetGeneratorOptions options, Verboser verboser) {
		Backend selectedBackend;
		switch (options.outputFormat) {
		case OpenOffice:
			selectedBackend = new OpenOfficeBackend();
			break;
		case Docbook:
			selectedBackend = new DocbookBackend();
			break;
		case ReStructuredText:
			selectedBackend = new RsTBackend();
			break;
		// Any output format not handled above is treated as impossible.
		default:
			throw new AssertionError();
		}
		generate(extensionRoot, options, verboser, selectedBackend);
	}

	/**
	 * Package-level entry point that takes the backend directly instead of choosing it from
	 * options.outputFormat.
	 */
	void generate(JPFExtensionRoot extensionRoot,
			final JPFDatasheetGeneratorOptions options, Verboser verboser,
			Backend backend) {
		this.extensionRoot = extensionRoot;
		this.options = options;
		this.verboser = verboser;
		this.backend = backend;

		// Per-run state is reset here; the list and numbering levels start at 1, and titles start
		// at the configured level.
		referenceNameGenerator = new ReferenceNameGenerator();
		currentTitleLevel = options.titleLevel;
		currentNumberingLevel = 1;
		currentListLevel = 1;
		stylesStack = new Stack<String>();

		// Reference mark and link name management
		nodeToReferenceMarkName = new Hashtable<Object, String>();
		generationId = System.currentTimeMillis();

		// If the backend cannot be initialized, nothing is generated and the failure is raised.
		try {
			backend.initialize(options);
		} catch (BackendException e) {
			// The checked BackendException is rethrown unchecked, so the generate signature stays
			// free of checked exceptions.
			throw new RuntimeException(e);
		}
		// The backend is closed whatever happens from here, so no office is left running.
		try {
			// Pushed first so that the style stack is never empty when a later popCharStyle
			// restores the enclosing style.
			pushCharStyle(DefaultCharStyle);

			// The shell and tab must exist before the visit, because visitCategoryPage captures
			// screenshots through them; the inner finally closes the shell even if visiting
			// throws.
			initializeScreenshots();
			try {
				extensionRoot.rootCategoryPage.visitUsing(this);
			} finally {
				closeScreenshots();
			}

			// Saving fails with an error.
			final String outputName = options.outputDir + File.separatorChar
					+ options.outputName;
			if (!backend.storeToFile(outputName)) {
				// A false result from storeToFile becomes an error naming the full output path,
				// and the backend is still closed by the outer finally.
				throw new JPFDatasheetGeneratorError().couldNotSave(outputName);
			}
			System.out.println("Successfully generated documentation to "
					+ new File(options.outputDir).getAbsolutePath());
		} finally {
			backend.close();
		}
	}

	public void insertString(String str) {
		backend.insertString(str);
	}

	public void insertUserField(String userfieldName) {
		backend.insertUserField(userfieldName);
	}

	/**
	 * @param refKey
	 *            null if no reference name should be attached to the heading.
	 */
	private void insertTitle(int level, String titleStr, Object refKey) {
		// The mark comes from getReferenceMarkName, so a heading written after links to its node
		// reuses the mark those links already got.
		String referenceMarkName = null;
		if (refKey != null) {
			referenceMarkName = getReferenceMarkName(refKey);
		}

		backend.insertTitle(level, titleStr, referenceMarkName);
	}

	public void insertNodeReference(JPFExtensionTabNode node) {
		// Getting the target name
		referenceNameGenerator.reset();
		node.visitUsing(referenceNameGenerator);
		final String linkName = referenceNameGenerator.toString();

		// Getting the target
		String referenceMarkName = getReferenceMarkName(node);

		backend.insertNodeReference(linkName, referenceMarkName);
	}

	private String getReferenceMarkName(Object key) {
		String existing;
		if ((existing = nodeToReferenceMarkName.get(key)) != null) {
			return existing;
		}
		// new reference, get the next mark id
		String markName = "__jpfdg__" + generationId + "_" + ++nextReferenceMarkId;
		nodeToReferenceMarkName.put(key, markName);
		return markName;
	}

	@Override
	public void visitCategoryPage(CategoryPage node) {
		boolean isRoot = node.isRoot();
		// The root page gets no heading, no screenshot and no raised title level; only the
		// superclass visit runs for it.
		if (!isRoot) {
			// The section title is inserted before the page screenshot.
			insertTitle(pushTitleLevel(), CategoryStr + KindContentSeparator
					+ node.name, node);

			// Images go to <imagesOutputDir>/<imagesOutputName>/imgN.png; mkdirs creates any
			// missing directories, and the backend embeds the absolute path.
			String imagesOutputDir = options.getImagesOutputDir();
			File imagesDir = new File(imagesOutputDir + File.separatorChar
					+ options.imagesOutputName);
			imagesDir.mkdirs();
			File f = new File(imagesDir, "img" + (++imageId) + ".png");
			String imageFilename = f.getAbsolutePath();
			generateScreenshot(node, imageFilename);
			backend.insertImageCentered(imageFilename,
					options.maxImageWidth);

			generateEnableCondition(node);
			generateDescription(node);

			node.pageContent.visitUsing(this);
		}
		// The title level is popped only after the superclass visit, so whatever that visit emits
		// stays nested under this page's heading.
		super.visitCategoryPage(node);
		if (!isRoot) {
			popTitleLevel();
		}
	}

	/**
	 * Writes nothing when there is no description; otherwise it writes an emphasised "Description:
	 * " label and then visits the description, which reaches visitXHTMLDescription.
	 */
	private void generateDescription(JPFExtensionTabNode node) {
		if (node.description == null) {
			return;
		}
		pushCharStyle(DescriptionCharStyle);
		insertString(DescriptionStr);
		popCharStyle();

		insertString(KindContentSeparator);

		node.description.visitUsing(this);
	}

	/**
	 * Output only when options.outputConditions is set; implicit enable parts are stripped first,
	 * and if nothing remains, no line is written.
	 */
	private void generateEnableCondition(JPFExtensionTabNode node) {
		if (options.outputConditions) {
			Expression enableCondition = getExplicitCondition(node.enableCondition);
			if (enableCondition == null) {
				return;
			}
			pushCharStyle(EnableConditionCharStyle);
			insertString(EnableConditionStr);
			popCharStyle();

			insertString(KindContentSeparator);

			generateExpression(enableCondition);
			paragraphBreak();
		}
	}

	public void visitBrowseOption(BrowseOption node) {
		insertOptionTitle(node, BrowseOptionPrintableName, node.initialValue);
		generateDescription(node);
	}

	public void visitCheckBoxOption(CheckBoxOption node) {
		insertOptionTitle(node, CheckBoxOptionPrintableName,
				node.initialValue ? CheckboxSelectedName: CheckboxUnselectedName);
		generateDescription(node);
	}

	public void visitComboOption(ComboOption node) {
		// The default shown is the item at initialValueIndex; with items {"A","B"} and index 1,
		// the title shows B.
		insertOptionTitle(node, ComboPrintableName, node.items[node.initialValueIndex]);

		pushCharStyle(AvailableValuesCharStyle);
		insertString(AvailableValuesStr);
		popCharStyle();
		insertString(KindContentSeparator);

		paragraphBreak();

		// pushListLevel returns the level before raising it, so a first list at the start of a run
		// uses list style 1; the body paragraph style is restored once the items are written.
		int listLevel = pushListLevel();
		// ensure listLevel style
		setListStyle(listLevel);
		for (String item : node.items) {
			pushCharStyle(ExampleCharStyle);
			insertString(item);
			popCharStyle();
			paragraphBreak();
		}
		popListLevel();
		setTextBodyParagraphStyle();

		generateDescription(node);
	}

	@Override
	public void visitGroup(Group node) {
		super.visitGroup(node);
	}



	/**
	 * Writes a heading such as "Option(text): Label" at the current level without raising it;
	 * under a category titled at level L, options are titled at L+1.
	 */
	private void insertOptionTitle(InputOption node, String optionPrintableName, String defaultValue) {
		int level = getTitleLevel();
		insertTitle(level, OptionStr + "(" + optionPrintableName + ')' + KindContentSeparator + node.label.getText(), node);

		generateEnableCondition(node);
		// The "Option Name" line is written only when the option has an output property.
		String outputProperty = node.getOutputProperty();
		if (outputProperty != null) {
			pushCharStyle(PropertyCharStyle);
			insertString(PropertyStr);
			popCharStyle();
			insertString(KindContentSeparator);
			pushCharStyle(ExampleCharStyle);
			insertString(outputProperty);
			popCharStyle();
			paragraphBreak();
		}

		pushCharStyle(DefaultValueCharStyle);
		insertString(DefaultValueStr);
		popCharStyle();

		insertString(KindContentSeparator);

		pushCharStyle(ExampleCharStyle);
		// An empty default value is printed as "(empty)" so that the line is never left blank.
		insertString(defaultValue.length() == 0 ? "(" + EmptyName + ")" : defaultValue);
		popCharStyle();
		
		paragraphBreak();
	}
	
	public void visitHiddenOption(HiddenOption node) {
		// hidden options are not documented
	}

	public void visitLabelGroup(LabelGroup node) {
		// The group heading uses the level before the raise, and its children are visited while
		// the level is raised, then it is lowered again.
		int level = pushTitleLevel();
		insertTitle(level, GroupStr + KindContentSeparator + node.label, node);
		generateEnableCondition(node);

		generateDescription(node);

		visitGroup(node);

		popTitleLevel();
	}

	public void visitLabelOption(LabelOption node) {
		// nothing to do here
	}

	public void visitTextFieldOption(TextFieldOption node) {
		insertOptionTitle(node, TextOptionPrintableName, node.initialValue);
		generateDescription(node);
	}

	public void visitTextFieldOption(PasswordFieldOption node) {
		// only the description of password options is documented
		generateDescription(node);
	}

	public void visitListOption(ListOption node) {
		insertOptionTitle(node, ListOptionPrintableName, "");
		generateDescription(node);
	}

	/**
	 * The previous root is saved and restored around the visit, so nested expression output cannot
	 * lose the outer root used for parenthesis decisions.
	 */
	private void generateExpression(Expression e) {
		// Set the current expression to the one given as parameter (for
		// IN parentheses generation when needed)
		Expression previous = currentExpression;
		currentExpression = e;

		pushCharStyle(ExpressionCharStyle);
		e.visitUsing(this);
		popCharStyle();

		// Restore the previous expression as the current one
		currentExpression = previous;
	}

	/**
	 * Codes 1 to 4 print as ==, !=, && and ||; any other code prints ERR instead of failing.
	 */
	public String getOperatorString(int op) {
		String operator;
		switch (op) {
		case 1:
			operator = "==";
			break;
		case 2:
			operator = "!=";
			break;
		case 3:
			operator = "&&";
			break;
		case 4:
			operator = "||";
			break;
		default:
			operator = "ERR";
			break;
		}
		return operator;
	}

	private boolean isImplicitEnableNode(Expression node) {
		if (node instanceof EnabledNode) {
			EnabledNode en = (EnabledNode) node;
			if (en.isImplicit()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a null or implicit enable node; for an AND (code 3) whose left side is
	 * implicit, it recurses on the right, so "implicit && (implicit && X)" reduces to X, and only
	 * the left operand is checked.
	 */
	private Expression getExplicitCondition(Expression node) {
		if (node == null) {
			return null;
		}
		if (isImplicitEnableNode(node)) {
			return null;
		}
		if (node instanceof BinaryExpression) {
			BinaryExpression expr = (BinaryExpression) node;
			// 3 is the AND operator
			if (expr.operator == 3
					&& isImplicitEnableNode(expr.left)) {
				return getExplicitCondition(expr.right);
			}
		}
		return node;
	}

	public void visitBinaryExpression(BinaryExpression node) {
		// Only the root expression is printed bare; for a root "==" whose left side is an "&&",
		// the output is "(A && B) == C".
		boolean doNotNeedParenthesis = (node == currentExpression);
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

	public void visitBooleanConstant(BooleanConstant node) {
		insertString(node.value ? CheckboxSelectedName : CheckboxUnselectedName);
	}

	public void visitCheckBoxSelected(CheckBoxSelected node) {
		insertNodeReference(node.option);
		insertString(Space + CheckboxSelectedName);
	}

	public void visitComboMatchingIndexes(ComboMatchingIndexes node) {
		this.insertNodeReference(node.option);
		insertString(Space + SelectionIsName);
		int[] matchingIndexes = node.matchingIndexes;
		int nbMatchingIndexes = matchingIndexes.length;
		ComboOption combo = node.option;
		// The loop runs i from 0 to n-1, with a comma only before the second and later items;
		// indexes {0,2} over items {A,B,C} give " A, C".
		for (int i = -1; ++i < nbMatchingIndexes;) {
			String sep = (i > 0 ? "," : "") + Space;
			insertString(sep + combo.items[matchingIndexes[i]]);
		}
	}

	public void visitDoubleConstant(DoubleConstant node) {
		insertString(Double.toString(node.value));
	}

	public void visitEnabledNode(EnabledNode node) {
		insertNodeReference(node.node);
		insertString(Space + EnabledName);
	}

	public void visitIntegerConstant(IntegerConstant node) {
		insertString(node.value.toString());
	}

	public void visitScriptConfiguration(ScriptConfiguration node) {
		insertString(ScriptConfigurationStr);
	}

	public void visitStringConstant(StringConstant node) {
		// String constants are printed wrapped in double quotes, to set them apart from option
		// references.
		insertString("\"" + node.value + "\"");
	}

	/**
	 * Code 1 prints "!", and other codes print ERR; a binary sub-expression is not the root, so it
	 * appears as "!(A && B)".
	 */
	public void visitUnaryExpression(UnaryExpression node) {
		String operator;
		switch (node.operator) {
		case 1:
			operator = "!";
			break;
		default:
			operator = "ERR";
			break;
		}
		insertString(operator);
		node.subExpression.visitUsing(this);
	}

	public void visitVMConfiguration(VMConfiguration node) {
		insertString(VMConfigurationStr + Space);
		String suffix;
		IntegerConstant vmConfig = node.vmConfig;
		// vmConfig is compared by identity against the VMConfiguration constants, so any other
		// instance, even one with an equal value, throws.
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
			throw new RuntimeException();// unexpected value
		}
		insertString(suffix);
	}

	public void visitXHTMLDescription(XHTMLDescription node) {
		// A fresh helper is created per description and writes through this generator's insert and
		// style methods.
		new XHTMLDescriptionToODTGenerator(this).generate(node);
	}

	public int getTitleLevel() {
		return currentTitleLevel;
	}

	public int getListLevel() {
		return currentListLevel;
	}

	public int getNumberingLevel() {
		return currentNumberingLevel;
	}

	/**
	 * Returns the level before incrementing; callers title the node with it, visit the children at
	 * the raised level, and then pop.
	 */
	public int pushTitleLevel() {
		return currentTitleLevel++;

	}

	public void popTitleLevel() {
		currentTitleLevel--;
	}

	public int pushListLevel() {
		return currentListLevel++;
	}

	public void popListLevel() {
		currentListLevel--;
	}

	public int pushNumberingLevel() {
		return currentNumberingLevel++;
	}

	public void popNumberingLevel() {
		currentNumberingLevel--;
	}

	public void pushCharStyle(String charStyle) {
		stylesStack.push(charStyle);
		setCharStyle(charStyle);
	}

	/**
	 * Requires balanced pushes: the top style is removed and the one below is reapplied, so
	 * popping the bottom default leaves an empty stack and lastElement throws.
	 */
	public void popCharStyle() {
		stylesStack.pop();
		setCharStyle(stylesStack.lastElement());
	}

	public void setTextBodyParagraphStyle() {
		backend.setDefaultParagraphStyle();
	}

	public void setListStyle(int listLevel) {
		backend.setListStyle(listLevel);
	}

	public void setNumberingStyle(int numberingLevel) {
		backend.setNumberingStyle(numberingLevel);
	}

	public void setCharStyle(String charStyle) {
		backend.setCharStyle(charStyle);
	}

	public void paragraphBreak() {
		backend.insertParagraphBreak();
	}

	public void lineBreak() {
		backend.insertParagraphBreak();
	}

	public void insertHardSpace() {
		backend.insertHardSpace();
	}

	/**
	 * syncExec blocks until the Shell is built on the UI thread; the Shell is sized to imageWidth
	 * by imageHeight, and failures are logged and printed rather than thrown.
	 */
	public void initializeScreenshots() {

		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = new Shell(Display.getDefault());
				shell.setBounds(new Rectangle(0, 0, options.imageWidth,
						options.imageHeight));
				JPFDatasheetGenerator.this.shell = shell;

				try {
					ExtensionTab tab = new ExtensionTab() {
						// Options are evaluated against a simulator configuration with a launch
						// script named "unknown", since no real launch configuration exists here.
						public SelectedConfiguration getCurrentConfiguration() {
							// simulator configuration with an unnamed launch script
							MicroEJLaunchSelectedConfiguration s = new MicroEJLaunchSelectedConfiguration();
							s.s3 = true;
							Properties p = new Properties();
							p.setProperty("name", "unknown");
							s.connectScript(new LaunchScript(null, p));
							return s;
						}
					};
					JPFDatasheetGenerator.this.tab = tab;
					shell.setLayout(new GridLayout());
					Composite composite = new Composite(shell, SWT.NONE);
					JPFDatasheetGenerator.this.rootComposite = composite;
					GridLayout layout = new GridLayout(1, false);
					composite.setLayout(layout);
					composite.setLayoutData(new GridData(
							SWT.FILL,
							SWT.FILL, true, true));
					tab.initializeFrom(composite, extensionRoot,
							new EmptyLaunchConfiguration());
					shell.open();
				} catch (Throwable e) {
					e.printStackTrace();
					Activator.log(e);
				}
			}
		});
	}

	public void generateScreenshot(final CategoryPage page,
			final String outputFilename) {
		// A one-element array serves as the mutable flag shared with the UI runnable and as the
		// monitor that both sides synchronize on.
		final boolean[] paintOK = new boolean[1];
		// events for the category change and tab edition are launched on UI
		// thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				tab.selectPage(page);
				// Nested syncExec runs at once on the UI thread, so reaching it only signals the
				// page is selected; it is painted later, by the events that follow.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// only one "syncExec" to get the events of the step
						// before, so it is done.
						synchronized (paintOK) {
							paintOK[0] = true;
							paintOK.notify();
						}
					}
				});
			}
		});
		// wait until we have the acknowledge the page is selected
		synchronized (paintOK) {
			// If the flag is already set, no wait happens; otherwise this waits up to
			// MaxScreenshotDelay, and an interrupt or timeout still lets the capture go on.
			if (!paintOK[0]) {
				try {
					paintOK.wait(MaxScreenshotDelay);
				} catch (InterruptedException e) {
					// interrupted...
				}
				if (!paintOK[0]) {
					verboser.screenshotTimeout(MaxScreenshotDelay);
				}
			}
		}
		// leave the UI thread's event loop the time to paint the page
		try {
			Thread.sleep(ScreenshotPaintDelay);
		} catch (InterruptedException e) {
			// interrupted...
		}

		// capture the area.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				Composite composite = rootComposite;
				// The GC copies the on-screen pixels of the root composite into an image of the
				// composite's bounds; the GC and the Image hold native resources and are disposed
				// once the PNG is saved.
				GC gc = new GC(composite);
				Image image = new Image(shell.getDisplay(),
						composite.getBounds());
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
	 * Closes the shell on the UI thread; generate calls this from a finally block, so it also runs
	 * when visiting fails.
	 */
	public void closeScreenshots() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				shell.close();
			}
		});
	}

}
