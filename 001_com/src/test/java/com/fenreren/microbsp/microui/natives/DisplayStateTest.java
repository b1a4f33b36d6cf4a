/*
 * Checks state that the display natives keep: the clip, values stored in a context, display
 * properties and which drawer serves each image format. start() registers a drawer for CUSTOM_6
 * before DisplayHarness starts the display, so that registrations made before the start can be
 * checked. Each fill() covers the whole display within the clip and flushes, so pixels outside the
 * clip keep the colour of the earlier fill.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenreren.microbsp.microui.DisplayHarness;

import ej.microui.display.DisplayDrawer;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImageFormat;
import ej.microui.display.UIDrawing;

import org.junit.BeforeClass;
import org.junit.Test;

public class DisplayStateTest {

	/** Registered through META-INF/services. */
	public static class ServiceDrawer implements UIDrawing {
		@Override
		public MicroUIImageFormat handledFormat() {
			return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_7;
		}
	}

	/**
	 * UIDrawing can be built from a lambda that answers the handled format; getUIDrawer must give
	 * back this very instance.
	 */
	private static final UIDrawing EARLY_DRAWER = () -> MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_6;

	private static byte[] gc;

	@BeforeClass
	public static void start() {
		// This must run before the start, which is the case the last test checks.
		LLUIDisplay.Instance.registerUIDrawer(EARLY_DRAWER);
		gc = DisplayHarness.start();
	}

	@Test
	public void clipBoundsAFill() {
		// x, y, width and height: the clip covers 10..29 on both axes.
		NSystemDisplay.setClip(gc, 10, 10, 20, 20);
		fill(0x00FF00);
		assertEquals(0, DisplayHarness.pixel(9, 10));
		assertEquals(0x00FF00, DisplayHarness.pixel(10, 10));
		assertEquals(0x00FF00, DisplayHarness.pixel(29, 29));
		assertEquals(0, DisplayHarness.pixel(30, 29));
		assertEquals(0, DisplayHarness.pixel(29, 30));

		// The intersection of 10..29 x 10..29 with 20..69 x 0..49 is 20..29 x 10..29. So (19,15)
		// keeps the green of the last fill, and (20,9) stays black.
		NSystemDisplay.intersectClip(gc, 20, 0, 50, 50);
		fill(0xFF0000);
		assertEquals(0x00FF00, DisplayHarness.pixel(19, 15));
		assertEquals(0xFF0000, DisplayHarness.pixel(20, 15));
		assertEquals(0, DisplayHarness.pixel(20, 9));

		NSystemDisplay.resetClip(gc);
		fill(0x0000FF);
		assertEquals(0x0000FF, DisplayHarness.pixel(0, 0));
		assertEquals(0x0000FF, DisplayHarness.pixel(DisplayHarness.WIDTH - 1, DisplayHarness.HEIGHT - 1));
	}

	@Test
	public void contextStateIsKeptInTheContext() {
		// The value is stored in the context bytes and read back through the mapped context.
		NSystemDisplay.setEllipsis(gc, 12);
		MicroUIGraphicsContext g = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
		assertEquals(12, g.getEllipsisWidth());
		// Reporting sets a flag; reading the flags clears them, so the second read answers 0.
		g.reportWarning(16);
		assertEquals(16, NSystemDisplay.getAndClearDrawingLogFlags(gc) & 16);
		assertEquals(0, NSystemDisplay.getAndClearDrawingLogFlags(gc));
	}

	@Test
	public void propertiesAnswerTheConfiguredValues() {
		assertEquals(32, NSystemDisplay.getNbBitsPerPixel());
		// The property is read on each call and is cleared afterwards, so later calls answer 32
		// again.
		System.setProperty("com.fenreren.microbsp.microui.io.display.bpp", "16");
		assertEquals(16, NSystemDisplay.getNbBitsPerPixel());
		System.clearProperty("com.fenreren.microbsp.microui.io.display.bpp");
		assertTrue(NSystemDisplay.isColor());
		assertEquals(1 << 24, NSystemDisplay.getNumberOfColors());
		// False because DisplayHarness.start() asks for a single buffer.
		assertFalse(NSystemDisplay.isDoubleBuffered());
		assertTrue(NSystemDisplay.hasBacklight());
		NSystemDisplay.setBacklight(40);
		NSystemDisplay.setContrast(70);
		assertEquals(40, NSystemDisplay.getBacklight());
		assertEquals(70, NSystemDisplay.getContrast());
		// In 32 bits per pixel a colour comes back unchanged in its low 24 bits.
		assertEquals(0x123456, NSystemDisplay.getDisplayColor(0x123456) & 0xFFFFFF);
	}

	@Test
	public void drawersRegisteredBeforeTheStartAndAsServicesAreUsed() {
		LLUIDisplay display = LLUIDisplay.Instance;
		assertSame(EARLY_DRAWER, display.getUIDrawer(MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_6));
		assertTrue(display.getUIDrawer(MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_7) instanceof ServiceDrawer);
		// The display format is served by a DisplayDrawer without any registration here.
		assertTrue(display.getUIDrawer(MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY) instanceof DisplayDrawer);
	}

	/**
	 * Fills the whole display within the current clip, then flushes so pixel() can see it.
	 */
	private static void fill(int color) {
		NSystemDisplay.setForegroundColor(gc, color);
		DisplayHarness.draw(gc, (drawer, g) -> drawer.fillRectangle(g, 0, 0, DisplayHarness.WIDTH - 1, DisplayHarness.HEIGHT - 1));
		NSystemDisplay.flushScreen(gc);
	}
}
