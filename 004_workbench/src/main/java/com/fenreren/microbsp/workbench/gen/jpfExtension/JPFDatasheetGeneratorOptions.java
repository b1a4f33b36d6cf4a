package com.fenreren.microbsp.workbench.gen.jpfExtension;

/**
 * The JPFDatasheetGeneratorOptions is a container that set the behaviour of the
 * JPF extension datasheet generation.
 */
public class JPFDatasheetGeneratorOptions {
	/**
	 * Minimal title level (default: 1)
	 */
	public int titleLevel = DefaultTitleLevel;
	/**
	 * Instance fields read these constants during construction, so each default is in place before
	 * the field that uses it gets its value.
	 */
	public static final int DefaultTitleLevel = 1;

	/**
	 * Output directory (default: current directory)
	 */
	public String outputDir = DefaultOutputDir;
	/**
	 * Read once, when the class loads, so a later change to the working directory does not move
	 * the default output.
	 */
	public static final String DefaultOutputDir = System.getProperty("user.dir");

	/**
	 * Output name (default: wext)
	 */
	public String outputName = DefaultOutputName;
	public static final String DefaultOutputName = "wext";

	/**
	 * OpenOffice classpath
	 */
	public String ooClasspath = null;

	/**
	 * The extension classpath
	 */
	public String extensionClasspath = null;

	/**
	 * Verbose level (default: 0)
	 */
	public int verboseLevel = 0;

	/**
	 * Maximum image width (default: 180)
	 */
	public int maxImageWidth = DefaultMaxImageWidth;
	/**
	 * The value is passed on to the generator unchanged, and this class sets no bound on it.
	 */
	public static final int DefaultMaxImageWidth = 180;

	/**
	 * Output: show extension conditions (default: true)
	 */
	public boolean outputConditions = DefaultOutputConditions;
	public static final boolean DefaultOutputConditions = true;

	/**
	 * Output format (default: OpenOffice)
	 */
	public OutputFormat outputFormat = DefaultOutputFormat;
	/**
	 * OpenOffice is the default even though the task always needs a working OpenOffice classpath
	 * to build its generator.
	 */
	public static final OutputFormat DefaultOutputFormat = OutputFormat.OpenOffice;

	/**
	 * JPFDatasheetGeneratorOptions.OutputFormat is the enum for the different output
	 * that JPF extension datasheet generation can produces.
	 */
	public static enum OutputFormat 	{
		OpenOffice,
		Docbook
		}
	}
