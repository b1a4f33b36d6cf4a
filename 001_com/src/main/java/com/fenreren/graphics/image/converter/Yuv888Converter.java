// COMPILE STUB: owned by a10
package com.fenreren.graphics.image.converter;

public class Yuv888Converter implements FormatConverter {

	@Override
	public int fromARGB(int argb) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int toARGB(int pixel) {
		throw new UnsupportedOperationException();
	}
}
