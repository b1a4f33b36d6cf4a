/*
 * Implements the generator's Backend on a local office instance over UNO. initialize connects,
 * opens a new empty Writer document and keeps its text and one cursor. Every insert method then
 * writes at that cursor, while the style setters change properties on the range at the end of the
 * document text. initialize must run before any other method, and close ends both the document and
 * the connection. Headings, lists and numbering map a level onto a named paragraph style by
 * appending the number to a prefix.
 */
package com.fenreren.microbsp.workbench.gen;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;
import com.fenreren.ootools.ConnectionHandler;
import com.fenreren.ootools.Connector;
import com.fenreren.ootools.ConnectorException;
import com.fenreren.ootools.OOConstants;
import com.fenreren.ootools.OOToolBox;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.TextContentAnchorType;
import com.sun.star.text.XDependentTextField;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.uno.UnoRuntime;

/**
 * OpenOffice Implementation of the Backend interface for JPFDatasheetGenerator
 * @see JPFDatasheetGenerator
 */
public class OpenOfficeBackend implements Backend {
	/**
	 * OpenOffice connection
	 */
	private ConnectionHandler conn;
	/**
	 * .odt Document
	 */
	private XTextDocument xTextDocument;
	/**
	 * .odt root TEXT node
	 */
	private XText xText;
	/**
	 * current OO cursor on document
	 */
	private XTextCursor xTCursor;

	@Override
	public void initialize(JPFDatasheetGeneratorOptions options) throws BackendException {
        try {
			conn = Connector.connectLocal(false);
		} catch (ConnectorException e) {
			logOOInternalError(e);
            throw new BackendException(e);
		}

        // openWriter returns null if loading Writer fails: the office is ended, as close would.
        xTextDocument = openWriter(conn.getDesktop());
        if (xTextDocument == null) {
            Connector.close(conn);
            throw new BackendException(new IllegalStateException("Could not load the Writer component"));
        }
        xText = xTextDocument.getText();
        // All inserts in this class go through this one cursor.
        xTCursor = xText.createTextCursor();
	}

	/////////////////////////////////////////
	// styles

	public static final String TextBodyParagraphStyle = "Text body";
	
	/**
	 * The level is appended to these prefixes; for example, level 2 gives "Heading 2", "List 2" or
	 * "Numbering 2".
	 */
	public static final String NumberingXParagraphStyle = "Numbering ";
	
	public static final String ListXParagraphStyle = "List ";
	
	public static final String HeadingXParagraphStyle = "Heading ";

	@Override
	public void close() {
		// The document is disposed through the connection, so this must happen before the
		// connection is closed.
		xTextDocument.dispose();

        Connector.close(conn);
	}

	@Override
	public boolean storeToFile(String outputName) {
		return OOToolBox.storeODTToFile(xTextDocument, outputName);
	}

	/////////////////////////////////////////

	@Override
	public void insertString(String str) {
		xText.insertString(xTCursor, str, false);
	}
	
	@Override
	public void insertUserField(String userfieldName) {
		XPropertySet fieldMasterPropSet = OOToolBox.getTextFieldMaster(xTextDocument, userfieldName);
		if (fieldMasterPropSet == null) {
			// The field master is looked up by name and created only if it is absent, so repeated
			// fields with one name share a master.
			fieldMasterPropSet = OOToolBox.createTextFieldMaster(xTextDocument, userfieldName);
		}
		XDependentTextField field = OOToolBox.createUserFieldReference(xTextDocument, fieldMasterPropSet);
		insertTextContent(field);
	}

	@Override
	public void insertTitle(int level, String titleStr, String referenceMarkName) {
		// The heading style is set before the text. The reference mark goes after the title so
		// node references can point at it, and the break ends the heading paragraph.
		setParagraphStyle(getTitleParagraphStyle(level));
		insertString(titleStr);
		insertRefMark(referenceMarkName);
		insertParagraphBreak();
	}


	@Override
	public void insertImage(String imageFilename, int maxWidth) {


		// creating the graphic
		XMultiServiceFactory xmsf = OOToolBox.getDocumentFactory(xTextDocument);
		Object oGraphic = null;
		try {
			// A factory failure is rethrown unchecked, since this Backend method declares no
			// checked exception.
			oGraphic = xmsf.createInstance("com.sun.star.text.TextGraphicObject");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		XTextContent xTextContent = UnoRuntime.queryInterface(XTextContent.class, oGraphic);
		insertTextContent(xTextContent);
		// setting the graphic properties
		XPropertySet xPropSet = OOToolBox.getPropertySet(oGraphic);
		OOToolBox.setProperty(xPropSet, "AnchorType", TextContentAnchorType.AS_CHARACTER);
		OOToolBox.setProperty(xPropSet, "GraphicURL", OOToolBox.filetoURL(imageFilename));
		// The frame keeps a default size until it is given the picture's own.
		OOToolBox.setProperty(xPropSet, "Size", OOToolBox.getProperty(xPropSet, "ActualSize"));

		// readjusting the size if image size is too big for the page
		try {
			Thread.sleep(100);
		} catch(InterruptedException e) {}

		int width = (Integer) OOToolBox.getProperty(xPropSet, "Width");
		if (width > maxWidth) {
			OOToolBox.setProperty(xPropSet, "IsSyncHeightToWidth", new Boolean(true));
			// The value is a percentage of the graphic's own width: maxWidth 15000 and Width 20000
			// give 75, and the height follows the width.
			int relativeWidth = maxWidth * 100 / width;
			OOToolBox.setProperty(xPropSet, "RelativeWidth", new Short((short) relativeWidth));
		}
	}

	/**
	 * Insert a node reference
	 * Ex. [Scheduler System component ]
	 * 
	 * @param linkName
	 * @param referenceMarkName
	 */
	@Override
	public void insertNodeReference(String linkName, String referenceMarkName) {
		insertString("[");
		// The field points to the reference mark named referenceMarkName, such as the one
		// insertTitle places after a heading; the result reads "[", the field, a space, linkName,
		// then " ]".
		XTextContent content = OOToolBox.createGetReference(xTextDocument, referenceMarkName, 1);
		insertTextContent(content);
		insertString(" ");
		insertString(linkName);
		insertString(" ]");
	}

	/**
	 * Insert hard space
	 */
	@Override
	public void insertHardSpace() {
		OOToolBox.insertHardSpace(xText, xTCursor);
	}

	/**
	 * Insert paragraph break
	 */
	@Override
	public void insertParagraphBreak() {
		OOToolBox.insertParagraphBreak(xText, xTCursor);
	}

	@Override
	public void insertImageCentered(final String imageFilename, final int maxImageWidth) {
		final XPropertySet propSet = getPropertySet(xText);
		// The current alignment is saved so that centering applies only to the image's paragraph
		// and is restored after its paragraph break.
		final Object adjust = OOToolBox.getProperty(propSet, OOConstants.ParaAdjust);
		OOToolBox.setProperty(propSet, OOConstants.ParaAdjust, OOConstants.ParaAdjustCenter);
		// maxImageWidth is multiplied by 100 before insertImage compares it with the graphic's
		// Width.
		insertImage(imageFilename, maxImageWidth * 100);
		insertParagraphBreak();
		OOToolBox.setProperty(propSet, OOConstants.ParaAdjust, adjust);
	}

	@Override
	public void setCharStyle(String charStyle) {
		// The office's programmatic name of the default character style is "Standard".
		OOToolBox.setProperty(getPropertySet(xText), "CharStyleName",
				charStyle.equals(JPFDatasheetGenerator.DefaultCharStyle) ? "Standard" : charStyle);
	}

	@Override
	public void setListStyle(int listLevel) {		
		setParagraphStyle(getListParagraphStyle(listLevel));
	}

	@Override
	public void setNumberingStyle(int numberingLevel) {		
		setParagraphStyle(getNumberingParagraphStyle(numberingLevel));
	}

	@Override
	public void setDefaultParagraphStyle() {
		setParagraphStyle(TextBodyParagraphStyle);
	}
	
	/////////////////////////////////////////

	private void setParagraphStyle(String paragraphStyle) {
		// The style is set on the range at the end of the document text, which is the paragraph
		// currently being written.
		OOToolBox.setProperty(getPropertySet(xText), "ParaStyleName", paragraphStyle);
	}

	private void logOOInternalError(Throwable ooError) {
		System.err.println("OO ERROR");
		ooError.printStackTrace();
	}

	private void insertRefMark(String referenceMarkName) {
		XTextContent content = OOToolBox.createReferenceMark(xTextDocument, referenceMarkName);
		insertTextContent(content);
	}

	private void insertTextContent(XTextContent xtc) {
		insertTextContent(xText, xTCursor, xtc);
	}

	private static void insertTextContent(final XText xText, final XTextCursor xTCursor, final XTextContent xtc) {
		try {
			// false inserts without replacing the cursor's range; any failure is rethrown
			// unchecked.
			xText.insertTextContent(xTCursor, xtc, false);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}

	}

	private String getTitleParagraphStyle(final int level) {
		return HeadingXParagraphStyle + level;
	}

	private String getListParagraphStyle(final int level) {
		return ListXParagraphStyle + level;
	}

	private String getNumberingParagraphStyle(final int level) {
		return NumberingXParagraphStyle + level;
	}

	/**
	 * @return OpenOffice TextDocument
	 */
	private XTextDocument openWriter(Object xDesktop) {
		try {

			// get the remote office component loader
			
			XComponentLoader xCLoader = UnoRuntime.queryInterface(
					XComponentLoader.class, xDesktop);

			PropertyValue szEmptyArgs[] = new PropertyValue[0];

			String strDoc = "private:factory/swriter"; // Writer
			// Loading the Writer factory URL into "_blank" creates a new, empty text document in a
			// new frame.
			XComponent xComp = xCLoader.loadComponentFromURL(strDoc, "_blank", 0, szEmptyArgs);
			return UnoRuntime.queryInterface(
					XTextDocument.class, xComp);
		} catch (Throwable e) {
			logOOInternalError(e);
		}
		// Returning null tells initialize that loading failed, after the error has been logged.
		return null;
	}

	private static XPropertySet getPropertySet(final XText xText) {
		// Property changes go through the range at the end of the text, not through the insert
		// cursor.
		final XTextRange xTextRange = xText.getEnd();
		return OOToolBox.getPropertySet(xTextRange);
	}
}
