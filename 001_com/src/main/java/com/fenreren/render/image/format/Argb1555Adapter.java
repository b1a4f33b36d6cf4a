/*
 * Packs colours into 16 bits, alpha 1 and red, green and blue 5 each, and decodes them back to
 * ARGB8888.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 5, ARGB1555: 16 bits per pixel.
 */
public class Argb1555Adapter extends FormatAdapter
{
	public Argb1555Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 16);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		// Channels keep their top bits: 0xFFFF0000 packs to 0xFC00, and any alpha below 0x80 packs
		// to 0.
		return fromArgb(argb, 1, 5, 5, 5);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, toArgb(pixel, 1, 5, 5, 5));
	}
}
