/*
 * Builds a datasheet for a set of JPF extension libraries. execute splits the extension classpath
 * on the platform path separator, opens each non-blank entry as an ExtensionLibrary and gathers
 * their APIs into one CompositeExtensionAPI. It then gets a generator through OOClassLoader from
 * the OpenOffice classpath and the build's class loader. Last, it takes the extension root from
 * the composite API and hands it, the options and the verboser to that generator.
 */
package com.fenreren.microbsp.workbench.gen.jpfExtension;

import com.fenreren.microej.workbench.std.ext.JPFExtensionAPI;
import com.fenreren.microej.workbench.std.filesystem.nodes.ExtensionLibrary;
import com.fenreren.microej.workbench.std.filesystem.nodes.extensionlibrary.CompositeExtensionAPI;
import com.fenreren.microej.workbench.std.launch.ext.JPFExtensionRoot;

import java.io.File;
import java.util.ArrayList;

import org.apache.tools.ant.BuildException;

public class JPFExtensionTaskIntern {

	/**
	 * This is the intern task of extension documentation generation.
	 * @param opts the configuration of the JPF Task.
	 */
	public static void execute(JPFDatasheetGeneratorOptions opts) {
		// The extension classpath must be set before calling; a null one fails on split.
		Verboser verboser = new Verboser(System.out, opts.verboseLevel);

		// --------------------------------------------------------------------------
		// Computes classpath
		// --------------------------------------------------------------------------
		final String[] extensionsCompletePaths = opts.extensionClasspath.split(File.pathSeparator);

		verboser.computedClasspath(extensionsCompletePaths);

		// --------------------------------------------------------------------------
		//	Creates extensions API.
		// --------------------------------------------------------------------------
		final ClassLoader buildClassLoader = JPFExtensionTaskIntern.class.getClassLoader();

		ArrayList<JPFExtensionAPI> apisList = new ArrayList<JPFExtensionAPI>();
		for (final String extensionPath : extensionsCompletePaths) {
			// Blank entries are skipped rather than opened; with ":" as separator, "a.jar::b.jar"
			// splits into three entries and the empty middle one is ignored.
			if (extensionPath.trim().length() != 0) {
				try {
					// Creates the extension library.
					ExtensionLibrary extensionLibrary = new ExtensionLibrary(new File(extensionPath));
					// Retrieves the extension API.
					final JPFExtensionAPI api = extensionLibrary.getExtensionAPI();
					apisList.add(api);
				}
				catch (Throwable e) {
					// Any failure while loading a single library, Errors included, stops the whole
					// build as a BuildException before the generator is ever created.
					throw new BuildException(e);
				}
			}
		}

		// The array keeps classpath order, so the composite API sees the libraries in the order
		// they were listed.
		final JPFExtensionAPI[] extensionAPIs = apisList.toArray(new JPFExtensionAPI[apisList.size()]);

		final CompositeExtensionAPI extensionAPI = new CompositeExtensionAPI(extensionAPIs);

		// --------------------------------------------------------------------------
		//	Create an OO extension descritor
		// --------------------------------------------------------------------------
		OOClassLoader ooLoader = OOClassLoader.getNewInstance(opts.ooClasspath, buildClassLoader);

		JPFDatasheetGeneratorAPI generator = OOClassLoader.newDatasheetGeneratorInstance(ooLoader);
		// A null generator is treated as an unusable OpenOffice classpath, and the build stops
		// before generate is called.
		if (generator == null) {
			throw new BuildException("Invalid OpenOffice path: " + opts.ooClasspath);
		}

		// --------------------------------------------------------------------------
		//	Get extension root
		// --------------------------------------------------------------------------
		JPFExtensionRoot root = extensionAPI.getExtensionTab();

		// --------------------------------------------------------------------------
		//	Generate OO extension descritor documentation.
		// --------------------------------------------------------------------------
		generator.generate(root, opts, verboser);
	}
}
