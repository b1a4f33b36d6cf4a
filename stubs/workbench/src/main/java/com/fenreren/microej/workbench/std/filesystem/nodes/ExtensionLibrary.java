// Stand-in for com.fenreren.microej.workbench.std.filesystem.nodes.ExtensionLibrary of the absent std workbench plug-in (no registry serves it).
package com.fenreren.microej.workbench.std.filesystem.nodes;

import com.fenreren.microej.workbench.std.ext.JPFExtensionAPI;
import com.fenreren.microej.workbench.std.launch.ext.BrowseOption;
import com.fenreren.microej.workbench.std.launch.ext.CategoryPage;
import com.fenreren.microej.workbench.std.launch.ext.CheckBoxOption;
import com.fenreren.microej.workbench.std.launch.ext.ComboOption;
import com.fenreren.microej.workbench.std.launch.ext.Group;
import com.fenreren.microej.workbench.std.launch.ext.HiddenOption;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabNode;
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
import com.fenreren.microej.workbench.std.launch.ext.expr.IntegerConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.ScriptConfiguration;
import com.fenreren.microej.workbench.std.launch.ext.expr.StringConstant;
import com.fenreren.microej.workbench.std.launch.ext.expr.UnaryExpression;
import com.fenreren.microej.workbench.std.launch.ext.expr.VMConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An extension library: one XML file describing a launch extension (format in the README): an
 * "extension" element holding pages; a page holds options, groups and sub-pages; any of them may
 * have an "id", a "description" (XHTML text) and an "enable" condition.
 */
public class ExtensionLibrary {
	private final File file;

	/**
	 * Nodes by id, for the conditions and the description links.
	 */
	private final HashMap<String, JPFExtensionTabNode> nodes = new HashMap<String, JPFExtensionTabNode>();

	/**
	 * Every node read, its "enable" element (or null) and its enclosing node (or null), in document
	 * order, so that an enclosing node's condition is known before its children's.
	 */
	private final List<Object[]> conditions = new ArrayList<Object[]>();

	public ExtensionLibrary(File file) {
		this.file = file;
	}

	/**
	 * Reads the library file.
	 * @throws Exception if the file is not an extension library.
	 */
	public JPFExtensionAPI getExtensionAPI() throws Exception {
		Element extension = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getDocumentElement();
		if (!extension.getTagName().equals("extension")) {
			throw new IOException(file + " is not an extension library");
		}
		List<CategoryPage> pages = new ArrayList<CategoryPage>();
		for (Element child : children(extension)) {
			pages.add(readPage(child, null));
		}
		for (Object[] condition : conditions) {
			JPFExtensionTabNode node = (JPFExtensionTabNode) condition[0];
			Element enable = (Element) condition[1];
			JPFExtensionTabNode parent = (JPFExtensionTabNode) condition[2];
			Expression explicit = enable == null ? null : readExpression(children(enable).get(0));
			if (parent == null || parent.enableCondition == null) {
				node.enableCondition = explicit;
			} else if (explicit == null) {
				node.enableCondition = new EnabledNode(parent, true);
			} else {
				node.enableCondition = new BinaryExpression(3, new EnabledNode(parent, true), explicit);
			}
		}
		for (String id : nodes.keySet()) {
			XHTMLDescription.register(id, nodes.get(id));
		}
		final JPFExtensionRoot root = new JPFExtensionRoot(new CategoryPage("",
				pages.toArray(new CategoryPage[pages.size()]), new Group(new PageContent[0]), true));
		return new JPFExtensionAPI() {
			@Override
			public JPFExtensionRoot getExtensionTab() {
				return root;
			}
		};
	}

	private CategoryPage readPage(Element element, JPFExtensionTabNode parent) {
		if (!element.getTagName().equals("page")) {
			throw new IllegalArgumentException("<page> expected, found <" + element.getTagName() + ">");
		}
		CategoryPage page = new CategoryPage(element.getAttribute("name"), null, null, false);
		readCommon(page, element, parent);
		List<CategoryPage> subPages = new ArrayList<CategoryPage>();
		List<PageContent> contents = new ArrayList<PageContent>();
		for (Element child : children(element)) {
			if (child.getTagName().equals("page")) {
				subPages.add(readPage(child, page));
			} else {
				contents.add(readContent(child, page));
			}
		}
		page.subCategoryPages = subPages.toArray(new CategoryPage[subPages.size()]);
		page.pageContent = new Group(contents.toArray(new PageContent[contents.size()]));
		return page;
	}

	private PageContent readContent(Element element, JPFExtensionTabNode parent) {
		String label = element.getAttribute("label");
		String property = element.hasAttribute("property") ? element.getAttribute("property") : null;
		String initial = element.getAttribute("initial");
		PageContent content;
		switch (element.getTagName()) {
		case "group":
			Group group = element.hasAttribute("label") ? new LabelGroup(label, null) : new Group(null);
			readCommon(group, element, parent);
			List<PageContent> elements = new ArrayList<PageContent>();
			for (Element child : children(element)) {
				elements.add(readContent(child, group));
			}
			group.elements = elements.toArray(new PageContent[elements.size()]);
			return group;
		case "checkbox":
			content = new CheckBoxOption(label, property, Boolean.parseBoolean(initial));
			break;
		case "combo":
			List<String> items = new ArrayList<String>();
			for (Element item : children(element)) {
				if (item.getTagName().equals("item")) {
					items.add(item.getTextContent());
				}
			}
			content = new ComboOption(label, property, items.toArray(new String[items.size()]),
					initial.length() == 0 ? 0 : Integer.parseInt(initial));
			break;
		case "text":
			content = new TextFieldOption(label, property, initial);
			break;
		case "password":
			content = new PasswordFieldOption(label, property, initial);
			break;
		case "browse":
			content = new BrowseOption(label, property, initial);
			break;
		case "list":
			content = new ListOption(label, property);
			break;
		case "hidden":
			content = new HiddenOption(label, property);
			break;
		case "label":
			content = new LabelOption(label, property);
			break;
		default:
			throw new IllegalArgumentException("unknown element <" + element.getTagName() + ">");
		}
		readCommon(content, element, parent);
		return content;
	}

	/**
	 * Reads the id, the description and the condition of a node, and removes those elements from
	 * the ones left to read.
	 */
	private void readCommon(JPFExtensionTabNode node, Element element, JPFExtensionTabNode parent) {
		if (element.hasAttribute("id")) {
			nodes.put(element.getAttribute("id"), node);
		}
		Element enable = null;
		for (Element child : children(element)) {
			if (child.getTagName().equals("description")) {
				node.description = new XHTMLDescription(child.getTextContent());
				element.removeChild(child);
			} else if (child.getTagName().equals("enable")) {
				enable = child;
				element.removeChild(child);
			}
		}
		conditions.add(new Object[] { node, enable, parent });
	}

	private Expression readExpression(Element element) {
		List<Element> operands = children(element);
		String value = element.getAttribute("value");
		switch (element.getTagName()) {
		case "checked":
			return new CheckBoxSelected((CheckBoxOption) reference(element));
		case "selection":
			String[] indexes = element.getAttribute("indexes").trim().split("\\s+");
			int[] matchingIndexes = new int[indexes.length];
			for (int i = 0; i < indexes.length; i++) {
				matchingIndexes[i] = Integer.parseInt(indexes[i]);
			}
			return new ComboMatchingIndexes((ComboOption) reference(element), matchingIndexes);
		case "enabled":
			return new EnabledNode(reference(element), false);
		case "not":
			return new UnaryExpression(1, readExpression(operands.get(0)));
		case "eq":
			return binary(1, operands);
		case "ne":
			return binary(2, operands);
		case "and":
			return binary(3, operands);
		case "or":
			return binary(4, operands);
		case "true":
		case "false":
			return new BooleanConstant(element.getTagName().equals("true"));
		case "int":
			return new IntegerConstant(Integer.valueOf(value));
		case "double":
			return new DoubleConstant(Double.parseDouble(value));
		case "string":
			return new StringConstant(value);
		case "script":
			return new ScriptConfiguration();
		case "vm":
			try {
				return new VMConfiguration((IntegerConstant) VMConfiguration.class.getField(value).get(null));
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("unknown VM " + value, e);
			}
		default:
			throw new IllegalArgumentException("unknown condition <" + element.getTagName() + ">");
		}
	}

	private Expression binary(int operator, List<Element> operands) {
		return new BinaryExpression(operator, readExpression(operands.get(0)), readExpression(operands.get(1)));
	}

	private JPFExtensionTabNode reference(Element element) {
		JPFExtensionTabNode node = nodes.get(element.getAttribute("ref"));
		if (node == null) {
			throw new IllegalArgumentException("no node with id \"" + element.getAttribute("ref") + "\"");
		}
		return node;
	}

	private static List<Element> children(Element element) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) child);
			}
		}
		return children;
	}
}
