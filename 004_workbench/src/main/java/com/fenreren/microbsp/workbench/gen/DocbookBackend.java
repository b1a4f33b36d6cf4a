/*
 * Builds a DocBook XML fragment in memory from the Backend writing calls and writes it to a UTF-8
 * file. The output starts with HEADER, which opens an inclusion root. The ensure*Open helpers open
 * paragraph, emphasis and code elements when inline content arrives, and the ensure*Closed helpers
 * close them before block content such as titles and images, so tags stay nested. Sections are
 * tracked by level: each title closes the open sections at its level or deeper, then opens its
 * own. storeToFile closes what remains down to the configured title level before closing the root.
 * initialize must run first, because it creates the buffer and the output directory that image
 * paths are made relative to.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Pattern;

/**
 * JPF datasheet generator docbook backend.
 */
public class DocbookBackend implements Backend {

	private static final boolean DEBUG = false;
	private static final String HEADER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
			"<inclusion\n" +
			"\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
			"\txmlns=\"http://docbook.org/ns/docbook\"\n"+
			"\txmlns:idoc=\"http://xml.example/ns/1.0/idoc\"\n"+
			"\txmlns:xl=\"http://www.w3.org/1999/xlink\"\n"+
			"\txsi:schemaLocation=\"http://docbook.org/ns/docbook http://docs.example/idoc-1.0/docbook.xsd\">\n";

	private StringBuilder contentForDebug;
	private StringBuilder xmlContent;
	/**
	 * Level at which storeToFile stops closing sections, taken from the options.
	 */
	private int titleLevel;
	/**
	 * These open-element flags make each ensure helper append its tag at most once per open or
	 * close.
	 */
	private boolean paraIsOpen = false;
	private boolean emphasisIsOpen = false;
	private boolean codeIsOpen = false;
	/**
	 * Level of the innermost open section as set by insertTitle; it stays 0 until the first title.
	 */
	private int currentSectionLevel = 0;
	private File outputDir;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(JPFDatasheetGeneratorOptions options) throws BackendException {
		this.outputDir = new File(options.outputDir);
		// The buffer starts with HEADER, which opens the inclusion root, and storeToFile appends
		// the matching close tag, so initialize must run before any insert call.
		this.xmlContent = new StringBuilder(HEADER);
		this.titleLevel = options.titleLevel;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean storeToFile(String outputName) {
		// Inline and paragraph tags are closed before sections so the written XML nests correctly.
		ensureParaIsClosed();
		ensureSectionIsClosed(titleLevel);
		xmlContent.append("</inclusion>\n");
		String content = xmlContent.toString();
		try {
			writeFile(new File(outputName), content);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertString(String text) {
		ensureParaIsOpen();
		xmlContent.append(asEncodedString(text));
		storeForDebug("String", text);
	}

	private void ensureSectionIsClosed(int level) {
		// Closes sections from currentSectionLevel down to level inclusive, one per level: with
		// current level 3 and level 2, it appends two closing tags.
		while (currentSectionLevel-- >= level) {
			xmlContent.append("</section>\n");
		}
	}

	private void ensureParaIsOpen() {
		if (!paraIsOpen) {
			xmlContent.append("<para>");
			paraIsOpen = true;
		}
	}


	/**
	 * Inline elements are closed first so that </para> never appears inside an open emphasis or
	 * code element.
	 */
	private void ensureParaIsClosed() {
		/* propagate */
		ensureEmphasisIsClosed();
		ensureCodeIsClosed();
		/* paragraph */
		if (paraIsOpen) {
			xmlContent.append("</para>\n");
			paraIsOpen = false;
		}
	}

	private void ensureEmphasisIsOpen() {
		if (!emphasisIsOpen) {
			xmlContent.append("<emphasis>");
			emphasisIsOpen = true;
		}
	}

	private void ensureEmphasisIsClosed() {
		if (emphasisIsOpen) {
			xmlContent.append("</emphasis>");
			emphasisIsOpen = false;
		}
	}

	private void ensureCodeIsOpen() {
		if (!codeIsOpen) {
			xmlContent.append("<code>");
			codeIsOpen = true;
		}
	}

	private void ensureCodeIsClosed() {
		if (codeIsOpen) {
			xmlContent.append("</code>");
			codeIsOpen = false;
		}
	}

	/**
	 * Not implemented yet.
	 */
	@Override
	public void insertUserField(String userfieldName) {
		storeForDebug("UserField", userfieldName);
	}

	private static final int IMAGE_SCALE_PERCENT = 100;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertImage(String imageFilename, int maxWidth) {
		ensureParaIsClosed();
		// A figure is block content, so the paragraph is closed first; the width attribute always
		// comes from IMAGE_SCALE_PERCENT, giving width="100%".
		xmlContent.append("<informalfigure><mediaobject><imageobject><idoc:image-path width=\"");
		xmlContent.append(IMAGE_SCALE_PERCENT);
		xmlContent.append("%\">");
		xmlContent.append(relativeToOutputDir(imageFilename));
		xmlContent.append("</idoc:image-path></imageobject></mediaobject></informalfigure>\n");
		storeForDebug("Image", imageFilename);
	}


	private String relativeToOutputDir(String filename) {
		File target = new File(filename);

		final String[] outputDirElements;
		final String[] targetElements;
		int index;
		try {
			// Both paths are made canonical and split on the platform separator; a failure is
			// rethrown as an unchecked exception.
			outputDirElements = outputDir.getCanonicalPath().split(Pattern.quote(File.separator));
			targetElements = target.getCanonicalPath().split(Pattern.quote(File.separator));
			index = 0;
		} catch (IOException e) {
			throw new RuntimeException("Failed to generate relative path", e);
		}

		// Counts the shared leading components. For example, output /a/b/out and image
		// /a/b/img/x.png share 3 components (the empty root, a and b). One ../ is then added for
		// out, followed by img/ and x.png/, which gives ../img/x.png once the last slash is
		// removed.
		while (index < targetElements.length && index < outputDirElements.length && targetElements[index].equals(outputDirElements[index])) {
			index++;
		}

		StringBuilder result = new StringBuilder();
		// When the output directory is a prefix of the target, no ../ is needed: /a/out and
		// /a/out/img/x.png give img/x.png.
		if (index != outputDirElements.length) { // not in subfolder
			for (int i = index; i < outputDirElements.length; i++) {
				result.append("../");
			}
		}
		while (index < targetElements.length) {
			result.append(targetElements[index] + "/");
			index++;
		}

		// delete last '/'
		if (!(target.getPath().endsWith("/") || target.getPath().endsWith("\\"))) { //$NON-NLS-1$ //$NON-NLS-2$
			result.delete(result.length() - 1, result.length());
		}
		return result.toString();
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertNodeReference(String linkName, String referenceMarkName) {
		ensureParaIsOpen();
		xmlContent.append("<xref linkend=\"");
		xmlContent.append(referenceMarkName);
		// The xref has no text of its own; xrefstyle asks the renderer to show the quoted title of
		// the section whose xml:id matches referenceMarkName.
		xmlContent.append("\" xrefstyle=\"select: quotedtitle\" />");
		storeForDebug("NodeReference", referenceMarkName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertHardSpace() {
		ensureParaIsOpen();
		xmlContent.append("&#xA0;");
		storeForDebug("HardSpace", "");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertParagraphBreak() {
		ensureParaIsClosed();
		storeForDebug("ParagraphBreak", "");
	}

	/**
	 * Not implemented yet.
	 */
	@Override
	public void insertImageCentered(String imageFilename, int maxImageWidth) {
		insertImage(imageFilename, maxImageWidth);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCharStyle(String charStyle) {
		if (charStyle == JPFDatasheetGenerator.DefaultCharStyle) {
			ensureEmphasisIsClosed();
			ensureCodeIsClosed();
		} else if (charStyle == JPFDatasheetGenerator.EmphasisCharStyle) {
			// a style replaces the one before it, so emphasis and code never nest
			ensureCodeIsClosed();
			ensureParaIsOpen();
			ensureEmphasisIsOpen();
		} else if (charStyle == JPFDatasheetGenerator.ExampleCharStyle) {
			ensureEmphasisIsClosed();
			ensureParaIsOpen();
			ensureCodeIsOpen();
		}
		storeForDebug("CharStyle", charStyle);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insertTitle(int level, String titleStr, String referenceMarkName) {
		// A new title at a given level closes the open paragraph, then open sections at that level
		// or deeper, before opening its own.
		ensureParaIsClosed();
		ensureSectionIsClosed(level);
		xmlContent.append("<section");
		currentSectionLevel = level;
		if (referenceMarkName != null) {
			xmlContent.append(" xml:id=\"" + referenceMarkName + "\"");
		}
		xmlContent.append(">\n");
		xmlContent.append("<title>");
		xmlContent.append(asEncodedString(titleStr));
		xmlContent.append("</title>\n");
		storeForDebug("Title", level + ":" + titleStr);
	}

	/**
	 * Not implemented yet.
	 */
	@Override
	public void setListStyle(int listLevel) {
		storeForDebug("ListStyle", "" + listLevel);
	}

	/**
	 * Not implemented yet.
	 */
	@Override
	public void setNumberingStyle(int numberingLevel) {
		storeForDebug("NumberingStyle", "" + numberingLevel);
	}

	/**
	 * Not implemented yet.
	 */
	@Override
	public void setDefaultParagraphStyle() {
		storeForDebug("DefaultParagraphStyle", "");
	}
	

	private void storeForDebug(String type, String value) {
	}

	private static String asEncodedString(String input) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			switch (ch) {
			case '<':
				sb.append("&lt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	private static void writeFile(final File file, final String contents) throws IOException {
		// the header declares UTF-8, so the file is written in UTF-8
		final Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			fileWriter.write(contents);
		} finally {
			fileWriter.close();
		}
	}

}
