// COMPILE STUB: owned by a8
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;

public class ShapeDrawer {
	public static void drawLine(GraphicsEngine engine, GlyphBitmap gc, int x0, int y0, int x1, int y1) {
		throw new UnsupportedOperationException();
	}

	public static void drawCircle(GraphicsEngine engine, GlyphBitmap gc, int xc, int yc, int diameter) {
		throw new UnsupportedOperationException();
	}

	public static void drawEllipse(GraphicsEngine engine, GlyphBitmap gc, int xc, int yc, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public static void drawArc(GraphicsEngine engine, GlyphBitmap gc, int xc, int yc, int width, int height, float angle1, float angle2) {
		throw new UnsupportedOperationException();
	}
}
