package com.fenreren.graphics;

import com.fenreren.graphics.layout.BitmapFactory;
import runtime.core.MemoryRange;
import runtime.core.Struct;

/**
 * The MicroUI image struct, 12 bytes: the image's id in the image registry at 0 (for a glyph image, the address
 * of its pixels), the width at 4, the height at 6 and the bytes per line at 8 (unsigned shorts), the format at
 * 10 and the flags at 11. Bits 0x01, 0x04, 0x08, 0x20, 0x40 and 0x80 of the flags belong to {@link SMicroUIGraphicsContext}.
 */
public class SMicroUIImage extends Struct {

	/** the image is closed */
	private static final int FLAG_RELEASED = 0x02;
	/** the image's buffer was allocated for it and goes when it closes */
	private static final int FLAG_OWNS_BUFFER = 0x10;

	public SMicroUIImage(int address) {
		super(address);
	}

	/**
	 * The struct at the given offset of the window.
	 */
	public SMicroUIImage(MemoryRange data, int offset) {
		// The struct's address is the window's start plus the offset.
		super(data.getStart() + offset);
	}

	/**
	 * Writes the header of a newly opened image; its flags start cleared but for ownsBuffer.
	 */
	public static void setUp(SMicroUIImage image, int width, int height, int stride, byte format, boolean ownsBuffer) {
		// The casts keep the low 16 bits: a width of 65536 is stored as 0.
		image.setChar(4, (char) width);
		image.setChar(6, (char) height);
		image.setChar(8, (char) stride);
		image.setByte(10, format);
		// The whole flags byte is replaced, so every flag set before this call is lost.
		image.setByte(11, (byte) (ownsBuffer ? FLAG_OWNS_BUFFER : 0));
	}

	/**
	 * Sets the image's id, then its header.
	 */
	public static void setUp(SMicroUIImage image, int imageId, int width, int height, int stride, byte format,
			boolean ownsBuffer) {
		setImageId(image, imageId);
		setUp(image, width, height, stride, format, ownsBuffer);
	}

	public static boolean isReleased(SMicroUIImage image) {
		return (image.getByte(11) & FLAG_RELEASED) != 0;
	}

	public static void release(SMicroUIImage image) {
		// Only marks the image closed; its buffer is not given back here.
		image.setByte(11, (byte) (image.getByte(11) | FLAG_RELEASED));
	}

	public static boolean ownsBuffer(SMicroUIImage image) {
		return (image.getByte(11) & FLAG_OWNS_BUFFER) != 0;
	}

	public static int getImageId(SMicroUIImage image) {
		return image.getInt(0);
	}

	public static void setImageId(SMicroUIImage image, int imageId) {
		image.setInt(0, imageId);
	}

	public static int getWidth(SMicroUIImage image) {
		// Read unsigned: 0 to 65535.
		return image.getChar(4);
	}

	public static int getHeight(SMicroUIImage image) {
		return image.getChar(6);
	}

	public static byte getFormat(SMicroUIImage image) {
		return image.getByte(10);
	}

	/**
	 * @return the bits per pixel of the image's format
	 */
	public static int getColorLayout(SMicroUIImage image) {
		// Goes through GraphicsEngine.Instance, which must be set before this call.
		return BitmapFactory.getBitsPerPixel(GraphicsEngine.Instance, getFormat(image));
	}
}
