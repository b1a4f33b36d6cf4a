package runtime.core.util;

/**
 * Byte helpers of the engine's runtime.
 */
public class ByteUtil {

	/**
	 * @return the key under which {@link runtime.core.Indirections} keeps the named object
	 */
	public static Object toKey(String name) {
		// The name string itself: Indirections' HashMap matches keys by equals, so equal names
		// find the same entry.
		return name;
	}

	public static int toUnsigned(byte value) {
		// For example, (byte) 0xF0, which is -16, gives 240.
		return value & 0xFF;
	}
}
