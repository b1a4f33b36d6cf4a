package com.fenreren.graphics.image;

import runtime.core.MemoryRange;

import ej.fp.FrontPanel;
import ej.fp.Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Decodes encoded images (PNG, JPEG, BMP, GIF: whatever javax.imageio reads) into front panel images.
 */
public class ImageDecoder {

	/**
	 * The encoded bytes are read from memory, so the decoders need no disk cache.
	 */
	public static void initialize() {
		ImageIO.setUseCache(false);
	}

	/**
	 * @param data the encoded image
	 * @param length its length in bytes
	 * @return the decoded image, or null when no decoder reads the bytes
	 */
	public static Image decode(MemoryRange data, int length) {
		// ImageIO reads from a stream, so the encoded bytes are first copied out of memory into an
		// array.
		byte[] bytes = new byte[length];
		int start = data.getStart();
		for (int i = 0; i < length; ++i) {
			bytes[i] = data.readByte(start + i);
		}
		BufferedImage decoded;
		try {
			decoded = ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			// An unreadable stream gives null, as an unknown format does.
			return null;
		}
		if (decoded == null) {
			return null;
		}
		int width = decoded.getWidth();
		int height = decoded.getHeight();
		Image image = FrontPanel.getFrontPanel().newImage(width, height, 0, true);
		// getRGB gives default ARGB whatever the decoded color model, one row of width ints after
		// another.
		image.setPixels(decoded.getRGB(0, 0, width, height, null, 0, width));
		return image;
	}
}
