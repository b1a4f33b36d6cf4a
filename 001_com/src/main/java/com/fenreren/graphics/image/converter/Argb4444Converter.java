package com.fenreren.graphics.image.converter;

/**
 * Serves ARGB4444 (format code 6): 4 bits per channel.
 */
public class Argb4444Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		// This keeps the top nibble of each channel, from alpha in bits 12-15 down to blue in 0-3.
		return ((argb >>> 16) & 0xF000) | ((argb >> 12) & 0x0F00) | ((argb >> 8) & 0x00F0) | ((argb >> 4) & 0x000F);
	}

	@Override
	public int toARGB(int pixel) {
		// Each nibble first goes to the top half of its byte.
		int argb = ((pixel & 0xF000) << 16) | ((pixel & 0x0F00) << 12) | ((pixel & 0x00F0) << 8) | ((pixel & 0x000F) << 4);
		// each nibble is copied into the low half of its byte, so 0xF gives 0xFF
		return argb | ((argb >>> 4) & 0x0F0F0F0F);
	}
}
