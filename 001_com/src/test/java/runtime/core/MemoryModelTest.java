/*
 * Checks how MemoryReader sees Java arrays mapped by NativeImageLoader and temporary Structs
 * through engine addresses, covering copies, writes and reads. Each load is paired with a release.
 */
package runtime.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenreren.vm.heap.NativeImageLoader;

import org.junit.Test;

/**
 * The rules of the engine's memory the engine rests on.
 */
public class MemoryModelTest {

	private final MemoryReader memory = MemoryReader.getInstance();

	@Test
	public void copyIsOverlapSafeAndTemporariesHaveTheirOwnBytes() {
		byte[] array = { 1, 2, 3, 4, 5, 6, 7, 8 };
		int start = NativeImageLoader.load(array).getStart();
		// Copies 4 bytes from start to start + 2. The overlapping result 1,2,1,2,3,4 shows that
		// the source was read before it was overwritten.
		this.memory.copy(start, start + 2, 4);
		assertArrayEquals(new byte[] { 1, 2, 1, 2, 3, 4, 7, 8 }, array);

		Struct a = new Struct(0);
		Struct b = new Struct(0);
		a.setInt(0, 0x11223344);
		b.setInt(0, 0x55667788);
		assertEquals(0x11223344, a.getInt(0));
		this.memory.copy(a.getAddress(), b.getAddress(), 4);
		assertEquals(0x11223344, b.getInt(0));
		// The array is unchanged, so writes to the Structs' addresses did not touch its bytes.
		assertArrayEquals(new byte[] { 1, 2, 1, 2, 3, 4, 7, 8 }, array);
		NativeImageLoader.release(array);
	}

	@Test
	public void mappedArraysKeepTheEngineWrites() {
		byte[] bytes = new byte[8];
		int start = NativeImageLoader.load(bytes).getStart();
		// Engine ints are stored high byte first, so 0x01020304 lands as bytes 1,2,3,4.
		this.memory.writeInt(start + 4, 0x01020304);
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 1, 2, 3, 4 }, bytes);
		// mapped again while mapped: same address, and a release per load
		assertEquals(start, NativeImageLoader.load(bytes).getStart());
		NativeImageLoader.release(bytes);
		// After two loads, one release leaves the mapping still readable.
		assertEquals(0x01020304, this.memory.readInt(start + 4));
		NativeImageLoader.release(bytes);

		int[] ints = { 7, 8 };
		int intStart = NativeImageLoader.load(ints).getStart();
		// Each int takes 4 bytes, so intStart + 4 addresses the second element.
		assertEquals(8, this.memory.readInt(intStart + 4));
		this.memory.writeInt(intStart + 4, -5);
		NativeImageLoader.release(ints);
		assertArrayEquals(new int[] { 7, -5 }, ints);

		char[] chars = { 'a', 'b' };
		MemoryRange text = NativeImageLoader.loadChars(chars);
		assertEquals('b', text.readChar(text.getStart() + 2));
		NativeImageLoader.releaseChars(chars);
	}
}
