package com.fenreren.engine.readers;

import com.fenreren.engine.PixelReader;
import com.fenreren.graphics.SMicroUIImage;

import runtime.core.MemoryReader;

/**
 * Reads a glyph image of format 19: 1 bit of coverage per pixel. The pixels are in the engine's
 * memory at the address held in the image's first word, a line every stride bytes, each byte filled
 * from its low bits. A pixel reads as the color with the coverage as its alpha.
 */
public class Format19PixelReader implements PixelReader {

	private final int address;
	private final int stride;
	private final int bitsPerPixel;
	private final int rgb;

	public Format19PixelReader(SMicroUIImage source, int color) {
		this(source, color, 1);
	}

	/**
	 * @param bitsPerPixel the bits of one pixel: 1, 2, 4 or 8
	 */
	protected Format19PixelReader(SMicroUIImage source, int color, int bitsPerPixel) {
		this.address = source.getInt(0);
		// The stride is read as an unsigned 16-bit value, so it is never negative.
		this.stride = source.getChar(8);
		this.bitsPerPixel = bitsPerPixel;
		this.rgb = color & 0xFFFFFF;
	}

	@Override
	public int readPixel(int x, int y) {
		final int bit = x * this.bitsPerPixel;
		final int max = (1 << this.bitsPerPixel) - 1;
		// With 2 bits per pixel and x = 5: bit 10, byte 1 of the line, shift 2, mask 3; the mask
		// drops any bit above the pixel.
		final int coverage = (MemoryReader.getInstance().readByte(this.address + (y * this.stride) + (bit >> 3)) >> (bit & 7)) & max;
		// Coverage is scaled to 0..255: with 2 bits, coverage 2 gives 2 * 255 / 3 = 170, and the
		// full value gives 255.
		return ((coverage * 255 / max) << 24) | this.rgb;
	}
}
