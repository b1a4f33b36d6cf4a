/*
 * Graphics context state kept in an image struct: foreground and background colours, an inclusive
 * clip rectangle, a pending drawing log flags word, a drawer id and an ellipsis width, each read
 * and written by static accessors at fixed offsets. Clip-empty, background and clip-disabled bits
 * share header byte 11 with the image. Requests from clipToImage and clipToSurface go through
 * clipRect, which trims them against the whole image or the current clip, and then through
 * setBounds, which stores the corners and sets or clears FLAG_CLIP_EMPTY. Drawing code reports
 * warnings and errors by ORing bits into the flags word, and a consumer collects them with
 * getAndClearDrawingLogFlags.
 */
package com.fenreren.graphics;

import runtime.core.MemoryRange;

public class SMicroUIGraphicsContext extends SMicroUIImage {

	/**
	 * Private bits of header byte 11, the same byte that setUpDisplay and resetBounds update with
	 * FLAG_FOUR, FLAG_DIRTY and FLAG_CLIP.
	 */
	private static final int FLAG_CLIP_EMPTY = 0x20;
	private static final int FLAG_BACKGROUND = 0x40;
	private static final int FLAG_CLIP_DISABLED = 0x80;

	// flags
	public static final int FLAG_NONE = 0;
	/**
	 * reportError ORs this in, so any flags word that holds an error reads as a negative int.
	 */
	public static final int FLAG_SIGN = 0x80000000;

	/**
	 * These low bits are used both in header byte 11 and in the drawing log flags word, depending
	 * on the caller.
	 */
	public static final int FLAG_CLIP = 0x01;
	public static final int FLAG_TWO = 0x02;
	public static final int FLAG_FOUR = 0x04;
	public static final int FLAG_DIRTY = 0x08;
	public static final int FLAG_MISSING_CHARACTER = 0x10;
	public static final int FLAG_LOW_BIT = 0x20000000;
	public static final int FLAG_HIGH_BIT = 0x40000000;
	private static final byte INIT_NONE = 0;

	/**
	 * Header layout after the image's 12 bytes: foreground colour at 12 (4 bytes), background colour at 16 (4),
	 * clip left/top/right/bottom shorts at 20, 22, 24 and 26 (inclusive), drawing log flags at 28 (4), drawer id
	 * at 32, R at 33, ellipsis width char at 34, T at 36.
	 */
	public static final int OFFSET_FOREGROUND = 12;
	/** background colour, used when FLAG_BACKGROUND is set */
	public static final int OFFSET_BACKGROUND = OFFSET_FOREGROUND + 4;

	/** current clip left */
	public static final int OFFSET_LEFT = OFFSET_BACKGROUND + 4;
	/** current clip top */
	public static final int OFFSET_TOP = OFFSET_LEFT + 2;
	/** current clip right */
	public static final int OFFSET_RIGHT = OFFSET_TOP + 2;
	/** current clip bottom */
	public static final int OFFSET_BOTTOM = OFFSET_RIGHT + 2;

	/** additional pending flags */
	public static final int OFFSET_DRAWING_LOG_FLAGS = OFFSET_BOTTOM + 2;

	/** drawer id given at initialization */
	public static final int OFFSET_DRAWER_ID = OFFSET_DRAWING_LOG_FLAGS + 4;

	public static final int OFFSET_R = OFFSET_DRAWER_ID + 1;

	public static final int OFFSET_ELLIPSIS_WIDTH = OFFSET_R + 1;

	public static final int OFFSET_T = OFFSET_ELLIPSIS_WIDTH + 2;
	

	/**
	 * None of the constructors write the fields declared here; setUpDisplay or setUpOffscreen sets
	 * the clip, colour and drawer id.
	 */
	public SMicroUIGraphicsContext(char value) {
		super(value);
	}

	public SMicroUIGraphicsContext(int value) {
		super(value);
	}

	public SMicroUIGraphicsContext(MemoryRange image, char format) {
		super(image, format);
	}


	public SMicroUIGraphicsContext(MemoryRange image, int format) {
		super(image, format);
	}

	/**
	 * Display setup passes false to setUp where off-screen setup passes true, and it stores drawer
	 * id 0 (INIT_NONE).
	 */
	public static void setUpDisplay(SMicroUIGraphicsContext image, int w, int h, int stride, byte format) {
		SMicroUIImage.setUp(image, w, h, stride, format, false);
		resetBounds(image, w, h, INIT_NONE);

		// These bits go into header byte 11, not the pending flags word at OFFSET_DRAWING_LOG_FLAGS.
		image.setByte(11, BitUtil.applyFlag(image.getByte(11), FLAG_FOUR));
		image.setByte(11, BitUtil.applyFlag(image.getByte(11), FLAG_DIRTY));
	}

	public static void setUpOffscreen(SMicroUIGraphicsContext image, int w, int h, int stride, byte format, byte drawerId) {
		SMicroUIImage.setUp(image, w, h, stride, format, true);
		resetBounds(image, w, h, drawerId);
	}

	/**
	 * The clip becomes the whole w x h image, so 320 x 240 gives 0..319 and 0..239, and the
	 * foreground becomes 0. The shorts are written directly, so FLAG_CLIP_EMPTY keeps its previous
	 * value.
	 */
	private static void resetBounds(SMicroUIGraphicsContext image, int w, int h, byte drawerId) {
		image.setByte(11, BitUtil.applyFlag(image.getByte(11), FLAG_CLIP));

		image.setShort(OFFSET_LEFT, (short) 0);
		image.setShort(OFFSET_TOP, (short) 0);
		image.setShort(OFFSET_RIGHT, (short) (w - 1));
		image.setShort(OFFSET_BOTTOM, (short) (h - 1));

		image.setByte(OFFSET_DRAWER_ID, drawerId);

		setColor(image, 0);
	}

	public static void setColor(SMicroUIGraphicsContext image, int color) {
		image.setInt(OFFSET_FOREGROUND, color);
	}

	public static int getColor(SMicroUIGraphicsContext inImg) {
		return inImg.getInt(OFFSET_FOREGROUND);
	}

	public static boolean hasBackgroundColor(SMicroUIImage image) {
		return (BitUtil.hasFlag(image.getByte(11), FLAG_BACKGROUND));
	}

	public static void setBackgroundColor(SMicroUIGraphicsContext image, int color, boolean enabled) {
		// The colour is stored even when the flag is cleared.
		image.setByte(11, BitUtil.setFlag(image.getByte(11), FLAG_BACKGROUND, enabled));
		image.setInt(OFFSET_BACKGROUND, color);
	}

	public static int getBackgroundColor(SMicroUIGraphicsContext image) {
		return image.getInt(OFFSET_BACKGROUND);
	}

	public static boolean isClipEnabled(SMicroUIGraphicsContext image) {
		// The stored bit means disabled, so when the bit in byte 11 is clear the clip reads as
		// enabled.
		return !(BitUtil.hasFlag(image.getByte(11), FLAG_CLIP_DISABLED));
	}

	public static void setClipEnabled(SMicroUIGraphicsContext image, boolean enabled) {
		image.setByte(11, BitUtil.setFlag(image.getByte(11), FLAG_CLIP_DISABLED, (!enabled)));
	}

	public static boolean isClipEmpty(SMicroUIGraphicsContext dst) {
		return (BitUtil.hasFlag(dst.getByte(11), FLAG_CLIP_EMPTY));
	}

	public static int getClipX(SMicroUIGraphicsContext dst) {
		return dst.getShort(OFFSET_LEFT);
	}

	public static int getClipXMax(SMicroUIGraphicsContext dst) {
		return dst.getShort(OFFSET_RIGHT);
	}

	public static int getClipY(SMicroUIGraphicsContext dst) {
		return dst.getShort(OFFSET_TOP);
	}

	public static int getClipYMax(SMicroUIGraphicsContext dst) {
		return dst.getShort(OFFSET_BOTTOM);
	}

	/**
	 * Edges are inclusive: left 10 and right 19 give 10. A zero width from clipRect stores right =
	 * left - 1 and gives 0.
	 */
	public static int getClipWidth(SMicroUIGraphicsContext surface) {
		return surface.getShort(OFFSET_RIGHT) - surface.getShort(OFFSET_LEFT) + 1;
	}

	public static int getClipHeight(SMicroUIGraphicsContext surface) {
		return surface.getShort(OFFSET_BOTTOM) - surface.getShort(OFFSET_TOP) + 1;
	}

	/**
	 * Both bounds are inclusive. When the clip is empty (right < left), no x can pass both tests.
	 */
	public static boolean isXInRange(SMicroUIGraphicsContext surface, int x) {
		if (x < surface.getShort(OFFSET_LEFT)) {
			return false;
		}
		if (x > surface.getShort(OFFSET_RIGHT)) {
			return false;
		}
		return true;
	}

	public static boolean isYInRange(SMicroUIGraphicsContext surface, int y) {
		if (y < surface.getShort(OFFSET_TOP)) {
			return false;
		}
		if (y > surface.getShort(OFFSET_BOTTOM)) {
			return false;
		}
		return true;
	}

	public static boolean containsPoint(SMicroUIGraphicsContext dst, int x, int y) {
		if (!isXInRange(dst, x)) {
			return false;
		}
		if (!isYInRange(dst, y)) {
			return false;
		}
		return true;
	}

	/**
	 * True only when the inclusive rect lies wholly within the clip; a rect touching an edge still
	 * counts as inside.
	 */
	public static boolean containsRect(SMicroUIGraphicsContext dst, int left, int top, int right, int bottom) {
		if (left < dst.getShort(OFFSET_LEFT)) {
			return false;
		}
		if (right > dst.getShort(OFFSET_RIGHT)) {
			return false;
		}
		if (top < dst.getShort(OFFSET_TOP)) {
			return false;
		}
		if (bottom > dst.getShort(OFFSET_BOTTOM)) {
			return false;
		}
		return true; // rect completely included
	}

	/**
	 * Each test needs both opposite edges beyond the same clip edge, so a rect that straddles or
	 * overlaps the clip returns false. With a clip of 0..99, left 120 and right 150 returns true
	 * at the second test.
	 */
	public static boolean isRectOutside(SMicroUIGraphicsContext dst, int left, int top, int right, int bottom) {
		if ((left < dst.getShort(OFFSET_LEFT)) && (right < dst.getShort(OFFSET_LEFT))) {
			return true;
		}
		if ((left > dst.getShort(OFFSET_RIGHT)) && (right > dst.getShort(OFFSET_RIGHT))) {
			return true;
		}
		if ((top < dst.getShort(OFFSET_TOP)) && (bottom < dst.getShort(OFFSET_TOP))) {
			return true;
		}
		if ((top > dst.getShort(OFFSET_BOTTOM)) && (bottom > dst.getShort(OFFSET_BOTTOM))) {
			return true;
		}
		return false;
	}

	public static void resetClip(SMicroUIGraphicsContext dst) {
		// Resets the clip to the whole image, using getChar(4) and getChar(6) as width and
		// height.
		setBounds(dst, 0, 0, dst.getChar(4) - 1, dst.getChar(6) - 1);
	}

	public static void clipToImage(SMicroUIGraphicsContext image, int x, int y, int w, int h) {
		// Replaces the clip with the request trimmed to the whole image, ignoring whatever clip
		// was set before.
		clipRect(image, x, y, w, h, 0, 0, getWidth(image), getHeight(image));
	}

	public static void clipToSurface(SMicroUIGraphicsContext surface, int x, int y, int w, int h) {
		// Trims the request to the current clip, so the clip can only shrink. If the current clip
		// has width 0, the result is empty too.
		clipRect(surface, x, y, w, h, getClipX(surface), getClipY(surface), getClipWidth(surface), getClipHeight(surface));
	}

	public static void setEllipsisWidth(SMicroUIGraphicsContext gc, int width) {
		// The cast keeps only the low 16 bits of width.
		gc.setChar(OFFSET_ELLIPSIS_WIDTH, (char) width);
	}

	public static int getEllipsisWidth(SMicroUIGraphicsContext gc) {
		return gc.getChar(OFFSET_ELLIPSIS_WIDTH);
	}

	/**
	 * Trims a request given as x, y, w, h to the area cx, cy, cw, ch and stores inclusive corners.
	 * With area 0,0,100,50 and request -20,10,50,60, x becomes 0 with w 30, h is cut to 40, and
	 * setBounds gets 0,10,29,49.
	 */
	private static void clipRect(SMicroUIGraphicsContext image, int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
		if (x < cx) {
			w -= (cx - x);
			x = cx;
		}
		if (y < cy) {
			h -= (cy - y);
			y = cy;
		}
		int right = cx + cw; // exclusive
		int bottom = cy + ch; // exclusive
		// Fully right of the area: x = right, w = 0 makes the stored right x - 1, which setBounds
		// marks as empty.
		if (x >= right) {
			x = right;
			w = 0;
		} else {
			// A negative width left after trimming the left edge (x = -20 and w = 10 give -10) is
			// raised to 0, so the stored right is x - 1 and the clip is empty.
			w = FixedMath.max(0, FixedMath.min(w, right - x));
		}
		if (y >= bottom) {
			y = bottom;
			h = 0;
		} else {
			h = FixedMath.max(0, FixedMath.min(h, bottom - y));
		}
		setBounds(image, x, y, x + w - 1, y + h - 1);
	}

	/**
	 * Coordinates are truncated to short. FLAG_CLIP_EMPTY marks an empty clip, where right < left or
	 * bottom < top.
	 */
	private static void setBounds(SMicroUIGraphicsContext image, int x1, int y1, int x2, int y2) {
		image.setShort(OFFSET_LEFT, (short) x1);
		image.setShort(OFFSET_TOP, (short) y1);
		image.setShort(OFFSET_RIGHT, (short) x2);
		image.setShort(OFFSET_BOTTOM, (short) y2);
		boolean empty = (x2 < x1) || (y2 < y1);
		image.setByte(11, BitUtil.setFlag(image.getByte(11), FLAG_CLIP_EMPTY, empty));
	}

	public static void reportWarning(SMicroUIGraphicsContext dst, int flags) {
		// Warnings go to the drawing log flags word at offset 28, not to header byte 11.
		dst.addFlags(flags);
	}

	public static void reportError(SMicroUIGraphicsContext dst, int flags) {
		reportWarning(dst, FLAG_SIGN | flags);
	}

	/**
	 * Returns everything reported since the last call and zeroes the word, so each report is
	 * returned once.
	 */
	public static int getAndClearDrawingLogFlags(SMicroUIGraphicsContext image) {
		int flags = image.getInt(OFFSET_DRAWING_LOG_FLAGS);
		image.setInt(OFFSET_DRAWING_LOG_FLAGS, 0);
		return flags;
	}

	public int addFlags(int flags) {
		// Flags are only ORed in here; getAndClearDrawingLogFlags is what clears them.
		return setInt(OFFSET_DRAWING_LOG_FLAGS, getInt(OFFSET_DRAWING_LOG_FLAGS) | flags);
	}
	
	public static void notifyContextChanged(SMicroUIGraphicsContext gc) {
		// This is the same GraphicsEngine.Instance that ClipHelper.getPlatform returns.
		GraphicsEngine.Instance.platformNotifySMicroUIGraphicsContextChanged(gc);
	}
}
