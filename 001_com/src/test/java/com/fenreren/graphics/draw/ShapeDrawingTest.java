/*
 * Checks where lines, rectangles, rounded rectangles, circles, ellipses, arcs and polygons land,
 * drawn through the host drawer and through the polygon natives of NSystemDisplay. Every test
 * draws in ON over a display that clear() has filled black with the clip reset. It then flushes,
 * and on() and off() compare lists of (x, y) pairs with the flushed front buffer. The one graphics
 * context is started in start() and shared by all tests, so clip and colour changes last until the
 * next clear().
 */
package com.fenreren.graphics.draw;

import static org.junit.Assert.assertEquals;

import com.fenreren.microbsp.microui.DisplayHarness;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.UIDrawing;

import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Shapes drawn as the host's painter and the polygon natives draw them, read back from the flushed frame.
 */
public class ShapeDrawingTest {

	/**
	 * White without alpha, because DisplayHarness.pixel masks the alpha byte away before
	 * comparing.
	 */
	private static final int ON = 0xFFFFFF;

	/**
	 * The display's context, shared by every test; pixels stay as the last test left them until
	 * clear() runs.
	 */
	private static byte[] gc;

	@BeforeClass
	public static void start() {
		gc = DisplayHarness.start();
	}

	@Test
	public void lines() {
		draw((d, g) -> {
			// End points are inclusive: the line from (10,10) to (30,20) passes through its
			// midpoint (20,15).
			d.drawLine(g, 10, 10, 30, 20);
			d.drawLine(g, 40, 30, 35, 10);
			// The arguments are two x bounds, then y, so pixels 50 to 60 of row 5 are set and 61
			// is not.
			d.drawHorizontalLine(g, 50, 60, 5);
			// Column 70 from y 5 to 15 inclusive; (70,16) stays off.
			d.drawVerticalLine(g, 70, 5, 15);
			d.writePixel(g, 90, 70);
		});
		on(10, 10, 30, 20, 20, 15, 40, 30, 35, 10, 50, 5, 60, 5, 70, 5, 70, 15, 90, 70);
		off(20, 10, 20, 20, 61, 5, 70, 16, 89, 70);
	}

	@Test
	public void rectanglesAndRoundedRectangles() {
		draw((d, g) -> {
			// Here the four numbers are two opposite corners, both inclusive: the outline touches
			// (25,15) and leaves the centre (15,10) off, while the fill stops at x 40 and y 15.
			d.drawRectangle(g, 5, 5, 25, 15);
			d.fillRectangle(g, 30, 5, 40, 15);
			// The rounded shapes take x, y, width and height, with width and height of the corner
			// arc: 31x21 from (5,30) spans x 5..35 and y 30..50.
			d.drawRoundedRectangle(g, 5, 30, 31, 21, 10, 10);
			d.fillRoundedRectangle(g, 50, 30, 31, 21, 10, 10);
		});
		on(5, 5, 25, 5, 5, 15, 25, 15, 15, 5, 30, 5, 40, 15, 35, 10);
		off(15, 10, 41, 10, 30, 16);
		// rounded outline: straight edges reach their ends, the corners are cut
		on(20, 30, 20, 50, 5, 40, 35, 40, 10, 30, 30, 50);
		off(5, 30, 35, 30, 5, 50, 35, 50, 20, 40);
		// The filled one is solid from its centre (65,40) to the mid-points of its edges, while
		// its four box corners stay off.
		on(65, 40, 50, 40, 80, 40, 65, 30, 65, 50, 52, 32);
		off(50, 30, 80, 30, 50, 50, 80, 50);
	}

	@Test
	public void circlesEllipsesAndArcs() {
		draw((d, g) -> {
			// Circles and ellipses take the top-left corner of their bounding box and its size: a
			// diameter of 21 from (0,0) reaches 20, so (10,0), (0,10), (20,10) and (10,20) are the
			// extremes and the centre (10,10) of the outline is off.
			d.drawCircle(g, 0, 0, 21);
			d.fillCircle(g, 25, 0, 21);
			d.drawEllipse(g, 50, 0, 41, 21);
			d.fillEllipse(g, 0, 25, 41, 21);
			// Angles are in degrees from the east axis and counterclockwise for a positive span,
			// so 0 plus 90 is the top-right quarter of the box 50..70 x 25..45.
			d.drawCircleArc(g, 50, 25, 21, 0, 90);
			// 90 plus 90 is the top-left quarter; the filled sector includes its centre (85,35).
			d.fillCircleArc(g, 75, 25, 21, 90, 90);
			// A negative span turns clockwise: from 180 (west) by -90 up to north, the top-left
			// quarter again.
			d.drawEllipseArc(g, 0, 50, 41, 21, 180, -90);
			// From 270 (south) by 180 counterclockwise through east to north: the right half.
			d.fillEllipseArc(g, 50, 50, 41, 21, 270, 180);
			d.fillCircleArc(g, 90, 70, 9, 45, 360);
		});
		on(10, 0, 0, 10, 20, 10, 10, 20, 3, 3);
		off(10, 10, 1, 1);
		on(35, 10, 25, 10, 45, 10, 35, 0, 35, 20, 29, 4);
		off(26, 1, 44, 19);
		on(70, 0, 50, 10, 90, 10, 70, 20);
		off(70, 10, 51, 1);
		on(20, 35, 0, 35, 40, 35, 20, 25, 20, 45);
		off(1, 26, 39, 44);
		// arcs: only their quarter or half
		on(60, 25, 70, 35, 67, 28);
		off(50, 35, 60, 45, 53, 42);
		on(85, 35, 80, 30, 85, 26, 76, 35);
		off(90, 35, 85, 40, 89, 39);
		on(0, 60, 20, 50, 6, 53);
		off(20, 70, 40, 60, 34, 67);
		on(70, 60, 80, 60, 85, 55, 70, 69);
		off(60, 60, 55, 55, 89, 51);
		// a whole turn from off an axis: the whole disc
		on(94, 71, 96, 73, 92, 73, 92, 77, 96, 77);
	}

	@Test
	public void polygonsOnTheDisplayAndAnOffscreen() {
		// The count is the number of ints, two per vertex, so 6 means three vertices; the outline
		// also sets the mid-points of its edges, such as (25,15), and not the inside (25,22).
		NSystemDisplay.drawPolygon(gc, new int[] { 10, 10, 40, 20, 20, 35 }, 6);
		// concave: an arrow head whose notch points right
		int[] arrow = { 50, 10, 90, 25, 50, 40, 65, 25 };
		NSystemDisplay.fillPolygon(gc, arrow, arrow.length, new byte[2048]);
		int[] pentagon = { 20, 45, 40, 55, 35, 75, 5, 75, 0, 55 };
		NSystemDisplay.fillPolygon(gc, pentagon, pentagon.length, new byte[2048]);
		// concave: a peak whose tip is on the line of a vertex joining two edges
		int[] peak = { 45, 79, 55, 50, 65, 70, 75, 70, 85, 50, 90, 45, 95, 79 };
		NSystemDisplay.fillPolygon(gc, peak, peak.length, new byte[2048]);
		// concave: an L and a T, whose rows where the outline goes on along a horizontal edge are whole
		int[] l = { 0, 0, 14, 0, 14, 3, 4, 3, 4, 9, 0, 9 };
		NSystemDisplay.fillPolygon(gc, l, l.length, new byte[2048]);
		int[] t = { 60, 0, 72, 0, 72, 4, 68, 4, 68, 9, 64, 9, 64, 4, 60, 4 };
		NSystemDisplay.fillPolygon(gc, t, t.length, new byte[2048]);
		NSystemDisplay.flushScreen(gc);
		on(10, 10, 40, 20, 20, 35, 25, 15, 15, 22, 30, 27);
		off(25, 22, 11, 30);
		on(50, 10, 90, 25, 50, 40, 65, 25, 70, 25, 60, 15, 60, 35);
		off(55, 25, 51, 25, 85, 20);
		on(20, 45, 40, 55, 35, 75, 5, 75, 0, 55, 20, 60);
		off(10, 45, 39, 70, 1, 70);
		on(55, 50, 85, 50, 70, 75, 90, 45, 60, 65);
		off(55, 49, 70, 60, 85, 49, 46, 60);
		on(0, 3, 2, 3, 4, 3, 14, 3, 60, 4, 62, 4, 66, 4, 70, 4, 72, 4);
		off(5, 4, 15, 3, 63, 5, 69, 5);
		// A 30x30 offscreen; opening answers 0, which the test requires before drawing into it.
		byte[] offscreen = new byte[64];
		assertEquals(0, NSystemDisplay.openOffScreen(30, 30, offscreen, (byte) 0));
		NSystemDisplay.setForegroundColor(offscreen, ON);
		// In the triangle x + y <= 20, so (9,9) (sum 18) is inside and (12,12) (sum 24) is
		// outside.
		NSystemDisplay.fillPolygon(offscreen, new int[] { 0, 0, 20, 0, 0, 20 }, 6, new byte[2048]);
		assertEquals(ON, NSystemDisplay.readPixel(offscreen, 9, 9) & ON);
		assertEquals(0, NSystemDisplay.readPixel(offscreen, 12, 12) & ON);
		NSystemDisplay.closeOffScreen(offscreen);
	}

	@Test
	public void aShapeCrossingTheClipIsCutAtIt() {
		// The clip is x, y, width and height, so 20..59 by 20..49; each off point below lies one
		// pixel outside it, next to an on point just inside.
		NSystemDisplay.setClip(gc, 20, 20, 40, 30);
		draw((d, g) -> {
			d.drawLine(g, 0, 0, 99, 79);
			d.fillCircle(g, 0, 30, 30);
			d.drawEllipse(g, 50, 10, 20, 20);
		});
		NSystemDisplay.fillPolygon(gc, new int[] { 20, 79, 40, 42, 60, 79 }, 6, new byte[2048]);
		NSystemDisplay.flushScreen(gc);
		on(25, 20, 59, 47, 20, 45, 25, 49, 50, 20, 59, 29, 40, 42, 40, 49);
		off(24, 19, 60, 48, 19, 45, 25, 50, 50, 19, 60, 29, 40, 50);
	}

	@Test
	public void degeneratePolygonsDrawTheirLineOrPixel() {
		// Four degenerate polygons: three points on the vertical x 30, one point repeated four
		// times, four points on row 60 and three points on a diagonal.
		int[][] polygons = { { 30, 10, 30, 30, 30, 20 }, { 50, 40, 50, 40, 50, 40, 50, 40 },
				{ 10, 60, 40, 60, 20, 60, 30, 60 }, { 60, 10, 80, 30, 70, 20 } };
		for (int[] polygon : polygons) {
			NSystemDisplay.fillPolygon(gc, polygon, polygon.length, new byte[2048]);
		}
		NSystemDisplay.flushScreen(gc);
		on(30, 10, 30, 20, 30, 30, 50, 40, 10, 60, 25, 60, 40, 60, 60, 10, 70, 20, 80, 30);
		// Each off point is one pixel beyond an end of a line or beside it.
		off(30, 9, 31, 20, 49, 40, 51, 40, 50, 41, 41, 60, 61, 10, 70, 21);
	}

	@Test
	public void aFillAfterAFullyInsideFillIsStillClipped() {
		NSystemDisplay.setClip(gc, 20, 20, 40, 30);
		// The first fill lies wholly inside the clip; the later full-display rectangle must still
		// be cut to 20..59 x 20..49.
		draw((d, g) -> d.fillCircle(g, 30, 25, 10));
		DisplayHarness.draw(gc, (d, g) -> d.fillRectangle(g, 0, 0, 99, 79));
		NSystemDisplay.flushScreen(gc);
		on(20, 20, 59, 49);
		off(19, 20, 60, 49, 10, 10);
	}

	@Before
	public void clear() {
		// The clip is reset first, so the black fill reaches the whole display even after a test
		// that set a clip.
		NSystemDisplay.resetClip(gc);
		NSystemDisplay.setForegroundColor(gc, 0);
		DisplayHarness.draw(gc, (d, g) -> d.fillRectangle(g, 0, 0, 99, 79));
		NSystemDisplay.setForegroundColor(gc, ON);
	}

	/**
	 * Flushes after drawing, because pixel() reads the front buffer.
	 */
	private static void draw(BiConsumer<UIDrawing, MicroUIGraphicsContext> drawing) {
		DisplayHarness.draw(gc, drawing);
		NSystemDisplay.flushScreen(gc);
	}

	/**
	 * Takes x, y pairs; each failure message names its point.
	 */
	private static void on(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals("(" + xy[i] + "," + xy[i + 1] + ")", ON, DisplayHarness.pixel(xy[i], xy[i + 1]));
		}
	}

	private static void off(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals("(" + xy[i] + "," + xy[i + 1] + ")", 0, DisplayHarness.pixel(xy[i], xy[i + 1]));
		}
	}
}
