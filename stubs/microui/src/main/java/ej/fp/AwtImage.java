// Stand-in for the front panel's image implementation: an ej.fp.Image over a java.awt BufferedImage.
package ej.fp;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Front-panel image whose pixels live in a {@link BufferedImage}.
 */
public class AwtImage implements Image {

	private final BufferedImage image;

	public AwtImage(int width, int height, boolean withAlpha) {
		this.image = new BufferedImage(width, height, withAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}

	@Override
	public int getWidth() {
		return this.image.getWidth();
	}

	@Override
	public int getHeight() {
		return this.image.getHeight();
	}

	@Override
	public Object getRAWImage() {
		return this.image;
	}

	@Override
	public int readPixel(int x, int y) {
		return this.image.getRGB(x, y);
	}

	@Override
	public void drawPixel(int x, int y, int color) {
		this.image.setRGB(x, y, color);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		Graphics2D g = this.image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(new Color(color, true));
		g.drawLine(x1, y1, x2, y2);
		g.dispose();
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height, int color) {
		int x2 = Math.min(x + width, getWidth());
		int y2 = Math.min(y + height, getHeight());
		for (int py = Math.max(y, 0); py < y2; ++py) {
			for (int px = Math.max(x, 0); px < x2; ++px) {
				this.image.setRGB(px, py, color);
			}
		}
	}

	@Override
	public void crop(Image source) {
		int width = Math.min(getWidth(), source.getWidth());
		int height = Math.min(getHeight(), source.getHeight());
		for (int py = 0; py < height; ++py) {
			for (int px = 0; px < width; ++px) {
				this.image.setRGB(px, py, source.readPixel(px, py));
			}
		}
	}

	@Override
	public void setPixels(int[] pixels) {
		this.image.setRGB(0, 0, getWidth(), getHeight(), pixels, 0, getWidth());
	}

	@Override
	public void dispose() {
		this.image.flush();
	}
}
