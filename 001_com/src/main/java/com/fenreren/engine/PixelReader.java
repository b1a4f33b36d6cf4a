// COMPILE STUB: owned by a10
package com.fenreren.engine;

public interface PixelReader {
	int readPixel(int x, int y);
}
