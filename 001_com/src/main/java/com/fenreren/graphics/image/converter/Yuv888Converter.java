package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB1555_PRE (format code 25): 1 bit of alpha, 5 bits per color multiplied by the alpha,
 * so a transparent pixel has no color.
 */
public class Yuv888Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		// the alpha bit is set from 128; below, the premultiplied color is black
		if (argb >= 0) {
			return 0;
		}
		return 0x8000 | ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x03E0) | ((argb >> 3) & 0x001F);
	}

	@Override
	public int toARGB(int pixel) {
		if ((pixel & 0x8000) == 0) {
			return 0;
		}
		int r = (pixel >> 10) & 0x1F;
		int g = (pixel >> 5) & 0x1F;
		int b = pixel & 0x1F;
		r = (r << 3) | (r >> 2);
		g = (g << 3) | (g >> 2);
		b = (b << 3) | (b >> 2);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
