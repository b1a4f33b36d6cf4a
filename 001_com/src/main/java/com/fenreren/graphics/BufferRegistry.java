package com.fenreren.graphics;

import java.util.HashSet;
import java.util.Set;

/**
 * The image buffers the engine has reserved, and the external fonts it uses.
 */
public class BufferRegistry {

	private static final Set<Integer> BUFFERS = new HashSet<Integer>();

	private static final Set<Integer> FONTS = new HashSet<Integer>();

	/**
	 * @param forWriting whether the image will be drawn into; the heap's blocks are zeroed either way
	 */
	public static synchronized void reserve(int address, boolean forWriting) {
		// A set, so reserving an address twice still records it once.
		BUFFERS.add(address);
	}

	/**
	 * Gives a reserved buffer back to the image heap; other addresses are left alone.
	 */
	public static synchronized void release(int address) {
		// remove is false for an address never reserved or already released, so a block goes back
		// to the heap at most once.
		if (BUFFERS.remove(address)) {
			ImageHeap.free(address);
		}
	}

	public static synchronized void registerFont(int address) {
		// A set: registering the same font twice records it once, and one unregister removes it.
		FONTS.add(address);
	}

	public static synchronized void unregisterFont(int address) {
		FONTS.remove(address);
	}
}
