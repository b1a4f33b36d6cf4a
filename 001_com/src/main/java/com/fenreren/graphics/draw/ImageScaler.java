package com.fenreren.graphics.draw;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import runtime.core.Struct;

/**
 * Draws an image scaled.
 */
public class ImageScaler {

    /**
     * Draws the source rectangle into the destination rectangle. Both are inclusive and already
     * clipped; the destination pixel at dstXMin (dstXMax when mirrored) shows the source pixel at
     * srcXMin, and each next destination pixel moves xFactor source pixels further.
     *
     * @param engine the engine
     * @param source the image to draw
     * @param srcXMin the first source column
     * @param srcYMin the first source row
     * @param srcXMax the last source column
     * @param srcYMax the last source row
     * @param gc the destination
     * @param dstXMin the first destination column
     * @param dstYMin the first destination row
     * @param dstXMax the last destination column
     * @param dstYMax the last destination row
     * @param xFactor the source step per destination column
     * @param yFactor the source step per destination row
     * @param alpha the global opacity, 0 to 255
     * @param isNearestNeighbor true to take the nearest source pixel, false to interpolate
     * @param flipX true to mirror the image horizontally
     */
    public static void scale(final GraphicsEngine engine, final SMicroUIImage source,
            final int srcXMin, final int srcYMin, final int srcXMax, final int srcYMax,
            final SMicroUIGraphicsContext gc, final int dstXMin, final int dstYMin, final int dstXMax,
            final int dstYMax, final float xFactor, final float yFactor, final int alpha,
            final boolean isNearestNeighbor, final boolean flipX) {
        final Struct utils = engine.platformImageUtilsGetStruct();
        engine.platformImageUtilsPrepareCopy(utils, source, gc, SMicroUIGraphicsContext.getColor(gc), alpha);
        for (int dstY = dstYMin; dstY <= dstYMax; ++dstY) {
            // Positions grow linearly from the first row: with srcYMin 0 and yFactor 0.5,
            // destination rows 0, 1, 2 read source rows 0, 0.5, 1.0.
            final float srcY = srcYMin + ((dstY - dstYMin) * yFactor);
            for (int dstX = dstXMin; dstX <= dstXMax; ++dstX) {
                final float srcX;
                if (flipX) {
                    // When mirrored, the walk starts at the last column and goes left.
                    srcX = srcXMax - ((dstX - dstXMin) * xFactor);
                } else {
                    srcX = srcXMin + ((dstX - dstXMin) * xFactor);
                }
                final int pixel;
                if (isNearestNeighbor) {
                    // Adding 0.5 before the cast rounds to nearest for positions of 0 or more. The
                    // clamp stops a last position such as 9.6 with srcXMax 9 from reading column
                    // 10.
                    pixel = engine.platformImageUtilsRead(utils,
                            clamp((int) (srcX + 0.5F), srcXMin, srcXMax),
                            clamp((int) (srcY + 0.5F), srcYMin, srcYMax));
                } else {
                    pixel = interpolate(engine, utils, srcX, srcY, srcXMin, srcYMin, srcXMax,
                            srcYMax);
                }
                engine.platformImageUtilsDraw(utils, pixel, dstX, dstY);
            }
        }
    }

    /**
     * Reads the ARGB color at a position between source pixels, each channel interpolated
     * between the four pixels around it.
     */
    static int interpolate(final GraphicsEngine engine, final Struct utils, final float x,
            final float y, final int xMin, final int yMin, final int xMax, final int yMax) {
        // This uses floor rather than a cast, so a position just below xMin, as the rotation
        // passes, still gives the pixel below before the clamp.
        final int x0 = clamp((int) Math.floor(x), xMin, xMax);
        final int y0 = clamp((int) Math.floor(y), yMin, yMax);
        // At the last row or column the second pixel is the first one again, so the edge repeats.
        final int x1 = clamp(x0 + 1, xMin, xMax);
        final int y1 = clamp(y0 + 1, yMin, yMax);
        // The position is held within x0..x0 + 1, so when x0 is clamped up to xMin, the position
        // becomes x0.
        final float fx = clamp(x, x0, x0 + 1);
        final float fy = clamp(y, y0, y0 + 1);
        final int topLeft = engine.platformImageUtilsRead(utils, x0, y0);
        final int topRight = engine.platformImageUtilsRead(utils, x1, y0);
        final int bottomLeft = engine.platformImageUtilsRead(utils, x0, y1);
        final int bottomRight = engine.platformImageUtilsRead(utils, x1, y1);
        int argb = 0;
        // Each of the four 8 bit channels is interpolated on its own and put back at the same
        // shift.
        for (int shift = 0; shift < 32; shift += 8) {
            final int channel = PixelMath.interpolate((topLeft >>> shift) & 0xFF,
                    (topRight >>> shift) & 0xFF, (bottomLeft >>> shift) & 0xFF,
                    (bottomRight >>> shift) & 0xFF, fx, fy, x0, y0);
            argb |= channel << shift;
        }
        return argb;
    }

    private static int clamp(final int value, final int min, final int max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }

    private static float clamp(final float value, final float min, final float max) {
        return (value < min) ? min : ((value > max) ? max : value);
    }
}
