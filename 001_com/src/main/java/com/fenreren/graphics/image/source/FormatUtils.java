package com.fenreren.graphics.image.source;

import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.layout.BitmapFactory;

/**
 * Groups of image formats.
 */
public class FormatUtils {

	/**
	 * @return true for the formats whose pixels take whole bytes; the others pack several pixels in a byte
	 */
	public static boolean isSimpleFormat(byte format) {
		// e.g. RGB565 (16 bits) is simple and C4 (4 bits) is not; the display format depends on
		// the display's depth.
		return (BitmapFactory.getBitsPerPixel(GraphicsEngine.Instance, format) & 7) == 0;
	}

	/**
	 * @return true for the custom formats (-8 to -1), whose images the platform's drawers and providers make
	 */
	public static boolean isSpecialFormat(byte format) {
		return (format >= -8) && (format <= -1);
	}
}
