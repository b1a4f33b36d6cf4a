package runtime.core;

/**
 * A window on the engine's memory: a range of addresses starting at {@link #getStart()}. Reads and writes take
 * absolute addresses. The end is not kept: callers give it inclusive or exclusive, and nothing reads it.
 */
public class MemoryRange {

	private final int start;

	private final MemoryReader reader;

	public MemoryRange(int start, int end, MemoryReader reader) {
		this.start = start;
		this.reader = reader;
	}

	/**
	 * A window inside another one, on the same memory.
	 */
	public MemoryRange(int start, int end, MemoryRange parent) {
		this(start, end, parent.reader);
	}

	/**
	 * @return the address of the window's first byte
	 */
	public int getStart() {
		return this.start;
	}

	public byte readByte(int address) {
		return this.reader.readByte(address);
	}

	/**
	 * @return the UTF-16 unit at the address
	 */
	public char readChar(int address) {
		return (char) this.reader.readShort(address);
	}

	public int readInt(int address) {
		return this.reader.readInt(address);
	}

	public void writeInt(int address, int value) {
		this.reader.writeInt(address, value);
	}
}
