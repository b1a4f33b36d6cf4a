package com.fenreren.graphics.image.source;

import runtime.core.Struct;

/**
 * The handle struct of the images that use a colour table (formats 9 and 10): its value is the int at 0.
 */
public class ImageHandle extends Struct {

	/**
	 * Maps the handle struct that lies at the given address.
	 */
	public ImageHandle(int address) {
		super(address);
	}

	public static int getValue(ImageHandle handle) {
		return handle.getInt(0);
	}
}
