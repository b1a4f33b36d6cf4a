package com.fenreren.graphics;

import platform.api.HintChecker;
import com.fenreren.graphics.glyph.GlyphCache;
import com.fenreren.graphics.image.source.FormatUtils;
import com.fenreren.graphics.image.source.ImageHandle;

public class ClipHelper {
	public static boolean isDisplayActive(GlyphData image) {
		return getImageFlags(image) == getPlatform().displayGC.readInt(0);
	}

	public static boolean isReadOnly(GlyphData image) {
		return (GlyphData.isReadOnly(image));
	}

	public static void setOpaque(GlyphBitmap image, boolean opaque) {
		GlyphBitmap.setOpaque(image, opaque);
	}

	public static boolean isOpaque(GlyphBitmap image) {
		return GlyphBitmap.isOpaque(image);
	}

	/**
	 * Clips against the full image bounds, so this can widen a clip that was narrowed earlier.
	 */
	public static void clipToImage(GlyphBitmap image, int clipX, int clipY, int clipW, int clipH) {
		GlyphBitmap.clipToImage(image, clipX, clipY, clipW, clipH);
	}

	public static void clipToImageAndMark(GlyphBitmap image, int clipX, int clipY, int clipW, int clipH) {
		// FLAG_DIRTY goes into the pending flags word, not header byte 11, and is set even when
		// the clip comes out empty.
		clipToImage(image, clipX, clipY, clipW, clipH);
		GlyphBitmap.setFlags(image, GlyphBitmap.FLAG_DIRTY);
	}

	public static void clipToSurface(GlyphBitmap dst, int clipX, int clipY, int clipW, int clipH) {
		GlyphBitmap.clipToSurface(dst, clipX, clipY, clipW, clipH);
	}

	public static void clipToSurfaceAndMark(GlyphBitmap dst, int clipX, int clipY, int clipW, int clipH) {
		clipToSurface(dst, clipX, clipY, clipW, clipH);
		GlyphBitmap.setFlags(dst, GlyphBitmap.FLAG_DIRTY);
	}

	public static boolean isFlipped(GlyphBitmap dst) {
		return GlyphBitmap.isFlipped(dst);
	}

	public static int getFillColor(GlyphBitmap imgD) {
		return GlyphBitmap.getFillColor(imgD);
	}

	public static int toDeviceColor(int argbColor) {
		return getPlatform().argbColorToAvailableColor(argbColor);
	}

	public static int toArgbColor(int renderColor) {
		return getPlatform().availableColorToARGBColor(renderColor);
	}

	public static int getImageHandle(GlyphData image) {
		// Only type bytes 9 and 10 carry a handle; every other value gives 0.
		switch (image.readByte(10)) {
		case 9:
		case 10:
			return ImageHandle.getValue(new ImageHandle(getImageFlags(image)));
		default:
			return 0;
		}
	}

	public static int readPixelSafe(GlyphData image, int x, int y) {
		// Special formats return 0 before any bounds check.
		if (FormatUtils.isSpecialFormat(image.readByte(10))) {
			return 0;
		}

		// Upper bounds are exclusive: with a width of 10, x is valid from 0 to 9. Reads outside
		// return 0 and never reach the platform.
		if ((x < 0) || (y < 0) || (x >= image.readChar(4)) || (y >= image.readChar(6))) {
			return 0;
		}

		return getPlatform().readPixel(image, x, y);
	}

	public static int composeArgb(int r, int g, int b) {
		// combine takes its arguments as b, r, g rather than r, g, b; keep this order if either
		// side changes.
		return GlyphCache.combine(b, r, g);
	}

	public static boolean openOffScreenDecoder(HintChecker graphicsContext, byte format) {
		// True only when the platform call returns 0.
		return getPlatform().openExternalImageDecoderOffScreen((GlyphData) graphicsContext, format) == 0;
	}

	public static void closeOffScreen2(HintChecker graphicsContext) {
		getPlatform().closeOffScreen((GlyphData) graphicsContext);
	}

	public static boolean isSupportedFormat(byte format) {
		return FormatUtils.isSpecialFormat(format);
	}

	public static GraphicsEngine getPlatform() {
		return (GraphicsEngine.Instance);
	}

	public static int getImageFlags(GlyphData image) {
		return image.readInt(0);
	}
}
