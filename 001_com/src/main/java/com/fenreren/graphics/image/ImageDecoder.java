// COMPILE STUB: owned by a11
package com.fenreren.graphics.image;

import runtime.core.FontData;
import ej.fp.Image;

public class ImageDecoder {
	/**
	 * Nothing to set up yet.
	 */
	public static void initialize() {
		// no decoders yet
	}

	public static Image decode(FontData data, int length) {
		throw new UnsupportedOperationException();
	}
}
