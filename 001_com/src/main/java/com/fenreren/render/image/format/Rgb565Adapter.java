/*
 * Packs colours into 16 bits, red 5, green 6 and blue 5, dropping alpha; decoded pixels are
 * opaque.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 4, RGB565: 16 bits per pixel, opaque.
 */
public class Rgb565Adapter extends FormatAdapter
{
	public Rgb565Adapter(ImageFrame imageEntry)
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
		// Green keeps its six top bits: 0xFF00FF00 packs to 0x07E0, and 0x00FF0000 draws back as
		// 0xFFFF0000.
		return fromArgb(argb, 0, 5, 6, 5);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, toArgb(pixel, 0, 5, 6, 5));
	}
}
