// COMPILE STUB: owned by a12
package com.fenreren.bosStackB.bosStackD;

public class GlyphMetrics {
	public static int getHeight(int address, boolean wide) {
		throw new UnsupportedOperationException();
	}

	public static int getWidth(int address, boolean wide) {
		throw new UnsupportedOperationException();
	}

	public static int getAdvance(int address, boolean wide) {
		throw new UnsupportedOperationException();
	}

	public static int getOffsetX(int address, boolean wide) {
		throw new UnsupportedOperationException();
	}

	public static int getOffsetY(int address, boolean wide) {
		throw new UnsupportedOperationException();
	}

	public static int getEntrySize(boolean wide) {
		throw new UnsupportedOperationException();
	}
}
