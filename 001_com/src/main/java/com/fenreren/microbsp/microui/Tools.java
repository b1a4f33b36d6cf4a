package com.fenreren.microbsp.microui;

/**
 * Reads values from raw byte arrays.
 */
public class Tools {

	private Tools() {
		// static methods only
	}

	/**
	 * @return the unsigned 16-bit value at offset, in the given byte order
	 */
	public static int get16(byte[] data, int offset, boolean littleEndian) {
		// Masking makes each byte unsigned, so the result is 0..65535; offset + 1 must lie within
		// the array.
		int first = data[offset] & 0xFF;
		int second = data[offset + 1] & 0xFF;
		return littleEndian ? (first | (second << 8)) : ((first << 8) | second);
	}
}
