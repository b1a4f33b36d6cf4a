package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;

/**
 * Format 1, the engine's internal format: its pixels are laid out as ARGB8888.
 */
public class InternalAdapter extends Argb8888Adapter
{
	public InternalAdapter(ImageFrame imageEntry)
	{
		// Overrides nothing, so it reads and writes exactly as Argb8888Adapter.
		super(imageEntry);
	}
}
