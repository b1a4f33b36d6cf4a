package com.fenreren.graphics.draw;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.GraphicsEngine;
import runtime.core.Struct;

/**
 * Thick shapes with a faded (anti-aliased) edge. A shape has a plain part, {@code thickness}
 * pixels wide around its centre line, drawn in the context colour, and a faded part,
 * {@code fade} pixels wide on each side of it, whose pixels are blended over what is under
 * them with an opacity falling from the plain part outwards. Coordinates are pixel
 * coordinates; a pixel covers the unit square to the right of and below its coordinate, and
 * is tested at its centre. Only the pixels inside the context's clip are touched.
 */
public final class AntiAliasedDrawer {

    /** Cap codes, as LLDWPainter's DrawingCap values. */
    static final int CAP_NONE = 0;

    static final int CAP_ROUNDED = 1;

    static final int CAP_PERPENDICULAR = 2;

    private AntiAliasedDrawer() {
        // static methods only
    }

    /**
     * Opacity of a pixel as a function of the point it is tested at.
     */
    interface Coverage {
        float at(float px, float py);
    }

    public static void initialize() {
        // The coverage of each pixel is computed when it is drawn: there is no table to build.
    }

    /**
     * Draws a round point. The point, plain and faded parts together, fills the square of side
     * {@code thickness + 2 * fade} whose upper-left pixel is (x, y).
     */
    public static void drawPoint(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int fade, final int x, final int y) {
        // Thickness 3 and fade 1 give a square of 5 pixels.
        final int size = width(thickness) + (width(fade) << 1);
        // The centre is the middle of the square: x 10 and size 5 give 12.5, the centre of pixel
        // 12.
        final float cx = x + (size / 2.0f);
        final float cy = y + (size / 2.0f);
        final float half = width(thickness) / 2.0f;
        fill(engine, gc, x, y, x + size - 1, y + size - 1,
                (px, py) -> disc(distance(px - cx, py - cy), half, fade));
    }

    /**
     * Draws a line between the centres of pixels (x1, y1) and (x2, y2), with the given cap codes
     * at its start and its end.
     */
    public static void drawLine(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int fade, final int x1, final int y1, final int x2,
            final int y2, final int startCap, final int endCap) {
        // The half moves each end to its pixel's centre.
        final float ax = x1 + 0.5f;
        final float ay = y1 + 0.5f;
        final float bx = x2 + 0.5f;
        final float by = y2 + 0.5f;
        final float length = distance(bx - ax, by - ay);
        // A line of length 0 takes the x axis as its direction.
        final float ux = (length == 0) ? 1 : ((bx - ax) / length);
        final float uy = (length == 0) ? 0 : ((by - ay) / length);
        final float half = width(thickness) / 2.0f;
        // The box around the segment that any drawn pixel, caps included, can fall in.
        final int margin = margin(thickness, fade);
        fill(engine, gc, Math.min(x1, x2) - margin, Math.min(y1, y2) - margin,
                Math.max(x1, x2) + margin, Math.max(y1, y2) + margin, (px, py) -> {
                    // along is the position on the segment from a towards b; across is the signed
                    // distance from its line.
                    final float along = ((px - ax) * ux) + ((py - ay) * uy);
                    final float across = ((py - ay) * ux) - ((px - ax) * uy);
                    // Before the start: the start cap, measured with the direction reversed so
                    // that it leaves the line.
                    if (along < 0) {
                        return end(px - ax, py - ay, -ux, -uy, across, half, fade, startCap);
                    }
                    if (along > length) {
                        return end(px - bx, py - by, ux, uy, across, half, fade, endCap);
                    }
                    return band(across, 0, half, fade);
                });
    }

    /**
     * Draws a circle whose centre line has the given diameter and whose bounding square has its
     * centre pixel at (xc, yc), as GraphicsEngine.drawAACircle computes it.
     */
    public static void drawCircle(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int fade, final int xc, final int yc,
            final int diameter) {
        // For an odd diameter the centre is a pixel's centre: diameter 5 and xc 10 give left 8 and
        // centre 10.5. For an even one it falls between two pixels.
        final int left = xc - (diameter >> 1);
        final int top = yc - (diameter >> 1);
        drawArc(engine, gc, thickness, fade, left + (diameter / 2.0f), top + (diameter / 2.0f),
                diameter / 2.0f, 0, 360, CAP_NONE, CAP_NONE);
    }

    /**
     * Draws an ellipse whose centre line fits the box of the given width and height, the box
     * having its centre pixel at (xc, yc), as GraphicsEngine.drawAAEllipse computes it.
     */
    public static void drawEllipse(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int fade, final int xc, final int yc,
            final int width, final int height) {
        final int left = xc - (width >> 1);
        final int top = yc - (height >> 1);
        final float cx = left + (width / 2.0f);
        final float cy = top + (height / 2.0f);
        // The centre line passes through the centres of the box's outer pixels.
        final float a = (width - 1) / 2.0f;
        final float b = (height - 1) / 2.0f;
        final float half = width(thickness) / 2.0f;
        final int margin = margin(thickness, fade);
        fill(engine, gc, left - margin, top - margin, left + width + margin,
                top + height + margin,
                (px, py) -> band(ellipseDistance(px - cx, py - cy, a, b), 0, half, fade));
    }

    /**
     * Draws a circle arc around (xc, yc). The two angles, in degrees, are the pair that
     * ArcParameters.compute stores: the end and the start of the arc, which runs
     * counter-clockwise from its start to its end; equal angles give the whole circle.
     */
    public static void drawCircleArc(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int fade, final float xc, final float yc,
            final float radius, final float endAngle, final float startAngle,
            final int startCap, final int endCap) {
        // Java's % keeps the sign: end 30 and start 300 give -270, then 90. Equal angles give 0,
        // then 360, the whole circle.
        float extent = (endAngle - startAngle) % 360;
        if (extent <= 0) {
            extent += 360;
        }
        drawArc(engine, gc, thickness, fade, xc, yc, radius, startAngle, extent, startCap,
                endCap);
    }

    /**
     * Draws the arc of the circle of centre (cx, cy) whose centre line has the given outer
     * radius: it passes through the centres of the outermost pixels of the circle's box. The
     * arc runs counter-clockwise (y up) from {@code start} over {@code extent} degrees; an
     * extent of 360 or more is the whole circle.
     */
    static void drawArc(final GraphicsEngine engine, final SMicroUIGraphicsContext gc,
            final int thickness, final int fade, final float cx, final float cy,
            final float radius, final float start, final float extent, final int startCap,
            final int endCap) {
        // Moves the centre line to the outermost pixels' centres: diameter 10 gives radius 5 and r
        // 4.5.
        final float r = radius - 0.5f;
        final float half = width(thickness) / 2.0f;
        final int margin = margin(thickness, fade);
        final boolean whole = extent >= 360;
        // Brings the start into 0..360 so that it compares with the angles of the pixels.
        final float first = normalize(start);
        final double startRad = Math.toRadians(first);
        final double endRad = Math.toRadians(first + extent);
        // End points on the centre line; y grows downwards.
        final float sx = cx + (float) (r * Math.cos(startRad));
        // Minus because the angles turn counter-clockwise with y up, while pixel y grows
        // downwards.
        final float sy = cy - (float) (r * Math.sin(startRad));
        final float ex = cx + (float) (r * Math.cos(endRad));
        final float ey = cy - (float) (r * Math.sin(endRad));
        // Directions leaving the arc at each end: clockwise at the start, counter-clockwise at
        // the end.
        final float sux = (float) Math.sin(startRad);
        final float suy = (float) Math.cos(startRad);
        final float eux = (float) -Math.sin(endRad);
        final float euy = (float) -Math.cos(endRad);
        fill(engine, gc, (int) Math.floor(cx - r) - margin, (int) Math.floor(cy - r) - margin,
                (int) Math.ceil(cx + r) + margin, (int) Math.ceil(cy + r) + margin,
                (px, py) -> {
                    final float dx = px - cx;
                    final float dy = py - cy;
                    if (!whole) {
                        // The pixel's angle past the start, in 0..360; the pixel is on the arc up
                        // to extent.
                        final float angle = normalize(
                                (float) Math.toDegrees(Math.atan2(-dy, dx)) - first);
                        if (angle > extent) {
                            // Outside the arc: the pixel belongs to the nearer end.
                            if ((angle - extent) <= (360 - angle)) {
                                // The pixel is angle - extent degrees past the end and 360 - angle
                                // degrees before the start; a tie goes to the end.
                                return end(px - ex, py - ey, eux, euy,
                                        ((py - ey) * eux) - ((px - ex) * euy), half, fade, endCap);
                            }
                            return end(px - sx, py - sy, sux, suy,
                                    ((px - sx) * suy) - ((py - sy) * sux), half, fade, startCap);
                        }
                    }
                    // Distance from the centre line, signed, negative inside the circle.
                    return band(distance(dx, dy) - r, 0, half, fade);
                });
    }

    /**
     * Opacity of a point past an end of a line, at (dx, dy) from the end point, where (ux, uy)
     * is the unit direction leaving the line and {@code across} the point's signed distance from
     * the line as the rest of the line measures it. A perpendicular end cuts the line half a
     * pixel past the end point, so that the end pixel is whole, and fades beyond the cut; an end
     * without a cap is cut there too, but without a fade; a rounded end is a half disc around the
     * end point.
     */
    private static float end(final float dx, final float dy, final float ux, final float uy,
            final float across, final float half, final int fade, final int cap) {
        if (cap == CAP_ROUNDED) {
            // A rounded cap is a disc around the end point, whatever the distance across.
            return disc(distance(dx, dy), half, fade);
        }
        // The cut lies half a pixel past the end point, so the end pixel's centre (0.5 away at
        // most) is not cut.
        final float beyond = ((dx * ux) + (dy * uy)) - 0.5f;
        if ((cap == CAP_NONE) && (beyond > 0)) {
            // Without a cap the line stops sharply at the cut.
            return 0;
        }
        return band(across, beyond, half, fade);
    }

    /**
     * Opacity of a point at signed distance {@code across} from a centre line and
     * {@code beyond} past the cut end of it (0 or less when not past it). The plain part holds
     * the offsets from -half (included) to half (excluded), so that it is exactly thickness
     * pixels wide.
     */
    private static float band(final float across, final float beyond, final float half,
            final int fade) {
        final float outside;
        // With thickness 2, half is 1: offsets -1 and 0 are plain, 1 is not, so 2 pixels.
        // Thickness 3 keeps -1, 0 and 1.
        if (across < -half) {
            outside = -half - across;
        } else if (across >= half) {
            outside = across - half;
        } else if (beyond <= 0) {
            return 1;
        } else {
            outside = 0;
        }
        // Past the cut the fade goes by the straight distance to the plain part's corner.
        return faded(beyond > 0 ? distance(outside, beyond) : outside, fade);
    }

    /**
     * Opacity of a point at the given distance from the centre of a disc of radius half.
     */
    private static float disc(final float distance, final float half, final int fade) {
        if (distance <= half) {
            return 1;
        }
        return faded(distance - half, fade);
    }

    /**
     * Opacity of a point outside the plain part by the given distance: the fade pixels get
     * fade/(fade+1), ..., 1/(fade+1) going outwards, the next ones nothing.
     */
    private static float faded(final float outside, final int fade) {
        // No fade: everything outside the plain part is left alone.
        if (fade <= 0) {
            return 0;
        }
        // Fade 2: 0.5 outside gives 2/3, 1.5 gives 1/3, and 2.5 gives 0.
        final float opacity = ((fade + 0.5f) - outside) / (fade + 1);
        return (opacity < 0) ? 0 : opacity;
    }

    /**
     * Signed distance from (x, y) to the ellipse of semi-axes a and b centred on the origin,
     * negative inside. The nearest point is found by a few steps of the evolute method, in the
     * first quadrant; an ellipse of width or height 1 is a segment.
     */
    private static float ellipseDistance(final float x, final float y, final float a,
            final float b) {
        final double px = Math.abs(x);
        final double py = Math.abs(y);
        // A flat ellipse is a segment along one axis; the distance is to that segment.
        if ((a <= 0) || (b <= 0)) {
            return distance((float) Math.max(0, px - a), (float) Math.max(0, py - b));
        }
        // (tx, ty) is the unit direction of the nearest point's parameter, starting at 45 degrees.
        double tx = Math.sqrt(0.5);
        double ty = tx;
        // A fixed count of steps, so the loop always ends.
        for (int i = 0; i < 4; i++) {
            final double ex = (((a * a) - (b * b)) * tx * tx * tx) / a;
            final double ey = (((b * b) - (a * a)) * ty * ty * ty) / b;
            final double rx = (a * tx) - ex;
            final double ry = (b * ty) - ey;
            final double qx = px - ex;
            final double qy = py - ey;
            final double q = Math.hypot(qx, qy);
            // The point is on the evolute's centre: stopping keeps rq from dividing by zero.
            if (q == 0) {
                break;
            }
            final double rq = Math.hypot(rx, ry) / q;
            // Clamped to the first quadrant, where the point was folded.
            tx = Math.min(1, Math.max(0, ((qx * rq) + ex) / a));
            ty = Math.min(1, Math.max(0, ((qy * rq) + ey) / b));
            final double t = Math.hypot(tx, ty);
            // Back to unit length, so (a * tx, b * ty) stays on the ellipse.
            tx /= t;
            ty /= t;
        }
        final float d = (float) Math.hypot(px - (a * tx), py - (b * ty));
        // The side comes from the ellipse equation, not from the iteration.
        final boolean inside = (((px * px) / (a * a)) + ((py * py) / (b * b))) < 1;
        return inside ? -d : d;
    }

    private static float distance(final float dx, final float dy) {
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    private static float normalize(final float angle) {
        // Java's % keeps the sign: -30 stays -30, then becomes 330.
        final float a = angle % 360;
        return (a < 0) ? (a + 360) : a;
    }

    /**
     * How far the drawn pixels can reach from the centre line.
     */
    private static int margin(final int thickness, final int fade) {
        // Thickness 3 and fade 1 give 2 + 1 + 1 = 4.
        return ((width(thickness) + 1) >> 1) + width(fade) + 1;
    }

    /**
     * A negative thickness or fade is drawn as none.
     */
    private static int width(final int width) {
        return Math.max(0, width);
    }

    /**
     * Draws the pixels of the box (left, top)-(right, bottom), inclusive, that lie inside the
     * clip, each in the context colour blended at the opacity the coverage gives at its centre.
     */
    static void fill(final GraphicsEngine engine, final SMicroUIGraphicsContext gc, final int left,
            final int top, final int right, final int bottom, final Coverage coverage) {
        // The box is cut to the clip; an empty intersection makes the loops run zero times.
        final int x0 = Math.max(left, SMicroUIGraphicsContext.getClipX(gc));
        final int x1 = Math.min(right, SMicroUIGraphicsContext.getClipXMax(gc));
        final int y0 = Math.max(top, SMicroUIGraphicsContext.getClipY(gc));
        final int y1 = Math.min(bottom, SMicroUIGraphicsContext.getClipYMax(gc));
        // The colour is drawn opaque; its opacity comes from the coverage alone.
        final int color = 0xFF000000 | SMicroUIGraphicsContext.getColor(gc);
        // Fetched once for the whole box.
        final Struct utils = engine.platformImageUtilsGetStruct();
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                // Coverage rounded to 0..255: 0.5 gives 128.
                final int alpha = (int) ((coverage.at(x + 0.5f, y + 0.5f) * 255) + 0.5f);
                if (alpha > 0) {
                    // The engine's image-drawing path blends the colour over the pixel at this
                    // opacity; its draw takes the colour before the position.
                    engine.platformImageUtilsPrepareDraw(utils, gc, alpha);
                    engine.platformImageUtilsDraw(utils, color, x, y);
                }
            }
        }
    }
}
