// COMPILE STUB: owned by a10
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;
import com.fenreren.graphics.GlyphData;

public class ImageScaler {
	public static void scale(GraphicsEngine engine, GlyphData source, int srcX0, int srcY0, int srcX1, int srcY1, GlyphBitmap gc, int dstX0, int dstY0, int dstX1, int dstY1, float xFactor, float yFactor, int alpha, boolean nearestNeighbor, boolean flipX) {
		throw new UnsupportedOperationException();
	}
}
