package com.fenreren.graphics.image.source;

import ej.fp.Image;

/**
 * The frame of an image in an alpha format (A1, A2, A4, A8, internal alpha).
 */
public class SubImageEntry extends ImageFrame {
	
	/**
	 * This adds nothing to ImageFrame; the type alone marks an alpha format.
	 */
	public SubImageEntry(Image image, byte format, int frameIndex) {
		super(image, format, frameIndex);
	}
}
