package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 18, AC11: 2 bits per pixel, 1 of alpha (high) and 1 of grey (low).
 */
public class Ac11Adapter extends FormatAdapter
{
	public Ac11Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 2);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		// Alpha width comes before grey width, as GrayAdapter's zero alpha bits show; writePixel
		// must use the same pair.
		return grayFromArgb(argb, 1, 1);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, grayToArgb(pixel, 1, 1));
	}
}
