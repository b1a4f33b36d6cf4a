package com.fenreren.microbsp.workbench.tasks;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;
import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFExtensionTaskIntern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * Ant task generating a JPF extension datasheet<br>
 * Uses other MicroBSP workbench libraries and Ant dependencies<br>
 */
public class JPFExtensionTask extends Task {
	/*
	 * ----- Members -----
	 */

	public Path 							extensionClasspath;	// Intermediate structure for the nested <extensionClasspath> tag parsing
	/**
	 * All attributes are written into this one options object, which is handed to the generator
	 * unchanged in execute(). Fields never set keep the defaults of JPFDatasheetGeneratorOptions.
	 */
	public JPFDatasheetGeneratorOptions 	options = new JPFDatasheetGeneratorOptions();

	/*
	 * ***********************************************************
	 * ********************* Task attributes *********************
	 * ***********************************************************
	 */

	/**
	 * Creates the nested extension classpath. <br>
	 */
	public Path createExtensionClasspath() {
		// Each nested extensionClasspath element is a new part of one Path, so the entries of all
		// of them reach execute().
		if (extensionClasspath == null) {
			extensionClasspath 	= new Path(getProject());
		}
		return extensionClasspath.createPath();
	}

	/**
	 * Directory name for the generated datasheet<br>
	 * @param outputDir Directory path where to save the generated datasheet
	 */
	public void setOutputDir(String outputDir) {
		options.outputDir = outputDir;
	}

	/**
	 * Name for the generated datasheet<br>
	 */
	public void setOutputName(String outputName) {
		options.outputName = outputName;
	}

	/**
	 * Level for the first title in generated datasheet<br>
	 * @param titleLevel First title level
	 */
	public void setTitleLevel(int titleLevel) {
		// The value is stored without range checking; its meaning depends entirely on the
		// generator.
		options.titleLevel = titleLevel;
	}

	/**
	 * Level for the verbosity<br>
	 * @param verboseLevel (integer) Level verbosity
	 */
	public void setVerboseLevel(int verboseLevel) {
		options.verboseLevel = verboseLevel;
	}

	/**
	 * Max image width in generated datasheet<br>
	 * @param maxImageWidth Max image width (as integer)
	 */
	public void setMaxImageWidth(int maxImageWidth) {
		options.maxImageWidth = maxImageWidth;
	}

	/**
	 * Set to true if the associated conditions should be outputted
	 * @param outputConditions Output conditions (as boolean)
	 */
	public void setOutputConditions(boolean outputConditions) {
		options.outputConditions = outputConditions;
	}

	/**
	 * Format of the output datasheet : "docbook" (case insensitive) selects DocBook, anything else OpenOffice
	 * @param outputFormat Output datasheet format
	 */
	public void setOutputFormat(String outputFormat) {
		// A null value throws NullPointerException here. Any unrecognised string, e.g. "pdf",
		// silently selects OpenOffice.
		options.outputFormat = outputFormat.equalsIgnoreCase("docbook") ? JPFDatasheetGeneratorOptions.OutputFormat.Docbook : JPFDatasheetGeneratorOptions.OutputFormat.OpenOffice;
	}

	/**
	 * Launch the generation
	 */
	public void execute() {
		// Build the full extension classpath
		if (extensionClasspath == null) {
			throw new BuildException("A nested <extensionClasspath> element is required");
		}
		options.extensionClasspath = extensionClasspath.toString();
		// Generate the result
		JPFExtensionTaskIntern.execute(options);
	}
}
