package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;

/**
 * BSP tool configuration backend.
 */
public interface Backend {
	/**
	 * Initializes backend.
	 * @throws BackendException if initialization fails.
	 * @param options Options for the datasheet generation
	 */
	void initialize(JPFDatasheetGeneratorOptions options) throws BackendException;

	/**
	 * Closes backend.
	 */
	void close();

	/**
	 * Writes output file.
	 * @param outputName Name of output file.
	 * @return <code>true</code> if writing output file succeeded, <code>false</code> otherwise.
	 */
	boolean storeToFile(String outputName);

	/**
	 * Writes a string.
	 * @param str Text to write.
	 */
	void insertString(String str);

	/**
	 * Writes user field.
	 * @param userfieldName Name of user field.
	 */
	void insertUserField(String userfieldName);

	/**
	 * Writes an image.
	 * @param imageFilename Image filename.
	 * @param maxWidth Image maximum width.
	 */
	void insertImage(String imageFilename, int maxWidth);

	/**
	 * Writes a node reference.
	 * @param linkName Link name.
	 * @param referenceMarkName Reference mark name.
	 */
	void insertNodeReference(String linkName, String referenceMarkName);

	/**
	 * Writes an hard space.
	 */
	void insertHardSpace();

	/**
	 * Writes a paragraph break.
	 */
	void insertParagraphBreak();

	/**
	 * Writes a centered image.
	 * @param imageFilename Image filename.
	 * @param maxImageWidth Image maximum width.
	 */
	void insertImageCentered(String imageFilename, int maxImageWidth);

	/**
	 * Sets character style.
	 * @param string Character style to set.
	 */
	void setCharStyle(String string);

	/**
	 * Writes a title.
	 * @param level Title level.
	 * @param titleStr Title.
	 * @param referenceMarkName Reference mark name.
	 */
	void insertTitle(int level, String titleStr, String referenceMarkName);

	/**
	 * Writes a list style.
	 * @param level Level of list.
	 */
	void setListStyle(int level);

	/**
	 * Sets numbering style at specified level.
	 * @param level Level to set.
	 */
	void setNumberingStyle(int level);

	/**
	 * Sets default paragraph style.
	 */
	void setDefaultParagraphStyle();
}
