// Stand-in for the host's provider of images in a custom format.
package ej.microui.display;

/**
 * Makes, draws into and draws the images of one custom format.
 */
public interface BufferedImageProvider extends UIDrawing, UIImageDrawing {

	/**
	 * @return the raw image of the given size, or null when none can be made
	 */
	Object newBufferedImage(int width, int height);
}
