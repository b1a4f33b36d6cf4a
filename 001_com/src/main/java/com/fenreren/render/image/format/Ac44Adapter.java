package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 16, AC44: 8 bits per pixel, 4 of alpha (high) and 4 of grey (low).
 */
public class Ac44Adapter extends FormatAdapter
{
	public Ac44Adapter(ImageFrame imageEntry)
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
		// Four alpha bits, then four grey bits, filling the byte. writePixel must unpack with the
		// same widths.
		return grayFromArgb(argb, 4, 4);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, grayToArgb(pixel, 4, 4));
	}
}
