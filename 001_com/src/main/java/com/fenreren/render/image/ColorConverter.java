package com.fenreren.render.image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Converts colours between ARGB and a pixel format, and writes pixels of that format.
 */
public interface ColorConverter {

	/**
	 * @return the ARGB colour of a value of the format
	 */
	int convertToArgb(int color);

	/**
	 * @return the value of the format nearest to the ARGB colour
	 */
	int convertFromArgb(int argb);

	/**
	 * Writes a value of the format at the given pixel.
	 */
	void writePixel(int x, int y, int color);

	/**
	 * Prepares the blending of two colours of a format made of indexes in a colour table.
	 *
	 * @return false: the format has no colour table, the colours are blended as they are
	 */
	default boolean prepareBlending(AtomicInteger foreground, AtomicInteger background) {
		// The default leaves both colours untouched and reports no table, so callers blend them as
		// they are.
		return false;
	}
}
