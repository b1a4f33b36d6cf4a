package com.fenreren.graphics.image.converter;

/**
 * Serves RGB888 (format code 3): the alpha is dropped and reads back opaque.
 */
public class Rgb565ReverseConverter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		return argb & 0xFFFFFF;
	}

	@Override
	public int toARGB(int pixel) {
		return 0xFF000000 | pixel;
	}
}
