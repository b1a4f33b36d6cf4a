/*
 * Builds RAW images byte by byte and PNG images through ImageIO, loads them with NSystemDisplay
 * from bytes or from a file, then reads each pixel back as ARGB. The class setup must run first:
 * it starts the display harness and points the resources property at a temporary directory. Each
 * load fills a 16-byte image descriptor that readPixel then takes.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenreren.hil.NativeInterface;
import com.fenreren.microbsp.microui.DisplayHarness;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Images loaded through the natives: RAW images (written in the platform's byte order, little-endian in the
 * harness) and PNG images, by path and by bytes, then read back pixel by pixel.
 */
public class ImageLoadingTest {

	private static Path resources;

	@BeforeClass
	public static void startDisplay() throws IOException {
		DisplayHarness.start();
		// Path loads in the tests resolve inside this fresh directory, where 'cached.raw' and
		// 'image.png' are written below.
		resources = Files.createTempDirectory("images");
		System.setProperty(NativeInterface.RESOURCES_PROPERTY, resources.toString());
	}

	/**
	 * @return a RAW image: signature, size, width, height, format, stride, data offset, colour table, pixels
	 */
	private static byte[] raw(int format, int width, int height, int stride, int[] table, int... pixelBytes) {
		// The offset counts from byte 8, after signature and size: 10 header bytes, then 4 per
		// table entry. A two-colour table gives 18, and with 2 pixel bytes the capacity is 28.
		int dataOffset = 10 + 4 * table.length;
		ByteBuffer raw = ByteBuffer.allocate(8 + dataOffset + pixelBytes.length).order(ByteOrder.LITTLE_ENDIAN);
		raw.put(new byte[] { 'R', 'A', 'W', 'I' }).putInt(raw.capacity());
		raw.putShort((short) width).putShort((short) height).put((byte) format).put((byte) 0);
		raw.putShort((short) stride).putShort((short) dataOffset);
		for (int color : table) {
			raw.putInt(color);
		}
		for (int b : pixelBytes) {
			raw.put((byte) b);
		}
		return raw.array();
	}

	private static byte[] loadBytes(byte[] data, int format) {
		byte[] image = new byte[16];
		assertEquals(0, NSystemDisplay.loadImageFromBytes(data, 0, data.length, format, image));
		return image;
	}

	private static int loadPath(String name, boolean useName, byte[] image) {
		byte[] path = name.getBytes();
		return NSystemDisplay.loadImageFromPath(path, path.length, useName, false, false, NSystemDisplay.IMAGE_INTERNAL, image);
	}

	/**
	 * Pixels are expected row by row, with index i at (i % width, i / width). Comparing hex
	 * strings makes failures readable.
	 */
	private static void assertPixels(byte[] image, int width, int... expected) {
		for (int i = 0; i < expected.length; ++i) {
			assertEquals("pixel " + i, Integer.toHexString(expected[i]),
					Integer.toHexString(NSystemDisplay.readPixel(image, i % width, i / width)));
		}
	}

	@Test
	public void argb8888() {
		// Little-endian bytes 00 00 FF 80 form 0x80FF0000.
		byte[] image = loadBytes(raw(2, 2, 1, 8, new int[0], 0x00, 0x00, 0xFF, 0x80, 0x44, 0x33, 0x22, 0xFF), -1);
		assertPixels(image, 2, 0x80FF0000, 0xFF223344);
	}

	@Test
	public void rgb565LinesAreStrideApart() {
		// Each line holds 4 pixel bytes, then 2 bytes of 0xAA padding that the stride of 6 skips.
		// The bytes 0x00, 0xF8 form 0xF800, full red, read back as 0xFFFF0000.
		byte[] image = loadBytes(raw(4, 2, 2, 6, new int[0],
				0x00, 0xF8, 0xE0, 0x07, 0xAA, 0xAA,
				0x1F, 0x00, 0xFF, 0xFF, 0xAA, 0xAA), -1);
		assertPixels(image, 2, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF);
	}

	@Test
	public void argb4444AndArgb1555() {
		// The bytes 0x00, 0x8F form 0x8F00, nibbles 8,F,0,0, each doubled to give 0x88FF0000. In
		// the second load, 0x801F has its top bit set and gives opaque blue, while 0x7C00 has it
		// clear and gives 0x00FF0000.
		assertPixels(loadBytes(raw(6, 2, 1, 4, new int[0], 0x00, 0x8F, 0x5A, 0xF0), -1), 2, 0x88FF0000, 0xFF0055AA);
		assertPixels(loadBytes(raw(5, 2, 1, 4, new int[0], 0x1F, 0x80, 0x00, 0x7C), -1), 2, 0xFF0000FF, 0x00FF0000);
	}

	@Test
	public void alphaPixelsFillAByteFromItsLowBits() {
		// Four bits per pixel, low nibble first: 0x0F gives F then 0, and 0x08 gives 8. Each
		// nibble is repeated to fill a byte, so F becomes FF.
		assertPixels(loadBytes(raw(7, 3, 1, 2, new int[0], 0x0F, 0x08), -1), 3, 0xFF000000, 0, 0x88000000);
	}

	@Test
	public void paletteIndexesAndGreyLevels() {
		// Pixel bytes 1 and 0 pick the table entries in reverse order. 0xE4 is 11 10 01 00, read
		// from the low bits as levels 0 to 3, which give 00, 55, AA and FF.
		assertPixels(loadBytes(raw(10, 2, 1, 2, new int[] { 0xFF123456, 0x80ABCDEF }, 1, 0), -1), 2, 0x80ABCDEF, 0xFF123456);
		assertPixels(loadBytes(raw(14, 4, 1, 1, new int[0], 0xE4), -1), 4, 0xFF000000, 0xFF555555, 0xFFAAAAAA, 0xFFFFFFFF);
	}

	@Test
	public void rawConvertedToTheRequestedFormat() {
		byte[] image = loadBytes(raw(2, 1, 1, 4, new int[0], 0x56, 0x34, 0x12, 0x80), 4);
		assertPixels(image, 1, 0xFF103552);
	}

	@Test
	public void pngByPathAndByBytes() throws IOException {
		BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		png.setRGB(0, 0, 0xFF336699);
		png.setRGB(1, 0, 0x80FFFFFF);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		Files.write(resources.resolve("image.png"), bytes.toByteArray());

		byte[] image = new byte[16];
		assertEquals(0, loadPath("/image.png", true, image));
		assertPixels(image, 2, 0xFF336699, 0x80FFFFFF);
		assertPixels(loadBytes(bytes.toByteArray(), -1), 2, 0xFF336699, 0x80FFFFFF);
	}

	@Test
	public void rawPathLoadedTwiceAnswersFromTheCache() throws IOException {
		Path file = resources.resolve("cached.raw");
		Files.write(file, raw(2, 1, 1, 4, new int[0], 0x03, 0x02, 0x01, 0xFF));
		byte[] first = new byte[16];
		assertEquals(0, loadPath("cached.raw", false, first));
		// Deleting the file shows that the second load does not read it, yet it answers the same
		// 16 descriptor bytes.
		Files.delete(file);

		byte[] second = new byte[16];
		assertEquals(0, loadPath("cached.raw", false, second));
		assertArrayEquals(first, second);
		assertPixels(second, 1, 0xFF010203);
	}

	@Test
	public void errors() throws IOException {
		assertEquals(-4, loadPath("missing.raw", false, new byte[16]));
		assertEquals(-4, loadPath("missing.png", true, new byte[16]));

		byte[] neither = { 'R', 'A', 'W', 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		assertEquals(-1, NSystemDisplay.loadImageFromBytes(neither, 0, neither.length, -1, new byte[16]));

		byte[] wrongSize = raw(2, 1, 1, 4, new int[0], 0, 0, 0, 0);
		// Byte 4 is the low byte of the little-endian size field, so the declared size becomes one
		// more than the file's length.
		wrongSize[4]++;
		Files.write(resources.resolve("wrong.raw"), wrongSize);
		assertEquals(-3, loadPath("wrong.raw", false, new byte[16]));
	}
}
