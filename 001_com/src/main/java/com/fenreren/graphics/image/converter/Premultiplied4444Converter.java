package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB4444_PRE (format code 26): 4 bits per channel, the colors multiplied by the 4-bit
 * alpha.
 */
public class Premultiplied4444Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		int a = argb >>> 28;
		// the alpha as it reads back, 0xF giving 255
		int a8 = a * 17;
		// The color is multiplied by the read-back alpha with rounding, and its top nibble is
		// kept; e.g. red 255 at alpha nibble 8 (136) is stored as 8.
		int r = (((((argb >> 16) & 0xFF) * a8) + 127) / 255) >> 4;
		int g = (((((argb >> 8) & 0xFF) * a8) + 127) / 255) >> 4;
		int b = ((((argb & 0xFF) * a8) + 127) / 255) >> 4;
		return (a << 12) | (r << 8) | (g << 4) | b;
	}

	@Override
	public int toARGB(int pixel) {
		int a8 = ((pixel >> 12) & 0xF) * 17;
		// A zero alpha reads back as 0 and is never divided by.
		if (a8 == 0) {
			return 0;
		}
		// The result is clamped to 255 for a color nibble above the alpha nibble; e.g. color 15 at
		// alpha 8 would give 478.
		int r = Math.min(255, ((((pixel >> 8) & 0xF) * 17 * 255) + (a8 / 2)) / a8);
		int g = Math.min(255, ((((pixel >> 4) & 0xF) * 17 * 255) + (a8 / 2)) / a8);
		int b = Math.min(255, (((pixel & 0xF) * 17 * 255) + (a8 / 2)) / a8);
		return (a8 << 24) | (r << 16) | (g << 8) | b;
	}
}
