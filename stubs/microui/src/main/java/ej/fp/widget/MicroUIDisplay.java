// Stand-in for the front panel's display widget: the engine draws into its image; a flush shows it (as a PNG file).
package ej.fp.widget;

import ej.fp.FrontPanel;
import ej.fp.Image;
import ej.microui.display.LLUIDisplayImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

/**
 * A colour display of 2^24 colours with a backlight. The engine draws into the drawing image. A flush shows the
 * frame: single-buffered, the drawing image itself; double-buffered, the frame is copied into the back buffer,
 * which becomes the front buffer, and the other buffer becomes the back buffer. The shown frame is written to the
 * output file, when there is one.
 */
public class MicroUIDisplay implements LLUIDisplayImpl {

	private final int width;
	private final int height;
	private final boolean doubleBuffered;
	private final File output;
	private Image drawingImage;
	private Image[] buffers;
	private int back;
	private int backlight;
	private int contrast;

	/**
	 * @param output the PNG file each flush writes the shown frame to, or null
	 */
	public MicroUIDisplay(int width, int height, boolean doubleBuffered, File output) {
		this.width = width;
		this.height = height;
		this.doubleBuffered = doubleBuffered;
		this.output = output;
	}

	@Override
	public Image initialize() {
		FrontPanel frontPanel = FrontPanel.getFrontPanel();
		this.drawingImage = frontPanel.newImage(this.width, this.height, 0xFF000000, false);
		this.buffers = this.doubleBuffered
				? new Image[] { frontPanel.newImage(this.width, this.height, 0xFF000000, false),
						frontPanel.newImage(this.width, this.height, 0xFF000000, false) }
				: new Image[] { this.drawingImage };
		return this.drawingImage;
	}

	@Override
	public Image getCurrentBackBuffer() {
		return this.buffers[this.back];
	}

	/**
	 * @return the frame shown by the last flush
	 */
	public Image getFrontBuffer() {
		return this.buffers[this.doubleBuffered ? 1 - this.back : 0];
	}

	@Override
	public void flush() {
		Image shown = this.buffers[this.back];
		if (this.doubleBuffered) {
			shown.crop(this.drawingImage);
			this.back = 1 - this.back;
		}
		if (this.output != null) {
			try {
				ImageIO.write((BufferedImage) shown.getRAWImage(), "png", this.output);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@Override
	public void waitFlush() {
		// a flush is done when flush() returns: nothing to wait for
	}

	@Override
	public void newDrawingRegion(int x, int y, int width, int height, boolean drawingNow) {
		// each flush shows the whole drawing image: a region needs no bookkeeping
	}

	@Override
	public boolean hasBacklight() {
		return true;
	}

	@Override
	public int getBacklight() {
		return this.backlight;
	}

	@Override
	public void setBacklight(int backlight) {
		this.backlight = backlight;
	}

	@Override
	public int getContrast() {
		return this.contrast;
	}

	@Override
	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	@Override
	public boolean isDoubleBuffered() {
		return this.doubleBuffered;
	}

	@Override
	public boolean isColor() {
		return true;
	}

	@Override
	public int getNumberOfColors() {
		return 1 << 24;
	}
}
