package com.fenreren.graphics.draw;

import com.fenreren.graphics.BitUtil;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import runtime.core.MemoryRange;

/**
 * Draws a deformed image whose quadrilateral is the image itself, turned by a multiple of a
 * quarter turn or mirrored, as a plain region copy.
 */
public class DeformedImageFastPath {

    /**
     * @param engine the engine
     * @param source the image
     * @param gc the destination
     * @param quad the 4 destination points of the image's top-left, top-right, bottom-right and
     *            bottom-left pixels, as x/y pairs of words
     * @param alpha the global opacity, 0 to 255
     * @return false when the quadrilateral is not such a rectangle and nothing was drawn
     */
    public static boolean tryDraw(final GraphicsEngine engine, final SMicroUIImage source,
            final SMicroUIGraphicsContext gc, final MemoryRange quad, final int alpha) {
        final int x0 = BitUtil.getCoordinate(quad, 0);
        final int y0 = BitUtil.getCoordinate(quad, 1);
        final int x1 = BitUtil.getCoordinate(quad, 2);
        final int y1 = BitUtil.getCoordinate(quad, 3);
        final int x2 = BitUtil.getCoordinate(quad, 4);
        final int y2 = BitUtil.getCoordinate(quad, 5);
        final int x3 = BitUtil.getCoordinate(quad, 6);
        final int y3 = BitUtil.getCoordinate(quad, 7);
        final int width = engine.getWidth(source);
        final int height = engine.getHeight(source);
        // the bottom-right point must close the parallelogram; a one pixel wide or high image
        // gives no direction to tell the transformations apart
        if ((width == 1) || (height == 1) || ((x2 - x1) != (x3 - x0)) || ((y2 - y1) != (y3 - y0))) {
            return false;
        }
        // the top edge (point 0 to 1) and the left edge (point 0 to 3) decide the transformation
        final int mode;
        // Here the top edge is horizontal and the left edge vertical. Their lengths are width - 1
        // and height - 1 because the points are pixels, so a 4 wide image at x0 10 needs x1 at 13
        // or 7. The two edge directions pick one of four modes.
        if ((y1 == y0) && (x3 == x0) && (Math.abs(x1 - x0) == (width - 1))
                && (Math.abs(y3 - y0) == (height - 1))) {
            if (x1 > x0) {
                mode = (y3 > y0) ? 0 : 6;
            } else {
                mode = (y3 > y0) ? 3 : 4;
            }
        } else if ((x1 == x0) && (y3 == y0) && (Math.abs(y1 - y0) == (width - 1))
                && (Math.abs(x3 - x0) == (height - 1))) {
            if (y1 > y0) {
                mode = (x3 > x0) ? 1 : 2;
            } else {
                mode = (x3 > x0) ? 7 : 5;
            }
        } else {
            return false;
        }
        // Points 0 and 2 are opposite corners in every accepted case, so their minima give the
        // top-left of the drawn region.
        engine.flipImage(gc, source, 0, 0, width, height, Math.min(x0, x2), Math.min(y0, y2),
                mode, alpha);
        return true;
    }
}
