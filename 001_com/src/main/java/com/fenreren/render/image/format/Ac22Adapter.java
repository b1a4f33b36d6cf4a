package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 17, AC22: 4 bits per pixel, 2 of alpha (high) and 2 of grey (low).
 */
public class Ac22Adapter extends FormatAdapter
{
	public Ac22Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, 4);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		// Two alpha bits, then two grey bits. Keep this pair equal to the one in writePixel, or
		// pixels change on the way back.
		return grayFromArgb(argb, 2, 2);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, grayToArgb(pixel, 2, 2));
	}
}
