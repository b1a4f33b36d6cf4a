// COMPILE STUB: owned by a10
package com.fenreren.graphics;

import runtime.core.HintChecker;

/**
 * The source and destination of a region drawing after clipping: source x and y at 0 and 2, width and height at 4
 * and 6, destination x and y at 8 and 10 (shorts).
 */
public class ClipState extends HintChecker {

	public ClipState(int address) {
		super(address);
	}

	/**
	 * Clips the destination rectangle to the context's clip and moves the source by as much. Only mode 0 (no
	 * flip) is here yet.
	 *
	 * @return false when nothing is left to draw
	 */
	public static boolean clipRegion(ClipState state, GraphicsEngine engine, GlyphBitmap gc, int srcX, int srcY,
			int width, int height, int dstX, int dstY, int mode) {
		if (mode != 0) {
			throw new UnsupportedOperationException();
		}
		final int left = FixedMath.max(dstX, GlyphBitmap.getClipX(gc));
		final int top = FixedMath.max(dstY, GlyphBitmap.getClipY(gc));
		final int right = FixedMath.min(dstX + width - 1, GlyphBitmap.getClipXMax(gc));
		final int bottom = FixedMath.min(dstY + height - 1, GlyphBitmap.getClipYMax(gc));
		if ((left > right) || (top > bottom)) {
			return false;
		}
		state.setShort(0, (short) (srcX + left - dstX));
		state.setShort(2, (short) (srcY + top - dstY));
		state.setShort(4, (short) (right - left + 1));
		state.setShort(6, (short) (bottom - top + 1));
		state.setShort(8, (short) left);
		state.setShort(10, (short) top);
		return true;
	}
}
