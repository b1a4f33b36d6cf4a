package com.fenreren.graphics;

import runtime.core.MemoryReader;

/**
 * Allocates the blocks that hold image data in the engine's memory.
 */
public class ImageHeap {

	/**
	 * @return the address of a new zeroed block of size bytes, or -1 when there is no memory for it
	 */
	public static int allocate(int size) {
		final byte[] block;
		try {
			block = new byte[size];
		} catch (OutOfMemoryError | NegativeArraySizeException e) {
			return -1;
		}
		// A new Java array is all zeros, so the block starts zeroed.
		return MemoryReader.getInstance().map(block);
	}

	public static void free(int address) {
		MemoryReader.getInstance().unmap(address);
	}
}
