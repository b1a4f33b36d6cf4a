package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;

/**
 * Format 23, the engine's internal alpha format: its pixels are laid out as A8.
 */
public class InternalAlphaAdapter extends AlphaAdapter
{
	public InternalAlphaAdapter(ImageFrame imageEntry)
	{
		// Overrides nothing, so it reads and writes exactly as AlphaAdapter.
		super(imageEntry);
	}
}
