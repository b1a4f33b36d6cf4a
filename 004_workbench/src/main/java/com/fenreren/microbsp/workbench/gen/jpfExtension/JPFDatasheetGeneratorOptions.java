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
	 * Images output directory (default: null, the output directory); see getImagesOutputDir()
	 */
	public String imagesOutputDir = null;

	/**
	 * Name of the images folder, in the images output directory (default: images)
	 */
	public String imagesOutputName = DefaultImagesOutputName;
	public static final String DefaultImagesOutputName = "images";

	/**
	 * Output name (default: wext)
	 */
	public String outputName = DefaultOutputName;
	public static final String DefaultOutputName = "wext";

	/**
	 * OpenOffice classpath (default: empty, for the formats that need no office)
	 */
	public String ooClasspath = "";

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
	 * Screenshot width, in pixels (default: 640)
	 */
	public int imageWidth = DefaultImageWidth;
	public static final int DefaultImageWidth = 640;

	/**
	 * Screenshot height, in pixels (default: 480)
	 */
	public int imageHeight = DefaultImageHeight;
	public static final int DefaultImageHeight = 480;

	/**
	 * Maximum number of columns of a reStructuredText line (default: 100)
	 */
	public int maxNbColumns = DefaultMaxNbColumns;
	public static final int DefaultMaxNbColumns = 100;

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
	 * OpenOffice is the default; it is the one format that needs an OpenOffice classpath.
	 */
	public static final OutputFormat DefaultOutputFormat = OutputFormat.OpenOffice;

	/**
	 * JPFDatasheetGeneratorOptions.OutputFormat is the enum for the different output
	 * that JPF extension datasheet generation can produces.
	 */
	public static enum OutputFormat 	{
		OpenOffice,
		Docbook,
		ReStructuredText
		}

	/**
	 * @return the images output directory when set, else the output directory.
	 */
	public String getImagesOutputDir() {
		return imagesOutputDir != null ? imagesOutputDir : outputDir;
	}
	}
