// COMPILE STUB: owned by a11
package com.fenreren.graphics.image;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphData;
import runtime.core.FontData;

public class ImageDecoders {
	/**
	 * Nothing to set up yet.
	 */
	public static void initialize() {
		// no decoders yet
	}

	public static int decode(GraphicsEngine engine, FontData data, int size, byte format, GlyphData image) {
		throw new UnsupportedOperationException();
	}
}
