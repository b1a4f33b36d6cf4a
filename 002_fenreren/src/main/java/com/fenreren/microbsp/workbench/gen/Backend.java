/*
 * Declares the calls a document writer accepts. Setup takes an output directory and title level.
 * Text, images, references, titles and styles are then inserted in order, and the result is stored
 * to a named file.
 */
package com.fenreren.microbsp.workbench.gen;

public interface Backend {

	public void initialize(String directory, int titleLevel) throws BackendException ;
	public void close();
	
	public boolean storeToFile(String fileName);

	public void insertString(String str) ;
	/**
	 * Receives a user field's text; what appears in the output depends on the implementation.
	 */
	public void insertUserField(String str) ;
	public void insertImage(String str, int maxWidth);
	public void insertNodeReference(String markName, String refName);

	public void insertHardSpace();
	public void insertParagraphBreak();
	public void insertImageCentered(String str, int maxWidth);

	public void setCharStyle(String styleName);

	public void insertTitle(int level, String titleStr, String markName);
	public void setListStyle(int level);
	public void setNumberingStyle(int level);
	public void setDefaultParagraphStyle();


}
