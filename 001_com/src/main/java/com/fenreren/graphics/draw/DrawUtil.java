package com.fenreren.graphics.draw;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import runtime.core.Struct;

/**
 * Draws images and glyphs rotated.
 */
public class DrawUtil {

    /**
     * Draws an image rotated around a point of the destination. The image is first placed with
     * its top-left corner at (x, y), then turned by the angle, counterclockwise on screen for a
     * positive angle.
     *
     * @param engine the engine
     * @param source the image
     * @param gc the destination
     * @param x the left of the image before the rotation
     * @param y the top of the image before the rotation
     * @param xRotation the abscissa of the rotation center
     * @param yRotation the ordinate of the rotation center
     * @param angle the angle in degrees
     * @param isNearestNeighbor true to take the nearest source pixel, false to interpolate
     * @param alpha the global opacity, 0 to 255
     * @param flipX true to mirror the image horizontally before the rotation
     * @param clipped whether the destination clip applies; the engine passes true, and the clip
     *            is always applied
     */
    public static void rotateImage(final GraphicsEngine engine, final SMicroUIImage source,
            final SMicroUIGraphicsContext gc, final int x, final int y, final int xRotation,
            final int yRotation, final float angle, final boolean isNearestNeighbor,
            final int alpha, final boolean flipX, final boolean clipped) {
        // The context color is passed on. The clipped flag is not used, since the clip always
        // applies in rotate.
        rotate(engine, source, gc, x, y, xRotation, yRotation, angle, isNearestNeighbor,
                SMicroUIGraphicsContext.getColor(gc), alpha, flipX);
    }

    /**
     * Draws one glyph rotated around a point of the destination. The glyph image is read with
     * the text color; its top-left corner sits at the glyph offsets in the character cell that
     * starts at (x, y), mirrored across the cell's advance when flipX is set.
     *
     * @param engine the engine
     * @param glyph the glyph image
     * @param gc the destination
     * @param x the left of the character cell before the rotation
     * @param y the top of the character cell before the rotation
     * @param xRotation the abscissa of the rotation center
     * @param yRotation the ordinate of the rotation center
     * @param angle the angle in degrees
     * @param isNearestNeighbor true to take the nearest glyph pixel, false to interpolate
     * @param color the text color
     * @param flipX true to mirror the glyph horizontally before the rotation
     * @param clipped as for rotateImage
     * @param advance the width of the character cell
     * @param fontHeight the height of the font
     * @param offsetX the left of the glyph image in the cell
     * @param offsetY the top of the glyph image in the cell
     */
    public static void draw(final GraphicsEngine engine, final SMicroUIImage glyph,
            final SMicroUIGraphicsContext gc, final int x, final int y, final int xRotation,
            final int yRotation, final float angle, final boolean isNearestNeighbor,
            final int color, final boolean flipX, final boolean clipped, final int advance,
            final char fontHeight, final int offsetX, final int offsetY) {
        final int left;
        // When mirrored, the glyph's offset counts from the cell's right edge. With x 0, advance
        // 10, offsetX 2 and glyph width 5, left is 3, so the glyph spans columns 3 to 7 instead of
        // 2 to 6.
        if (flipX) {
            left = (x + advance) - offsetX - engine.getWidth(glyph);
        } else {
            left = x + offsetX;
        }
        // A glyph always draws fully opaque in the text color.
        rotate(engine, glyph, gc, left, y + offsetY, xRotation, yRotation, angle,
                isNearestNeighbor, color, 0xFF, flipX);
    }

    private static void rotate(final GraphicsEngine engine, final SMicroUIImage source,
            final SMicroUIGraphicsContext gc, final int x, final int y, final int xRotation,
            final int yRotation, final float angle, final boolean isNearestNeighbor,
            final int color, final int alpha, final boolean flipX) {
        final int width = engine.getWidth(source);
        final int height = engine.getHeight(source);
        final double radians = Math.toRadians(angle);
        final double cos = Math.cos(radians);
        final double sin = Math.sin(radians);

        // bounding box of the turned image, cut to the clip
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        // Bit 0 of corner picks the right edge and bit 1 the bottom edge. These are edges rather
        // than last pixels, because the box is in continuous coordinates.
        for (int corner = 0; corner < 4; ++corner) {
            final double dx = (x + (((corner & 1) == 0) ? 0 : width)) - xRotation;
            final double dy = (y + (((corner & 2) == 0) ? 0 : height)) - yRotation;
            // This is the forward turn, counterclockwise on screen with y growing down: at 90
            // degrees, a point right of the center moves above it.
            final double turnedX = xRotation + (dx * cos) + (dy * sin);
            final double turnedY = (yRotation - (dx * sin)) + (dy * cos);
            minX = Math.min(minX, turnedX);
            minY = Math.min(minY, turnedY);
            maxX = Math.max(maxX, turnedX);
            maxY = Math.max(maxY, turnedY);
        }
        // This takes every pixel the box overlaps: a maxX of 20.0 ends at column 19, while 20.3
        // ends at column 20.
        final int dstXMin = Math.max((int) Math.floor(minX), SMicroUIGraphicsContext.getClipX(gc));
        final int dstYMin = Math.max((int) Math.floor(minY), SMicroUIGraphicsContext.getClipY(gc));
        final int dstXMax = Math.min((int) Math.ceil(maxX) - 1, SMicroUIGraphicsContext.getClipXMax(gc));
        final int dstYMax = Math.min((int) Math.ceil(maxY) - 1, SMicroUIGraphicsContext.getClipYMax(gc));

        final Struct utils = engine.platformImageUtilsGetStruct();
        engine.platformImageUtilsPrepareCopy(utils, source, gc, color, alpha);
        for (int dstY = dstYMin; dstY <= dstYMax; ++dstY) {
            for (int dstX = dstXMin; dstX <= dstXMax; ++dstX) {
                // the center of the destination pixel, turned back into the image; positions
                // are kept in 16.16 fixed point so that exact turns give exact pixels
                final double dx = (dstX + 0.5) - xRotation;
                final double dy = (dstY + 0.5) - yRotation;
                // This is the inverse of the forward turn above, then made relative to the image's
                // top-left.
                final long srcX = Math.round(((xRotation + (dx * cos)) - (dy * sin) - x) * 65536);
                final long srcY = Math.round((yRotation + (dx * sin) + (dy * cos) - y) * 65536);
                // The shifts are widened to long so that images 32768 or more pixels wide or high
                // don't overflow. The test keeps positions inside [0, width) and [0, height).
                if ((srcX < 0) || (srcY < 0) || (srcX >= ((long) width << 16))
                        || (srcY >= ((long) height << 16))) {
                    continue;
                }
                final int pixel;
                if (isNearestNeighbor) {
                    // srcX is not negative here, so the shift floors it to the pixel holding the
                    // position. Mirroring sends column c to width - 1 - c.
                    final int column = (int) (srcX >> 16);
                    pixel = engine.platformImageUtilsRead(utils,
                            flipX ? (width - 1 - column) : column, (int) (srcY >> 16));
                } else {
                    // pixel centers sit half a pixel from the pixel edges
                    float column = (srcX / 65536.0F) - 0.5F;
                    if (flipX) {
                        // This is the same mirror as the nearest branch, in centre coordinates.
                        column = (width - 1) - column;
                    }
                    // Positions within half a pixel of the image edge fall below 0 or past width -
                    // 1, and interpolate clamps them to the edge pixels.
                    pixel = ImageScaler.interpolate(engine, utils, column,
                            (srcY / 65536.0F) - 0.5F, 0, 0, width - 1, height - 1);
                }
                engine.platformImageUtilsDraw(utils, pixel, dstX, dstY);
            }
        }
    }
}
