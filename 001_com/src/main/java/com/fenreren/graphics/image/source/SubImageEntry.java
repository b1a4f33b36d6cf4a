// COMPILE STUB: owned by a11
package com.fenreren.graphics.image.source;

import ej.fp.Image;

public class SubImageEntry extends ImageFrame {
	public SubImageEntry(Image image, byte format, int imageId) {
		super(image, format, imageId);
		throw new UnsupportedOperationException();
	}
}
