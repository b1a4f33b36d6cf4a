package com.fenreren.engine.readers;

import com.fenreren.graphics.SMicroUIImage;

/**
 * Reads a glyph image of format 20: 2 bits of coverage per pixel, laid out as for format 19.
 */
public class Format20PixelReader extends Format19PixelReader {

	public Format20PixelReader(SMicroUIImage source, int color) {
		// Four pixels per byte, coverage 0 to 3.
		super(source, color, 2);
	}
}
