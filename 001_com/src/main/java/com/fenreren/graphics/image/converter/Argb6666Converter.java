// COMPILE STUB: owned by a10
package com.fenreren.graphics.image.converter;

public class Argb6666Converter implements FormatConverter {

	public Argb6666Converter(int bits) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int fromARGB(int argb) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int toARGB(int pixel) {
		throw new UnsupportedOperationException();
	}
}
