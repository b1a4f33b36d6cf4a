// COMPILE STUB: owned by a9
package com.fenreren.graphics.draw;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.GlyphBitmap;

public class AntiAliasedDrawer {
	/**
	 * Nothing to set up yet.
	 */
	public static void initialize() {
		// no tables yet
	}

	public static void drawPoint(GraphicsEngine engine, GlyphBitmap gc, int a, int b, int c, int d) {
		throw new UnsupportedOperationException();
	}

	public static void drawLine(GraphicsEngine engine, GlyphBitmap gc, int a, int b, int c, int d, int e, int f, int g, int h) {
		throw new UnsupportedOperationException();
	}

	public static void drawCircle(GraphicsEngine engine, GlyphBitmap gc, int thickness, int fade, int xc, int yc, int diameter) {
		throw new UnsupportedOperationException();
	}

	public static void drawEllipse(GraphicsEngine engine, GlyphBitmap gc, int thickness, int fade, int xc, int yc, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public static void drawCircleArc(GraphicsEngine engine, GlyphBitmap gc, int thickness, int fade, float xc, float yc, float radius, float start, float end, int cap1, int cap2) {
		throw new UnsupportedOperationException();
	}
}
