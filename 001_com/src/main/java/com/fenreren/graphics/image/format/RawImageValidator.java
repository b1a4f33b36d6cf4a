// COMPILE STUB: owned by a11
package com.fenreren.graphics.image.format;

import runtime.core.FontData;

public class RawImageValidator {
	public static boolean isValid(FontData data, int size) {
		throw new UnsupportedOperationException();
	}
}
