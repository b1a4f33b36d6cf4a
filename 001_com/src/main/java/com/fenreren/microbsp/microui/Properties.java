package com.fenreren.microbsp.microui;

/**
 * Reads the platform's settings from the system properties.
 */
public class Properties {

	private Properties() {
		// static methods only
	}

	/**
	 * @return the integer value of the property, or defaultValue when it is not set
	 */
	public static int get(String key, int defaultValue) {
		// Integer.getInteger also gives the default when the value is not a decimal, octal or hex
		// integer.
		return Integer.getInteger(key, defaultValue).intValue();
	}

	/**
	 * @return the boolean value of the property ("true" in any case), or defaultValue when it is not set
	 */
	public static boolean get(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		// A set value other than "true" reads as false, not as the default.
		return (value == null) ? defaultValue : Boolean.parseBoolean(value);
	}
}
