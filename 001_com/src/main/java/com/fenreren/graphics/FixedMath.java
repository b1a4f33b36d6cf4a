package com.fenreren.graphics;

/**
 * Integer helpers of the drawing algorithms.
 */
public class FixedMath {

	public static int min(int a, int b) {
		return (a < b) ? a : b;
	}

	public static int max(int a, int b) {
		return (a > b) ? a : b;
	}

	/**
	 * @return the nearest integer, halves rounded up
	 */
	public static int round(float value) {
		// Halves round towards positive infinity: 2.5 gives 3, -2.5 gives -2.
		return Math.round(value);
	}

	/**
	 * @return the greatest integer not above the value
	 */
	public static int floor(float value) {
		// Unlike a cast, which goes towards zero, -1.5 gives -2.
		return (int) Math.floor(value);
	}
}
