/*
 * Stores the low 24 bits of a colour in three bytes, dropping alpha; decoded pixels are opaque.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 3, RGB888: 24 bits per pixel, opaque.
 */
public class Rgb888Adapter extends FormatAdapter
{
	public Rgb888Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 24);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		// The three bytes are read in the image's byte order: 0x40123456 is stored as 0x123456 and
		// drawn as 0xFF123456.
		return fromArgb(argb, 0, 8, 8, 8);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, toArgb(pixel, 0, 8, 8, 8));
	}
}
