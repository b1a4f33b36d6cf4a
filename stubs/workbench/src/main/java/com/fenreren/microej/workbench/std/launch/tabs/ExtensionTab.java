// Stand-in for com.fenreren.microej.workbench.std.launch.tabs.ExtensionTab of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.launch.tabs;

import com.fenreren.microej.workbench.CommonMessages;
import com.fenreren.microej.workbench.std.launch.ext.BrowseOption;
import com.fenreren.microej.workbench.std.launch.ext.CategoryPage;
import com.fenreren.microej.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.microej.workbench.std.launch.ext.ComboOption;
import com.fenreren.microej.workbench.std.launch.ext.Group;
import com.fenreren.microej.workbench.std.launch.ext.HiddenOption;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabNode;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabVisitor;
import com.fenreren.microej.workbench.std.launch.ext.LabelGroup;
import com.fenreren.microej.workbench.std.launch.ext.LabelOption;
import com.fenreren.microej.workbench.std.launch.ext.ListOption;
import com.fenreren.microej.workbench.std.launch.ext.PageContent;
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
import com.fenreren.microej.workbench.std.launch.ext.expr.ExpressionVisitor;
import com.fenreren.microej.workbench.std.launch.ext.expr.IntegerConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.ScriptConfiguration;
import com.fenreren.microej.workbench.std.launch.ext.expr.StringConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.UnaryExpression;
import com.fenreren.microej.workbench.std.launch.ext.expr.VMConfiguration;
import com.fenreren.microej.workbench.std.tools.SWTToolBox;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The launch tab of an extension: one SWT widget per option, every page in a stack of which the
 * selected page is shown. Widgets are enabled by their node's condition, evaluated again whenever a
 * check box or a combo changes.
 */
public class ExtensionTab {
	private static final int Columns = 3;

	private Composite pages;
	private final Map<CategoryPage, Composite> pageComposites = new HashMap<CategoryPage, Composite>();
	private final Map<JPFExtensionTabNode, Control[]> nodeControls = new HashMap<JPFExtensionTabNode, Control[]>();
	private final Map<CheckBoxOption, Button> checkBoxes = new HashMap<CheckBoxOption, Button>();
	private final Map<ComboOption, Combo> combos = new HashMap<ComboOption, Combo>();

	/**
	 * @return the configuration that script and VM conditions are evaluated against.
	 */
	public SelectedConfiguration getCurrentConfiguration() {
		return new SelectedConfiguration();
	}

	/**
	 * Builds the widgets of every page of the extension into the parent.
	 */
	public void initializeFrom(Composite parent, JPFExtensionRoot root, ILaunchConfiguration configuration) {
		pages = new Composite(parent, SWT.NONE);
		pages.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pages.setLayout(new StackLayout());
		root.rootCategoryPage.visitUsing(new WidgetBuilder(pages));
		updateEnablement();
	}

	/**
	 * Shows the given page.
	 */
	public void selectPage(CategoryPage page) {
		((StackLayout) pages.getLayout()).topControl = pageComposites.get(page);
		pages.layout(true, true);
	}

	private void updateEnablement() {
		for (Map.Entry<JPFExtensionTabNode, Control[]> entry : nodeControls.entrySet()) {
			boolean enabled = isEnabled(entry.getKey());
			for (Control control : entry.getValue()) {
				control.setEnabled(enabled);
			}
		}
	}

	private boolean isEnabled(JPFExtensionTabNode node) {
		return node.enableCondition == null || (Boolean) new Evaluator().evaluate(node.enableCondition);
	}

	/**
	 * Creates the widgets of the visited nodes into the current composite, in a grid of three
	 * columns: label, field, button.
	 */
	private class WidgetBuilder implements JPFExtensionTabVisitor {
		private Composite composite;

		WidgetBuilder(Composite composite) {
			this.composite = composite;
		}

		private <C extends Composite> C newGrid(C grid) {
			grid.setLayout(new GridLayout(Columns, false));
			return grid;
		}

		private Label newLabel(String text) {
			Label label = new Label(composite, SWT.NONE);
			label.setText(text);
			return label;
		}

		private <C extends Control> C span(C control, int columns) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
			return control;
		}

		private void add(JPFExtensionTabNode node, Control... controls) {
			nodeControls.put(node, controls);
		}

		private void visitElements(Composite grid, Group group) {
			Composite enclosing = composite;
			composite = grid;
			for (PageContent element : group.elements) {
				element.visitUsing(this);
			}
			composite = enclosing;
		}

		@Override
		public void visitCategoryPage(CategoryPage node) {
			Composite page = newGrid(new Composite(pages, SWT.NONE));
			pageComposites.put(node, page);
			add(node, page);
			visitElements(page, node.pageContent);
			for (CategoryPage subPage : node.subCategoryPages) {
				subPage.visitUsing(this);
			}
		}

		@Override
		public void visitGroup(Group node) {
			Composite grid = newGrid(span(new Composite(composite, SWT.NONE), Columns));
			((GridLayout) grid.getLayout()).marginWidth = 0;
			add(node, grid);
			visitElements(grid, node);
		}

		@Override
		public void visitLabelGroup(LabelGroup node) {
			org.eclipse.swt.widgets.Group grid = span(new org.eclipse.swt.widgets.Group(composite, SWT.NONE), Columns);
			newGrid(grid).setText(node.label);
			add(node, grid);
			visitElements(grid, node);
		}

		@Override
		public void visitCheckBoxOption(CheckBoxOption node) {
			Button button = span(new Button(composite, SWT.CHECK), Columns);
			button.setText(node.label.getText());
			button.setSelection(node.initialValue);
			button.addSelectionListener(Updater);
			checkBoxes.put(node, button);
			add(node, button);
		}

		@Override
		public void visitComboOption(ComboOption node) {
			Label label = newLabel(node.label.getText());
			Combo combo = span(new Combo(composite, SWT.READ_ONLY), Columns - 1);
			combo.setItems(node.items);
			combo.select(node.initialValueIndex);
			combo.addSelectionListener(Updater);
			combos.put(node, combo);
			add(node, label, combo);
		}

		private void visitText(TextFieldOption node, int style) {
			Label label = newLabel(node.label.getText());
			Text text = span(new Text(composite, SWT.SINGLE | SWT.BORDER | style), Columns - 1);
			text.setText(node.initialValue);
			add(node, label, text);
		}

		@Override
		public void visitTextFieldOption(TextFieldOption node) {
			visitText(node, SWT.NONE);
		}

		@Override
		public void visitTextFieldOption(PasswordFieldOption node) {
			visitText(node, SWT.PASSWORD);
		}

		@Override
		public void visitBrowseOption(BrowseOption node) {
			Label label = newLabel(node.label.getText());
			Text text = span(new Text(composite, SWT.SINGLE | SWT.BORDER), 1);
			text.setText(node.initialValue);
			Button browse = SWTToolBox.createPushButton(composite, CommonMessages.Message_Browse, null);
			add(node, label, text, browse);
		}

		@Override
		public void visitListOption(ListOption node) {
			Label label = newLabel(node.label.getText());
			label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			org.eclipse.swt.widgets.List list = span(
					new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.V_SCROLL), Columns - 1);
			((GridData) list.getLayoutData()).heightHint = 3 * list.getItemHeight();
			add(node, label, list);
		}

		@Override
		public void visitLabelOption(LabelOption node) {
			add(node, span(newLabel(node.label.getText()), Columns));
		}

		@Override
		public void visitHiddenOption(HiddenOption node) {
			// hidden options have no widget
		}

		@Override
		public void visitXHTMLDescription(XHTMLDescription node) {
			// descriptions have no widget
		}
	}

	private final SelectionAdapter Updater = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			updateEnablement();
		}
	};

	/**
	 * Evaluates a condition against the widgets and the current configuration: booleans for tests,
	 * the constant or the script name for values.
	 */
	private class Evaluator implements ExpressionVisitor {
		private Object value;

		Object evaluate(Expression expression) {
			expression.visitUsing(this);
			return value;
		}

		@Override
		public void visitBinaryExpression(BinaryExpression node) {
			Object left = evaluate(node.left);
			Object right = evaluate(node.right);
			switch (node.operator) {
			case 1:
				value = equal(left, right);
				break;
			case 2:
				value = !equal(left, right);
				break;
			case 3:
				value = (Boolean) left && (Boolean) right;
				break;
			case 4:
				value = (Boolean) left || (Boolean) right;
				break;
			default:
				throw new IllegalArgumentException("operator " + node.operator);
			}
		}

		private boolean equal(Object left, Object right) {
			if (left instanceof Number && right instanceof Number) {
				return ((Number) left).doubleValue() == ((Number) right).doubleValue();
			}
			return Objects.equals(left, right);
		}

		@Override
		public void visitBooleanConstant(BooleanConstant node) {
			value = node.value;
		}

		@Override
		public void visitCheckBoxSelected(CheckBoxSelected node) {
			value = checkBoxes.get(node.option).getSelection();
		}

		@Override
		public void visitComboMatchingIndexes(ComboMatchingIndexes node) {
			int selection = combos.get(node.option).getSelectionIndex();
			value = false;
			for (int index : node.matchingIndexes) {
				value = (Boolean) value || index == selection;
			}
		}

		@Override
		public void visitDoubleConstant(DoubleConstant node) {
			value = node.value;
		}

		@Override
		public void visitEnabledNode(EnabledNode node) {
			value = isEnabled(node.node);
		}

		@Override
		public void visitIntegerConstant(IntegerConstant node) {
			value = node.value;
		}

		@Override
		public void visitScriptConfiguration(ScriptConfiguration node) {
			value = getCurrentConfiguration().getScriptName();
		}

		@Override
		public void visitStringConstant(StringConstant node) {
			value = node.value;
		}

		@Override
		public void visitUnaryExpression(UnaryExpression node) {
			value = !(Boolean) evaluate(node.subExpression);
		}

		@Override
		public void visitVMConfiguration(VMConfiguration node) {
			value = getCurrentConfiguration().getVMConfiguration() == node.vmConfig;
		}
	}
}
