// COMPILE STUB: owned by a8
package com.fenreren.graphics.draw;

import runtime.core.HintChecker;

public class ArcParameters extends HintChecker {
	public ArcParameters(int address) {
		super(address);
	}

	public static void compute(ArcParameters arc, int width, int height, float startAngle, float arcAngle, int p5, int p6) {
		throw new UnsupportedOperationException();
	}
}
