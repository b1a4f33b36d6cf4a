package com.fenreren.graphics.image.format;

import runtime.core.MemoryRange;

import com.fenreren.graphics.GraphicsEngine;

/**
 * Checks the 8-byte header of a RAW image: the signature "RAWI", then the size of the whole image in bytes,
 * a 32-bit value in the platform's byte order.
 */
public class RawImageValidator {

	private static final byte[] SIGNATURE = { 'R', 'A', 'W', 'I' };

	private static final int HEADER_SIZE = 8;

	/**
	 * @return true when the data starts with the signature and the size it holds is the given one
	 */
	public static boolean isValid(MemoryRange buffer, int size) {
		// Shorter data cannot hold the signature and the size.
		if (size < HEADER_SIZE) {
			return false;
		}
		int start = buffer.getStart();
		for (int i = 0; i < SIGNATURE.length; ++i) {
			if (buffer.readByte(start + i) != SIGNATURE[i]) {
				return false;
			}
		}
		int headerSize = 0;
		for (int i = 0; i < 4; ++i) {
			// Bytes are taken most significant first: from offsets 4..7 when big-endian, else
			// 7..4.
			int b = buffer.readByte(start + SIGNATURE.length + (GraphicsEngine.EmbIsBigEndian ? i : 3 - i)) & 0xFF;
			headerSize = (headerSize << 8) | b;
		}
		// The stored size must equal the given size exactly, not merely fit within it.
		return headerSize == size;
	}
}
