package com.fenreren.graphics.image.converter;

/**
 * Serves the opaque gray formats C4, C2 and C1 (format codes 13, 14 and 15): the gray level on the
 * given number of bits.
 */
public class GrayConverter implements FormatConverter {

	private final int bpp;

	/**
	 * @param bpp the bits per pixel: 4, 2 or 1
	 */
	public GrayConverter(int bpp) {
		this.bpp = bpp;
	}

	@Override
	public int fromARGB(int argb) {
		int gray = ((((argb >> 16) & 0xFF) * 77) + (((argb >> 8) & 0xFF) * 150) + ((argb & 0xFF) * 29)) >> 8;
		// This keeps the top bpp bits of the 0..255 luminance; e.g. with bpp 2, gray 200 gives 3.
		return gray >> (8 - this.bpp);
	}

	@Override
	public int toARGB(int pixel) {
		int max = (1 << this.bpp) - 1;
		// The result is always opaque; the level scales to 0..255 and is copied to red, green and
		// blue.
		return 0xFF000000 | (((pixel & max) * 255 / max) * 0x010101);
	}
}
