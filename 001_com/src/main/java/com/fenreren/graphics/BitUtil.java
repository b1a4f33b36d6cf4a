package com.fenreren.graphics;

import runtime.core.MemoryRange;

/**
 * Bit and byte helpers of the engine.
 */
public class BitUtil {

	/**
	 * @return the i-th int of the buffer: coordinate i of a list of points
	 */
	public static int getCoordinate(MemoryRange buffer, int i) {
		// i counts ints, so i << 2 is its byte offset: coordinate 3 is at start + 12.
		return buffer.readInt(buffer.getStart() + (i << 2));
	}

	/**
	 * @return the alpha of an ARGB colour, 0 to 255
	 */
	public static int getAlpha(int argb) {
		// The unsigned shift keeps the result from 0 to 255: 0x80000000 gives 128, not -128.
		return argb >>> 24;
	}

	public static boolean isTransparent(byte alpha) {
		return alpha == 0;
	}

	public static boolean isOpaque(byte alpha) {
		// The cast is needed because an opaque alpha held in a byte is -1, which never equals the
		// int 0xFF.
		return alpha == (byte) 0xFF;
	}

	public static byte applyFlag(byte flags, int flag) {
		return (byte) (flags | flag);
	}

	public static boolean hasFlag(byte flags, int flag) {
		return (flags & flag) != 0;
	}

	public static byte setFlag(byte flags, int flag, boolean set) {
		// Sets the flag when set is true and clears it otherwise; the other bits are kept.
		return (byte) (set ? (flags | flag) : (flags & ~flag));
	}

	/**
	 * The engine's memory is big-endian; data made for the platform is in the platform's byte order
	 * ({@link GraphicsEngine#EmbIsBigEndian}).
	 *
	 * @return the unsigned 16-bit value of a short read from platform data
	 */
	public static int toNativeOrder(short value) {
		// The mask makes the value unsigned: a short of all ones gives 65535, not -1.
		return (GraphicsEngine.EmbIsBigEndian ? value : Short.reverseBytes(value)) & 0xFFFF;
	}

	/**
	 * @return the value of an int read from platform data
	 */
	public static int toNativeOrder(int value) {
		return GraphicsEngine.EmbIsBigEndian ? value : Integer.reverseBytes(value);
	}

	/**
	 * Chooses a coordinate by the platform's memory layout: the first when lines are laid out along x in memory,
	 * the second when bytes are, the third (the coordinate turned by a quarter) otherwise.
	 */
	public static int combine(int memoryXY, int byteXY, int turned) {
		if (GraphicsEngine.EmbIsMemoryXYLayout) {
			return memoryXY;
		}
		return GraphicsEngine.EmbIsByteXYLayout ? byteXY : turned;
	}

	/**
	 * This software engine draws every pixel itself: it has no fast path.
	 */
	public static boolean isFastPathSupported() {
		return false;
	}

	public static boolean isFastPathEnabled() {
		return false;
	}
}
