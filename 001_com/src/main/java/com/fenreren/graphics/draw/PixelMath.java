package com.fenreren.graphics.draw;

/**
 * Interpolation of a value between four neighbouring samples.
 */
public class PixelMath {

    /**
     * Bilinear interpolation of the four samples around a position.
     *
     * @param topLeft the sample at (x0, y0)
     * @param topRight the sample at (x0 + 1, y0)
     * @param bottomLeft the sample at (x0, y0 + 1)
     * @param bottomRight the sample at (x0 + 1, y0 + 1)
     * @param x the abscissa of the position
     * @param y the ordinate of the position
     * @param x0 the abscissa of the top left sample
     * @param y0 the ordinate of the top left sample
     * @return the interpolated value, rounded to the nearest
     */
    public static int interpolate(final int topLeft, final int topRight, final int bottomLeft,
            final int bottomRight, final float x, final float y, final int x0, final int y0) {
        // fx and fy are the position's fraction past the top left sample, expected in 0..1; for
        // example x 2.25 with x0 2 gives fx 0.25, so topRight weighs a quarter along that axis.
        final float fx = x - x0;
        final float fy = y - y0;
        return Math.round((topLeft * (1.0F - fx) * (1.0F - fy)) + (topRight * fx * (1.0F - fy))
                + (bottomLeft * (1.0F - fx) * fy) + (bottomRight * fx * fy));
    }
}
