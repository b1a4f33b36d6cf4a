// Stand-in for the host's view of a MicroUI image.
package ej.microui.display;

import ej.fp.Image;

/**
 * An image as the host's drawers see it.
 */
public interface MicroUIImage {

	Image getImage();

	Image getImage(int angle);

	boolean isLCD();

	boolean isClosed();

	int getWidth();

	int getHeight();

	MicroUIImageFormat getFormat();

	int readPixel(int x, int y);

	boolean requestReading();
}
