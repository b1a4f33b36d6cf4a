package com.fenreren.render.image;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.microbsp.microui.Tools;

/**
 * Pixel access to the front panel image of one registry entry in one image format. loadData decodes the
 * pixels of a RAW image into the image; as a {@link ColorConverter}, convertFromArgb gives the pixel value
 * the format stores for an ARGB colour and writePixel draws such a value, decoded, into the image.
 */
public abstract class FormatAdapter implements ColorConverter
{
	/**
	 * Offset of the stride (bytes from one line to the next) in a RAW image.
	 */
	private static final int STRIDE_OFFSET = 6;

	/**
	 * Offset of the pixel data offset in a RAW image.
	 */
	private static final int DATA_OFFSET = 8;

	/**
	 * The entry whose image the pixels are decoded into and drawn on.
	 */
	protected final ImageFrame imageEntry;

	protected FormatAdapter(ImageFrame imageEntry)
	{
		this.imageEntry = imageEntry;
	}

	/**
	 * Decodes the pixels of the RAW image into the entry's image.
	 *
	 * @param raw the RAW image, starting with its width
	 * @param littleEndian true when the image's 16, 24 and 32-bit values have their low byte first
	 */
	public abstract void loadData(byte[] raw, boolean littleEndian);

	/**
	 * The colours ImageRegistry.writePixel gives an accessor are read from front-panel images, which hold
	 * ARGB8888 already: they pass unchanged, and convertFromArgb gives the format's value for them.
	 */
	public int convertToArgb(int color)
	{
		return color;
	}

	/**
	 * Reads each pixel of a RAW image and writes it into the entry's image through writePixel. A line starts
	 * every stride bytes from the data offset. Pixels of 1, 2 or 4 bits fill a byte from its low bits; wider
	 * pixels take 1 to 4 bytes, read in the image's byte order.
	 */
	protected void loadPixels(byte[] raw, boolean littleEndian, int bitsPerPixel)
	{
		int width = this.imageEntry.getImage().getWidth();
		int height = this.imageEntry.getImage().getHeight();
		// Both 16-bit values come from the RAW image's header, in the image's byte order.
		int stride = Tools.get16(raw, STRIDE_OFFSET, littleEndian);
		// line holds the offset of the current line's first byte and moves on by stride each row.
		int line = Tools.get16(raw, DATA_OFFSET, littleEndian);
		for (int y = 0; y < height; ++y)
		{
			for (int x = 0; x < width; ++x)
			{
				int pixel;
				if (bitsPerPixel < 8)
				{
					// This is the bit offset in the line; e.g. at 2 bits per pixel, pixel 5 is
					// bits 2-3 of byte 1.
					int bit = x * bitsPerPixel;
					// The byte is sign-extended before the shift, but the mask keeps only the
					// pixel's own bits.
					pixel = (raw[line + (bit >> 3)] >>> (bit & 7)) & ((1 << bitsPerPixel) - 1);
				}
				else
				{
					// e.g. at 24 bits per pixel, pixel x is the 3 bytes at 3x.
					pixel = readValue(raw, line + x * (bitsPerPixel >> 3), bitsPerPixel >> 3, littleEndian);
				}
				// The format's own writePixel turns the raw value into ARGB.
				writePixel(x, y, pixel);
			}
			line += stride;
		}
	}

	/**
	 * @return the value of the given number of bytes, read in the given byte order
	 */
	private static int readValue(byte[] raw, int offset, int size, boolean littleEndian)
	{
		int value = 0;
		for (int i = 0; i < size; ++i)
		{
			// Bytes are taken most significant first, which means from the end for little-endian
			// data.
			int b = raw[offset + (littleEndian ? size - 1 - i : i)] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}

	protected void drawPixel(int x, int y, int argb)
	{
		this.imageEntry.getImage().drawPixel(x, y, argb);
	}

	/**
	 * Decodes a pixel whose channels lie from the high bits to the low ones: alpha, red, green, blue. A format
	 * without alpha bits is opaque; one without colour bits is black.
	 */
	protected static int toArgb(int pixel, int alphaBits, int redBits, int greenBits, int blueBits)
	{
		// Blue is read first, from the lowest bits; each shift then exposes the next channel.
		int blue = expand(pixel, blueBits);
		pixel >>>= blueBits;
		int green = expand(pixel, greenBits);
		pixel >>>= greenBits;
		int red = expand(pixel, redBits);
		pixel >>>= redBits;
		// e.g. RGB565 (0, 5, 6, 5) decodes 0xF800 to opaque red, 0xFFFF0000.
		int alpha = (alphaBits == 0) ? 0xFF : expand(pixel, alphaBits);
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	/**
	 * Encodes a colour in the layout {@link #toArgb(int, int, int, int, int)} decodes: each channel keeps its
	 * top bits.
	 */
	protected static int fromArgb(int argb, int alphaBits, int redBits, int greenBits, int blueBits)
	{
		// Alpha is placed first, so each later shift pushes it up past the next channel; a channel
		// of 0 bits adds nothing, as reduce gives 0.
		int pixel = reduce(argb >>> 24, alphaBits);
		pixel = (pixel << redBits) | reduce(argb >>> 16, redBits);
		pixel = (pixel << greenBits) | reduce(argb >>> 8, greenBits);
		return (pixel << blueBits) | reduce(argb, blueBits);
	}

	/**
	 * Decodes a pixel holding alpha in its high bits and a grey level in its low bits. A format without alpha
	 * bits is opaque.
	 */
	protected static int grayToArgb(int pixel, int alphaBits, int grayBits)
	{
		int gray = expand(pixel, grayBits);
		int alpha = (alphaBits == 0) ? 0xFF : expand(pixel >>> grayBits, alphaBits);
		return (alpha << 24) | (gray << 16) | (gray << 8) | gray;
	}

	/**
	 * Encodes a colour in the layout {@link #grayToArgb(int, int, int)} decodes; the grey level is the
	 * colour's luminance.
	 */
	protected static int grayFromArgb(int argb, int alphaBits, int grayBits)
	{
		// The weights sum to 256, so white gives 255.
		int luminance = (((argb >>> 16) & 0xFF) * 77 + ((argb >>> 8) & 0xFF) * 151 + (argb & 0xFF) * 28) >> 8;
		// e.g. AC44 (4, 4) with alpha 0xFF and grey 200 gives 0xFC.
		return (reduce(argb >>> 24, alphaBits) << grayBits) | reduce(luminance, grayBits);
	}

	/**
	 * @return the colour with its red, green and blue multiplied by its alpha
	 */
	protected static int premultiply(int argb)
	{
		int alpha = argb >>> 24;
		int result = argb & 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8)
		{
			// Adding 127 rounds to nearest; e.g. 255 at alpha 128 gives 128.
			result |= ((((argb >>> shift) & 0xFF) * alpha + 127) / 255) << shift;
		}
		return result;
	}

	/**
	 * @return the colour with its red, green and blue divided by its alpha; a transparent colour gives 0
	 */
	protected static int unpremultiply(int argb)
	{
		int alpha = argb >>> 24;
		if (alpha == 0)
		{
			return 0;
		}
		int result = argb & 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8)
		{
			// The result is rounded to nearest and clamped, since a channel above its alpha would
			// pass 255.
			result |= Math.min(255, (((argb >>> shift) & 0xFF) * 255 + alpha / 2) / alpha) << shift;
		}
		return result;
	}

	/**
	 * @return the low bits of the value scaled to 0..255
	 */
	private static int expand(int value, int bits)
	{
		// A channel of no bits reads 0; its max of 0 would divide by zero.
		if (bits == 0)
		{
			return 0;
		}
		int max = (1 << bits) - 1;
		// The value is scaled to 0..255 with rounding; e.g. 16 on 5 bits gives 132.
		return ((value & max) * 255 + max / 2) / max;
	}

	/**
	 * @return the top bits of the 8-bit channel held in the low byte of the value
	 */
	private static int reduce(int channel, int bits)
	{
		// bits must be 0 to 8; e.g. 200 on 5 bits gives 25, and 0 bits give 0.
		return (channel & 0xFF) >>> (8 - bits);
	}
}
