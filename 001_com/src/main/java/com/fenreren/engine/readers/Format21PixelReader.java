package com.fenreren.engine.readers;

import com.fenreren.graphics.GlyphData;

/**
 * Reads a glyph image of format 21: 4 bits of coverage per pixel, laid out as for format 19.
 */
public class Format21PixelReader extends Format19PixelReader {

	public Format21PixelReader(GlyphData source, int color) {
		super(source, color, 4);
	}
}
