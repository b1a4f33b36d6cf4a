// COMPILE STUB: owned by a10
package com.fenreren.engine.readers;

import com.fenreren.engine.PixelReader;
import com.fenreren.graphics.GlyphData;

public class Format20PixelReader implements PixelReader {
	public Format20PixelReader(GlyphData source, int color) {
		throw new UnsupportedOperationException();
	}

	public int readPixel(int x, int y) {
		throw new UnsupportedOperationException();
	}
}
