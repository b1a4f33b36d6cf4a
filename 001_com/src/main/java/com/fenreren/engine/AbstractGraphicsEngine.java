package com.fenreren.engine;

import runtime.core.MemoryRange;
import runtime.core.Struct;
import runtime.ref.IntRef;

import com.fenreren.engine.readers.Format19PixelReader;
import com.fenreren.engine.readers.Format20PixelReader;
import com.fenreren.engine.readers.Format21PixelReader;
import com.fenreren.engine.readers.Format22PixelReader;
import com.fenreren.graphics.BitUtil;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.blending.AlphaBlender;
import com.fenreren.render.image.ColorConverter;
import com.fenreren.graphics.image.ImageDecoder;
import com.fenreren.render.image.ImageRegistry;
import com.fenreren.graphics.image.source.FormatUtils;

import ej.fp.Image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Common part of the graphics engines drawing into front panel images.
 */
public abstract class AbstractGraphicsEngine extends GraphicsEngine  {

	private int currentImage;
	private ColorConverter driver;
	
	/** the blending operator */
	private int blendingOp;
	
	// reader of the source pixels
	private PixelReader reader;
	/**
	 * Decoder setup runs first so images can be decoded once the engine exists.
	 */
	public  AbstractGraphicsEngine(boolean isBigEndian, boolean isXYMemLayout, boolean isXYByteLayout) {
		ImageDecoder.initialize();
		this.EmbIsBigEndian = isBigEndian;
		this.EmbIsMemoryXYLayout = isXYMemLayout;
		this.EmbIsByteXYLayout = isXYByteLayout;
	}

	/**
	 * Called before executing any drawing, prepare the Graphics Engine
	 * @param viewport the current viewport
	 */
	public void preDraw(SMicroUIGraphicsContext viewport) {
		// Word 0 of an image holds its registry handle; all drawing targets this handle until
		// changed.
		this.currentImage = viewport.getInt(0);
	}

	/**
	 * Disposes the image registered for the offscreen.
	 * 
	 * @param tempImage the offscreen to dispose
	 */
	@Override
	public void platformDisposeOffscreen(SMicroUIImage tempImage) {
		final int handle = tempImage.getInt(0);
		ImageRegistry.disposeImage(handle);
	}

	/**
	 * @param mode 
	 * @param memWidth
	 * @param memHeight
	 * @param idEntry
	 * @return the argument idEntry
	 */
	@Override
	protected int platformGetMemWHInBytes(byte mode, int memWidth, int memHeight, int idEntry) {
		// The identifier is returned unchanged; the mode and sizes are not used.
		return idEntry;
	}

	/**
	 * Links the image through the image registry.
	 * 
	 * @param tempImage the offscreen to be linked
	 * @param engineId  the engine id
	 * @param keepCopy passed to the image registry
	 */
	@Override
	public void platformLinkImage(SMicroUIImage tempImage, int engineId, boolean keepCopy) {
		ImageRegistry.linkImage(tempImage, engineId, keepCopy);
	}

	@Override
	public void platformDrawRegion(SMicroUIImage src, int xSrc, int ySrc, int width, int height, int imageWidthWithoutClipping, int imageHeightWithoutClipping, SMicroUIGraphicsContext dest, int xDest, int yDest, int offsetXSrc, int offsetYSrc, int imagePlainWidth, int blending, int transformation) {

		// Each case sets the destination start corner and step directions for one transformation;
		// an unknown value leaves all at 0, so every pixel lands on column 0 and row 0.
		int xEntry = 0;
		int yEntry = 0;
		int xInc = 0;
		int yInc = 0;
		// When false, each source row becomes a destination column.
		boolean preferHorizontalOrientation = true;
		switch (transformation) {
		case 0:
		case 8:
			xEntry = xDest;
			yEntry = yDest;
			xInc = 1;
			yInc = 1;
			preferHorizontalOrientation = true;
			break;
		case 1:
			xEntry = xDest;
			yEntry = yDest;
			xInc = 1;
			yInc = 1;
			preferHorizontalOrientation = false;
			break;
		case 2:
			// Rotations that swap axes use height for the x range and width for the y range.
			xEntry = xDest + height - 1;
			yEntry = yDest;
			xInc = -1;
			yInc = 1;
			preferHorizontalOrientation = false;
			break;
		case 3:
			xEntry = xDest + width - 1;
			yEntry = yDest;
			xInc = -1;
			yInc = 1;
			preferHorizontalOrientation = true;
			break;
		case 4:
		case 9:
			xEntry = xDest + width - 1;
			yEntry = yDest + height - 1;
			xInc = -1;
			yInc = -1;
			preferHorizontalOrientation = true;
			break;
		case 5:
			xEntry = xDest + height - 1;
			yEntry = yDest + width - 1;
			xInc = -1;
			yInc = -1;
			preferHorizontalOrientation = false;
			break;
		case 6:
			xEntry = xDest;
			yEntry = yDest + height - 1;
			xInc = 1;
			yInc = -1;
			preferHorizontalOrientation = true;
			break;
		case 7:
			xEntry = xDest;
			yEntry = yDest + width - 1;
			xInc = 1;
			yInc = -1;
			preferHorizontalOrientation = false;
			break;
		default:
			break;
		}

		final Struct imageUtils = this.platformImageUtilsGetStruct();
		// The last argument is given to prepareCopy as its yOrigin, which prepareDraw keeps as the
		// blending operator.
		this.platformImageUtilsPrepareCopy(imageUtils, src, dest, imagePlainWidth, blending);

		int xMax = xSrc + width - 1;
		int yMax = ySrc + height - 1;

		if (preferHorizontalOrientation) {
			// Transformation 9 shares its start and steps with 4 but reads the source backwards,
			// so it needs its own loop.
			if (transformation == 9) {
				// browse the source from its last pixel
				for (int yi = yMax; yi >= ySrc; --yi) {
					int xj = xEntry;
					for (int xi = xMax; xi >= xSrc; --xi) {
						this.platformImageUtilsCopy(imageUtils, xi, yi, xj, yEntry);
						xj += xInc;
					}
					yEntry += yInc;
				}
				return;
			}

			// source rows are drawn as destination rows
			for (int yi = ySrc; yi <= yMax; ++yi) {
				int xj = xEntry;
				for (int xi = xSrc; xi <= xMax; ++xi) {
					this.platformImageUtilsCopy(imageUtils, xi, yi, xj, yEntry);
					xj += xInc;
				}
				yEntry += yInc;
			}
			return;
		}

		// source rows are drawn as destination columns
		for (int yi = ySrc; yi <= yMax; ++yi) {
			int yj = yEntry;
			for (int xi = xSrc; xi <= xMax; ++xi) {
				this.platformImageUtilsCopy(imageUtils, xi, yi, xEntry, yj);
				yj += yInc;
			}
			xEntry += xInc;
		}
	}

	public void dispose() {
		// nothing to do
	}

	@Override
	public int argbColorToAvailableColor(int alvColor) {
		return ImageRegistry.convertToDisplayColor(this, alvColor);
	}

	//**************************************************************************
	// Miscellaneous data object preparation
	//**************************************************************************

	/**
	 * Draws the pixel in the current image.
	 * 
	 * @param viewport
	 *            the viewport, not null
	 * @param x
	 *            abscissa of the pixel
	 * @param y
	 *            ordinate of the pixel
	 * @param color
	 *            the argb value of the pixel
	 */
	@Override
	public void platformDrawARGBPixel(SMicroUIImage viewport, int x, int y, int color) {
		this.platformDrawARGBPixel(this.currentImage, x, y, color);
	}
	
	/**
	 * Draws the pixel in the given image, converted to the display color.
	 * 
	 * @param resourceId the image id
	 * @param x abscissa of the pixel
	 * @param y ordinate of the pixel
	 * @param argbColor the argb value of the pixel
	 */
	public void platformDrawARGBPixel(int resourceId, int x, int y, int argbColor) {
		ImageRegistry.getImage(resourceId).drawPixel(x, y, ImageRegistry.convertToDisplayColor(this, argbColor));
	}

	/**
	 * Draws the pixel after converting the LCD value to an ARGB color.
	 */
	@Override
	public void platformDrawLCDPixel(SMicroUIImage tempImage, int x, int y, int lcdValue) {
		int argb = this.availableColorToARGBColor(lcdValue);
		this.platformDrawARGBPixel(tempImage, x, y, argb);
	}

	/**
	 * @param sourceColor
	 * @param targetColor
	 * @return the result of prepareBlendingOfIndexedColors; the colors are updated only when it is true
	 */
	@Override
	public boolean platformPrepareBlending(IntRef sourceColor, IntRef targetColor) {
		// AtomicInteger is used only as a mutable box so the abstract method can change both
		// colors.
		AtomicInteger src = new AtomicInteger(sourceColor.get(0));
		AtomicInteger dst = new AtomicInteger(targetColor.get(0));
		// When false, the colors are left untouched.
		if(prepareBlendingOfIndexedColors(src, dst) == false) {
			return false;
		}
		sourceColor.set(0, src.get());
		targetColor.set(0, dst.get());
		return true;
	}
	
	public abstract boolean prepareBlendingOfIndexedColors(AtomicInteger srcColor,AtomicInteger dstColor);

	@Override
	public void platformFillRect(SMicroUIGraphicsContext viewport, int x1, int y1, int x2, int y2, int alvColor) {
		// The inclusive corners become a size: x from 3 to 5 gives width 3.
		ImageRegistry.getImage(this.currentImage).fillRectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1, ImageRegistry.convertToDisplayColor(this, alvColor));
	}
	
	public void platformDrawHLine(SMicroUIGraphicsContext viewport, int x1, int x2, int y, int alvColor) {
		this.platformFillRect(viewport, x1, y, x2, y, alvColor);
	}
	
	public void platformDrawVLine(SMicroUIGraphicsContext viewport, int x, int y1, int y2, int alvColor) {
		this.platformFillRect(viewport, x, y1, x, y2, alvColor);
	}
	
	/**
	 * @param semiDisplayablePixel the color to convert
	 * @return the display color
	 */
	@Override
	public int getDisplayColor(int semiDisplayablePixel) {
		return ImageRegistry.convertToDisplayColor(this, semiDisplayablePixel);
	}

	/**
	 * Registers the display's drawing buffer in the LCD format and stores its image id in the system offscreen.
	 * @param system the system offscreen, not null
	 * @return true
	 */
	@Override
	public boolean platformInitialize(SMicroUIImage system) {
		int curColorLCD = platformGetLCDFormat();
		int imageHandle = ImageRegistry.createFromDisplayBuffer(this, (byte) curColorLCD);
		system.setInt(0, imageHandle);
		return true;
	}

	/**
	 * Decodes the raw image and stores its handle in the image.
	 */
	@Override
	public int platformLoadRAWImage(MemoryRange data, int length, SMicroUIImage image) {
		byte[] copy = new byte[length];
		int pos = data.getStart();
		int i = length;
		// The bytes are copied one by one from native memory into a Java array for the registry.
		while (--i >= 0) {
			copy[i] = data.readByte(pos + i);
		}
		int internal_id = ImageRegistry.decodeImage(this, copy, !EmbIsBigEndian);
		// Zero or negative ids are errors passed back to the caller without touching the image.
		if (internal_id <= 0) {
			return internal_id;
		}
		image.setInt(0, internal_id);
		return 0;
	}
	
	@Override
	public int platformGetImageDataAddress(SMicroUIImage image) {
		return 0;
	}

	@Override
	public int platformReadARGBPixel(SMicroUIImage image, int x, int y) {
		int handle = image.getInt(0);
		return ImageRegistry.readPixel(handle, x, y);
	}

	@Override
	public int platformGetGraphicsBufferMemoryHeight() {
		return this.platformGetLCDHeight();
	}
	
	@Override
	public int platformGetGraphicsBufferMemoryWidth() {
		return this.platformGetLCDWidth();
	}
	
	@Override
	protected int platformInitNewImage(SMicroUIImage image, MemoryRange data, int width, int height, int usageFlag) {
		int handle;
		
		// Byte 10 is the memory format, and the shorts at 4 and 6 are the width and height.
		if(FormatUtils.isSpecialFormat(image.getByte(10))) {
			final Image tempImage = createBufferedImage(image.getShort(4), image.getShort(6), image.getByte(10));
			if(tempImage == null) {
				// -1 reports that no buffered image could be made for this format.
				return -1;
			}
			handle = ImageRegistry.createFromImage(tempImage, image.getByte(10), data);
		} else {
			handle = ImageRegistry.createImageId(image.getShort(4), image.getShort(6), image.getByte(10));
			// The accessor is kept for platformConvertImage and platformImageUtilsSet until
			// platformFinalizeOffscreen clears it.
			this.driver = ImageRegistry.createPixelAccessor(this, handle, image.getByte(10), data.getStart());
		}
		
		SMicroUIImage.setImageId(image, handle);
		return 0;
	}
	
	protected abstract Image createBufferedImage(int width, int height, byte memoryFormat);
	
	protected void platformAdjustNewImageCharacteristics(byte memoryFormat, int cp, int ifp, IntRef colorMask, IntRef alphaMask) {// nothing here
	}
	
	/**
	 * Releases the pixel accessor of the last new image.
	 */
	@Override
	public void platformFinalizeOffscreen() {
		this.driver = null;
	}
	
	@Override
	public boolean platformIsFullyOpaque(SMicroUIImage image) {
		return ImageRegistry.isModified(image.getInt(0));
	}

	@Override
	public void platformSetFullyOpaque(SMicroUIImage image) {
		ImageRegistry.markModified(image.getInt(0));
	}

	/**
	 * Copies the pixels of the origin area into the last new image.
	 *
	 * @param origin
	 * @param target
	 * @param xOrigin
	 * @param yOrigin
	 * @param w
	 * @param h
	 * @param xTarget
	 * @param yTarget
	 */
	@Override
	public void platformConvertImage(SMicroUIImage origin, SMicroUIImage target, int xOrigin, int yOrigin, int w, int h, int xTarget, int yTarget) {
		int yinit = yTarget;
		// Pixels are written through the accessor of the last new image; the target argument is
		// used only for the opacity mark.
		for (int y = yOrigin - 1; ++y < yOrigin + h;) {
			int xinit = xTarget;
			// line by line information
			for (int x = xOrigin - 1; ++x < (xOrigin + w);) {
				int pixel = ImageRegistry.readPixel(origin.getInt(0), x, y);
				ImageRegistry.writePixel(this.driver, xinit++, yinit, pixel);
			}
			++yinit;
		}
		// The target becomes marked only when the origin is; an unmarked origin never clears the
		// target.
		if(this.platformIsFullyOpaque(origin)) {
			this.platformSetFullyOpaque(target);
		}
	}

	// **** Graphics Engine methods *****
	
	/**
	 * No structure is used by this engine.
	 * @return null
	 */
	public Struct platformImageUtilsGetStruct() {
		return null;
	}
	
	@Override
	public void platformImageUtilsPrepareCopy(Struct imageUtils, SMicroUIImage src, SMicroUIImage dst, int xOrigin, int yOrigin) {
		// read data
		this.platformImageUtilsPrepareRead(imageUtils, src, xOrigin);
		this.platformImageUtilsPrepareDraw(imageUtils, dst, yOrigin);
	}
	
	@Override
	public void platformImageUtilsPrepareDraw(Struct imageUtils, SMicroUIImage image, int blendingOp) {
		this.currentImage = image.getInt(0);
		this.blendingOp = blendingOp;
	}
	
	public void platformImageUtilsPrepareSet(Struct imageUtils, SMicroUIImage tempImage) {
		this.currentImage = tempImage.getInt(0);
	}
	
	@Override
	public void platformImageUtilsPrepareRead(Struct imageUtils, SMicroUIImage src, int imagePlainWidth) {
		// Formats 19 to 22 have their own readers; all others fall back to the engine's default
		// reader.
		switch( src.getByte(10)) {
			case 19:
				reader = new Format19PixelReader(src,  imagePlainWidth);
				break;
			case 20:
				reader = new Format20PixelReader(src,  imagePlainWidth);
				break;
			case 21:
				reader = new Format21PixelReader(src,  imagePlainWidth);
				break;
			case 22:
				reader = new Format22PixelReader(src,  imagePlainWidth);
				break;
			default:
				reader = new DefaultPixelReader(this, src,  imagePlainWidth);
		}
	}
	
	/**
	 * Reads the source pixel and draws it at the destination.
	 */
	public void platformImageUtilsCopy(Struct imageUtils, int srcx, int srcy, int dstx, int dsty) {
		this.platformImageUtilsDraw(imageUtils, this.platformImageUtilsRead(imageUtils, srcx, srcy), dstx, dsty);
	}

	@Override
	public void platformImageUtilsDraw(Struct imageUtils, int pixel, int x, int y) {
		// fully transparent pixels are not drawn
		int alpha = BitUtil.getAlpha(pixel);
		// Fully transparent pixels leave the destination unchanged.
		if(BitUtil.isTransparent((byte)alpha)) return;
		
		// The background is read and blended only when the pixel or the operator is not opaque.
		if ((BitUtil.isOpaque((byte)alpha) == false) || (BitUtil.isOpaque((byte)blendingOp) == false)) {
			int colorBack = ImageRegistry.readPixel(this.currentImage, x, y);
			pixel = AlphaBlender.blend(blendingOp, pixel, colorBack);
		}
		this.platformDrawARGBPixel(this.currentImage, x, y, pixel);
	}
	
	public void platformImageUtilsSet(Struct imageUtils, int pixel, int max_x, int yi) {
		ImageRegistry.writePixel(this.driver, max_x, yi, pixel);
	}
	
	public int platformImageUtilsRead(Struct imageUtils, int xi, int yi) {
		return this.reader.readPixel(xi, yi);
	}
	
	/**
	 * Platform method called by the micro:ui to notify that an error has
	 * been met.
	 */
	@Override
	public void platformError(final int errcode) {
		// errors are ignored
	}

	@Override
	public int platformBackendDecodeImage(final MemoryRange resLink, final int nBytes, final byte targetMemFormat, final SMicroUIImage tempImage) {
		byte memFormat = targetMemFormat;
		// The value -128 selects format 2.
		if (memFormat == -128) {
			memFormat = 2;
		}
		Image sourceImage = ImageDecoder.decode(resLink, nBytes);
		if(sourceImage == null) {
			return -1;
		}
		final int currentX = sourceImage.getWidth();
		final int currentY = sourceImage.getHeight();

		// A negative handle from the offscreen is returned as the error.
		int tempImageHandle = openOffScreenAlgorithm(currentX, currentY, memFormat, tempImage, false);
		
		if (tempImageHandle < 0) {
			return tempImageHandle;
		}

		Image targetImage = ImageRegistry.getImage(SMicroUIImage.getImageId(tempImage));
		
		int posY = currentY;
		// The whole decoded image is copied pixel by pixel into the new offscreen.
		while(--posY >= 0) {
			int posX = currentX;
			while(--posX >= 0) {
				targetImage.drawPixel(posX, posY, sourceImage.readPixel(posX, posY));
			}
		}
		return 0;
	}

	/**
	 * @param viewport the viewport image
	 * @return 0
	 */
	@Override
	public int platformGetMemWH(SMicroUIImage viewport) {
		return 0;
	}
}
