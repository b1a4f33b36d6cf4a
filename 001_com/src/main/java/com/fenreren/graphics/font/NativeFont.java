package com.fenreren.graphics.font;

import runtime.core.Struct;

/**
 * The MicroUI font struct: the font id at 0 (int), the flags at 4 (char), the lengths of the int and byte tables
 * at 6 and 7, the height at 8 and the baseline at 10 (chars).
 */
public class NativeFont extends Struct {

	/**
	 * Maps the font struct that lies at the given address; the offsets above count from there.
	 */
	public NativeFont(int address) {
		super(address);
	}
}
