package com.fenreren.startup;

/**
 * Support of the platform's start, called by the display before it builds its engine.
 */
public class StartupSupport {

	/**
	 * Private, so the class is never instantiated.
	 */
	private StartupSupport() {
		// static methods only
	}

	/**
	 * No caller reads anything this could prepare: the display's engine takes its settings from the system
	 * properties and its widget from the host's device.
	 */
	public static void initialize() {
		// nothing to prepare: see above
	}
}
