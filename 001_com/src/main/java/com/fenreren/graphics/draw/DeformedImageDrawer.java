// COMPILE STUB: owned by a10
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;
import com.fenreren.graphics.GlyphData;
import runtime.core.FontData;

public class DeformedImageDrawer {
	public static void draw(GraphicsEngine engine, GlyphData source, GlyphBitmap gc, FontData quad, FontData workBuffer) {
		throw new UnsupportedOperationException();
	}
}
