// COMPILE STUB: owned by a8
package com.fenreren.graphics.scanline;

import runtime.core.HintChecker;

public class EdgeEntry extends HintChecker {
	public EdgeEntry(int address) {
		super(address);
	}

	public int getState() {
		throw new UnsupportedOperationException();
	}
}
