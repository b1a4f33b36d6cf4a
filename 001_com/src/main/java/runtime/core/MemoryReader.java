package runtime.core;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's memory: one flat address space made of blocks, each backed by a byte[]. Multi-byte values are
 * big-endian. Address 0 is never part of a block.
 */
public class MemoryReader {

	/**
	 * A single instance, so every mapping and struct shares one address space.
	 */
	private static final MemoryReader INSTANCE = new MemoryReader();

	/** first address handed out */
	private static final int BASE = 0x1000;

	/** blocks start on this boundary and keep at least this many free bytes after them */
	private static final int ALIGNMENT = 8;

	/** start address -> block */
	private final TreeMap<Integer, Block> blocks = new TreeMap<Integer, Block>();

	/** owners of temporary blocks that the garbage collector has taken */
	private final ReferenceQueue<Object> collected = new ReferenceQueue<Object>();

	/** where the search for free space starts: after the block mapped last */
	private int next = BASE;

	/** the block found last, tried first */
	private Block last;

	public static MemoryReader getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds a block backed by the given array: the engine's reads and writes at the returned address reach the
	 * array itself.
	 *
	 * @return the address of the array's first byte
	 */
	public synchronized int map(byte[] storage) {
		Owner owner;
		// Collected temporaries are freed first, so their ranges can be reused by this search.
		while ((owner = (Owner) this.collected.poll()) != null) {
			unmap(owner.address);
		}
		// Searches from after the last block, then wraps once to BASE. It throws only when neither
		// search finds room.
		int start = find(this.next, storage.length);
		if (start < 0) {
			start = find(BASE, storage.length);
			if (start < 0) {
				throw new OutOfMemoryError("no free address range of " + storage.length + " bytes");
			}
		}
		final Block block = new Block(start, storage);
		this.blocks.put(start, block);
		this.next = block.end;
		return start;
	}

	/**
	 * Adds a block holding a big-endian copy of an int[] or char[]: each write into the block is also made
	 * in the array, so that the engine's writes reach it at once.
	 *
	 * @return the address of the copy's first byte
	 */
	public synchronized int map(byte[] storage, Object array) {
		final int start = map(storage);
		// map(storage) has just put the block, so this get never returns null.
		this.blocks.get(start).array = array;
		return start;
	}

	/**
	 * Adds a block of size bytes that stays mapped as long as the owner is reachable.
	 *
	 * @return the address of the block
	 */
	public synchronized int mapTemporary(Object owner, int size) {
		final int start = map(new byte[size]);
		// The block holds the Owner, so the weak reference stays reachable until it is enqueued.
		// Only the referent may be collected.
		this.blocks.get(start).owner = new Owner(owner, this.collected, start);
		return start;
	}

	/**
	 * Removes the block starting at the given address; its array keeps what was written.
	 */
	public synchronized void unmap(int address) {
		// Clearing the cache keeps blockAt from serving a removed block. An unknown address
		// removes nothing.
		if (this.blocks.remove(address) == this.last) {
			this.last = null;
		}
	}

	public synchronized byte readByte(int address) {
		final Block block = blockAt(address, 1);
		return block.storage[address - block.start];
	}

	public synchronized short readShort(int address) {
		final Block block = blockAt(address, 2);
		final int i = address - block.start;
		// The high byte keeps its sign and the low byte is masked. For example, 0x80 0x01 gives
		// (short) 0x8001.
		return (short) ((block.storage[i] << 8) | (block.storage[i + 1] & 0xFF));
	}

	public synchronized int readInt(int address) {
		final Block block = blockAt(address, 4);
		final byte[] s = block.storage;
		final int i = address - block.start;
		return (s[i] << 24) | ((s[i + 1] & 0xFF) << 16) | ((s[i + 2] & 0xFF) << 8) | (s[i + 3] & 0xFF);
	}

	public synchronized void writeByte(int address, byte value) {
		final Block block = blockAt(address, 1);
		block.storage[address - block.start] = value;
		// Keeps a copied int[] or char[] in step with this write.
		block.written(address - block.start, 1);
	}

	public synchronized void writeShort(int address, short value) {
		final Block block = blockAt(address, 2);
		final int i = address - block.start;
		block.storage[i] = (byte) (value >> 8);
		block.storage[i + 1] = (byte) value;
		block.written(i, 2);
	}

	public synchronized void writeInt(int address, int value) {
		final Block block = blockAt(address, 4);
		final byte[] s = block.storage;
		final int i = address - block.start;
		s[i] = (byte) (value >> 24);
		s[i + 1] = (byte) (value >> 16);
		s[i + 2] = (byte) (value >> 8);
		s[i + 3] = (byte) value;
		block.written(i, 4);
	}

	/**
	 * Copies length bytes from source to destination; the two ranges may overlap.
	 */
	public synchronized void copy(int source, int destination, int length) {
		// A zero or negative length copies nothing. Otherwise each range must lie wholly inside
		// one block.
		if (length > 0) {
			final Block from = blockAt(source, length);
			final Block to = blockAt(destination, length);
			// System.arraycopy copes with overlapping ranges in the same array.
			System.arraycopy(from.storage, source - from.start, to.storage, destination - to.start, length);
			to.written(destination - to.start, length);
		}
	}

	/**
	 * @return the block holding the length bytes at address
	 */
	private Block blockAt(int address, int length) {
		Block block = this.last;
		// Tries the cached block first. Only when the range falls outside it is the map searched.
		if ((block == null) || (address < block.start) || (address + length > block.start + block.storage.length)) {
			final Map.Entry<Integer, Block> entry = this.blocks.floorEntry(address);
			block = (entry == null) ? null : entry.getValue();
			// floorEntry gives a start at or below the address, so only the end needs checking.
			if ((block == null) || (address + length > block.start + block.storage.length)) {
				throw new IllegalArgumentException("no engine memory at 0x" + Integer.toHexString(address) + " ("
						+ length + " bytes)");
			}
			this.last = block;
		}
		return block;
	}

	/**
	 * @return the first aligned address from the given one on where size bytes and a gap fit, or -1
	 */
	private int find(int from, int size) {
		int start = from;
		// A block starting before from may reach past it, so the search begins after its gap.
		final Map.Entry<Integer, Block> before = this.blocks.lowerEntry(start);
		if ((before != null) && (before.getValue().end > start)) {
			start = before.getValue().end;
		}
		for (Block block : this.blocks.tailMap(start, true).values()) {
			// Computed in long to avoid int overflow. A later block must leave size plus ALIGNMENT
			// free bytes before it.
			if ((long) block.start >= (long) start + size + ALIGNMENT) {
				break;
			}
			start = block.end;
		}
		// Addresses must stay within int range once the block and its padding are added; otherwise
		// -1.
		return ((long) start + size + 2 * ALIGNMENT <= Integer.MAX_VALUE) ? start : -1;
	}

	private static final class Block {
		final int start;
		/** the first free address after the block and its gap */
		final int end;
		final byte[] storage;
		/** for a temporary block: keeps the owner's reference enqueued once the owner is gone */
		Owner owner;
		/** for a copied int[] or char[]: that array */
		Object array;

		Block(int start, byte[] storage) {
			this.start = start;
			this.storage = storage;
			// Rounds start + length + 15 down to a multiple of 8, leaving at least 8 free bytes.
			// For example, start 0x1000 with 10 bytes gives 0x1018.
			this.end = (int) ((start + (long) storage.length + 2 * ALIGNMENT - 1) & -ALIGNMENT);
		}

		/**
		 * Makes the length bytes written at offset in the copied array too.
		 */
		void written(int offset, int length) {
			final byte[] s = this.storage;
			if (this.array instanceof int[]) {
				// Starts at the int holding the first written byte. For example, a byte written at
				// offset 5 refreshes int 1.
				for (int i = offset & ~3; i < offset + length; i += 4) {
					((int[]) this.array)[i >> 2] = (s[i] << 24) | ((s[i + 1] & 0xFF) << 16) | ((s[i + 2] & 0xFF) << 8)
							| (s[i + 3] & 0xFF);
				}
			} else if (this.array instanceof char[]) {
				// Starts at the char holding the first written byte, so a single-byte write
				// refreshes the whole char.
				for (int i = offset & ~1; i < offset + length; i += 2) {
					((char[]) this.array)[i >> 1] = (char) ((s[i] << 8) | (s[i + 1] & 0xFF));
				}
			}
		}
	}

	/**
	 * Keeps the address, because the referent is gone by the time the reference is polled.
	 */
	private static final class Owner extends WeakReference<Object> {
		final int address;

		Owner(Object owner, ReferenceQueue<Object> queue, int address) {
			super(owner, queue);
			this.address = address;
		}
	}
}
