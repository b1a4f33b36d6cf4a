/*
 * Checks image drawing into the display: copies with alpha, the eight flips, rotation, scaling and
 * deformation, a copy that overlaps itself, reading pixels and converting formats. start() builds
 * the 4x3 pattern once. clear() blacks the display before each test without flushing, so each
 * test's own flush shows its drawing on black. Results are read from the flushed front buffer.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenreren.microbsp.microui.CustomBufferedImage;
import com.fenreren.microbsp.microui.DisplayHarness;

import ej.drawing.LLDWPainter;
import ej.microui.display.BufferedImageProvider;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIImage;
import ej.microui.display.MicroUIImageFormat;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drawing one image into a graphics context, offscreens and reading pixels back. The image drawn is a
 * 4x3 offscreen in the display format whose pixels all differ.
 */
public class ImageDrawingTest {

	private static final int W = 4;
	private static final int H = 3;

	private static byte[] gc;
	private static byte[] img;

	@BeforeClass
	public static void start() {
		gc = DisplayHarness.start();
		img = pattern();
	}

	@Before
	public void clear() {
		NSystemDisplay.resetClip(gc);
		NSystemDisplay.setForegroundColor(gc, 0);
		DisplayHarness.draw(gc, (d, g) -> d.fillRectangle(g, 0, 0, DisplayHarness.WIDTH - 1, DisplayHarness.HEIGHT - 1));
	}

	/** The color of the pattern's pixel (i, j). */
	private static int color(int i, int j) {
		// Red is 20, 60, 100 or 140 by column and green 20, 80 or 140 by row, so every pixel
		// differs; color(1, 2) is 0x3C8C33.
		return ((20 + 40 * i) << 16) | ((20 + 60 * j) << 8) | 0x33;
	}

	private static byte[] pattern() {
		// Opening the offscreen answers 0, which is required before drawing in it.
		byte[] off = new byte[64];
		assertEquals(0, NSystemDisplay.openOffScreen(W, H, off, (byte) 0));
		for (int j = 0; j < H; ++j) {
			for (int i = 0; i < W; ++i) {
				// Copies of the loop counters, so the lambda captures values that do not change.
				final int x = i;
				final int y = j;
				NSystemDisplay.setForegroundColor(off, color(i, j));
				DisplayHarness.draw(off, (d, g) -> d.writePixel(g, x, y));
			}
		}
		return off;
	}

	private static int pixel(int x, int y) {
		return DisplayHarness.pixel(x, y);
	}

	private static void drawImage(byte[] source, int rx, int ry, int w, int h, int x, int y, int alpha) {
		// Maps the source inside the harness's display lock; rx, ry, w and h pick the source
		// region, x and y place it, and alpha runs from 0 to 255.
		DisplayHarness.draw(gc, (d, g) -> d.drawImage(g, LLUIDisplay.Instance.mapMicroUIImage(source), rx, ry, w, h, x, y, alpha));
	}

	@Test
	public void drawImageCopiesBlendsAndSkipsAlphaZero() {
		// The 3x2 region from (1,1) lands at (5,5): (5,5) gets color(1,1) and (7,6) gets
		// color(3,2), while (8,6) and (5,7) are just outside.
		drawImage(img, 1, 1, 3, 2, 5, 5, 255);
		drawImage(img, 0, 0, 1, 1, 20, 5, 0x80);
		drawImage(img, 0, 0, W, H, 30, 5, 0);
		NSystemDisplay.flushScreen(gc);
		assertEquals(color(1, 1), pixel(5, 5));
		assertEquals(color(3, 2), pixel(7, 6));
		assertEquals(0, pixel(8, 6));
		assertEquals(0, pixel(5, 7));
		// half of each channel over black
		int blended = pixel(20, 5);
		// Over black a channel becomes c * 128 / 255, with 1 allowed either way: red 20 gives 10.
		for (int shift = 0; shift < 24; shift += 8) {
			int expected = ((color(0, 0) >> shift) & 0xFF) * 0x80 / 0xFF;
			assertEquals(expected, (blended >> shift) & 0xFF, 1);
		}
		// Alpha 0 leaves the black untouched.
		assertEquals(0, pixel(30, 5));
		assertEquals(0, pixel(33, 7));
	}

	/**
	 * Where the pixel (i, j) of a w x h image lands for each flip code: none, mirror then 90, 270, mirror, 180,
	 * mirror then 270, mirror then 180, 90 (counterclockwise).
	 */
	private static int[] flipped(int code, int i, int j) {
		switch (code) {
		// Code 2 sends (0,0) to (H - 1, 0) = (2,0), for example.
		case 0: return new int[] { i, j };
		case 1: return new int[] { j, i };
		case 2: return new int[] { H - 1 - j, i };
		case 3: return new int[] { W - 1 - i, j };
		case 4: return new int[] { W - 1 - i, H - 1 - j };
		case 5: return new int[] { H - 1 - j, W - 1 - i };
		case 6: return new int[] { i, H - 1 - j };
		default: return new int[] { j, W - 1 - i };
		}
	}

	@Test
	public void eachFlipCodeAndTheClipCutsTheMatchingSourceEdges() {
		// Code n is drawn at x = 2 + 10n, unclipped at y 2 and clipped at y 20.
		for (int code = 0; code < 8; ++code) {
			int x = 2 + code * 10;
			LLDWPainter.drawFlippedImage(gc, img, 0, 0, W, H, x, 2, code, 255);
			// the clip leaves out the outer ring of the destination
			boolean swapped = (code == 1) || (code == 2) || (code == 5) || (code == 7);
			// The clip keeps all but the outer ring: for code 0 it is 2x1 at (x + 1, 21).
			NSystemDisplay.setClip(gc, x + 1, 21, (swapped ? H : W) - 2, (swapped ? W : H) - 2);
			LLDWPainter.drawFlippedImage(gc, img, 0, 0, W, H, x, 20, code, 255);
			NSystemDisplay.resetClip(gc);
		}
		NSystemDisplay.flushScreen(gc);
		for (int code = 0; code < 8; ++code) {
			int x = 2 + code * 10;
			int dw = ((code == 1) || (code == 2) || (code == 5) || (code == 7)) ? H : W;
			// The other side of the destination: 7 - 3 = 4 when dw is 3.
			int dh = W + H - dw;
			for (int j = 0; j < H; ++j) {
				for (int i = 0; i < W; ++i) {
					int[] d = flipped(code, i, j);
					assertEquals("code " + code, color(i, j), pixel(x + d[0], 2 + d[1]));
					boolean inClip = (d[0] > 0) && (d[1] > 0) && (d[0] < dw - 1) && (d[1] < dh - 1);
					assertEquals("clipped code " + code, inClip ? color(i, j) : 0, pixel(x + d[0], 20 + d[1]));
				}
			}
		}
	}

	@Test
	public void rotationByAQuarterTurnWithBothFilters() {
		// A quarter turn sends (i, j) to (10 + j, 39 - i). So (0,0) lands at (10,39) and (3,2) at
		// (12,36), and (13,39) and (10,40) stay black.
		LLDWPainter.drawRotatedImageNearestNeighbor(gc, img, 10, 40, 10, 40, 90, 255);
		LLDWPainter.drawRotatedImageBilinear(gc, img, 30, 40, 30, 40, 90, 255);
		NSystemDisplay.flushScreen(gc);
		for (int j = 0; j < H; ++j) {
			for (int i = 0; i < W; ++i) {
				// turned counterclockwise around the image's top-left corner
				assertEquals(color(i, j), pixel(10 + j, 39 - i));
				assertEquals(color(i, j), pixel(30 + j, 39 - i));
			}
		}
		assertEquals(0, pixel(10 + H, 39));
		assertEquals(0, pixel(10, 40));
	}

	@Test
	public void scaleByTwoAndByHalfWithBothFilters() {
		// Doubling makes each source pixel a 2x2 block, so (x, y) shows color(x / 2, y / 2); for
		// example (5,3) shows color(2,1).
		LLDWPainter.drawScaledImageNearestNeighbor(gc, img, 2, 50, 2, 2, 255);
		LLDWPainter.drawScaledImageBilinear(gc, img, 20, 50, 2, 2, 255);
		LLDWPainter.drawScaledImageNearestNeighbor(gc, img, 40, 50, 0.5f, 0.5f, 255);
		LLDWPainter.drawScaledImageBilinear(gc, img, 50, 50, 0.5f, 0.5f, 255);
		NSystemDisplay.flushScreen(gc);
		for (int y = 0; y < 2 * H; ++y) {
			for (int x = 0; x < 2 * W; ++x) {
				assertEquals(color(x / 2, y / 2), pixel(2 + x, 50 + y));
			}
		}
		assertEquals(0, pixel(2 + 2 * W, 50));
		// the first and last pixels map onto the source's, the ones between are mixed
		assertEquals(color(0, 0), pixel(20, 50));
		assertEquals(color(W - 1, H - 1), pixel(20 + 2 * W - 1, 50 + 2 * H - 1));
		// Bilinear mixing gives (21,50) a red between the 20 of the first column and the 60 of the
		// second.
		int red = pixel(21, 50) >> 16;
		assertTrue(red > (color(0, 0) >> 16) && red < (color(1, 0) >> 16));
		for (int x : new int[] { 40, 50 }) {
			assertEquals(color(0, 0), pixel(x, 50));
			// Halving 4x3 leaves the source's first pixel at (x, 50) and its last at (x + 1, 51),
			// with nothing at x + 2.
			assertEquals(color(W - 1, H - 1), pixel(x + 1, 51));
			assertEquals(0, pixel(x + 2, 51));
		}
		// a uniform opaque image keeps its colour and alpha (the display is black below it)
		byte[] white = new byte[64];
		assertEquals(0, NSystemDisplay.openOffScreen(W, W, white, (byte) 0));
		NSystemDisplay.setForegroundColor(white, 0xFFFFFF);
		DisplayHarness.draw(white, (d, g) -> d.fillRectangle(g, 0, 0, W - 1, W - 1));
		// Scaled by 3 the 4x4 white image covers 12x12; any mixing with what lies outside the
		// image would let the black show at the edges.
		LLDWPainter.drawScaledImageBilinear(gc, white, 2, 2, 3, 3, 255);
		NSystemDisplay.flushScreen(gc);
		for (int y = 0; y < 3 * W; ++y) {
			for (int x = 0; x < 3 * W; ++x) {
				assertEquals(0xFFFFFF, pixel(2 + x, 2 + y));
			}
		}
	}

	@Test
	public void deformedIntoARectangleAndIntoATrapezoid() {
		// Corners are given clockwise from the top-left. A W x H quad at (5,5) copies the image
		// pixel for pixel, and swapping left and right mirrors it.
		NSystemDisplay.drawDeformedImage(gc, img, new int[] { 5, 5, 5 + W - 1, 5, 5 + W - 1, 5 + H - 1, 5, 5 + H - 1 }, new byte[256]);
		// the image's top-left pixel at the top-right: mirrored
		NSystemDisplay.drawDeformedImage(gc, img, new int[] { 15 + W - 1, 5, 15, 5, 15, 5 + H - 1, 15 + W - 1, 5 + H - 1 }, new byte[256]);
		// A trapezoid 30..45 wide at row 10 and 33..42 at row 25: (31,24) and (44,24) fall outside
		// its narrower bottom, while (37,17) falls inside.
		NSystemDisplay.drawDeformedImage(gc, img, new int[] { 30, 10, 45, 10, 42, 25, 33, 25 }, new byte[256]);
		NSystemDisplay.flushScreen(gc);
		for (int j = 0; j < H; ++j) {
			for (int i = 0; i < W; ++i) {
				assertEquals(color(i, j), pixel(5 + i, 5 + j));
				assertEquals(color(i, j), pixel(15 + W - 1 - i, 5 + j));
			}
		}
		assertEquals(color(0, 0), pixel(31, 11));
		assertEquals(color(W - 1, H - 1), pixel(41, 24));
		assertEquals(0, pixel(31, 24));
		assertEquals(0, pixel(44, 24));
		assertNotEquals(0, pixel(37, 17));
	}

	@Test
	public void overlappingCopyOnTheDisplay() {
		drawImage(img, 0, 0, W, H, 60, 40, 255);
		// down and right by one pixel: the source is read before the copy overwrites it
		drawImage(gc, 60, 40, W, H, 61, 41, 255);
		NSystemDisplay.flushScreen(gc);
		for (int j = 0; j < H; ++j) {
			for (int i = 0; i < W; ++i) {
				assertEquals(color(i, j), pixel(61 + i, 41 + j));
			}
		}
	}

	@Test
	public void readPixelGetARGBAndConvertImage() {
		// readPixel answers ARGB, with full alpha for the opaque pattern.
		assertEquals(0xFF000000 | color(1, 2), NSystemDisplay.readPixel(img, 1, 2));
		int[] argb = new int[12];
		// As the asserts show: offset 1 and scan length 5 in argb, then the 2x2 region from (2,1).
		// Row 1 fills entries 1 and 2, row 2 fills entries 6 and 7, and entries 0 and 3 stay 0.
		NSystemDisplay.getARGB(img, argb, 1, 5, 2, 1, 2, 2);
		assertEquals(0, argb[0]);
		assertEquals(0xFF000000 | color(2, 1), argb[1]);
		assertEquals(0xFF000000 | color(3, 1), argb[2]);
		assertEquals(0, argb[3]);
		assertEquals(0xFF000000 | color(2, 2), argb[6]);
		assertEquals(0xFF000000 | color(3, 2), argb[7]);

		// the region from (1, 1) in RGB565
		byte[] rgb565 = new byte[64];
		assertEquals(0, NSystemDisplay.convertImage(img, 1, 1, 2, 2, (byte) 4, rgb565));
		// Pixel (1,0) of the converted region is the source's (2,1); it has lost precision, yet
		// each channel is within 8.
		int converted = NSystemDisplay.readPixel(rgb565, 1, 0);
		assertNotEquals(0xFF000000 | color(2, 1), converted);
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals((color(2, 1) >> shift) & 0xFF, (converted >> shift) & 0xFF, 8);
		}
	}

	@Test
	public void convertRegionQuantisesByFormatAndLeavesACustomFormatAlone() {
		byte[] rgb565 = new byte[64];
		assertEquals(0, NSystemDisplay.convertImage(img, 0, 0, 2, 1, (byte) 4, rgb565));
		BufferedImageProvider provider = new BufferedImageProvider() {
			@Override
			public MicroUIImageFormat handledFormat() {
				return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_2;
			}

			@Override
			public Object newBufferedImage(int width, int height) {
				return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}

			@Override
			public int hashCode() {
				return 7; // the drawer id of the format
			}
		};
		LLUIDisplay display = LLUIDisplay.Instance;
		display.registerBufferedImageProvider(provider);
		byte[] custom = new byte[64];
		assertEquals(0, NSystemDisplay.openOffScreen(3, 2, custom, (byte) -3));
		synchronized (display) {
			// a drawer drew these in ARGB8888
			MicroUIImage image = display.mapMicroUIImage(rgb565);
			BufferedImage raw = (BufferedImage) image.getImage().getRAWImage();
			raw.setRGB(0, 0, 0xFF123456);
			raw.setRGB(1, 0, 0xFF123456);
			// Only the 1x1 region is quantised. Each channel is cut to 5, 6 and 5 bits and widened
			// by repeating its top bits, so blue 0x56 becomes 10 and then 0x52. (1,0) keeps
			// 0xFF123456.
			display.convertRegion(image, 0, 0, 1, 1);
			assertEquals(0xFF103452, raw.getRGB(0, 0));
			assertEquals(0xFF123456, raw.getRGB(1, 0));

			image = display.mapMicroUIImage(custom);
			// The offscreen of the custom format is made by the registered provider.
			assertTrue(image.getImage() instanceof CustomBufferedImage);
			raw = (BufferedImage) image.getImage().getRAWImage();
			raw.setRGB(0, 0, 0x80123456);
			// Converting the custom format leaves its pixels, alpha 0x80 included, as they were.
			display.convertRegion(image, 0, 0, 3, 2);
			assertEquals(0x80123456, raw.getRGB(0, 0));
		}
		// Unregistered so that the provider is not left in place after this test.
		display.unregisterBufferedImageProvider(MicroUIImageFormat.MICROUI_IMAGE_FORMAT_CUSTOM_2);
	}

	@Test
	public void aClosedImageIsRefused() {
		byte[] closed = pattern();
		// After closing, drawing the image leaves the destination black, and reading it answers 0.
		NSystemDisplay.closeOffScreen(closed);
		LLDWPainter.drawFlippedImage(gc, closed, 0, 0, W, H, 70, 70, 0, 255);
		NSystemDisplay.flushScreen(gc);
		assertEquals(0, pixel(70, 70));
		assertEquals(0, NSystemDisplay.readPixel(closed, 0, 0));
	}
}
