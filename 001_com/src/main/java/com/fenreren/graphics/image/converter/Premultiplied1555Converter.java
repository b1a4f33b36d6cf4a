package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB1555_PRE (format code 25): 1 bit of alpha, 5 bits per color multiplied by the alpha,
 * so a transparent pixel has no color.
 */
public class Premultiplied1555Converter extends Argb1555Converter {

	@Override
	public int fromARGB(int argb) {
		// the alpha bit is set from 128; below, the premultiplied color is black
		if (argb >= 0) {
			return 0;
		}
		// An alpha of 128 or more reads back as 255, so the color is stored unmultiplied.
		return super.fromARGB(argb);
	}

	@Override
	public int toARGB(int pixel) {
		// A clear alpha bit reads back as transparent black, whatever the color bits hold.
		if ((pixel & 0x8000) == 0) {
			return 0;
		}
		return super.toARGB(pixel);
	}
}
