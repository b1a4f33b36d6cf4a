// COMPILE STUB: owned by a9
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;

public class ThickDrawer {
	public static void drawThickLine(GraphicsEngine engine, GlyphBitmap gc, int a, int b, int c, int d, int e) {
		throw new UnsupportedOperationException();
	}

	public static void drawThickCircle(GraphicsEngine engine, GlyphBitmap gc, int thickness, int x, int y, int diameter) {
		throw new UnsupportedOperationException();
	}

	public static void drawThickCircleArc(GraphicsEngine engine, GlyphBitmap gc, int thickness, int x, int y, int diameter, float startAngle, float arcAngle) {
		throw new UnsupportedOperationException();
	}
}
