package com.fenreren.render.image.display;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.render.image.FormatAdapter;

/**
 * Format 0, the display's own format, for a display of 4 bits or fewer per pixel, several pixels in a byte filled from its low bits. Its values are the
 * display's colors, converted by the display.
 */
public class SmallFormatAdapter extends FormatAdapter
{
	private final LcdDisplayExtended display;

	private final int bitsPerPixel;

	public SmallFormatAdapter(LcdDisplayExtended display, ImageFrame imageEntry, int bitsPerPixel)
	{
		super(imageEntry);
		this.display = display;
		this.bitsPerPixel = bitsPerPixel;
	}

	@Override
	public void loadData(byte[] raw, boolean littleEndian)
	{
		loadPixels(raw, littleEndian, this.bitsPerPixel);
	}

	@Override
	public int convertFromArgb(int argb)
	{
		return this.display.convertARGBColorToDisplayColor(argb);
	}

	@Override
	public void writePixel(int x, int y, int color)
	{
		drawPixel(x, y, this.display.availableColorToARGBColor(color));
	}
}
