// COMPILE STUB: owned by a10
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;
import com.fenreren.graphics.GlyphData;

public class DrawUtil {
	public static void rotateImage(GraphicsEngine engine, GlyphData source, GlyphBitmap gc, int x, int y, int xRotation, int yRotation, float angle, boolean nearestNeighbor, int alpha, boolean flip, boolean b) {
		throw new UnsupportedOperationException();
	}

	public static void draw(GraphicsEngine engine, GlyphData source, GlyphBitmap gc, int x, int y, int xRotation, int yRotation, float angle, boolean nearestNeighbor, int alpha, boolean flip, boolean b, int advance, char fontHeight, int offsetX, int offsetY) {
		throw new UnsupportedOperationException();
	}
}
