package com.fenreren.graphics.font;

import runtime.core.MemoryReader;

import com.fenreren.graphics.BitUtil;

/**
 * The metrics entry that starts a glyph: width, height, advance, x offset and y offset, as bytes or, in wide
 * metrics, as 16-bit values in the platform's byte order; the offsets are signed. They place the bitmap's top left
 * corner from the pen on the line's top. The bitmap follows the entry: rows padded to whole bytes, pixels from the
 * low bits of each byte.
 */
public class GlyphMetrics {

    public static int getEntrySize(boolean wide) {
        // Five fields of one byte each, or of two bytes each in wide metrics.
        return wide ? 10 : 5;
    }

    /**
     * @return the signed value of a field of the entry at the address
     */
    private static int read(int address, int field, boolean wide) {
        MemoryReader memory = MemoryReader.getInstance();
        // Narrow fields are read as signed bytes, wide ones as signed 16-bit values; readUnsigned
        // masks them, so a width byte of 200 reads 200, not -56.
        return wide ? (short) BitUtil.toNativeOrder(memory.readShort(address + 2 * field)) : memory.readByte(address + field);
    }

    private static int readUnsigned(int address, int field, boolean wide) {
        return read(address, field, wide) & (wide ? 0xFFFF : 0xFF);
    }

    public static int getWidth(int address, boolean wide) {
        return readUnsigned(address, 0, wide);
    }

    public static int getHeight(int address, boolean wide) {
        return readUnsigned(address, 1, wide);
    }

    public static int getAdvance(int address, boolean wide) {
        return readUnsigned(address, 2, wide);
    }

    public static int getOffsetX(int address, boolean wide) {
        // The offsets stay signed, so a bitmap can start left of the pen or above the line's top.
        return read(address, 3, wide);
    }

    public static int getOffsetY(int address, boolean wide) {
        return read(address, 4, wide);
    }
}
