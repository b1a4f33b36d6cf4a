package ej.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenreren.microbsp.microui.DisplayHarness;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import org.junit.Before;
import org.junit.Test;

/**
 * The thick and faded shapes of the drawing library, drawn through its natives on the display and read back from
 * the flushed frame. Shapes are red over a blue background: a faded pixel has some red and some blue.
 */
public class LLDWPainterTest {

	private static final int FG = 0xFF0000;
	private static final int BG = 0x0000FF;

	private byte[] gc;

	@Before
	public void clearDisplay() {
		// The clip is reset so that one left by the last test does not cut the background fill.
		gc = DisplayHarness.start();
		NSystemDisplay.resetClip(gc);
		NSystemDisplay.setForegroundColor(gc, BG);
		DisplayHarness.draw(gc, (drawer, g) -> drawer.fillRectangle(g, 0, 0, DisplayHarness.WIDTH - 1,
				DisplayHarness.HEIGHT - 1));
		NSystemDisplay.setForegroundColor(gc, FG);
	}

	@Test
	public void fadedPointAndLinesWithEachCap() {
		// point: plain 3, fade 2, so it fills the 7x7 square at (10,10)
		LLDWPainter.drawThickFadedPoint(gc, 10, 10, 3, 2);
		// caps (start, end): (none, rounded), (rounded, perpendicular), (perpendicular, none)
		LLDWPainter.drawThickFadedLine(gc, 30, 10, 60, 10, 3, 2, 0, 1);
		LLDWPainter.drawThickFadedLine(gc, 30, 20, 60, 20, 3, 2, 1, 2);
		LLDWPainter.drawThickFadedLine(gc, 30, 30, 60, 30, 3, 2, 2, 0);
		NSystemDisplay.flushScreen(gc);

		// Centre (13, 13): plain around it, fading on the outer pixels 10 and 16, background at 9
		// and 17.
		assertPlain(13, 13, 12, 13, 14, 14);
		assertFaded(10, 13, 16, 13, 13, 10);
		assertBackground(9, 13, 17, 13, 10, 10);

		for (int y = 10; y <= 30; y += 10) {
			// Each line is plain on y and one pixel either side, fades at 2 above and 3 below, and
			// is background 4 away.
			assertPlain(30, y, 60, y, 45, y - 1, 45, y + 1);
			assertFaded(45, y - 2, 45, y + 3);
			assertBackground(45, y + 4, 45, y - 4);
		}
		// no cap ends at the end point, a rounded one is plain past it, a perpendicular one fades past it
		assertBackground(29, 10, 61, 30);
		assertPlain(61, 10, 29, 20);
		assertFaded(61, 20, 29, 30);
	}

	@Test
	public void fadedCircleArcAndEllipse() {
		// circle: box (10,45), diameter 21: the centre line runs through the box's outer pixel centres
		LLDWPainter.drawThickFadedCircle(gc, 10, 45, 21, 3, 2);
		// upper right quarter, rounded start (at 0 degrees), no cap at the end (at 90 degrees)
		LLDWPainter.drawThickFadedCircleArc(gc, 40, 45, 21, 0, 90, 3, 2, 1, 0);
		LLDWPainter.drawThickFadedEllipse(gc, 70, 45, 25, 15, 1, 2);
		NSystemDisplay.flushScreen(gc);

		// Centre (20, 55), radius 10: the centre line passes x 10 and 30 and y 45 and 65.
		assertPlain(10, 55, 30, 55, 20, 45, 20, 65);
		assertFaded(8, 55, 7, 55, 13, 55);
		assertBackground(6, 55, 20, 55);

		// Centre (50, 55): 0 degrees is (60, 55), 90 degrees is (50, 45) upward on the screen, and
		// the rounded start is plain past it at (60, 56).
		assertPlain(60, 55, 50, 45, 57, 48, 60, 56);
		assertFaded(62, 55);
		// The lower half stays background, and with no end cap so does (49, 45) just past 90
		// degrees.
		assertBackground(40, 55, 50, 65, 49, 45);

		// The 25 by 15 box from (70, 45) gives ends at x 70 and 94 and y 45 and 59 around the
		// centre (82, 52), left empty.
		assertPlain(70, 52, 82, 45, 94, 52, 82, 59);
		assertFaded(69, 52);
		assertBackground(67, 52, 82, 52);
	}

	@Test
	public void thickLineCircleArcAndEllipseHavePlainEdges() {
		LLDWPainter.drawThickLine(gc, 10, 10, 40, 10, 3);
		// box (50,5), diameter 21
		LLDWPainter.drawThickCircle(gc, 50, 5, 21, 3);
		// clockwise from 90 to 0 degrees: the upper right quarter
		LLDWPainter.drawThickCircleArc(gc, 10, 40, 21, 90, -90, 3);
		LLDWPainter.drawThickEllipse(gc, 50, 40, 31, 21, 3);
		NSystemDisplay.flushScreen(gc);

		assertPlain(10, 10, 40, 10, 25, 9, 25, 11);
		assertBackground(25, 12, 9, 10, 41, 10);
		// Centre (60, 15), radius 10.
		assertPlain(50, 15, 70, 15, 60, 5, 60, 25);
		assertBackground(48, 15, 60, 15);
		assertPlain(20, 40, 30, 50);
		assertBackground(10, 50, 20, 60);
		assertPlain(50, 50, 65, 40, 80, 50, 65, 60);
		assertBackground(65, 50, 48, 50);
		// Shapes without fading leave only the two pure colours anywhere on the screen.
		for (int x = 0; x < DisplayHarness.WIDTH; x++) {
			for (int y = 0; y < DisplayHarness.HEIGHT; y++) {
				int pixel = DisplayHarness.pixel(x, y);
				assertTrue(x + "," + y, pixel == FG || pixel == BG);
			}
		}
	}

	@Test
	public void nothingWithoutWidthOrAngleAndShapesAreCutByTheClip() {
		LLDWPainter.drawThickFadedPoint(gc, 10, 10, 0, 0);
		LLDWPainter.drawThickFadedLine(gc, 10, 20, 50, 20, 0, 0, 1, 1);
		LLDWPainter.drawThickLine(gc, 10, 30, 50, 30, 0);
		// An arc of angle 0 draws nothing, even with a width.
		LLDWPainter.drawThickFadedCircleArc(gc, 10, 40, 21, 0, 0, 3, 2, 1, 1);
		LLDWPainter.drawThickCircleArc(gc, 40, 40, 21, 0, 0, 3);
		try {
			// Caps go from 0 to 2; 3 is refused with IllegalArgumentException.
			LLDWPainter.drawThickFadedLine(gc, 10, 20, 50, 20, 3, 2, 0, 3);
			fail("cap 3");
		} catch (IllegalArgumentException e) {
			// refused
		}
		NSystemDisplay.flushScreen(gc);
		for (int x = 0; x < DisplayHarness.WIDTH; x++) {
			for (int y = 0; y < DisplayHarness.HEIGHT; y++) {
				assertEquals(x + "," + y, BG, DisplayHarness.pixel(x, y));
			}
		}

		// A 20 by 20 clip at (20, 20) keeps pixels 20 to 39 on each axis.
		NSystemDisplay.setClip(gc, 20, 20, 20, 20);
		LLDWPainter.drawThickFadedLine(gc, 0, 30, 99, 30, 3, 2, 0, 0);
		LLDWPainter.drawThickCircle(gc, 30, 0, 21, 3);
		NSystemDisplay.flushScreen(gc);
		// (39, 20) is on the circle inside the clip; (19, 30), (40, 30) and (41, 19) are outside
		// it.
		assertPlain(20, 30, 39, 30, 39, 20);
		assertFaded(30, 32);
		assertBackground(19, 30, 40, 30, 41, 19);
	}

	private static void assertPlain(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(xy[i] + "," + xy[i + 1], FG, DisplayHarness.pixel(xy[i], xy[i + 1]));
		}
	}

	private static void assertBackground(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(xy[i] + "," + xy[i + 1], BG, DisplayHarness.pixel(xy[i], xy[i + 1]));
		}
	}

	/** Some of the colour and some of the background: red and blue both strictly between 0 and 255, no green. */
	private static void assertFaded(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			int pixel = DisplayHarness.pixel(xy[i], xy[i + 1]);
			int red = pixel >> 16;
			int blue = pixel & 0xFF;
			assertTrue(xy[i] + "," + xy[i + 1] + ": " + Integer.toHexString(pixel),
					red > 0 && red < 0xFF && blue > 0 && blue < 0xFF && (pixel & 0xFF00) == 0);
		}
	}
}
