package com.fenreren.graphics.draw;

import runtime.core.Struct;

/**
 * The arc geometry the engine passes on to the arc drawers. Layout: centre offset from the
 * bounding box's corner at 0 (x) and 4 (y); the angles at 8 (end) and 12 (start), in degrees
 * within [0, 360), the arc running counter-clockwise from start to end (a whole turn: both 0, the
 * whole ellipse); the two values passed through (the caps of the arc's two ends) at 16 and 20.
 */
public class ArcParameters extends Struct {

    public ArcParameters(final int address) {
        super(address);
    }

    /**
     * Turns a start angle and an arc angle (counter-clockwise when positive, a whole turn or more
     * is the whole ellipse) into the layout above. A clockwise arc is turned round, so its two
     * end values swap places too.
     */
    public static void compute(final ArcParameters arc, final int width, final int height,
            float startAngle, float arcAngle, int value5, int value6) {
        // A clockwise arc is the same arc run counter-clockwise from its other end. Start 90 with
        // arc -30 gives start 60 with arc 30, so the end stays 90, and the caps swap with the
        // ends.
        if (arcAngle < 0.0f) {
            startAngle += arcAngle;
            arcAngle = -arcAngle;
            final int startValue = value5;
            value5 = value6;
            value6 = startValue;
        }
        // Both angles at 0 is how the layout marks the whole ellipse.
        if (arcAngle >= 360.0f) {
            startAngle = 0.0f;
            arcAngle = 0.0f;
        }
        final float endAngle = startAngle + arcAngle;
        arc.setInt(0, width >> 1);
        arc.setInt(4, height >> 1);
        arc.setFloat(8, normalize(endAngle));
        arc.setFloat(12, normalize(startAngle));
        arc.setInt(16, value5);
        arc.setInt(20, value6);
    }

    // the angle brought into [0, 360)
    static float normalize(final float angle) {
        // Java's % keeps the sign of the dividend, so -30 stays -30 and is then brought up to 330.
        final float value = angle % 360.0f;
        return (value < 0.0f) ? (value + 360.0f) : value;
    }
}
