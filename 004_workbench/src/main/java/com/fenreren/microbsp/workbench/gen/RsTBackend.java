package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Creates a .rst document.
 */
public class RsTBackend implements Backend {

	private StringBuilder contentSb;
	private int maxNbColumns;
	private boolean paraIsOpen = false;
	private boolean emphasisIsOpen = false;
	private boolean codeIsOpen = false;
	private File imagesOutputDir;
	private int currentLineLength;

	@Override
	public void initialize(JPFDatasheetGeneratorOptions options)
			throws BackendException {
		this.imagesOutputDir = new File(options.getImagesOutputDir());
		this.contentSb = new StringBuilder();
		this.maxNbColumns = options.maxNbColumns;
	}

	@Override
	public void close() {
		;
	}

	@Override
	public boolean storeToFile(String outputName) {
		// Closes any open markup and the paragraph first, so that a trailing "*" or "``" is
		// written before the file.
		ensureParaIsClosed();
		try {
			writeFile(new File(outputName));
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	protected void appendContent(String str) {
		appendContent(str, true);
	}

	/**
	 * Append a string to content buffer. If currently inserted string makes the
	 * current line exceed the current maximum size by itself, then the string
	 * is inserted on the current line and broken at the maximum.
	 */
	protected void appendContent(String str, boolean breakAtMaxColumns) {
		// Line endings must go through newLine(), because currentLineLength only stays correct if
		// this method never sees them.
		if (str.contains("\n") || str.contains("\r")) { /* no newline in str,
														 * should use
														 * #newLine()
														 */
			throw new AssertionError("String contains line ending characters");
		}

		if (breakAtMaxColumns) {
			int totalLength = contentSb.length();
			// currentLineLength counts the characters after the last newline, so this is where the
			// current line starts; that line is taken back out and re-wrapped together with str.
			int currentLineIndex = totalLength - currentLineLength;

			String currentLineWithoutBreaks = contentSb.substring(
					currentLineIndex, totalLength) + str;
			contentSb.setLength(currentLineIndex);
			currentLineLength = 0;

			int maxLineLength = maxNbColumns;
			// Each pass emits at most maxNbColumns characters and then a newline. For example,
			// with 10 columns, "aaaa bbbb cccc" breaks before "cccc", giving "aaaa bbbb" and then
			// "cccc".
			while (currentLineWithoutBreaks.length() > maxLineLength) {
				int index;
				if (Character.isWhitespace(currentLineWithoutBreaks
						.charAt(maxLineLength))) {
					/*
					 * NB White space at this exact position, no need to
					 * consider it
					 */
					index = maxLineLength;
				} else {
					/*
					 * Break the line at last whitespace before max line length,
					 * otherwise at line length
					 */
					index = getLastWordStartIndex(currentLineWithoutBreaks,
							maxLineLength);
					// Index 0 means no break point was found. The whole rest is then emitted as
					// one overlong line, so the loop can still end.
					if (index == 0) {
						System.out
								.println("[WARNING] A single word greater than maximum line length ("
										+ maxLineLength
										+ "): "
										+ currentLineWithoutBreaks);
						index = currentLineWithoutBreaks.length();
					}
				}
				String subLine = currentLineWithoutBreaks.substring(0, index);
				contentSb.append(subLine);
				currentLineLength += subLine.length();
				newLine();
				// Leading whitespace is dropped so that a continuation line never starts with the
				// space it was broken at.
				currentLineWithoutBreaks = trimLeft(currentLineWithoutBreaks.substring(index));
			}
			contentSb.append(currentLineWithoutBreaks);
			currentLineLength += currentLineWithoutBreaks.length();
		} else {
			contentSb.append(str);
			currentLineLength += str.length();
		}
	}

	/**
	 * Remove whitespace on left of string, until first non whitespace
	 * character is encountered.
	 */
	private String trimLeft(String str) {
		while (str.length() > 0 && Character.isWhitespace(str.charAt(0))) {
			str = str.substring(1);
		}
		return str;
	}

	/**
	 * Starting at index in the string, gets the index at which the last word
	 * starts. Return 0 if no whitespace found before the end of the word.
	 */
	protected static int getLastWordStartIndex(String str, int index) {
		if (str.contains("\n") || str.contains("\r")) { // no newline
			throw new AssertionError("String contains line ending characters");
		}

		boolean atLeastOneNonWhitespaceFound = false;
		// The scan runs backwards from index. Whitespace is skipped until a non-whitespace
		// character has been seen, and the scan then stops at the first whitespace before that
		// word.
		for (int i = index + 1; --i >= 0;) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c)) {
				if (atLeastOneNonWhitespaceFound) {
					// Index of the word's first character, which is the point the line is broken
					// at.
					return i + 1; /*
								 * Return next
								 * character of found
								 * whitespace
								 */
				}
				// else ignore, string starts with whitespace
			} else {
				atLeastOneNonWhitespaceFound = true;
			}
		}
		return 0;
	}

	@Override
	public void insertString(String str) {
		ensureParaIsOpen();
		str = asEncodedString(str);
		appendContent(str);
	}

	/**
	 * open paragraph
	 */
	private void ensureParaIsOpen() {
		if (!paraIsOpen) {
			newLine();
			paraIsOpen = true;
		}
	}

	/**
	 * close paragraph
	 */
	private void ensureParaIsClosed() {
		ensureEmphasisIsClosed();
		ensureCodeIsClosed();
		newLine();
	}

	private void ensureEmphasisIsOpen() {
		if (!emphasisIsOpen) {
			// The marker goes through the wrapping path, so a line can also break right after it.
			appendContent("*");
			emphasisIsOpen = true;
		}
	}

	private void ensureEmphasisIsClosed() {
		if (emphasisIsOpen) {
			appendContent("*");
			emphasisIsOpen = false;
		}
	}

	private void ensureCodeIsOpen() {
		if (!codeIsOpen) {
			appendContent("``");
			codeIsOpen = true;
		}
	}

	private void ensureCodeIsClosed() {
		if (codeIsOpen) {
			appendContent("``");
			codeIsOpen = false;
		}
	}

	@Override
	public void insertUserField(String userfieldName) {
		// No field supported
	}

	@Override
	public void insertImage(String imageFilename, int maxWidth) {
		ensureParaIsClosed();
		// An image always ends the current paragraph and is followed by a blank line.
		appendContent(".. figure:: " + relativeToOutputDir(imageFilename));
		newLine();
		appendContent("   :width: 100.0%");
		newLine();
		appendContent("   :align: center");
		newLine();
		newLine();
	}

	/**
	 * Convert the filename relative to the output dir.
	 */
	private String relativeToOutputDir(String filename) {
		File target = new File(filename);

		String[] outputDirElements;
		String[] targetElements;
		int index;
		try {
			outputDirElements = imagesOutputDir.getCanonicalPath().split(
					Pattern.quote(File.separator));
			targetElements = target.getCanonicalPath().split(
					Pattern.quote(File.separator));
			index = 0;

			// Counts the leading path segments that the canonical image path and the output
			// directory share.
			while (index < targetElements.length && index < outputDirElements.length) {
				if (targetElements[index].equals(outputDirElements[index])) {
					index++;
				} else {
					break;
				}
			}

			StringBuilder result = new StringBuilder();
			if (index != outputDirElements.length) {
				// One ".." is added for each output-directory segment after the common prefix.
				for (int i = index; i < outputDirElements.length; i++) {
					result.append(".." + File.separator);
				}
			}
			for (; index < targetElements.length; index++) {
				result.append(targetElements[index] + "/");
			}
			// The separator appended after the last segment is removed unless the given path
			// itself ended with a separator.
			if (!target.getPath().endsWith("/") && !target.getPath().endsWith("\\")) {
				result.delete(result.length() - 1, result.length());
			}
			return result.toString();
		} catch (IOException e) {
			throw new RuntimeException("Failed to generate relative path", e);
		}
	}

	/**
	 * No link: the referenced node's name, in brackets
	 */
	@Override
	public void insertNodeReference(String linkName, String referenceMarkName) {
		insertString("[" + linkName + "]");
	}

	@Override
	public void insertHardSpace() {
		appendContent(" ");
	}

	@Override
	public void insertParagraphBreak() {
		ensureParaIsClosed();
		newLine();
	}

	@Override
	public void insertImageCentered(String imageFilename, int maxImageWidth) {
		insertImage(imageFilename, maxImageWidth);
	}

	@Override
	public void setCharStyle(String charStyle) {
		// These are identity comparisons. They only match the very string instances the caller
		// passes, such as the constants in XHTMLDescriptionToODTGenerator, and do not match equal
		// strings built elsewhere.
		if (charStyle == JPFDatasheetGenerator.DefaultCharStyle) {
			ensureEmphasisIsClosed();
			ensureCodeIsClosed();
		} else if (charStyle == JPFDatasheetGenerator.EmphasisCharStyle) {
			ensureParaIsOpen();
			ensureEmphasisIsOpen();
		} else if (charStyle == JPFDatasheetGenerator.ExampleCharStyle) {
			ensureParaIsOpen();
			ensureCodeIsOpen();
		}
	}

	@Override
	public void insertTitle(int level, String titleStr,
			String referenceMarkName) {
		titleStr = asEncodedString(titleStr);
		// Titles are not wrapped, because the underline must be exactly as long as the title text.
		appendContent(titleStr, false);
		newLine();
		appendContent(
				getSequence(getSectionLevelCharacter(level), titleStr.length()),
				false);
		newLine();
		newLine();
	}

	/**
	 * From section level, return character corresponding to a section line.
	 */
	private char getSectionLevelCharacter(int level) {
		switch (level) {
		case 1:
			return '#';
		case 2:
			return '*';
		case 3:
			return '=';
		case 4:
			return '-';
		case 5:
			return '^';
		case 6:
			return '"';
		case 7:
			return '~';
		default:
			// Only levels 1 to 7 have an underline character; any other level fails here.
			throw new AssertionError("Unsupported section level: " + level);
		}
	}

	/**
	 * Insert a new line without indent; removes trailing whitespace of the
	 * current line first
	 */
	private void newLine() {
		// Trailing spaces and tabs are stripped, but the scan stops at a previous '\n'. That keeps
		// blank lines, so repeated calls yield empty lines, not one.
		for (int length = contentSb.length(); length != 0
				&& Character.isWhitespace(contentSb.charAt(length - 1)); length = contentSb
				.length()) {
			char lastChar = contentSb.charAt(length - 1);
			if (lastChar == '\n') {
				break;
			}
			contentSb.setLength(length - 1);
		}
		contentSb.append("\n");
		currentLineLength = 0;
	}

	private String getSequence(char c, int nbCharacters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nbCharacters; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * No indent; all lists are on the same level
	 */
	@Override
	public void setListStyle(int listLevel) {
		newLine();
	}

	/**
	 * No numbering; only starts a new line
	 */
	@Override
	public void setNumberingStyle(int numberingLevel) {
		newLine();
	}

	@Override
	public void setDefaultParagraphStyle() {
		newLine();
	}

	/**
	 * @return A copy of the given string, character by character, line endings (as in a description
	 *         written on several lines) turned into spaces
	 */
	private static String asEncodedString(String input) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			sb.append(ch == '\n' || ch == '\r' ? ' ' : ch);
		}

		return sb.toString();
	}

	private void writeFile(File file) throws IOException {
		FileWriter fileWriter = new FileWriter(file);
		try {
			fileWriter.write(contentSb.toString());
		} finally {
			fileWriter.close();
		}
	}

	@Override
	public String toString() {
		return contentSb.toString();
	}

}
