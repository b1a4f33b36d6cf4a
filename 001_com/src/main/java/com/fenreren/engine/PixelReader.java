package com.fenreren.engine;

/**
 * Reads the pixels of the source image of a copy.
 */
public interface PixelReader {

	/**
	 * @param x abscissa of the pixel in the source image
	 * @param y ordinate of the pixel in the source image
	 * @return the ARGB color of the pixel
	 */
	int readPixel(int x, int y);
}
