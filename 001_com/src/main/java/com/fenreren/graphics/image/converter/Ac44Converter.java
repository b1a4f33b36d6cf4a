package com.fenreren.graphics.image.converter;

/**
 * Serves AC44 (format code 16): 4 bits of alpha above 4 bits of gray.
 */
public class Ac44Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		int gray = ((((argb >> 16) & 0xFF) * 77) + (((argb >> 8) & 0xFF) * 150) + ((argb & 0xFF) * 29)) >> 8;
		// The top alpha nibble goes above the top gray nibble.
		return ((argb >>> 28) << 4) | (gray >> 4);
	}

	@Override
	public int toARGB(int pixel) {
		// A level of 0..15 scales by 17: 0xF gives 255 and 8 gives 136.
		int a = ((pixel >> 4) & 15) * 255 / 15;
		int gray = (pixel & 15) * 255 / 15;
		return (a << 24) | (gray * 0x010101);
	}
}
