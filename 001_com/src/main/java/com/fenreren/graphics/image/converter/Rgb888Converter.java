package com.fenreren.graphics.image.converter;

/**
 * Serves the display format (format code 0): 24-bit opaque color.
 */
public class Rgb888Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		return argb & 0xFFFFFF;
	}

	@Override
	public int toARGB(int pixel) {
		return 0xFF000000 | pixel;
	}
}
