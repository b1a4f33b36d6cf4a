// Stand-in for the host's image drawer interface (one per image format).
package ej.microui.display;

/**
 * Draws and decodes the images of one format.
 */
public interface UIImageDrawing {

	MicroUIImageFormat handledFormat();

	/**
	 * Decodes the pixels of an image of this drawer's format.
	 *
	 * @return the decoded image, or null when this drawer cannot decode
	 */
	default Object decode(byte[] data, int offset, int width, int height, boolean littleEndian) {
		return null;
	}
}
