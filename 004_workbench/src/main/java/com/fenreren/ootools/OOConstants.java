package com.fenreren.ootools;

/**
 * Set of useful global ooo constants for developers
 */
public interface OOConstants {

	public static final String ParaAdjust = "ParaAdjust";

	// CENTER com.sun.star.style.ParagraphAdjust LEFT = 0, RIGHT = 1, BLOCK = 2,
	public static final Integer ParaAdjustCenter = new Integer(3);
}
