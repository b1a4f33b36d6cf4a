package com.fenreren.graphics.blending;

import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.GraphicsEngine;

/**
 * Blends colours, and keeps the graphics context a run of glyphs is drawn into so that each glyph pixel is
 * blended into it by its coverage.
 */
public class AlphaBlender {

	/**
	 * Static state shared by every caller: only one context can be prepared at a time.
	 */
	private static GraphicsEngine engine;

	private static SMicroUIGraphicsContext target;

	private static int color;

	/**
	 * Forgets the prepared context.
	 */
	public static void initialize() {
		engine = null;
		target = null;
		color = 0;
	}

	/**
	 * Blends an ARGB colour over another one (source over). The foreground's own alpha is scaled by alpha.
	 *
	 * @param alpha the opacity of the foreground, 0 to 255
	 * @return the ARGB result
	 */
	public static int blend(int alpha, int foreground, int background) {
		// The foreground's opacity times alpha, rounded: alpha 128 over an opaque foreground gives
		// (128 * 255 + 127) / 255 = 128.
		final int a = ((alpha & 0xFF) * (foreground >>> 24) + 127) / 255;
		final int backgroundAlpha = background >>> 24;
		// What shows of the background, times 255.
		final int rest = backgroundAlpha * (255 - a);
		final int resultAlpha = a + (rest + 127) / 255;
		// Both sides transparent gives 0, which also keeps the division below from dividing by
		// zero.
		if (resultAlpha == 0) {
			return 0;
		}
		int result = resultAlpha << 24;
		for (int shift = 16; shift >= 0; shift -= 8) {
			final int f = (foreground >>> shift) & 0xFF;
			final int b = (background >>> shift) & 0xFF;
			// Each channel is the two weighted by a and rest, rounded by adding half the divisor.
			// An opaque foreground (rest 0) gives back its own channel.
			final int c = (f * a * 255 + b * rest + (resultAlpha * 255) / 2) / (resultAlpha * 255);
			result |= c << shift;
		}
		return result;
	}

	/**
	 * Keeps the context, its colour and the engine for the following {@link #blendPixel(int, int, int)} calls.
	 */
	public static void prepare(SMicroUIGraphicsContext gc) {
		engine = GraphicsEngine.Instance;
		target = gc;
		color = SMicroUIGraphicsContext.getColor(gc);
	}

	/**
	 * Blends the prepared colour (opaque) at the given coverage over the pixel, when it lies in the clip.
	 *
	 * @param alpha the coverage, 0 to 255
	 */
	public static void blendPixel(int x, int y, int alpha) {
		// No coverage, or a pixel outside the clip, leaves the pixel as it is.
		if ((alpha <= 0) || !SMicroUIGraphicsContext.containsPoint(target, x, y)) {
			return;
		}
		// Forces the prepared colour opaque whatever alpha bits it holds; the opacity comes from
		// the coverage alone.
		int pixel = 0xFF000000 | color;
		// Full coverage is written as it is, without reading the pixel under it.
		if (alpha < 255) {
			pixel = blend(alpha, pixel, engine.platformReadARGBPixel(target, x, y));
		}
		engine.platformDrawARGBPixel(target, x, y, pixel);
	}
}
