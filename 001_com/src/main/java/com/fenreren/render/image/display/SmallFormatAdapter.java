// COMPILE STUB: owned by a10
package com.fenreren.render.image.display;

import com.fenreren.microbsp.microui.LcdDisplayExtended;
import com.fenreren.graphics.image.source.ImageFrame;
import com.fenreren.render.image.FormatAdapter;

public class SmallFormatAdapter extends FormatAdapter {
	public SmallFormatAdapter(LcdDisplayExtended display, ImageFrame entry, int bitsPerPixel) {
		throw new UnsupportedOperationException();
	}
}
