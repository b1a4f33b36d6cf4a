/*
 * Starts a double-buffered display and checks that drawing stays in the back buffer until
 * flushScreen and waitFlush. It checks that only the last end-of-flush event set is sent, and only
 * once. It also checks that requestFlush and requestRender each post their own event to the pump.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenreren.microbsp.microui.DisplayHarness;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIImage;
import ej.microui.event.EventQueue;

import org.junit.Test;

public class FlushAndEventsTest {

	@Test
	public void flushShowsTheFrameAndSendsTheEndOfFlushEventOnce() {
		byte[] gc = DisplayHarness.start(true);
		NSystemDisplay.setForegroundColor(gc, 0x0000FF);
		DisplayHarness.draw(gc, (drawer, g) -> drawer.fillRectangle(g, 10, 10, 19, 19));
		// With two buffers the fill is not on the front buffer before the flush.
		assertEquals(0, DisplayHarness.widget.getFrontBuffer().readPixel(10, 10) & 0xFFFFFF);

		// Each call answers the event set before it: first 0, then the replaced 0x0C000002, so
		// only 0x0C000001 is sent.
		assertEquals(0, NSystemDisplay.addEndOfFlushEvent(0x0C000002));
		assertEquals(0x0C000002, NSystemDisplay.addEndOfFlushEvent(0x0C000001));
		NSystemDisplay.flushScreen(gc);
		NSystemDisplay.waitFlush();
		assertEquals(0x0000FF, DisplayHarness.widget.getFrontBuffer().readPixel(10, 10) & 0xFFFFFF);
		assertEquals(0, DisplayHarness.widget.getFrontBuffer().readPixel(20, 10) & 0xFFFFFF);
		// Once flushed, the display mapped as an image is read from the widget's front buffer.
		synchronized (LLUIDisplay.Instance) {
			MicroUIImage display = LLUIDisplay.Instance.mapMicroUIImage(gc);
			assertTrue(display.requestReading());
			assertSame(DisplayHarness.widget.getFrontBuffer(), LLUIDisplay.Instance.getSource(display).getImage());
		}

		assertEquals(0x0C000001, NSystemPump.read());
		// The event was sent with the first flush and is not sent again on this one.
		NSystemDisplay.flushScreen(gc);
		assertEquals(0, EventQueue.get().size());

		LLUIDisplay.Instance.requestFlush();
		// Each request posts one event, read back in the order of the calls.
		LLUIDisplay.Instance.requestRender();
		assertEquals(0x0B000000, NSystemPump.read());
		assertEquals(0x0E000000, NSystemPump.read());
	}
}
