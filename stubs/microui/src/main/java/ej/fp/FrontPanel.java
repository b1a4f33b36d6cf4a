// Stand-in for the simulator's front panel: it makes the images the engine draws into.
package ej.fp;

/**
 * The front panel: one per program.
 */
public class FrontPanel {

	private static final FrontPanel INSTANCE = new FrontPanel();

	public static FrontPanel getFrontPanel() {
		return INSTANCE;
	}

	/**
	 * @return a new image of the given size, every pixel set to argb; without alpha, the pixels are opaque
	 */
	public Image newImage(int width, int height, int argb, boolean withAlpha) {
		AwtImage image = new AwtImage(width, height, withAlpha);
		image.fillRectangle(0, 0, width, height, argb);
		return image;
	}
}
