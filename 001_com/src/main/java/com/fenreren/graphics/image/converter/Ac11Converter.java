package com.fenreren.graphics.image.converter;

/**
 * Serves AC11 (format code 18): 1 bit of alpha above 1 bit of gray.
 */
public class Ac11Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		// The luminance weights sum to 256, so the shift gives 0..255 and white gives 255.
		int gray = ((((argb >> 16) & 0xFF) * 77) + (((argb >> 8) & 0xFF) * 150) + ((argb & 0xFF) * 29)) >> 8;
		// The alpha bit is set from 128, and the gray bit from 128.
		return ((argb >>> 31) << 1) | (gray >> 7);
	}

	@Override
	public int toARGB(int pixel) {
		int a = ((pixel >> 1) & 1) * 255;
		int gray = (pixel & 1) * 255;
		return (a << 24) | (gray * 0x010101);
	}
}
