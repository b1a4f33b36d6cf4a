// COMPILE STUB: owned by a11
package com.fenreren.render.image;

public abstract class FormatAdapter implements ColorConverter {
	public void loadData(byte[] data, boolean littleEndian) {
		throw new UnsupportedOperationException();
	}

	public int convertToArgb(int color) {
		throw new UnsupportedOperationException();
	}

	public int convertFromArgb(int argb) {
		throw new UnsupportedOperationException();
	}

	public void writePixel(int x, int y, int color) {
		throw new UnsupportedOperationException();
	}
}
