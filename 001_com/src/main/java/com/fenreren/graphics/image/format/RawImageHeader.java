package com.fenreren.graphics.image.format;

import runtime.core.Struct;

/**
 * The header of a RAW image after the 8 bytes {@link RawImageValidator} checks: the width at 0, the height
 * at 2, the format at 4 (a byte), the stride at 6 (the bytes from one line to the next) and the offset of the
 * pixel data at 8; the 16-bit values are in the platform's byte order.
 */
public class RawImageHeader extends Struct {

	/**
	 * The address is that of the width, just past the signature and the size.
	 */
	public RawImageHeader(int address) {
		super(address);
	}
}
