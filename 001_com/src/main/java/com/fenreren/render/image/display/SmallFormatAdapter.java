package com.fenreren.render.image.display;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.microbsp.microui.LcdDisplayExtended;

/**
 * Format 0, the display's own format, for a display of 4 bits or fewer per pixel, several pixels in a byte filled from its low bits. Its values are the
 * display's colors, converted by the display as for the deeper displays.
 */
public class SmallFormatAdapter extends LargeFormatAdapter
{
	public SmallFormatAdapter(LcdDisplayExtended display, ImageFrame imageEntry, int bitsPerPixel)
	{
		// Overrides nothing, so packing and colour conversion come from LargeFormatAdapter, given
		// the bit count passed here.
		super(display, imageEntry, bitsPerPixel);
	}
}
