// COMPILE STUB: owned by a8
package com.fenreren.graphics.scanline;

public class EdgeStepper {
	public static void init(EdgeEntry edge, int x1, int y1, int x2, int y2) {
		throw new UnsupportedOperationException();
	}

	public static void step(EdgeEntry edge) {
		throw new UnsupportedOperationException();
	}
}
