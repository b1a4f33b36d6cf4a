/*
 * Pixels hold ARGB8888 as they are, so neither conversion changes a value.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 2, ARGB8888: 32 bits per pixel.
 */
public class Argb8888Adapter extends FormatAdapter
{
	public Argb8888Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		// Each pixel is four bytes read in the image's byte order, giving the colour whole.
		loadPixels(raw, littleEndian, 32);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		return argb;
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, pixel);
	}
}
