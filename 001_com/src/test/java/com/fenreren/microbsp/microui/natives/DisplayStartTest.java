/*
 * Checks that the first start answers 0 while any further start answers -9. It also checks that a
 * filled rectangle shows on the flushed frame with both corners inclusive.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertEquals;

import com.fenreren.microbsp.microui.DisplayHarness;

import org.junit.Test;

public class DisplayStartTest {

	@Test
	public void startsOnceThenFillAndFlushShowTheRectangle() {
		byte[] gc = DisplayHarness.start();
		assertEquals(0, DisplayHarness.startResult);
		// The harness has already started the display, so this fresh context is refused.
		assertEquals(-9, NSystemDisplay.initAndGetNextGraphicsContextId(new byte[64], 64, new char[8]));

		NSystemDisplay.setForegroundColor(gc, 0x00FF00);
		DisplayHarness.draw(gc, (drawer, g) -> drawer.fillRectangle(g, 10, 20, 29, 39));
		NSystemDisplay.flushScreen(gc);

		assertEquals(0x00FF00, DisplayHarness.pixel(10, 20));
		assertEquals(0x00FF00, DisplayHarness.pixel(29, 39));
		assertEquals(0, DisplayHarness.pixel(9, 20));
		assertEquals(0, DisplayHarness.pixel(30, 39));
		assertEquals(0, DisplayHarness.pixel(29, 40));
	}
}
