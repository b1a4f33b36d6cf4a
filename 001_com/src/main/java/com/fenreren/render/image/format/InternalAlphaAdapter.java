// COMPILE STUB: owned by a11
package com.fenreren.render.image.format;

import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

public class InternalAlphaAdapter extends FormatAdapter {
	public InternalAlphaAdapter(ImageFrame entry) {
		throw new UnsupportedOperationException();
	}
}
