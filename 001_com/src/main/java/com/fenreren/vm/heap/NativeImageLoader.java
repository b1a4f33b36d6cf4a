package com.fenreren.vm.heap;

import java.util.IdentityHashMap;
import java.util.Map;

import runtime.core.MemoryRange;
import runtime.core.MemoryReader;

/**
 * Maps the application's arrays into the engine's memory. A byte[] is itself the memory at its address: the
 * engine's writes land in the array at once, and the array keeps its address while it stays mapped. An int[] or
 * char[] is copied in, big-endian, when it is first loaded, and the engine's writes into the copy reach the array
 * at once. Loads are counted:
 * the array leaves the memory when it has been released as often as loaded.
 */
public class NativeImageLoader {

	/**
	 * Keys are the arrays themselves, compared by identity. Each distinct array has one mapping
	 * and one load count.
	 */
	private static final Map<Object, Mapping> MAPPINGS = new IdentityHashMap<Object, Mapping>();

	public static MemoryRange load(byte[] array) {
		// A byte[] is its own backing store, so key and bytes are the same object and nothing is
		// copied back.
		return map(array, array);
	}

	public static synchronized MemoryRange load(int[] array) {
		final Mapping mapping = MAPPINGS.get(array);
		// A repeated load reuses the first copy: the int[] is not copied again.
		if (mapping != null) {
			return map(array, mapping.bytes);
		}
		final byte[] bytes = new byte[array.length << 2];
		for (int i = 0; i < array.length; i++) {
			final int value = array[i];
			// Big-endian, for example 0x12345678 becomes the bytes 12 34 56 78.
			bytes[i << 2] = (byte) (value >> 24);
			bytes[(i << 2) + 1] = (byte) (value >> 16);
			bytes[(i << 2) + 2] = (byte) (value >> 8);
			bytes[(i << 2) + 3] = (byte) value;
		}
		return map(array, bytes);
	}

	public static synchronized MemoryRange loadChars(char[] array) {
		final Mapping mapping = MAPPINGS.get(array);
		if (mapping != null) {
			return map(array, mapping.bytes);
		}
		final byte[] bytes = new byte[array.length << 1];
		for (int i = 0; i < array.length; i++) {
			// Big-endian, for example 0xABCD becomes AB then CD.
			bytes[i << 1] = (byte) (array[i] >> 8);
			bytes[(i << 1) + 1] = (byte) array[i];
		}
		return map(array, bytes);
	}

	public static void release(byte[] array) {
		unmap(array);
	}

	public static void release(int[] array) {
		unmap(array);
	}

	public static void releaseChars(char[] array) {
		unmap(array);
	}

	private static synchronized MemoryRange map(Object array, byte[] bytes) {
		Mapping mapping = MAPPINGS.get(array);
		if (mapping == null) {
			// array == bytes holds only for byte[] loads. Copied arrays are passed along so that
			// engine writes reach them.
			mapping = new Mapping(MemoryReader.getInstance().map(bytes, (array == bytes) ? null : array), bytes);
			MAPPINGS.put(array, mapping);
		}
		// Counted on every load, the first one included, so release must be called once per load.
		mapping.loads++;
		// The end given here is exclusive: the address plus the byte count.
		return new MemoryRange(mapping.address, mapping.address + bytes.length, MemoryReader.getInstance());
	}

	/**
	 * @return the array's mapping, or null when the array is not mapped
	 */
	private static synchronized Mapping unmap(Object array) {
		final Mapping mapping = MAPPINGS.get(array);
		// An array never loaded is ignored. The memory is unmapped only when the count drops to
		// zero.
		if ((mapping != null) && (--mapping.loads == 0)) {
			MAPPINGS.remove(array);
			MemoryReader.getInstance().unmap(mapping.address);
		}
		return mapping;
	}

	private static final class Mapping {
		final int address;
		final byte[] bytes;
		int loads;

		Mapping(int address, byte[] bytes) {
			this.address = address;
			this.bytes = bytes;
		}
	}
}
