package com.fenreren.graphics.image.converter;

/**
 * Serves A8 (format code 8): only the 8-bit alpha is kept; the color reads back black.
 */
public class A8Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		// The unsigned shift keeps the alpha as 0..255, with no sign extension.
		return argb >>> 24;
	}

	@Override
	public int toARGB(int pixel) {
		return (pixel & 0xFF) << 24;
	}
}
