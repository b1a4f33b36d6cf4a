// COMPILE STUB: owned by a11
package com.fenreren.graphics.image.format;

import runtime.core.HintChecker;

public class RawImageHeader extends HintChecker {
	public RawImageHeader(int address) {
		super(address);
	}
}
