/*
 * An unchecked error for datasheet generation whose kind is chosen by a setter after construction.
 * Each setter stores a kind number and, for most kinds, message arguments, then returns the same
 * instance so that creating and setting can be chained in one expression. The message text is not
 * built until getMessage runs, which reflects on ErrorMessages for the field named Error plus the
 * kind number and binds the stored arguments into it.
 */
package com.fenreren.microbsp.workbench.gen.error;

import com.fenreren.microbsp.workbench.Activator;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

/**
 *
 * Errors for JPFDatasheetGenerator generation
 *
 */
public class JPFDatasheetGeneratorError extends RuntimeException {
	public static final int ErrorCouldNotSaveFile = 1;
	public static final int ErrorCouldNotCreateTmpFileImage = 2;
	public static final int DescriptionParseException = 3;
	public static final int UnknownExceptionWhenParsingDescription = 4;
	private int errorKind;
	private Object[] parts;

	@Override
	public String getMessage() {
		String message;
		try {
			// Kind 3 reads field Error3; a kind never set stays 0, so Error0 is not found and the
			// catch below returns that lookup failure's message.
			Field field = ErrorMessages.class.getField("Error" + errorKind);
			message = field.get(null).toString();
		} catch (Throwable e) {
			Activator.log(e);
			return e.getMessage();
		}
		if (parts == null) {
			return message;
		}
		// NLS.bind fills {0}, {1}, … from parts in order, e.g. line, column, then parser text for
		// kind 3.
		message = NLS.bind(message, parts);
		return message;
	}

	public JPFDatasheetGeneratorError couldNotSave(String outputFilename) {
		errorKind = ErrorCouldNotSaveFile;
		parts = new Object[] {
				outputFilename
		};
		return this;
	}

	public JPFDatasheetGeneratorError couldNotCreateTmpFileImage() {
		errorKind = ErrorCouldNotCreateTmpFileImage;
		return this;
	}

	public JPFDatasheetGeneratorError descriptionParseException(int lineNumber, int colNumber, String message) {
		errorKind = DescriptionParseException;
		parts = new Object[] {
				String.valueOf(lineNumber),
				String.valueOf(colNumber),
				message
		};
		return this;
	}

	public JPFDatasheetGeneratorError unknownExceptionWhenParsingDescription(String message) {
		errorKind = UnknownExceptionWhenParsingDescription;
		parts = new Object[] {
				message
		};
		return this;
	}
}
