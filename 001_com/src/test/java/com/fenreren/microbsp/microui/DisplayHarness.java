package com.fenreren.microbsp.microui;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.microbsp.microui.natives.NSystemPump;

import ej.fp.Device;
import ej.fp.widget.MicroUIDisplay;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.UIDrawing;

import java.util.function.BiConsumer;

/**
 * An initialised display for the tests, started as the host starts it. A display starts once per JVM (a second
 * start answers -9); the build runs each test class in a JVM of its own, and the first {@link #start} of a class
 * starts it.
 */
public final class DisplayHarness {

	public static final int WIDTH = 100;
	public static final int HEIGHT = 80;

	/** The display widget. */
	public static MicroUIDisplay widget;

	/** The display's graphics context. */
	public static byte[] gc;

	/** What the display's start answered. */
	public static int startResult;

	private DisplayHarness() {
	}

	/**
	 * Starts a single-buffered display of {@link #WIDTH}x{@link #HEIGHT}, black, clip = whole display.
	 *
	 * @return the display's graphics context
	 */
	public static byte[] start() {
		return start(false);
	}

	public static synchronized byte[] start(boolean doubleBuffered) {
		// Only the first call starts the display; later calls return the same context and ignore
		// doubleBuffered, so a class sees the buffering of its first start.
		if (gc == null) {
			// Set before the display starts; the RAW images of the tests are written
			// little-endian.
			System.setProperty("arch.endianness", "little");
			widget = new MicroUIDisplay(WIDTH, HEIGHT, doubleBuffered, null);
			Device.getDevice().addWidget(widget);
			NSystemPump.initialize();
			gc = new byte[64];
			// 0 on this first start, kept so a test can check it, since any later start answers
			// -9.
			startResult = NSystemDisplay.initAndGetNextGraphicsContextId(gc, gc.length, new char[8]);
			// The clip then covers the whole display, as start() promises.
			NSystemDisplay.resetClip(gc);
		}
		return gc;
	}

	/**
	 * Draws on a graphics context as the host's painter does: under the display lock, with the drawer of the
	 * context's format, when the context accepts drawing.
	 */
	public static void draw(byte[] context, BiConsumer<UIDrawing, MicroUIGraphicsContext> drawing) {
		LLUIDisplay display = LLUIDisplay.Instance;
		// Mapping and drawing both happen under the display lock.
		synchronized (display) {
			MicroUIGraphicsContext g = display.mapMicroUIGraphicsContext(context);
			// When the context refuses drawing, the drawing is skipped without notice.
			if (g.requestDrawing()) {
				drawing.accept(display.getUIDrawer(g), g);
			}
		}
	}

	/**
	 * @return the pixel of the display's front buffer (the flushed frame), RGB without alpha
	 */
	public static int pixel(int x, int y) {
		// Reads the front buffer, so only flushed pixels show; the mask drops alpha.
		return NSystemDisplay.getDisplaySystem().getFrontBuffer().readPixel(x, y) & 0xFFFFFF;
	}
}
