package runtime.core;

/**
 * A struct of the engine: a view on the bytes at an address of the engine's memory, read and written by offset.
 * Built with address 0 it is a fresh temporary with its own bytes, mapped for as long as the view is reachable.
 */
public class Struct {

	/** the bytes a temporary gets: enough for every struct of the engine */
	public static final int TEMPORARY_SIZE = 64;

	private final int address;

	public Struct(int address) {
		// Address 0 means a temporary. MemoryReader never hands out 0, since addresses start at
		// 0x1000. The block is freed once this view is collected and a later map runs.
		this.address = (address == 0) ? MemoryReader.getInstance().mapTemporary(this, TEMPORARY_SIZE) : address;
	}

	public int getAddress() {
		return this.address;
	}

	public byte getByte(int offset) {
		return MemoryReader.getInstance().readByte(this.address + offset);
	}

	public boolean getBoolean(int offset) {
		// Any nonzero byte reads as true. setBoolean writes 1 or 0.
		return getByte(offset) != 0;
	}

	public short getShort(int offset) {
		return MemoryReader.getInstance().readShort(this.address + offset);
	}

	public char getChar(int offset) {
		return (char) getShort(offset);
	}

	public int getInt(int offset) {
		return MemoryReader.getInstance().readInt(this.address + offset);
	}

	public float getFloat(int offset) {
		// Raw IEEE bits, for example 0x3F800000 reads as 1.0f.
		return Float.intBitsToFloat(getInt(offset));
	}

	public void setByte(int offset, byte value) {
		MemoryReader.getInstance().writeByte(this.address + offset, value);
	}

	public void setBoolean(int offset, boolean value) {
		setByte(offset, (byte) (value ? 1 : 0));
	}

	public void setShort(int offset, short value) {
		MemoryReader.getInstance().writeShort(this.address + offset, value);
	}

	public void setChar(int offset, char value) {
		setShort(offset, (short) value);
	}

	/**
	 * @return the value written
	 */
	public int setInt(int offset, int value) {
		MemoryReader.getInstance().writeInt(this.address + offset, value);
		// Returns the value so a write can be used inside an expression.
		return value;
	}

	public void setFloat(int offset, float value) {
		setInt(offset, Float.floatToIntBits(value));
	}
}
