package com.fenreren.graphics.image;

import runtime.core.MemoryRange;

import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;

/**
 * Decodes encoded images for the engine through its back end, which builds the image in the wanted format.
 */
public class ImageDecoders {

	/**
	 * The decoders belong to the engine's back end; nothing is set up here.
	 */
	public static void initialize() {
	}

	/**
	 * @return 0 when the image is decoded into the given one, else the back end's error
	 */
	public static int decode(GraphicsEngine engine, MemoryRange buffer, int size, byte format, SMicroUIImage image) {
		// The format is the one the image is built in; the decoding itself is done by the back
		// end.
		return engine.platformBackendDecodeImage(buffer, size, format, image);
	}
}
