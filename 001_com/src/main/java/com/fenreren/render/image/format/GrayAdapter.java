/*
 * A grey level of bitsPerPixel bits per pixel; below 8 bits, several pixels share a byte from its
 * low bits. Pixels always draw opaque.
 */
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

/**
 * Formats 15, 14 and 13, C1, C2 and C4: 1, 2 or 4 bits of grey per pixel, opaque.
 */
public class GrayAdapter extends FormatAdapter
{
	private final int bitsPerPixel;

	public GrayAdapter(ImageFrame imageEntry, int bitsPerPixel)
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
		// The grey is the luminance (77 red + 151 green + 28 blue) / 256: red 0xFFFF0000 gives 76,
		// which is 4 at 4 bits and draws as 0xFF444444.
		return grayFromArgb(argb, 0, this.bitsPerPixel);
	}

	@Override
	public void writePixel(int x, int y, int pixel)
	{
		drawPixel(x, y, grayToArgb(pixel, 0, this.bitsPerPixel));
	}
}
