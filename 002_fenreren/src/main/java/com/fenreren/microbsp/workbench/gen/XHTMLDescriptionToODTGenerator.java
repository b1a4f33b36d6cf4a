/*
 * Turns an XHTML fragment into calls on the datasheet generator by running it through a SAX parser
 * with this object as the handler. generate wraps the text in a root element, empties the list
 * stack and parses it. Text events become inserted strings. Inline tags push a character style on
 * start and pop it on end, and p, br and li become paragraph or line breaks. Nested ul and ol tags
 * are tracked on listTagStack, so each li opens, and later closes, a bullet level or a numbering
 * level to match its enclosing list.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.gen.error.JPFDatasheetGeneratorError;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionTabNode;
import com.fenreren.microej.workbench.std.launch.ext.XHTMLDescription;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XHTMLDescriptionToODTGenerator extends DefaultHandler {
	
	public static String DefaultStyle = "Default"; // OO default style from a text body
	
	public static String CodeStyle = "Example";

	public static String BStyle = "Strong Emphasis";
	
	public static String IStyle = "Emphasis";
	
	public static String HyperlinkStyle = "Internet Link";
	
	/**
	 * current generator
	 */
	public JPFDatasheetGenerator gen;

	/**
	 * current tag for listing
	 */
	private String[] listTagStack;
	
	/**
	 * Pointer on list tag stack
	 */
	private int listTagStackPtr;
	
	public XHTMLDescriptionToODTGenerator(final JPFDatasheetGenerator gen) {
		super();

		this.gen = gen;
		// Holds up to 255 nested list tags; listTagStackPtr is the top index, and -1 means the
		// stack is empty.
		this.listTagStack = new String[255];
	}

	public void generate(final XHTMLDescription descr) {
		final String rootTagName = "html";
		final String startRootTag = "<" + rootTagName + ">";
		final String endRootTag = "</" + rootTagName + ">";
		// The single root lets a description with bare text or several top-level elements parse as
		// one well-formed document.
		final StringBuffer document = new StringBuffer().append(startRootTag).append(descr.text).append(endRootTag);
		// UTF-8, which the parser assumes as the document declares no encoding.
		final ByteArrayInputStream stream = new ByteArrayInputStream(document.toString().getBytes(StandardCharsets.UTF_8));
		// Empties the list stack so each description starts outside any list.
		this.listTagStackPtr = -1;
		try {
			final SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(stream, this);
		} catch (SAXParseException e) {
			// The column is shifted back by the length of the added root tag, which only the first
			// line carries.
			throw new JPFDatasheetGeneratorError().descriptionParseException(e.getLineNumber(), e.getColumnNumber() - (e.getLineNumber() == 1 ? startRootTag.length() : 0), e.getMessage());
		} catch (Throwable e) {
			throw new JPFDatasheetGeneratorError().unknownExceptionWhenParsingDescription(e.getMessage());
		}
		// Ends the description's last paragraph so that the content which follows starts a new
		// one.
		gen.paragraphBreak();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may split one text run over several calls, and each piece is inserted as it
		// arrives.
		this.gen.insertString(new String(ch, start, length));
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("br")) {
			gen.lineBreak();
		} else if (qName.equals("p")) {
			gen.paragraphBreak();
		} else if (qName.equals("code")) {
			gen.pushCharStyle(CodeStyle);
		} else if (qName.equals("b")) {
			gen.pushCharStyle(BStyle);
		} else if (qName.equals("i")) {
			gen.pushCharStyle(IStyle);
		} else if (qName.equals("a")) {
			// The link style is pushed even when href is missing, so the single pop in endElement
			// stays balanced.
			gen.pushCharStyle(HyperlinkStyle);

			// retrieve attributes
			final String hrefValue = attributes.getValue("href");
			if (hrefValue == null) {
				return; // nothing to do
			}
			final JPFExtensionTabNode nodeRef = XHTMLDescription.getReference(hrefValue);
			if (nodeRef != null) {
				gen.insertNodeReference(nodeRef);
			}
			// The user field is written in the default style between its own push and pop, which
			// leaves the link style on top afterwards; for example href oo_userfield=Version
			// inserts the user field named Version.
			if (hrefValue.startsWith("oo_userfield=")) {
				final String userfieldName = hrefValue.substring("oo_userfield=".length());
				gen.pushCharStyle(DefaultStyle);
				gen.insertUserField(userfieldName);
				gen.popCharStyle();
			}
		} else if (qName.equals("ul") || qName.equals("ol")) {
			// Interning the name lets the == tests against the literal "ul" match.
			pushListTag(qName.intern());
		} else if (qName.equals("li")) {
			// Each item starts a new paragraph, then takes the style of the level just pushed: a
			// bullet list style for ul, a numbering style for ol.
			gen.paragraphBreak();
			final String currentListTag = getCurrentListTag();
			if (currentListTag == "ul") {
				gen.setListStyle(gen.pushListLevel());
			} else {
				gen.setNumberingStyle(gen.pushNumberingLevel());
			}
		}
	}

	private String getCurrentListTag() {
		try {
			// When the stack is empty the index is -1 and the read throws, so an li outside any
			// list is treated as a bullet item.
			return listTagStack[listTagStackPtr];
		} catch (ArrayIndexOutOfBoundsException e) {
			return "ul";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("code") || qName.equals("b") || qName.equals("i") || qName.equals("a")) {
			gen.popCharStyle();
		}
		else if (qName.equals("ul") || qName.equals("ol")) {
			popListTag();
			// After a list, a new paragraph goes back to the text body style so that later text is
			// not listed.
			gen.paragraphBreak();
			gen.setTextBodyParagraphStyle();
		}
		else if (qName.equals("li")) {
			// The enclosing list tag is still on the stack, so this pops the same kind of level
			// that the matching li start pushed.
			final String currentListTag = getCurrentListTag();
			if (currentListTag == "ul") {
				gen.popListLevel();
			} else {
				gen.popNumberingLevel();
			}
		}
	}

	public void pushListTag(final String tag) {
		this.listTagStack[++listTagStackPtr] = tag;
	}

	public void popListTag() {
		listTagStackPtr--;
	}
}
