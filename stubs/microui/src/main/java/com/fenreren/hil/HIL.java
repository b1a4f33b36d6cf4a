// Stand-in for the HIL engine's entry point.
package com.fenreren.hil;

/**
 * Gives the natives their link to the VM.
 */
public class HIL {

	private static final NativeInterface INSTANCE = new NativeInterface();

	public static NativeInterface getInstance() {
		return INSTANCE;
	}
}
