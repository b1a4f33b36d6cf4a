package com.fenreren.graphics.draw;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.GraphicsEngine;

/**
 * Thick shapes with a plain edge: the shapes of AntiAliasedDrawer without a faded part, and
 * with line ends cut without a cap.
 */
public final class ThickDrawer {

    private ThickDrawer() {
        // static methods only
    }

    /**
     * Draws a line between the centres of pixels (x1, y1) and (x2, y2).
     */
    public static void drawThickLine(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int x1, final int y1, final int x2, final int y2) {
        // Both ends use CAP_NONE, so the line stops square at the two pixel centres.
        AntiAliasedDrawer.drawLine(engine, gc, thickness, 0, x1, y1, x2, y2,
                AntiAliasedDrawer.CAP_NONE, AntiAliasedDrawer.CAP_NONE);
    }

    /**
     * Draws a circle whose centre line has the given diameter and whose bounding square has its
     * upper-left pixel at (x, y).
     */
    public static void drawThickCircle(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int x, final int y, final int diameter) {
        // Half the diameter stays fractional: diameter 5 puts the centre at x + 2.5, diameter 4 at
        // x + 2.
        final float radius = diameter / 2.0f;
        // From 0 over 360 degrees draws the whole circle.
        AntiAliasedDrawer.drawArc(engine, gc, thickness, 0, x + radius, y + radius, radius, 0,
                360, AntiAliasedDrawer.CAP_NONE, AntiAliasedDrawer.CAP_NONE);
    }

    /**
     * Draws an arc of the circle of {@link #drawThickCircle}, from {@code startAngle} over
     * {@code arcAngle} degrees, counter-clockwise when the arc angle is positive, clockwise when
     * it is negative.
     */
    public static void drawThickCircleArc(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int x, final int y, final int diameter,
            final float startAngle, final float arcAngle) {
        final float radius = diameter / 2.0f;
        // A clockwise arc is the counter-clockwise arc that ends where it starts.
        final float start = (arcAngle < 0) ? (startAngle + arcAngle) : startAngle;
        // For example start 90 with arc -30 is drawn from 60 over 30 degrees.
        AntiAliasedDrawer.drawArc(engine, gc, thickness, 0, x + radius, y + radius, radius,
                start, Math.abs(arcAngle), AntiAliasedDrawer.CAP_NONE,
                AntiAliasedDrawer.CAP_NONE);
    }
}
