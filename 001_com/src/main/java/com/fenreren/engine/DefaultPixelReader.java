// COMPILE STUB: owned by a10
package com.fenreren.engine;

import com.fenreren.graphics.GlyphData;

public class DefaultPixelReader implements PixelReader {
	public DefaultPixelReader(AbstractGraphicsEngine engine, GlyphData source, int color) {
		throw new UnsupportedOperationException();
	}

	public int readPixel(int x, int y) {
		throw new UnsupportedOperationException();
	}
}
