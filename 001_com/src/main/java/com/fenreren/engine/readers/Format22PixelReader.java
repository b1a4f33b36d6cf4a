package com.fenreren.engine.readers;

import com.fenreren.graphics.SMicroUIImage;

/**
 * Reads a glyph image of format 22: 8 bits of coverage per pixel, laid out as for format 19.
 */
public class Format22PixelReader extends Format19PixelReader {

	public Format22PixelReader(SMicroUIImage source, int color) {
		// One pixel per byte, coverage 0 to 255.
		super(source, color, 8);
	}
}
