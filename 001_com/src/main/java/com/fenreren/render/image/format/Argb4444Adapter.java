/*
 * Packs colours into 16 bits, four each of alpha, red, green and blue, and decodes them back.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 6, ARGB4444: 16 bits per pixel.
 */
public class Argb4444Adapter extends FormatAdapter
{
	public Argb4444Adapter(ImageFrame imageEntry)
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
		return fromArgb(argb, 4, 4, 4, 4);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		// Decoding scales each four-bit channel to eight: 0x8F80 draws 0x88FF8800, since 8 becomes
		// (8*255+7)/15 = 136.
		drawPixel(x, y, toArgb(pixel, 4, 4, 4, 4));
	}
}
