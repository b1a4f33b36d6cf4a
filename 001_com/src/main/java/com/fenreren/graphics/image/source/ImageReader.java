// COMPILE STUB: owned by a11
package com.fenreren.graphics.image.source;

public class ImageReader {
	public ImageReader(byte[] data, boolean littleEndian) {
		throw new UnsupportedOperationException();
	}

	public char getWidth() {
		throw new UnsupportedOperationException();
	}

	public char getHeight() {
		throw new UnsupportedOperationException();
	}

	public byte getFormat() {
		throw new UnsupportedOperationException();
	}

	public byte[] getSourceData() {
		throw new UnsupportedOperationException();
	}
}
