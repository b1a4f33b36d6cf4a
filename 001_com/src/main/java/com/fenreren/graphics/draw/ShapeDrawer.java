package com.fenreren.graphics.draw;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.GraphicsEngine;

/**
 * One pixel wide lines, circles, ellipses and arcs. Pixels go through the engine, clipped to the
 * graphics context's clip.
 */
public class ShapeDrawer {

    /**
     * Draws the line between two points, both included (Bresenham).
     */
    public static void drawLine(final GraphicsEngine ge, final SMicroUIGraphicsContext gc, int x0, int y0,
            final int x1, final int y1) {
        // Horizontal and vertical lines go to the engine's straight line routines instead of the
        // stepping loop below.
        if (y0 == y1) {
            ge.drawHLineAlgorithm(gc, x0, x1, y0, true);
            return;
        }
        if (x0 == x1) {
            ge.drawVLineAlgorithm(gc, x0, y0, y1, true);
            return;
        }
        final int color = SMicroUIGraphicsContext.getColor(gc);
        final int dx = Math.abs(x1 - x0);
        final int dy = Math.abs(y1 - y0);
        final int sx = (x0 < x1) ? 1 : -1;
        final int sy = (y0 < y1) ? 1 : -1;
        // err holds the distance from the ideal line, scaled so both axis decisions stay in
        // integers; on a diagonal both tests pass and x and y step together.
        int err = dx - dy;
        while (true) {
            ge.checkAndDrawPixel(gc, x0, y0, color, true);
            // The end test comes after drawing, so the last point is drawn too.
            if ((x0 == x1) && (y0 == y1)) {
                return;
            }
            final int err2 = err << 1;
            if (err2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (err2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    /**
     * Draws the outline of the circle that GraphicsEngine.fillCircleAlgorithm fills: the centre is
     * x + diameter / 2; an even diameter has no centre pixel, so the right and lower halves are
     * moved back by one.
     */
    public static void drawCircle(final GraphicsEngine ge, final SMicroUIGraphicsContext gc, final int xc,
            final int yc, final int diameter) {
        if (diameter <= 0) {
            return;
        }
        final int color = SMicroUIGraphicsContext.getColor(gc);
        final int shift = ((diameter & 1) == 0) ? 1 : 0;
        final int xcRight = xc - shift;
        final int ycLower = yc - shift;
        int x = 0;
        // y starts at the radius; diameter 10 gives 5, and the shifted right and lower halves keep
        // the outline 10 pixels wide.
        int y = diameter >> 1;
        // Same integer midpoint decision as fillCircleAlgorithm, scaled by 4.
        int d = 5 - (y << 2);
        // The loop walks one octant from the top until x reaches y; the swapped call mirrors each
        // point into the neighbouring octant.
        while (x < y) {
            plotQuadrants(ge, gc, color, xc, yc, xcRight, ycLower, x, y);
            plotQuadrants(ge, gc, color, xc, yc, xcRight, ycLower, y, x);
            if (d > 0) {
                --y;
                d -= (y << 3);
            }
            ++x;
            d += (x << 3) + 4;
        }
        // The point where x has met or passed y is drawn once more after the loop, so the octant
        // ends on the diagonal.
        plotQuadrants(ge, gc, color, xc, yc, xcRight, ycLower, x, y);
    }

    /**
     * Draws the outline of the ellipse of the given size centred as GraphicsEngine.drawEllipse
     * computes it (x + width / 2, y + height / 2).
     */
    public static void drawEllipse(final GraphicsEngine ge, final SMicroUIGraphicsContext gc, final int xc,
            final int yc, final int width, final int height) {
        // Equal angles select the whole ellipse.
        drawArc(ge, gc, xc, yc, width, height, 0.0f, 0.0f);
    }

    /**
     * Draws the part of the ellipse outline that runs counter-clockwise from the second angle to
     * the first one (degrees, 0 at 3 o'clock, 90 at 12 o'clock), both included; equal angles draw
     * the whole ellipse. This is the order of drawRoundRect's corners and of
     * ArcParameters.compute. Angles are measured on the ellipse scaled to a circle, so 45 degrees
     * points to the corner of the bounding box.
     */
    public static void drawArc(final GraphicsEngine ge, final SMicroUIGraphicsContext gc, final int xc,
            final int yc, final int width, final int height, final float endAngle,
            final float startAngle) {
        if ((width <= 0) || (height <= 0)) {
            return;
        }
        final int color = SMicroUIGraphicsContext.getColor(gc);
        final int a = width >> 1;
        final int b = height >> 1;
        // Even sizes have no centre pixel: the right and lower halves are moved back by one, as
        // in GraphicsEngine.fillEllipse.
        final int xcRight = xc - (((width & 1) == 0) ? 1 : 0);
        final int ycLower = yc - (((height & 1) == 0) ? 1 : 0);
        final float start = ArcParameters.normalize(startAngle);
        // For example start 90 and end 0 give -90, raised to 270; equal angles give 0, raised to
        // 360, the whole ellipse.
        float span = ArcParameters.normalize(endAngle) - start;
        if (span <= 0.0f) {
            span += 360.0f;
        }

        // Midpoint ellipse, the same decisions as GraphicsEngine.drawEllipseQuadrant.
        final long a2 = (long) a * a;
        final long twoA2 = 2L * a2;
        final long b2 = (long) b * b;
        final long twoB2 = 2L * b2;
        int x = 0;
        int y = b;
        // Decision value at the first midpoint, b² - a²b + a²/4, for the region where x steps
        // every time.
        long f = b2 - (a2 * b) + (a2 >> 2);
        long b2x = 0L;
        long a2y = twoA2 * b;
        // The first region lasts while b²x stays below a²y, that is while the slope is less steep
        // than one.
        while (b2x < a2y) {
            plotArc(ge, gc, color, xc, yc, xcRight, ycLower, x, y, a, b, start, span);
            if (f > 0L) {
                --y;
                a2y -= twoA2;
                f -= a2y;
            }
            ++x;
            b2x += twoB2;
            f += (b2 + b2x);
        }
        // f2 moves the decision to the second region, where y steps every time and x only when f2
        // is negative.
        long f2 = f + (((3L * (a2 - b2)) / 2L) - (b2x + a2y) >> 1);
        while (y >= 0) {
            plotArc(ge, gc, color, xc, yc, xcRight, ycLower, x, y, a, b, start, span);
            if (f2 < 0L) {
                ++x;
                b2x += twoB2;
                f2 += b2x;
            }
            --y;
            a2y -= twoA2;
            f2 += a2 - a2y;
        }
        // A flat ellipse (height 1) leaves its only line before reaching its width.
        for (; x <= a; x++) {
            plotArc(ge, gc, color, xc, yc, xcRight, ycLower, x, 0, a, b, start, span);
        }
    }

    /**
     * Mirrors (x, y) into the four quadrants; the right and lower mirrors use the shifted centres,
     * so even sizes stay symmetric.
     */
    private static void plotQuadrants(final GraphicsEngine ge, final SMicroUIGraphicsContext gc,
            final int color, final int xc, final int yc, final int xcRight, final int ycLower,
            final int x, final int y) {
        ge.checkAndDrawPixel(gc, xcRight + x, yc - y, color, true);
        ge.checkAndDrawPixel(gc, xc - x, yc - y, color, true);
        ge.checkAndDrawPixel(gc, xc - x, ycLower + y, color, true);
        ge.checkAndDrawPixel(gc, xcRight + x, ycLower + y, color, true);
    }

    // draws the four mirrors of the quadrant point (x, y) that lie in the arc
    private static void plotArc(final GraphicsEngine ge, final SMicroUIGraphicsContext gc, final int color,
            final int xc, final int yc, final int xcRight, final int ycLower, final int x,
            final int y, final int a, final int b, final float start, final float span) {
        // angle of the upper right mirror; the others follow by symmetry
        final float angle = (float) Math.toDegrees(Math.atan2((double) y * a, (double) x * b));
        if (isInArc(angle, start, span)) {
            ge.checkAndDrawPixel(gc, xcRight + x, yc - y, color, true);
        }
        if (isInArc(180.0f - angle, start, span)) {
            ge.checkAndDrawPixel(gc, xc - x, yc - y, color, true);
        }
        if (isInArc(180.0f + angle, start, span)) {
            ge.checkAndDrawPixel(gc, xc - x, ycLower + y, color, true);
        }
        if (isInArc(360.0f - angle, start, span)) {
            ge.checkAndDrawPixel(gc, xcRight + x, ycLower + y, color, true);
        }
    }

    private static boolean isInArc(final float angle, final float start, final float span) {
        // The angle's offset past the start, normalized, is compared with the span, so one test
        // covers arcs that cross 0 degrees.
        return ArcParameters.normalize(angle - start) <= span;
    }
}
