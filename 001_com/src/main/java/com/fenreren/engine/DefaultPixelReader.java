package com.fenreren.engine;

import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.image.source.SubImageEntry;
import com.fenreren.render.image.ImageRegistry;

/**
 * Reads the pixels of an image registered in the image registry. An image in an alpha format
 * gives its pixels in the color the reader is made with.
 */
public class DefaultPixelReader implements PixelReader {

	private final AbstractGraphicsEngine engine;
	private final SMicroUIImage source;
	/** the color of an alpha image's pixels, or -1 for an image with colors */
	private final int rgb;

	/**
	 * @param engine the engine the image belongs to
	 * @param source the image
	 * @param color the color of an alpha image's pixels
	 */
	public DefaultPixelReader(AbstractGraphicsEngine engine, SMicroUIImage source, int color) {
		this.engine = engine;
		this.source = source;
		// The colour's alpha byte is dropped so it can sit under each pixel's own alpha; -1 can
		// never come out of the mask, so it only ever marks an image whose own colours are kept.
		this.rgb = (ImageRegistry.getEntry(source.getInt(0)) instanceof SubImageEntry) ? (color & 0xFFFFFF) : -1;
	}

	@Override
	public int readPixel(int x, int y) {
		int pixel = this.engine.platformReadARGBPixel(this.source, x, y);
		if (this.rgb != -1) {
			// The image's alpha is kept and its colour replaced: 0x80123456 read with rgb 0x00FF00
			// gives 0x8000FF00.
			pixel = (pixel & 0xFF000000) | this.rgb;
		}
		return pixel;
	}
}
