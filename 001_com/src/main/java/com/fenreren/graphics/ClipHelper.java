/*
 * Static helpers that read image header fields at fixed offsets (id int at 0, width and height
 * chars at 4 and 6, format byte at 10) and forward clip, colour, pixel and off-screen decoder
 * work. Clip changes go to SMicroUIGraphicsContext, while colour, pixel and decoder calls go to
 * the GraphicsEngine.Instance that getPlatform returns.
 */
package com.fenreren.graphics;

import runtime.core.Struct;
import com.fenreren.graphics.blending.AlphaBlender;
import com.fenreren.graphics.image.source.FormatUtils;
import com.fenreren.graphics.image.source.ImageHandle;

public class ClipHelper {
	public static boolean isLCD(SMicroUIImage image) {
		// True when the image's id, the int at offset 0, equals the first int of the platform's
		// displayGC.
		return getImageId(image) == getPlatform().displayGC.getInt(0);
	}

	public static boolean isClosed(SMicroUIImage image) {
		return (SMicroUIImage.isReleased(image));
	}

	public static void configureClip(SMicroUIGraphicsContext image, boolean enable) {
		SMicroUIGraphicsContext.setClipEnabled(image, enable);
	}

	public static boolean isClipEnabled(SMicroUIGraphicsContext image) {
		return SMicroUIGraphicsContext.isClipEnabled(image);
	}

	public static void clipToImage(SMicroUIGraphicsContext image, int clipX, int clipY, int clipW, int clipH) {
		SMicroUIGraphicsContext.clipToImage(image, clipX, clipY, clipW, clipH);
	}

	/**
	 * Unlike clipToImage, this also ORs FLAG_DIRTY into the context's drawing log flags; the new
	 * clip ignores the previous one.
	 */
	public static void setClip(SMicroUIGraphicsContext image, int clipX, int clipY, int clipW, int clipH) {
		clipToImage(image, clipX, clipY, clipW, clipH);
		SMicroUIGraphicsContext.reportWarning(image, SMicroUIGraphicsContext.FLAG_DIRTY);
	}

	public static void clipToSurface(SMicroUIGraphicsContext dst, int clipX, int clipY, int clipW, int clipH) {
		SMicroUIGraphicsContext.clipToSurface(dst, clipX, clipY, clipW, clipH);
	}

	/**
	 * Intersects with the current clip rather than the full image, then records FLAG_DIRTY the way
	 * setClip does.
	 */
	public static void intersectClip(SMicroUIGraphicsContext dst, int clipX, int clipY, int clipW, int clipH) {
		clipToSurface(dst, clipX, clipY, clipW, clipH);
		SMicroUIGraphicsContext.reportWarning(dst, SMicroUIGraphicsContext.FLAG_DIRTY);
	}

	public static boolean isClipEmpty(SMicroUIGraphicsContext dst) {
		return SMicroUIGraphicsContext.isClipEmpty(dst);
	}

	public static int getEllipsisWidth(SMicroUIGraphicsContext imgD) {
		return SMicroUIGraphicsContext.getEllipsisWidth(imgD);
	}

	public static int toDeviceColor(int argbColor) {
		return getPlatform().argbColorToAvailableColor(argbColor);
	}

	public static int toArgbColor(int renderColor) {
		return getPlatform().availableColorToARGBColor(renderColor);
	}

	public static int getImageHandle(SMicroUIImage image) {
		// Only format bytes 9 and 10 yield a handle built from the image id; every other format
		// gives 0.
		switch (image.getByte(10)) {
		case 9:
		case 10:
			return ImageHandle.getValue(new ImageHandle(getImageId(image)));
		default:
			return 0;
		}
	}

	public static int readPixel(SMicroUIImage image, int x, int y) {
		if (FormatUtils.isSpecialFormat(image.getByte(10))) {
			return 0;
		}

		// Bounds are half-open: on a 100x50 image, x = 100 or y = 50 returns 0, the same result as
		// a special format.
		if ((x < 0) || (y < 0) || (x >= image.getChar(4)) || (y >= image.getChar(6))) {
			return 0;
		}

		return getPlatform().readPixel(image, x, y);
	}

	public static int blend(int over, int under, int alpha) {
		// AlphaBlender.blend takes alpha first, so the arguments are reordered here.
		return AlphaBlender.blend(alpha, over, under);
	}

	public static boolean openOffScreenDecoder(Struct graphicsContext, byte format) {
		// A platform status of 0 maps to true; the cast throws ClassCastException if the struct is
		// not an SMicroUIImage.
		return getPlatform().openExternalImageDecoderOffScreen((SMicroUIImage) graphicsContext, format) == 0;
	}

	public static void closeOffScreen(Struct graphicsContext) {
		getPlatform().closeOffScreen((SMicroUIImage) graphicsContext);
	}

	public static boolean isCustomFormat(int format) {
		return FormatUtils.isSpecialFormat((byte) format);
	}

	public static GraphicsEngine getPlatform() {
		return (GraphicsEngine.Instance);
	}

	public static int getImageId(SMicroUIImage image) {
		return image.getInt(0);
	}
}
