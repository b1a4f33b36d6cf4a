/*
 * An alpha level of bitsPerPixel bits per pixel; below 8 bits, several pixels share a byte, filled
 * from its low bits. Drawn pixels are black.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Formats 12, 11 and 7, A1, A2 and A4: 1, 2 or 4 bits of alpha per pixel.
 */
public class BitFieldAdapter extends FormatAdapter
{
	private final int bitsPerPixel;

	public BitFieldAdapter(ImageFrame imageEntry, int bitsPerPixel)
	{
		super(imageEntry);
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
		// Alpha keeps its top bits: with 2 bits, alpha 0x80 packs to 2, which writePixel draws as
		// 0xAA000000.
		return fromArgb(argb, this.bitsPerPixel, 0, 0, 0);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, toArgb(pixel, this.bitsPerPixel, 0, 0, 0));
	}
}
