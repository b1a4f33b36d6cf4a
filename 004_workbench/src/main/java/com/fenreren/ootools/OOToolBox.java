package com.fenreren.ootools;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNamed;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiServiceFactory;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.XDependentTextField;
import com.sun.star.text.XText;
import com.sun.star.text.XTextContent;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XRefreshable;

import java.io.File;

/**
 * Most helpers rethrow any UNO failure as an unchecked RuntimeException, while the lookup and
 * attach helpers return null instead.
 */
public class OOToolBox {

	/**
	 * Return a URL string compatible with OOO
	 * 
	 * @param filename file path
	 * @return portable URL
	 */
	public static String filetoURL(String filename) {
		File f = new File(filename);

		// If canonicalisation fails, the path as given is used unchanged, so a relative path may
		// reach the URL.
		try {
			filename = f.getCanonicalPath();
		} catch (Throwable t) {
			// ignore
		}

		filename = filename.replace(File.separatorChar, '/');
		if (!filename.startsWith("/"))
			filename = '/' + filename;
		filename = "file://" + filename;
		return filename;
	}

	public static boolean storeODTToFile(Object odt, String filename) {
		return storeODTToURL(odt, filetoURL(filename));
	}

	public static boolean storeODTToURL(Object odt, String sSaveUrl) {
		// The query yields null when the object cannot be stored, so the save call below would
		// then throw a NullPointerException rather than return false.
		XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, odt);

		// generate savedoc arguments
		PropertyValue propertyValue[] = new PropertyValue[2];
		propertyValue[0] = new PropertyValue();
		// Overwrite is set so that an existing file at the target is replaced rather than failing
		// the save.
		propertyValue[0].Name = "Overwrite";
		propertyValue[0].Value = new Boolean(true);
		propertyValue[1] = new PropertyValue();
		propertyValue[1].Name = "FilterName";
		propertyValue[1].Value = "writer8";

		try {
			// save current document
			xStorable.storeAsURL(sSaveUrl, propertyValue);

			return true;
		} catch (IOException ioException) {
			// Only IOException maps to false; other UNO runtime exceptions still propagate to the
			// caller.
			return false;
		}
	}
	
	public static void refresh(Object doc) {
		XRefreshable xRefresh = UnoRuntime.queryInterface(
				XRefreshable.class, doc);
		// Throws NullPointerException if the document does not support refreshing.
		xRefresh.refresh();
	}

	static public XMultiServiceFactory getDocumentFactory(XComponent doc) {
		return UnoRuntime.queryInterface(
				XMultiServiceFactory.class, doc);
	}

	public static XTextContent createReferenceMark(XTextDocument doc, String name) {
		final XMultiServiceFactory docFactory = getDocumentFactory(doc);
		// insert ref mark
		XNamed xRefMark;
		{
			Object interim;
			try {
				interim = docFactory.createInstance("com.sun.star.text.ReferenceMark");
			} catch (Throwable e) {
				// Creation failures are wrapped unchecked, so callers need no UNO exception
				// handling.
				throw new RuntimeException(e);
			}
			// Query for the interface XNamed
			xRefMark = UnoRuntime.queryInterface(XNamed.class, interim);
		}
		xRefMark.setName(name);
		return UnoRuntime.queryInterface(XTextContent.class, xRefMark);
	}

	public static void setProperty(XPropertySet propertySet, String key, Object value) {
		try {
			propertySet.setPropertyValue(key, value);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public static Object getProperty(XPropertySet propertySet, String key) {
		Object ret;
		try {
			ret = propertySet.getPropertyValue(key);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return ret;
	}

	public static XTextContent createGetReference(XTextDocument doc, String name, int refType) {
		final XMultiServiceFactory docFactory = getDocumentFactory(doc);
		// insert get ref
		Object getRef;
		try {
			getRef = docFactory.createInstance("com.sun.star.text.textfield.GetReference");
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		// set the right propertys:
		XPropertySet xFieldProps = getPropertySet(getRef);
		setProperty(xFieldProps, "SourceName", name);
		// Source 0 makes the field resolve SourceName against reference marks, such as those from
		// createReferenceMark.
		setProperty(xFieldProps, "ReferenceFieldSource", (short) 0); // REFERENCE_MARK
		// The caller's int is narrowed to short; values outside the short range wrap silently.
		setProperty(xFieldProps, "ReferenceFieldPart", (short) refType);

		return UnoRuntime.queryInterface(XTextContent.class, xFieldProps);
	}

	public static XPropertySet getPropertySet(Object interim) {
		return UnoRuntime.queryInterface(XPropertySet.class, interim);
	}

	public static Object createInstance(XMultiServiceFactory xmsf, String serviceName) {
		Object interim;
		try {
			interim = xmsf.createInstance(serviceName);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		return interim;
	}

	public static void insertParagraphBreak(XText xText, XTextCursor xTCursor) {
		insertControlCharacter(xText, xTCursor, ControlCharacter.PARAGRAPH_BREAK);
	}
	
	public static void insertLineBreak(XText xText, XTextCursor xTCursor) {
		insertControlCharacter(xText, xTCursor, ControlCharacter.LINE_BREAK);
	}

	public static void insertHardSpace(XText xText, XTextCursor xTCursor) {
		insertControlCharacter(xText, xTCursor, ControlCharacter.HARD_SPACE);
	}

	public static void insertControlCharacter( XText xText, XTextCursor xTCursor, short controlCharacter ) {
		try {
			// Passing false inserts at the cursor instead of replacing any text the cursor has
			// selected.
			xText.insertControlCharacter(xTCursor, controlCharacter, false);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get an existing master named and typed "com.sun.star.text.FieldMaster.User."+fieldName.
	 * 
	 * @param doc where we search
	 * @param fieldName field we search
	 * @return null if not found, masters property set else
	 */
	public static XPropertySet getTextFieldMaster(XComponent doc, String fieldName) {
		// first get the field master supplier
		XTextFieldsSupplier xTextFieldsSupplier = UnoRuntime.queryInterface(XTextFieldsSupplier.class, doc);
		// Documents without text fields, such as non-text components, yield null here rather than
		// an exception.
		if (xTextFieldsSupplier == null)
			return null;

		XNameAccess xNamedFieldMasters = xTextFieldsSupplier.getTextFieldMasters();

		Object fieldMaster;
		try {
			fieldMaster = xNamedFieldMasters.getByName("com.sun.star.text.FieldMaster.User." + fieldName);
		} catch (Throwable e) {
			// Any lookup failure, including a missing name, is reported as null instead of an
			// exception.
			return null;
		}
		return getPropertySet(fieldMaster);
	}

	/**
	 * Create a master of type "com.sun.star.text.FieldMaster.User" named fieldName.
	 * 
	 * @param doc where we create the master
	 * @param fieldName name of the master
	 * @return masters property set
	 */
	public static XPropertySet createTextFieldMaster(XComponent doc, String fieldName) {
		final XMultiServiceFactory docFactory = getDocumentFactory(doc);
		Object fieldMaster = createInstance(docFactory, "com.sun.star.text.FieldMaster.User");
		XPropertySet xMasterPropSet = getPropertySet(fieldMaster);

		// set master's properties
		setProperty(xMasterPropSet, "Name", fieldName);

		return xMasterPropSet;
	}

	/**
	 * Create a user field referencing the given master.
	 * 
	 * @param doc where we build the field
	 * @param xMasterPropSet the submaster to connect to
	 * @return the reference, or null if the master could not be attached
	 */
	public static XDependentTextField createUserFieldReference(XComponent doc, XPropertySet xMasterPropSet) {
		final XMultiServiceFactory docFactory = getDocumentFactory(doc);
		
		Object userField = createInstance(docFactory, "com.sun.star.text.TextField.User");
		XDependentTextField xUserField = UnoRuntime.queryInterface(XDependentTextField.class, userField);
		try {
			// An attach failure returns null; the unattached field is discarded.
			xUserField.attachTextFieldMaster(xMasterPropSet);
		} catch (com.sun.star.lang.IllegalArgumentException iae) {
			return null;
		}
		return xUserField;
	}
	
}
