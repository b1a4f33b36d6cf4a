/*
 * One alpha byte per pixel: convertFromArgb keeps the colour's alpha byte and writePixel draws
 * black at that alpha.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 8, A8: 8 bits of alpha per pixel.
 */
public class AlphaAdapter extends FormatAdapter
{
	public AlphaAdapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 8);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		return fromArgb(argb, 8, 0, 0, 0);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		// With no colour bits toArgb gives black: pixel 0x80 draws 0x80000000.
		drawPixel(x, y, toArgb(pixel, 8, 0, 0, 0));
	}
}
