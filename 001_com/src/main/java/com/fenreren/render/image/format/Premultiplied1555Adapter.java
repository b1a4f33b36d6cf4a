/*
 * Stores colours premultiplied by alpha in the ARGB1555 layout; writePixel divides them back after
 * decoding.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 25, ARGB1555_PRE: 16 bits per pixel, the colour multiplied by the alpha.
 */
public class Premultiplied1555Adapter extends FormatAdapter
{
	public Premultiplied1555Adapter(ImageFrame imageEntry)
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
		// Premultiplying before packing keeps the colour scaled by alpha: 0x80FF0000 becomes
		// 0x80800000, packs to 0xC000 and draws as 0xFF840000.
		return fromArgb(premultiply(argb), 1, 5, 5, 5);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, unpremultiply(toArgb(pixel, 1, 5, 5, 5)));
	}
}
