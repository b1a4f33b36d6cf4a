/*
 * Stores 32-bit colours premultiplied by alpha, and divides them back when drawing.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 24, ARGB8888_PRE: 32 bits per pixel, the colour multiplied by the alpha.
 */
public class PremultipliedAdapter extends FormatAdapter
{
	public PremultipliedAdapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 32);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		return premultiply(argb);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		// A pixel with alpha 0 draws as 0, and a channel above its alpha clamps to 255; 0x80800000
		// draws as 0x80FF0000.
		drawPixel(x, y, unpremultiply(pixel));
	}
}
