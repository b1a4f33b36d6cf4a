package com.fenreren.microbsp.workbench.gen.jpfExtension;

import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;

/**
 * JPFExtensionTaskIntern.execute calls this once per run, with the composite root built from all
 * classpath libraries.
 */
public interface JPFDatasheetGeneratorAPI {

	/**
	 * Generates a user manual for the specified extension
	 *
	 * @param currentExtension
	 *            the extension to handle.
	 * @param options
	 * 			  options for generation
	 * @param verboser
	 *            output for verbose messages
	 */
	void generate(JPFExtensionRoot currentExtension, JPFDatasheetGeneratorOptions options, Verboser verboser);
}
