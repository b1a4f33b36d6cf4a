// COMPILE STUB: owned by a12
package com.fenreren.bosStackB.bosStackD;

import runtime.core.HintChecker;

public class GlyphFlags extends HintChecker {
	public GlyphFlags(int address) {
		super(address);
	}
}
