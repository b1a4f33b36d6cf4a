package com.fenreren.graphics;

import runtime.core.Struct;

/**
 * Result of clipping a region copy: the source region and the destination point left after the
 * destination was cut to the clip of the graphics context.
 * <p>
 * Layout (shorts): source x at 0, source y at 2, source width at 4, source height at 6,
 * destination x at 8, destination y at 10.
 */
public class ClipState extends Struct {

    public ClipState(final int address) {
        super(address);
    }

    /**
     * Clips a copy drawn without transformation.
     *
     * @see #clipRegion(ClipState, GraphicsEngine, SMicroUIGraphicsContext, int, int, int, int, int, int, int)
     */
    public static boolean clipRect(final ClipState state, final GraphicsEngine engine,
            final SMicroUIGraphicsContext gc, final int srcX, final int srcY, final int width,
            final int height, final int dstX, final int dstY) {
        return clipRegion(state, engine, gc, srcX, srcY, width, height, dstX, dstY, 0);
    }

    /**
     * Cuts the destination of a region copy to the clip of the graphics context, and cuts the
     * source by the same amounts on the edges the transformation maps to the cut ones.
     *
     * @param state receives the clipped region
     * @param engine the engine
     * @param gc the destination
     * @param srcX the source region left
     * @param srcY the source region top
     * @param width the source region width
     * @param height the source region height
     * @param dstX the destination left
     * @param dstY the destination top
     * @param mode the transformation, 0 to 7 as in platformDrawRegion; modes 1, 2, 5 and 7 swap
     *            the axes, so the destination is height wide and width high
     * @return false when nothing is left to draw
     */
    public static boolean clipRegion(final ClipState state, final GraphicsEngine engine,
            final SMicroUIGraphicsContext gc, final int srcX, final int srcY, final int width,
            final int height, final int dstX, final int dstY, final int mode) {
        // These modes turn rows into columns, so the destination's width comes from the source's
        // height.
        final boolean swapped = (mode == 1) || (mode == 2) || (mode == 5) || (mode == 7);
        final int dstWidth = swapped ? height : width;
        final int dstHeight = swapped ? width : height;
        // what the clip removes on each side of the destination
        final int left = FixedMath.max(SMicroUIGraphicsContext.getClipX(gc) - dstX, 0);
        final int top = FixedMath.max(SMicroUIGraphicsContext.getClipY(gc) - dstY, 0);
        // The clip's right edge is inclusive: dstX 0, width 20 and clip right 14 cut columns 15 to
        // 19, so 5.
        final int right = FixedMath.max((dstX + dstWidth - 1) - SMicroUIGraphicsContext.getClipXMax(gc), 0);
        final int bottom = FixedMath.max((dstY + dstHeight - 1) - SMicroUIGraphicsContext.getClipYMax(gc), 0);
        // The cuts meeting or passing the whole size leaves no pixel, including exactly zero left.
        if (((left + right) >= dstWidth) || ((top + bottom) >= dstHeight)) {
            return false;
        }
        // the source edges that land on the destination left, top, right and bottom edges
        final int srcLeft;
        final int srcTop;
        final int srcRight;
        final int srcBottom;
        // Each mode sends a cut destination edge to the source edge drawn there. In mode 3 the
        // destination's right edge shows the source's left, so a cut on the right trims the
        // source's left.
        switch (mode) {
        case 1: // rows become columns
            srcLeft = top;
            srcTop = left;
            srcRight = bottom;
            srcBottom = right;
            break;
        case 2: // rotated a quarter turn clockwise
            srcLeft = top;
            srcTop = right;
            srcRight = bottom;
            srcBottom = left;
            break;
        case 3: // mirrored
            srcLeft = right;
            srcTop = top;
            srcRight = left;
            srcBottom = bottom;
            break;
        case 4: // half turn
            srcLeft = right;
            srcTop = bottom;
            srcRight = left;
            srcBottom = top;
            break;
        case 5: // rows become columns, both reversed
            srcLeft = bottom;
            srcTop = right;
            srcRight = top;
            srcBottom = left;
            break;
        case 6: // upside down
            srcLeft = left;
            srcTop = bottom;
            srcRight = right;
            srcBottom = top;
            break;
        case 7: // rotated a quarter turn counterclockwise
            srcLeft = bottom;
            srcTop = left;
            srcRight = top;
            srcBottom = right;
            break;
        default:
            srcLeft = left;
            srcTop = top;
            srcRight = right;
            srcBottom = bottom;
            break;
        }
        // The results are stored as shorts, so values outside the 16-bit signed range wrap.
        state.setShort(0, (short) (srcX + srcLeft));
        state.setShort(2, (short) (srcY + srcTop));
        // The size stays in source axes: in swapped modes the source width loses the top and
        // bottom cuts.
        state.setShort(4, (short) (width - srcLeft - srcRight));
        state.setShort(6, (short) (height - srcTop - srcBottom));
        // The destination point moves only by its own left and top cuts, whatever the mode.
        state.setShort(8, (short) (dstX + left));
        state.setShort(10, (short) (dstY + top));
        return true;
    }
}
