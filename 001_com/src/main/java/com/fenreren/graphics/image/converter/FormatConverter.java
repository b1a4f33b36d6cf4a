package com.fenreren.graphics.image.converter;

/**
 * Converts colors between ARGB8888 and the pixel value of one image format.
 */
public interface FormatConverter {

	/**
	 * @param argb an ARGB8888 color
	 * @return the pixel value the format stores for it
	 */
	int fromARGB(int argb);

	/**
	 * @param pixel a pixel value of the format
	 * @return the ARGB8888 color it stands for
	 */
	int toARGB(int pixel);
}
