package com.fenreren.graphics.scanline;

import runtime.core.Struct;

/**
 * One polygon edge in StreamDecoder's workspace, a 40 byte record stepped one line at a time by
 * EdgeStepper, from its greater y to its smaller y. Layout (words): 0 state, 4 and 8 the x of the
 * start and end point, 12 the count of lines to step, 16 the lines stepped so far, 20 the
 * leftmost and 28 the rightmost pixel of the edge on the current line, 24 the edge's x on the
 * current line in 16.16 fixed point (the unit of StreamDecoder's biases), 32 the x, in 16.16, the
 * edge goes on from on its first line (EdgeStepper.init's joinX).
 */
public class EdgeEntry extends Struct {

	public EdgeEntry(final int address) {
		super(address);
	}

	/**
	 * @return the lines left after the next step: greater than 0 while the edge goes on, 0 when
	 *         the next step reaches its last line, negative once it is past it.
	 */
	public int getState() {
		// This counts down from the line count less one at init, one per step, while the count at
		// 16 goes up.
		return getInt(0);
	}
}
