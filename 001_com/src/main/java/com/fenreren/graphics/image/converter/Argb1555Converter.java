/*
 * Packs ARGB8888 colors into 16-bit ARGB1555 pixels by keeping the top bits of each channel, and
 * widens them back.
 */
package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB1555 (format code 5): 1 bit of alpha (set from 128), 5 bits per color.
 */
public class Argb1555Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		int a = (argb >>> 31) << 15;
		// Shifts of 9, 6 and 3 move red bits 23-19, green 15-11 and blue 7-3 into bits 14-10, 9-5
		// and 4-0.
		return a | ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x03E0) | ((argb >> 3) & 0x001F);
	}

	@Override
	public int toARGB(int pixel) {
		int a = ((pixel & 0x8000) != 0) ? 0xFF : 0;
		int r = (pixel >> 10) & 0x1F;
		int g = (pixel >> 5) & 0x1F;
		int b = pixel & 0x1F;
		r = (r << 3) | (r >> 2);
		g = (g << 3) | (g >> 2);
		b = (b << 3) | (b >> 2);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
