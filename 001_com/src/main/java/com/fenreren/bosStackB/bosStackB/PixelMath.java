// COMPILE STUB: owned by a10
package com.fenreren.bosStackB.bosStackB;

public class PixelMath {
	public static int interpolate(int topLeft, int topRight, int bottomLeft, int bottomRight, float x, float y, int x0, int y0) {
		throw new UnsupportedOperationException();
	}
}
