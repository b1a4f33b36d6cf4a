// COMPILE STUB: owned by a10
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;
import com.fenreren.graphics.GlyphData;
import runtime.core.FontData;

public class DeformedImageFastPath {
	public static boolean tryDraw(GraphicsEngine engine, GlyphData source, GlyphBitmap gc, FontData quad, int alpha) {
		throw new UnsupportedOperationException();
	}
}
