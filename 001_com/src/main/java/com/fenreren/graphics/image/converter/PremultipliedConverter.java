/*
 * Converts between straight and premultiplied ARGB8888 by scaling each color by alpha/255 with
 * rounding, and back.
 */
package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB8888_PRE (format code 24): 8 bits per channel, the colors multiplied by the alpha.
 */
public class PremultipliedConverter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		int a = argb >>> 24;
		// Adding 127 rounds to the nearest value: red 200 at alpha 128 gives (25600 + 127) / 255 =
		// 100.
		int r = ((((argb >> 16) & 0xFF) * a) + 127) / 255;
		int g = ((((argb >> 8) & 0xFF) * a) + 127) / 255;
		int b = (((argb & 0xFF) * a) + 127) / 255;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	@Override
	public int toARGB(int pixel) {
		int a = pixel >>> 24;
		// A zero alpha reads back as 0, which also keeps the divisions below from dividing by
		// zero.
		if (a == 0) {
			return 0;
		}
		int r = Math.min(255, ((((pixel >> 16) & 0xFF) * 255) + (a / 2)) / a);
		int g = Math.min(255, ((((pixel >> 8) & 0xFF) * 255) + (a / 2)) / a);
		int b = Math.min(255, (((pixel & 0xFF) * 255) + (a / 2)) / a);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
