// COMPILE STUB: owned by a11
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

public class Argb8888Adapter extends FormatAdapter {
	public Argb8888Adapter(ImageFrame entry) {
		throw new UnsupportedOperationException();
	}
}
