// COMPILE STUB: owned by a11
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

public class Argb4444Adapter extends FormatAdapter {
	public Argb4444Adapter(ImageFrame entry) {
		throw new UnsupportedOperationException();
	}
}
