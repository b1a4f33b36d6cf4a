// Stand-in for the host's display widget interface (what the front panel's display widget offers).
package ej.microui.display;

import ej.fp.Image;

/**
 * The display widget of the front panel.
 */
public interface LLUIDisplayImpl {

	/**
	 * @return the image the engine draws into; its size is the display's size
	 */
	Image initialize();

	/**
	 * @return the buffer the next flush shows
	 */
	Image getCurrentBackBuffer();

	/**
	 * Shows what was drawn.
	 */
	void flush();

	/**
	 * Blocks until the previous flush is done.
	 */
	void waitFlush();

	void newDrawingRegion(int x, int y, int width, int height, boolean drawingNow);

	boolean hasBacklight();

	int getBacklight();

	void setBacklight(int backlight);

	int getContrast();

	void setContrast(int contrast);

	boolean isDoubleBuffered();

	boolean isColor();

	int getNumberOfColors();
}
