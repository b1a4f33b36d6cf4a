package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;

/**
 * Format 9, LRGB888: 8 bits per pixel, the index of an RGB888 colour (the low 24 bits of a word) in the
 * image's colour table; opaque.
 */
public class Lrgb888Adapter extends Largb8888Adapter
{
	public Lrgb888Adapter(ImageFrame imageEntry)
	{
		super(imageEntry);
	}

	@Override
	protected int colorAt(int index)
	{
		// Forces the alpha byte to 0xFF, so the table entry 0x00123456 reads as 0xFF123456, also
		// when matching.
		return 0xFF000000 | super.colorAt(index);
	}
}
