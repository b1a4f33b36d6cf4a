/*
 * Supplies a fixed front panel image, returning on every call the instance the constructor was
 * given.
 */
package com.fenreren.graphics.image.source;

import ej.fp.Image;

public class WrappedImage implements FPImageSource {
	
	private final Image image;
	
	public WrappedImage(Image image) {
		super();
		this.image = image;
	}
	
	// impl of FPImageSource
	
	public Image getFPImage() {
		return this.image;
	}
}
