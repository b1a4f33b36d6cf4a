package com.fenreren.graphics.draw;

import com.fenreren.graphics.BitUtil;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import runtime.core.MemoryRange;
import runtime.core.Struct;

/**
 * Draws an image deformed into any quadrilateral, through the perspective mapping of the image
 * onto it.
 */
public class DeformedImageDrawer {

    /**
     * @param engine the engine
     * @param source the image
     * @param gc the destination
     * @param quad the 4 destination points of the image's top-left, top-right, bottom-right and
     *            bottom-left pixels, as x/y pairs of words
     * @param workspace the caller's work buffer, not needed here
     */
    public static void draw(final GraphicsEngine engine, final SMicroUIImage source,
            final SMicroUIGraphicsContext gc, final MemoryRange quad, final MemoryRange workspace) {
        final double[] x = new double[4];
        final double[] y = new double[4];
        // Point i is stored as word 2i (x) and word 2i + 1 (y).
        for (int i = 0; i < 4; ++i) {
            // pixel centers
            x[i] = BitUtil.getCoordinate(quad, i << 1) + 0.5;
            y[i] = BitUtil.getCoordinate(quad, (i << 1) + 1) + 0.5;
        }
        // the mapping of the unit square (u, v) onto the points:
        // x = (a u + b v + c) / (g u + h v + 1), y = (d u + e v + f) / (g u + h v + 1)
        final double sx = (x[0] - x[1]) + (x[2] - x[3]);
        final double sy = (y[0] - y[1]) + (y[2] - y[3]);
        double g = 0;
        double h = 0;
        // When the opposite edge vectors sum to zero, the points form a parallelogram, the mapping
        // is affine and g, h stay 0. Otherwise g and h solve a 2x2 system.
        if ((sx != 0) || (sy != 0)) {
            final double dx1 = x[1] - x[2];
            final double dx2 = x[3] - x[2];
            final double dy1 = y[1] - y[2];
            final double dy2 = y[3] - y[2];
            final double den = (dx1 * dy2) - (dx2 * dy1);
            // The two edges from point 2 are parallel or empty, so no mapping exists and nothing
            // is drawn.
            if (den == 0) {
                return;
            }
            g = ((sx * dy2) - (dx2 * sy)) / den;
            h = ((dx1 * sy) - (sx * dy1)) / den;
        }
        final double a = (x[1] - x[0]) + (g * x[1]);
        final double b = (x[3] - x[0]) + (h * x[3]);
        final double c = x[0];
        final double d = (y[1] - y[0]) + (g * y[1]);
        final double e = (y[3] - y[0]) + (h * y[3]);
        final double f = y[0];
        // its inverse (adjugate matrix)
        final double ia = e - (f * h);
        final double ib = (c * h) - b;
        final double ic = (b * f) - (c * e);
        final double id = (f * g) - d;
        final double ie = a - (c * g);
        final double iff = (c * d) - (a * f);
        final double ig = (d * h) - (e * g);
        final double ih = (b * g) - (a * h);
        final double ii = (a * e) - (b * d);

        final int width = engine.getWidth(source);
        final int height = engine.getHeight(source);
        // Centres are coordinates plus 0.5, so flooring gives the covered columns: points at x 10
        // and 20 give columns 10 to 20. The range is then cut to the clip.
        final int dstXMin = Math.max((int) Math.floor(min(x)), SMicroUIGraphicsContext.getClipX(gc));
        final int dstYMin = Math.max((int) Math.floor(min(y)), SMicroUIGraphicsContext.getClipY(gc));
        final int dstXMax = Math.min((int) Math.floor(max(x)), SMicroUIGraphicsContext.getClipXMax(gc));
        final int dstYMax = Math.min((int) Math.floor(max(y)), SMicroUIGraphicsContext.getClipYMax(gc));
        final Struct utils = engine.platformImageUtilsGetStruct();
        // Source pixels are read with the context color at full opacity.
        engine.platformImageUtilsPrepareCopy(utils, source, gc, SMicroUIGraphicsContext.getColor(gc), 0xFF);
        for (int dstY = dstYMin; dstY <= dstYMax; ++dstY) {
            for (int dstX = dstXMin; dstX <= dstXMax; ++dstX) {
                final double px = dstX + 0.5;
                final double py = dstY + 0.5;
                // The adjugate is the inverse only up to a factor, and this division by w cancels
                // that factor.
                final double w = (ig * px) + (ih * py) + ii;
                final double u = ((ia * px) + (ib * py) + ic) / w;
                final double v = ((id * px) + (ie * py) + iff) / w;
                // the centers of the edge pixels lie on the quadrilateral's edges
                if ((u < -1e-9) || (u > (1 + 1e-9)) || (v < -1e-9) || (v > (1 + 1e-9))) {
                    continue;
                }
                // A u or v of 0 or 1 falls on the centre of the first or last pixel, so with width
                // 5, u 0.5 reads column 2.
                final int pixel = engine.platformImageUtilsRead(utils,
                        (int) Math.round(u * (width - 1)), (int) Math.round(v * (height - 1)));
                engine.platformImageUtilsDraw(utils, pixel, dstX, dstY);
            }
        }
    }

    private static double min(final double[] values) {
        return Math.min(Math.min(values[0], values[1]), Math.min(values[2], values[3]));
    }

    private static double max(final double[] values) {
        return Math.max(Math.max(values[0], values[1]), Math.max(values[2], values[3]));
    }
}
