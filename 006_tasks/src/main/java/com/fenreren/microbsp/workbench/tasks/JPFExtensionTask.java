package com.fenreren.microbsp.workbench.tasks;

import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFDatasheetGeneratorOptions;
import com.fenreren.microbsp.workbench.gen.jpfExtension.JPFExtensionTaskIntern;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Path;

/**
 * This class defines the task JPFDatasheet, used to generate a datasheet
 *
 */
/*
 * JPFDatasheet Parameters:
 * - outputDir
 * - imagesOutputDir
 * - imagesOutputName
 * - outputName
 * - titleLevel
 * - verboseLevel
 * - maxImageWidth
 * - imageWidth
 * - imageHeight
 * - maxNbColumns
 * - outputConditions
 * - outputFormat
 * - ooHome
 * - ooClasspath
 */

public class JPFExtensionTask extends Task {

	/**
	 * Ant fills this through createExtensionClasspath, not through a setter.
	 */
	public Path extensionClasspath;

	/**
	 *
	 * @return the extension classpath
	 */
	public Path createExtensionClasspath() {
		// Each nested extensionClasspath element is a new part of one Path, so all of them are
		// kept.
		if (this.extensionClasspath == null) {
			this.extensionClasspath = new Path(getProject());
		}
		return this.extensionClasspath.createPath();
	}

	/**
	 * Options for the JPFExtension task. See {@link JPFDatasheetGeneratorOptions} for descriptions
	 */
	public JPFDatasheetGeneratorOptions options = new JPFDatasheetGeneratorOptions();

	/**
	 * Set the OpenOffice installation directory
	 * @param ooHome Path to the OpenOffice installation directory (i.e. the parent of the "program" folder)
	 */
	public void setOOHome(String ooHome) {
		// Build the classpath from home directory
		StringBuffer ooClasspathSB = new StringBuffer();
		// Every entry, including the last, ends with the path separator, so the string has a
		// trailing separator. Relative homes are resolved against the JVM working directory, not
		// the Ant project base directory.
		ooClasspathSB.
		append(new File(ooHome,"program/classes/juh.jar").getAbsolutePath()).append(File.pathSeparatorChar).
		append(new File(ooHome,"program/classes/jurt.jar").getAbsolutePath()).append(File.pathSeparatorChar).
		append(new File(ooHome,"program/classes/ridl.jar").getAbsolutePath()).append(File.pathSeparatorChar).
		append(new File(ooHome,"program/classes/unoil.jar").getAbsolutePath()).append(File.pathSeparatorChar).
		append(new File(ooHome,"program/classes/unoloader.jar").getAbsolutePath()).append(File.pathSeparatorChar).
		append(new File(ooHome,"program/").getAbsolutePath()).append(File.pathSeparatorChar);
		// Both this setter and setOOClasspath write the same field, so whichever attribute Ant
		// applies last decides the classpath.
		options.ooClasspath = ooClasspathSB.toString();
	}

	/**
	 * Set the OpenOffice classpath
	 * @param ooClasspath OpenOffice classpath
	 */
	public void setOOClasspath(String ooClasspath) {
		options.ooClasspath = ooClasspath;
	}

	/**
	 * Each setter copies one build file attribute into options; attributes left out keep the
	 * defaults of JPFDatasheetGeneratorOptions.
	 */
	public void setOutputDir(String outputDir) {
		this.options.outputDir = outputDir;
	}

	public void setImagesOutputDir(String imagesOutputDir) {
		this.options.imagesOutputDir = imagesOutputDir;
	}

	public void setImagesOutputName(String imagesOutputName) {
		this.options.imagesOutputName = imagesOutputName;
	}

	public void setOutputName(String outputName) {
		this.options.outputName = outputName;
	}

	public void setTitleLevel(int titleLevel) {
		this.options.titleLevel = titleLevel;
	}

	public void setVerboseLevel(int verboseLevel) {
		this.options.verboseLevel = verboseLevel;
	}

	public void setMaxImageWidth(int maxImageWidth) {
		this.options.maxImageWidth = maxImageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.options.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.options.imageHeight = imageHeight;
	}

	public void setMaxNbColumns(int maxNbColumns) {
		this.options.maxNbColumns = maxNbColumns;
	}
	
	public void setOutputConditions(boolean outputConditions) {
		this.options.outputConditions = outputConditions;
	}
	
	/**
	 * Enum.valueOf needs the exact constant name, case included; any other string throws
	 * IllegalArgumentException while Ant sets the attribute.
	 */
	public void setOutputFormat(String outputFormat) {
		this.options.outputFormat = JPFDatasheetGeneratorOptions.OutputFormat.valueOf(outputFormat);
	}

	@Override
	public void execute() {
		// The nested extensionClasspath element must be given before execute runs.
		if (this.extensionClasspath == null) {
			throw new BuildException("A nested <extensionClasspath> element is required");
		}
		this.options.extensionClasspath = this.extensionClasspath.toString();
		JPFExtensionTaskIntern.execute(this.options);
	}
}
