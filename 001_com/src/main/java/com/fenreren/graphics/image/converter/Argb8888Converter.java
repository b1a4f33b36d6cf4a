package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB8888 (format code 2): the pixel is the color itself.
 */
public class Argb8888Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		// Pixels are stored as ARGB8888, so both directions are the identity.
		return argb;
	}

	@Override
	public int toARGB(int pixel) {
		return pixel;
	}
}
