package com.fenreren.graphics.image.converter;

/**
 * Serves the display format (format code 0) and RGB888 (format code 3): 24-bit opaque color, the alpha
 * dropped and read back opaque.
 */
public class Rgb888Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		return argb & 0xFFFFFF;
	}

	@Override
	public int toARGB(int pixel) {
		// Any 24-bit pixel reads back fully opaque.
		return 0xFF000000 | pixel;
	}
}
