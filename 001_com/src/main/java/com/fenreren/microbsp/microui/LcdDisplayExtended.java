package com.fenreren.microbsp.microui;

import com.fenreren.graphics.ClipHelper;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.render.image.ColorConverter;
import com.fenreren.render.image.ImageRegistry;
import com.fenreren.engine.AbstractGraphicsEngine;
import com.fenreren.microbsp.microui.natives.DisplaySystemWrapper;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.fp.Device;
import ej.fp.Image;
import ej.microui.display.BufferedImageProvider;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.LLUIDisplayImpl;
import ej.microui.display.MicroUIImageFormat;
import ej.microui.display.UIDrawing;
import ej.microui.display.UIImageDrawing;

import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LCD display engine backed by the front panel display widget.
 *
 * @see NSystemDisplay
 */
public class LcdDisplayExtended extends AbstractGraphicsEngine {
	/*
	 * Buffer states
	 */

	/**
	 * State idle.
	 */
	private static final int STATE_IDLE = 0;

	/**
	 * State drawing in the back buffer.
	 */
	private static final int STATE_DRAWING = 1;

	/**
	 * State reading the front buffer.
	 */
	private static final int STATE_READING = 2;

	/**
	 * The display device.
	 */
	public final LLUIDisplayImpl displayWidget;

	private final Image drawingImage;

	private Image backBuffer;

	private Image frontBuffer;

	/**
	 * Converts colors between the display format and ARGB.
	 */
	private ColorConverter colorConverter;

	/**
	 * Indicates whether a new drawing region has to be notified to the display.
	 */
	private boolean regionChanged;

	/**
	 * The buffer state: one of {@link #STATE_IDLE}, {@link #STATE_DRAWING} or {@link #STATE_READING}.
	 */
	private int bufferState;

	/*
	 * Constructor
	 */

	/**
	 * Constructs the LCD engine.
	 *
	 */
	public LcdDisplayExtended(final boolean bigEndian) {
		// Memory and byte layout default to true when the properties are absent.
		super(bigEndian, Properties.get("com.fenreren.microbsp.microui.io.display.memoryLayout", true),
				Properties.get("com.fenreren.microbsp.microui.io.display.byteLayout", true));

		this.bufferState = STATE_IDLE;

		this.displayWidget = Device.getDevice().getWidget(
				LLUIDisplayImpl.class);

		// This image is the display surface; the LCD width and height are always read from it.
		this.drawingImage = this.displayWidget.initialize();

		this.backBuffer = this.displayWidget.getCurrentBackBuffer();
		this.frontBuffer = this.displayWidget.getCurrentBackBuffer();
	}

	/*
	 * Initialize
	 */

	@Override
	public boolean platformInitialize(final SMicroUIImage graphicsContext) {
		// We initialize the color converter
		this.colorConverter = ImageRegistry.createColorConverter(this, SMicroUIImage.getFormat(graphicsContext),
				SMicroUIImage.getColorLayout(graphicsContext), -1);

		// We check that kernel is initialized
		if (!super.platformInitialize(graphicsContext)) {
			return false;
		}

		this.registerProviders();

		return true;
	}

	@Override
	public byte platformGetLCDFormat() {
		return (byte) Properties.get("com.fenreren.microbsp.microui.io.display.pixel", 0);
	}

	@Override
	protected int getImageDataAlignment() {
		final int alignment = Properties.get("com.fenreren.microbsp.microui.image.alignment", 1);
		// Zero or negative alignments fall back to 1, so image data is never required to use a
		// non-positive boundary.
		return (alignment > 0) ? alignment : 1;
	}

	public void flush() {
		// Only a frame that entered drawing or reading since the last flush is shown; an idle
		// flush does nothing, not even a widget flush.
		if (this.bufferState != STATE_IDLE) {
			// What was drawn becomes the front buffer before the widget shows it, so later reads
			// see the flushed frame.
			this.frontBuffer = this.backBuffer;
			this.displayWidget.flush();
			this.bufferState = STATE_IDLE;
			// Re-reads the clip so the next frame reports its drawing region again, if the clip is
			// not empty.
			this.notifyNewClip();
		}
	}
	
	public void waitFlush() {
		this.displayWidget.waitFlush();
	}

	public boolean notifyDrawingRegion() {
		return this.requestDrawing(false);
	}

	public boolean requestDrawing() {
		return this.requestDrawing(true);
	}

	/**
	 * Waits for the pending flush first, so no drawing starts in a buffer the widget is still
	 * showing.
	 */
	public boolean requestDrawing(final boolean drawFirst) {
		// Wait Flush
		this.displayWidget.waitFlush();


		// State changes
		if (STATE_DRAWING == this.bufferState) {
			// A second request within the same frame moves from drawing to reading, so the back
			// buffer is no longer replaced.
			this.bufferState = STATE_READING;
		}
		if (this.regionChanged) {
			if (this.bufferState == STATE_IDLE) {
				// Only an idle frame starts drawing; a frame in the reading state stays there.
				this.bufferState = STATE_DRAWING;
			}
			final int x = SMicroUIGraphicsContext.getClipX(displayGC);
			final int y = SMicroUIGraphicsContext.getClipY(displayGC);
			final int width = SMicroUIGraphicsContext.getClipWidth(displayGC);
			final int height = SMicroUIGraphicsContext.getClipHeight(displayGC);

			this.displayWidget.newDrawingRegion(x, y, width, height, drawFirst);

			if (STATE_DRAWING == this.bufferState) {
				// The back buffer is refreshed only while drawing, after the widget has received
				// the new region.
				this.backBuffer = this.displayWidget.getCurrentBackBuffer();
			}

			// With drawFirst false the region stays pending, so the next request notifies it
			// again.
			if (drawFirst) {
				this.regionChanged = false;
			}
		}

		return true;
	}
	
	/**
	 * Waits for the pending flush, then ends a drawing frame by moving it to reading; idle and
	 * reading are left unchanged.
	 */
	public boolean requestReading() {
		// Wait Flush
		this.displayWidget.waitFlush();

		if (STATE_DRAWING == this.bufferState) {
			this.bufferState = STATE_READING;
		}
		
		return true;
	}

	/**
	 * @return the current back buffer
	 */
	public Image getBackBuffer() {
		return this.backBuffer;
	}

	/**
	 * Refreshes the back buffer when the buffers are idle.
	 *
	 * @return false when the buffers are in the reading state
	 */
	public boolean readInFrontBuffer() {
		if (this.bufferState == STATE_IDLE) {
			// Only an idle frame takes the widget's current back buffer; during drawing or reading
			// the held buffer is kept.
			this.backBuffer = this.displayWidget.getCurrentBackBuffer();
		}
		// True for idle and drawing, because the states are ordered 0 < 1 < 2.
		return (this.bufferState < STATE_READING);
	}

	/**
	 * @return the current front buffer.
	 */
	public Image getFrontBuffer() {
		return this.frontBuffer;
	}

	/**
	 * Notifies the display that a new clip region has been applied.
	 */
	public void notifyNewClip() {
		// An empty clip means there is no region to notify, so the next drawing request skips
		// newDrawingRegion.
		this.regionChanged = !ClipHelper.isClipEmpty(displayGC);
	}

	/*
	 * Dimensions
	 */

	@Override
	public int platformGetLCDHeight() {
		return this.drawingImage.getHeight();
	}

	@Override
	public int platformGetLCDWidth() {
		return this.drawingImage.getWidth();
	}

	public Image getDrawingBuffer() {
		return this.drawingImage;
	}

	@Override
	public int getNbBitsPerPixel() {
		return Properties.get("com.fenreren.microbsp.microui.io.display.bpp", 32);
	}

	@Override
	public int availableColorToARGBColor(final int color) {
		return this.colorConverter.convertToArgb(color);
	}

	public int convertARGBColorToDisplayColor(final int color) {
		return this.colorConverter.convertFromArgb(color);
	}

	@Override
	public boolean prepareBlendingOfIndexedColors(final AtomicInteger from,
												  final AtomicInteger to) {
		return this.colorConverter.prepareBlending(from, to);
	}

	/*
	 * Backlight
	 */

	@Override
	public boolean hasBacklight() {
		return this.displayWidget.hasBacklight();
	}

	@Override
	public int getBacklight() {
		return this.displayWidget.getBacklight();
	}

	@Override
	public void setBacklight(final int percentage) {
		this.displayWidget.setBacklight(percentage);
	}

	/*
	 * Properties
	 */

	@Override
	public int getContrast() {
		return this.displayWidget.getContrast();
	}

	@Override
	public void setContrast(final int contrast) {
		this.displayWidget.setContrast(contrast);
	}

	@Override
	public boolean isDoubleBuffered() {
		return this.displayWidget.isDoubleBuffered();
	}

	@Override
	public boolean isColor() {
		// Format 0 defers to the widget; any value not listed below throws.
		switch (this.platformGetLCDFormat()) {
		case 0:
			return this.displayWidget.isColor();

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return true;

		case 13:
		case 14:
		case 15:
			return false;

		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public int platformGetNbColors() {
		switch (this.platformGetLCDFormat()) {
		// Format 0 asks the widget; the other counts are powers of two, for example 16777216 =
		// 2^24 and 4096 = 2^12.
		case 0:
			return this.displayWidget.getNumberOfColors();
		case 2:
		case 3:
			return 16777216;
		case 4:
			return 65536;
		case 5:
			return 32768;
		case 6:
			return 4096;
		case 13:
			return 16;
		case 14:
			return 4;
		case 15:
			return 2;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Registers all image providers and drawers found.
	 */
	private void registerProviders() {
		// Each failure is swallowed, both per provider and for the whole lookup, so one bad
		// service does not stop the others or the initialization.
		try {
			final ServiceLoader<BufferedImageProvider> loader = ServiceLoader.load(BufferedImageProvider.class,
					LcdDisplayExtended.class.getClassLoader());
			for (final BufferedImageProvider provider : loader) {
				try {
					LLUIDisplay.Instance.registerBufferedImageProvider(provider);
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {
		}

		// Drawers are looked up with the same class loader and the same error handling as the
		// image providers.
		try {
			final ServiceLoader<UIDrawing> loader = ServiceLoader.load(UIDrawing.class,
					LcdDisplayExtended.class.getClassLoader());
			for (final UIDrawing drawer : loader) {
				try {
					LLUIDisplay.Instance.registerUIDrawer(drawer);
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {
		}

		// Image drawers follow the same pattern as the two lookups above.
		try {
			final ServiceLoader<UIImageDrawing> loader = ServiceLoader.load(UIImageDrawing.class,
					LcdDisplayExtended.class.getClassLoader());
			for (final UIImageDrawing drawer : loader) {
				try {
					LLUIDisplay.Instance.registerUIImageDrawer(drawer);
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns the identifier of the drawer associated to the given format.
	 * <p>
	 * The identifier is in [0,255] and 0 is returned for the default engine format.
	 *
	 * @param imageFormat Image format.
	 *
	 * @return The ID of the drawer or -1 if no drawer is registered for the format.
	 */
	@Override
	protected int platformGetDrawerIdentifier(final byte imageFormat) {
		//quick path for default format
		if (imageFormat == this.getFormat()) {
			return 0;
		}

		final MicroUIImageFormat microuiFormat = ImageRegistry.toMicroUIFormat(imageFormat);
		final UIDrawing drawer = ((DisplaySystemWrapper) LLUIDisplay.Instance).getRegisteredUIDrawer(microuiFormat);

		if (drawer != null) {
			// The hash is cut to its low 8 bits so the identifier fits in [0,255]. For example,
			// 0x1234 gives 0x34.
			return drawer.hashCode() & 0xFF; //only keep 8 LSB
		}

		return -1;
	}

	/**
	 * Notifies that a new SMicroUI graphics context has been set.
	 *
	 * @param graphicsContext The new graphics context attached to this engine.
	 */
	@Override
	public void platformNotifySMicroUIGraphicsContextChanged(final SMicroUIGraphicsContext graphicsContext) {
		// Notify the Display
		NSystemDisplay.notifySMicroUIGraphicsContextChanged(graphicsContext);
	}

	/**
	 * Create a new image with supplied size and format.
	 *
	 * @param width       is the width of the image to build.
	 * @param height      is the height of the image to build.
	 * @param imageFormat is the format of the image to build.
	 *
	 * @return A new buffered Image or null if no provider is registered for the format or the provider returns no
	 *         image.
	 */
	@Override
	protected Image createBufferedImage(final int width, final int height, final byte imageFormat) {
		// Returns null when no provider is registered for the format or when the provider yields
		// no raw image.
		final MicroUIImageFormat microuiFormat = ImageRegistry.toMicroUIFormat(imageFormat);
		final BufferedImageProvider provider = LLUIDisplay.Instance.getBufferedImageProvider(microuiFormat);
		if (provider != null) {

			// Create RAW Image according to the provider
			final Object rawImage = provider.newBufferedImage(width, height);
			if (rawImage != null) {

				// Create BufferedImage
				return new CustomBufferedImage(width, height, microuiFormat, rawImage);
			}
		}

		return null;
	}
}
