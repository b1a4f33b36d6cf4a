/*
 * Stores colours premultiplied by alpha in the ARGB4444 layout; writePixel divides them back after
 * decoding.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 26, ARGB4444_PRE: 16 bits per pixel, the colour multiplied by the alpha.
 */
public class Premultiplied4444Adapter extends FormatAdapter
{
	public Premultiplied4444Adapter(ImageFrame imageEntry)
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
		return fromArgb(premultiply(argb), 4, 4, 4, 4);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		// Dividing restores the channel: 0x8800 decodes to 0x88880000, and red 136 at alpha 136
		// gives back 0x88FF0000.
		drawPixel(x, y, unpremultiply(toArgb(pixel, 4, 4, 4, 4)));
	}
}
