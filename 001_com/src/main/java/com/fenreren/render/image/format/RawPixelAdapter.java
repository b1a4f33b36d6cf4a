// COMPILE STUB: owned by a11
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

public class RawPixelAdapter extends FormatAdapter {
	public RawPixelAdapter(ImageFrame entry) {
		throw new UnsupportedOperationException();
	}
}
