package com.fenreren.graphics.image.converter;

/**
 * Serves AC22 (format code 17): 2 bits of alpha above 2 bits of gray.
 */
public class Ac22Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		int gray = ((((argb >> 16) & 0xFF) * 77) + (((argb >> 8) & 0xFF) * 150) + ((argb & 0xFF) * 29)) >> 8;
		// The top two alpha bits go above the top two gray bits; e.g. alpha 0xC0 and gray 200 give
		// 0b1111.
		return ((argb >>> 30) << 2) | (gray >> 6);
	}

	@Override
	public int toARGB(int pixel) {
		// A level of 0..3 scales to 0, 85, 170 or 255.
		int a = ((pixel >> 2) & 3) * 255 / 3;
		int gray = (pixel & 3) * 255 / 3;
		return (a << 24) | (gray * 0x010101);
	}
}
