// Stand-in for the front panel's image: a pixel store the engine draws into.
package ej.fp;

/**
 * A front-panel image. Colours are ARGB values.
 */
public interface Image {

	int getWidth();

	int getHeight();

	/**
	 * @return the object holding the pixels (a java.awt.image.BufferedImage for the images of {@link FrontPanel})
	 */
	Object getRAWImage();

	int readPixel(int x, int y);

	void drawPixel(int x, int y, int color);

	void drawLine(int x1, int y1, int x2, int y2, int color);

	void fillRectangle(int x, int y, int width, int height, int color);

	/**
	 * Copies the given image's pixels into this image, cut to this image's size.
	 */
	void crop(Image image);

	/**
	 * Replaces all pixels, row by row.
	 */
	void setPixels(int[] pixels);

	void dispose();
}
