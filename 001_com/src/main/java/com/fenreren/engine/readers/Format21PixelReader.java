package com.fenreren.engine.readers;

import com.fenreren.graphics.SMicroUIImage;

/**
 * Reads a glyph image of format 21: 4 bits of coverage per pixel, laid out as for format 19.
 */
public class Format21PixelReader extends Format19PixelReader {

	public Format21PixelReader(SMicroUIImage source, int color) {
		// Two pixels per byte, coverage 0 to 15.
		super(source, color, 4);
	}
}
