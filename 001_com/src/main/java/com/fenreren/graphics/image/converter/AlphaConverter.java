package com.fenreren.graphics.image.converter;

/**
 * Serves the alpha formats A4, A2 and A1 (format codes 7, 11 and 12): only the alpha is kept, on the
 * given number of bits; the color reads back black.
 */
public class AlphaConverter implements FormatConverter {

	private final int bpp;

	/**
	 * @param bpp the bits per pixel: 4, 2 or 1
	 */
	public AlphaConverter(int bpp) {
		this.bpp = bpp;
	}

	@Override
	public int fromARGB(int argb) {
		// This keeps the top bpp bits of the alpha. bpp must be 1 to 8: with 0, toARGB divides by
		// zero.
		return argb >>> (32 - this.bpp);
	}

	@Override
	public int toARGB(int pixel) {
		int max = (1 << this.bpp) - 1;
		// e.g. with bpp 2, pixel 2 gives alpha 170.
		return ((pixel & max) * 255 / max) << 24;
	}
}
