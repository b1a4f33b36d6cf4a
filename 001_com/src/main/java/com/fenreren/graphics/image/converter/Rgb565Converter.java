package com.fenreren.graphics.image.converter;

/**
 * Serves RGB565 (format code 4): 5 bits of red, 6 of green, 5 of blue, opaque.
 */
public class Rgb565Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		// The top 5 bits of red go to bits 11-15, the top 6 of green to 5-10 and the top 5 of blue
		// to 0-4; the alpha is dropped.
		return ((argb >> 8) & 0xF800) | ((argb >> 5) & 0x07E0) | ((argb >> 3) & 0x001F);
	}

	@Override
	public int toARGB(int pixel) {
		int r = (pixel >> 11) & 0x1F;
		int g = (pixel >> 5) & 0x3F;
		int b = pixel & 0x1F;
		// the high bits are copied into the low ones, so 0x1F gives 0xFF
		r = (r << 3) | (r >> 2);
		// Green has six bits, so its top two bits fill its low ones.
		g = (g << 2) | (g >> 4);
		b = (b << 3) | (b >> 2);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
