package com.fenreren.graphics.layout;

import com.fenreren.graphics.GraphicsEngine;

/**
 * Sizes of image data by format: bits per pixel, bytes per line, words and data size.
 */
public class BitmapFactory {

	/**
	 * @return the bits per pixel of the format; the display format (0) has the display's depth
	 */
	public static int getBitsPerPixel(GraphicsEngine engine, byte format) {
		// Format codes are signed bytes; any code not listed takes 32 bits.
		switch (format) {
		case 0:
			return engine.getNbBitsPerPixel();
		case 3: // RGB888
			return 24;
		case 4: // RGB565
		case 5: // ARGB1555
		case 6: // ARGB4444
		case 25: // ARGB1555 premultiplied
		case 26: // ARGB4444 premultiplied
			return 16;
		case 8: // A8
		case 9: // LRGB888: 8-bit index in a table
		case 10: // LARGB8888: 8-bit index in a table
		case 16: // AC44
		case 22: // 8-bit glyph
		case 23: // internal alpha
			return 8;
		case 7: // A4
		case 13: // C4
		case 17: // AC22
		case 21: // 4-bit glyph
			return 4;
		case 11: // A2
		case 14: // C2
		case 18: // AC11
		case 20: // 2-bit glyph
			return 2;
		case 12: // A1
		case 15: // C1
		case 19: // 1-bit glyph
			return 1;
		default: // ARGB8888 (2), internal (1), premultiplied ARGB8888 (24) and the custom formats (-8..-1)
			return 32;
		}
	}

	/**
	 * @return the bytes one pixel of the format takes, at least 1
	 */
	public static int getBytesPerPixel(byte format) {
		// The bits are rounded up to whole bytes, so formats of 1, 2 or 4 bits take one byte.
		return (getBitsPerPixel(GraphicsEngine.Instance, format) + 7) >> 3;
	}

	/**
	 * @return the bytes of one line: along x when the memory is laid out by lines of x, else along y
	 */
	public static int computeStride(GraphicsEngine engine, byte format, int width, int height) {
		// e.g. a line of 10 pixels in C4 takes 5 bytes, and one of 11 pixels takes 6.
		final int pixels = GraphicsEngine.EmbIsMemoryXYLayout ? width : height;
		return (pixels * getBitsPerPixel(engine, format) + 7) >> 3;
	}

	/**
	 * @return the bytes of the unit a line is measured in: one pixel, or one byte for formats packing several
	 *         pixels in a byte
	 */
	public static int getWordSize(GraphicsEngine engine, byte format) {
		// Formats of under 8 bits count in bytes; e.g. RGB888 counts in units of 3 bytes.
		return Math.max(1, getBitsPerPixel(engine, format) >> 3);
	}

	public static int toWordCount(int bytes, int wordSize) {
		// The count is rounded up to whole words; e.g. 7 bytes in 3-byte words make 3 words.
		return (bytes + wordSize - 1) / wordSize;
	}

	public static int fromWordCount(int words, int wordSize) {
		return words * wordSize;
	}

	/**
	 * @return the bytes of the image data: one line per row (or column) of the image
	 */
	public static int computeDataSize(GraphicsEngine engine, byte format, int width, int height, int lineBytes) {
		// The number of lines is the height when lines run along x, else the width.
		return lineBytes * (GraphicsEngine.EmbIsMemoryXYLayout ? height : width);
	}
}
