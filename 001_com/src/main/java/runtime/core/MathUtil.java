package runtime.core;

/**
 * Math helpers of the engine's runtime.
 */
public class MathUtil {

	/**
	 * @param angle in radians
	 */
	public static double cos(double angle) {
		return Math.cos(angle);
	}

	/**
	 * @param angle in radians
	 */
	public static double sin(double angle) {
		return Math.sin(angle);
	}

	public static float ceil(float value) {
		return (float) Math.ceil(value);
	}
}
