/*
 * Turns a description's XHTML text into calls on a JPFDatasheetGenerator by parsing it with SAX,
 * with this object as the handler. generate wraps the text in an html root so that bare text and
 * several top-level elements still parse. br and p become breaks, code/b/i/a push a character
 * style that their end tag pops, and li opens a bullet or numbering level chosen by the enclosing
 * ul/ol, which is kept on a small stack. Text goes straight to insertString, and each parse that
 * succeeds ends with a paragraph break.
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
	
	/**
	 * Style names handed to the generator's character-style stack.
	 */
	public static String DefaultStyle = "Default";
	public static String CodeStyle = "Example";
	public static String BStyle = "Strong Emphasis";
	public static String IStyle = "Emphasis";
	public static String HyperlinkStyle = "Internet Link";

	public JPFDatasheetGenerator gen;
	private String[] listTagStack;
	/**
	 * Top of listTagStack, where -1 means empty; it is reset before every parse.
	 */
	private int listTagStackPtr;

	public XHTMLDescriptionToODTGenerator(JPFDatasheetGenerator gen) {
		this.gen = gen;
		// Holds at most 255 open lists; nesting deeper throws inside pushListTag, and generate's
		// catch-all reports that.
		this.listTagStack = new String[255];
	}

	public void generate(XHTMLDescription descr) {
		StringBuffer document = new StringBuffer("<html>").append(descr.text).append("</html>");

		// UTF-8, which the parser assumes as the document declares no encoding.
		ByteArrayInputStream stream = new ByteArrayInputStream(document.toString().getBytes(StandardCharsets.UTF_8));
		try {
			this.listTagStackPtr = -1;
			SAXParser parser = SAXParserFactory.newInstance()
					.newSAXParser();
			parser.parse(stream, this);
		} catch (SAXParseException e) {
			// only the first line carries the <html> added above
			throw new JPFDatasheetGeneratorError().descriptionParseException(e.getLineNumber(), e.getColumnNumber()
					- (e.getLineNumber() == 1 ? ("<html>").length() : 0), e.getMessage());
		} catch (Throwable e) {
			throw new JPFDatasheetGeneratorError().unknownExceptionWhenParsingDescription(e.getMessage());
		}
		gen.paragraphBreak();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node into several chunks; each chunk is inserted as it arrives.
		gen.insertString(new String(ch, start, length));
	}

	/**
	 * {@inheritDoc}
	 */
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
			gen.pushCharStyle(HyperlinkStyle);
			String hrefValue = attributes.getValue("href");
			// An anchor with no href keeps its pushed style, so its end tag's pop stays balanced.
			if (hrefValue == null) {
				return;
			}
			// Both checks run on the same href, so one href could insert both a node reference and
			// a user field.
			JPFExtensionTabNode nodeRef = XHTMLDescription.getReference(hrefValue);
			if (nodeRef != null) {
				gen.insertNodeReference(nodeRef);
			}
			if (hrefValue.startsWith("oo_userfield=")) {
				String userfieldName = hrefValue.substring("oo_userfield=".length());
				gen.pushCharStyle(DefaultStyle);
				gen.insertUserField(userfieldName);
				gen.popCharStyle();
			}
		} else if (qName.equals("ul") || qName.equals("ol")) {
			// remember the list kind for the nested list items
			pushListTag(qName.intern());
		} else if (qName.equals("li")) {
			gen.paragraphBreak();
			String currentListTag = getCurrentListTag();
			// The comparison uses identity; it works because pushed tags are interned and the
			// fallback literal "ul" is interned too.
			if (currentListTag == "ul") {
				// it is a bullet list
				gen.setListStyle(gen.pushListLevel());
			} else {
				gen.setNumberingStyle(gen.pushNumberingLevel());
			}
		}
	}

	/**
	 * Returns 'ul' if no more elements in stack
	 * 
	 * @return 'ul' or 'ol'
	 */
	private String getCurrentListTag() {
		// With no enclosing list the index is -1 and the access throws, so a stray li is treated
		// as a bullet item.
		try {
			return listTagStack[this.listTagStackPtr];
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return "ul";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("code") || qName.equals("b") || qName.equals("i") || qName.equals("a")) {
			gen.popCharStyle();
		} else if (qName.equals("ul") || qName.equals("ol")) {
			popListTag();
			gen.paragraphBreak();
			gen.setTextBodyParagraphStyle();
		} else if (qName.equals("li")) {
			// Nested lists pop their tags at their own end, so for well-formed input this is the
			// tag seen at the li's start, which keeps the level pushes and pops paired.
			String currentListTag = getCurrentListTag();
			if (currentListTag == "ul") {
				// it is a bullet list
				gen.popListLevel();
			} else {
				gen.popNumberingLevel();
			}
		}
	}

	public void pushListTag(String tag) {
		this.listTagStack[++this.listTagStackPtr] = tag;
	}

	public void popListTag() {
		// Only the index moves; the old entry is overwritten by the next push.
		this.listTagStackPtr--;
	}

}
