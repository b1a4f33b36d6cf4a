// Stand-in for the simulator host: starts the display, fills a rectangle and writes the flushed frame as a PNG.
package host;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.fp.Device;
import ej.fp.widget.MicroUIDisplay;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;

import java.io.File;

/**
 * Usage: DisplayExample [file.png]. Starts a 240x160 display, fills the rectangle (40,30)-(199,129) in red on the
 * black screen, flushes, and the display widget writes the flushed frame to the file (display.png by default).
 */
public class DisplayExample {

	public static void main(String[] args) {
		File png = new File(args.length > 0 ? args[0] : "display.png");
		System.setProperty("arch.endianness", "little");
		// The device needs its widgets before the natives start. Single-buffered, so each flush
		// writes the drawing image itself to the PNG.
		Device.getDevice().addWidget(new MicroUIDisplay(240, 160, false, png));

		byte[] gc = new byte[64];
		int result = NSystemDisplay.initAndGetNextGraphicsContextId(gc, gc.length, new char[8]);
		NSystemDisplay.resetClip(gc);
		NSystemDisplay.setForegroundColor(gc, 0xFF0000);
		// Instance is also the lock every display call takes, so the context is mapped and drawn
		// into only while holding it.
		synchronized (LLUIDisplay.Instance) {
			MicroUIGraphicsContext g = LLUIDisplay.Instance.mapMicroUIGraphicsContext(gc);
			if (g.requestDrawing()) {
				// Corners are inclusive: 40 to 199 is 160 pixels wide and 30 to 129 is 100 pixels
				// high.
				LLUIDisplay.Instance.getUIDrawer(g).fillRectangle(g, 40, 30, 199, 129);
			}
		}
		NSystemDisplay.flushScreen(gc);
		System.out.println("display start: " + result + ", flushed frame written to " + png);
	}
}
