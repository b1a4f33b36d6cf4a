package com.fenreren.graphics.font;

import runtime.core.Struct;

import com.fenreren.graphics.BitUtil;

/**
 * The header of a font resource, at the font's first byte. Offsets below are from the font's first byte; 16- and
 * 32-bit values are in the platform's byte order.
 *
 * <pre>
 * 0  'G' 'F'          magic
 * 2  u8  options      1 monospace, 2 external, 4 wide (16-bit) glyph metrics, 8 32-bit index entries
 * 3  u8  bits per pixel of the glyph bitmaps: 1, 2, 4 or 8
 * 4  u16 flags        style flags, given to the font handle
 * 6  u8  int table length (ints)
 * 7  u8  byte table length (bytes)
 * 8  u16 height       10 u16 baseline
 * 12 u16 fixed width (advance of every glyph when monospace)
 * 14 u16 space width  16 u16 tab width
 * 18 u8  code size: bytes of a range bound, 1, 2 or 4
 * 20 u16 range count
 * 24 u32 range table offset: range count pairs (first, last code point), sorted
 * 28 u32 index table offset: per code point of the ranges, in range order, the offset of its glyph (u16 or u32)
 * 32 u32 int table offset (the font identifiers)
 * 36 u32 byte table offset (the font descriptor)
 * 40 u32 external id (fonts whose data a loader holds)
 * </pre>
 *
 * A glyph is its {@link GlyphMetrics} entry followed by its bitmap.
 */
public class GlyphDescriptor extends Struct {
    /**
     * Option bits of the byte at offset 2.
     */
    private static final int MONOSPACE = 1;
    private static final int EXTERNAL = 2;
    private static final int WIDE_METRICS = 4;
    private static final int WIDE_INDICES = 8;

    /**
     * The address is the font's first byte; every offset in the header is counted from it.
     */
    public GlyphDescriptor(int address) {
        super(address);
    }

    public static boolean isValid(GlyphDescriptor descriptor) {
        // Only the two magic bytes are checked; the other fields are read as they are.
        return descriptor.getByte(0) == 'G' && descriptor.getByte(1) == 'F';
    }

    private static boolean hasOption(GlyphDescriptor descriptor, int option) {
        return (descriptor.getByte(2) & option) != 0;
    }

    private static char getU16(GlyphDescriptor descriptor, int offset) {
        // Going through char keeps the value in 0..65535 after the byte order change.
        return (char) BitUtil.toNativeOrder(descriptor.getShort(offset));
    }

    private static int getU32(GlyphDescriptor descriptor, int offset) {
        return BitUtil.toNativeOrder(descriptor.getInt(offset));
    }

    public static boolean isMonospace(GlyphDescriptor descriptor) {
        return hasOption(descriptor, MONOSPACE);
    }

    public static boolean isExternal(GlyphDescriptor descriptor) {
        return hasOption(descriptor, EXTERNAL);
    }

    public static boolean isWideMetrics(GlyphDescriptor descriptor) {
        return hasOption(descriptor, WIDE_METRICS);
    }

    public static boolean hasWideIndices(GlyphDescriptor descriptor) {
        return hasOption(descriptor, WIDE_INDICES);
    }

    public static int getBitsPerPixel(GlyphDescriptor descriptor) {
        return descriptor.getByte(3);
    }

    /**
     * @return the image format of a glyph: 19, 20, 21 or 22 for 1, 2, 4 or 8 bits per pixel
     */
    public static byte getFormat(GlyphDescriptor descriptor) {
        // The bit depths 1, 2, 4 and 8 have 0 to 3 trailing zeros; for example 4 bits has two,
        // giving 21.
        return (byte) (19 + Integer.numberOfTrailingZeros(getBitsPerPixel(descriptor)));
    }

    public static char getFlags(GlyphDescriptor descriptor) {
        return getU16(descriptor, 4);
    }

    public static int getIntTableLength(GlyphDescriptor descriptor) {
        // Masked so the table lengths read 0..255 instead of a signed byte.
        return descriptor.getByte(6) & 0xFF;
    }

    public static int getByteTableLength(GlyphDescriptor descriptor) {
        return descriptor.getByte(7) & 0xFF;
    }

    public static char getHeight(GlyphDescriptor descriptor) {
        return getU16(descriptor, 8);
    }

    public static char getBaseline(GlyphDescriptor descriptor) {
        return getU16(descriptor, 10);
    }

    public static char getFixedWidth(GlyphDescriptor descriptor) {
        return getU16(descriptor, 12);
    }

    public static char getSpaceWidth(GlyphDescriptor descriptor) {
        return getU16(descriptor, 14);
    }

    public static int getTabWidth(GlyphDescriptor descriptor) {
        return getU16(descriptor, 16);
    }

    public static int getCodeSize(GlyphDescriptor descriptor) {
        return descriptor.getByte(18);
    }

    public static int getRangeCount(GlyphDescriptor descriptor) {
        return getU16(descriptor, 20);
    }

    public static int getRangeTableOffset(GlyphDescriptor descriptor) {
        return getU32(descriptor, 24);
    }

    public static int getIndexTableOffset(GlyphDescriptor descriptor) {
        return getU32(descriptor, 28);
    }

    public static int getIntTableOffset(GlyphDescriptor descriptor) {
        return getU32(descriptor, 32);
    }

    public static int getByteTableOffset(GlyphDescriptor descriptor) {
        return getU32(descriptor, 36);
    }

    public static int getExternalId(GlyphDescriptor descriptor) {
        return getU32(descriptor, 40);
    }
}
