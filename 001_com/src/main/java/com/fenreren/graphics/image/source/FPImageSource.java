/*
 * Supplies a front panel image on request, however it is held.
 */
package com.fenreren.graphics.image.source;

import ej.fp.Image;

public interface FPImageSource {
	
	public abstract Image getFPImage();
}
