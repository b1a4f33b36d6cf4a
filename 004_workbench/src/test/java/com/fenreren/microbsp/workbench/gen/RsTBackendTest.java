/*
 * Checks how the reStructuredText backend wraps text against maxNbColumns.
 */
package com.fenreren.microbsp.workbench.gen;

import static org.junit.Assert.assertEquals;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;

import org.junit.Test;

/**
 * The reStructuredText datasheet's line wrapping.
 */
public class RsTBackendTest {

	@Test
	public void breaksBeforeTheWordCrossingTheLastColumn() throws BackendException {
		JPFDatasheetGeneratorOptions options = new JPFDatasheetGeneratorOptions();
		options.maxNbColumns = 10;
		RsTBackend backend = new RsTBackend();
		backend.initialize(options);
		backend.insertString("aaaa bbbb cccc dd eeeeee");
		// With 10 columns, "aaaa bbbb" takes 9, and adding " cccc" would reach 14, so the line
		// breaks before cccc. Likewise "cccc dd" takes 7, and adding " eeeeee" would reach 14.
		assertEquals("\naaaa bbbb\ncccc dd\neeeeee", backend.toString());
	}
}
