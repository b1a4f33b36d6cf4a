package com.fenreren.microbsp.microui;

/**
 * Start of the platform's MicroUI side, called first by the event pump (fromDisplay false) and by the display
 * (fromDisplay true).
 */
public class Startup {

	/**
	 * Not instantiable: the class only holds the start hook.
	 */
	private Startup() {
		// static methods only
	}

	/**
	 * The host starts its front panel, device and event queue before it calls any native, and the natives
	 * read their settings when they need them, so nothing is left to start here.
	 *
	 * @param fromDisplay true when the display starts, false when the event pump starts
	 */
	public static void initialize(boolean fromDisplay) {
		// nothing left to start: see above
	}
}
