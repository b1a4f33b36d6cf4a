package com.fenreren.graphics.image.source;

import com.fenreren.microbsp.microui.Tools;

/**
 * Reads the header of a RAW image: the width at 0, the height at 2 and the format at 4, then the colour
 * table, the 32-bit words from the end of the header (byte 10) up to the pixel data, whose offset is the
 * 16-bit value at 8.
 */
public class ImageReader {
	
	private static final int HEADER_SIZE = 10;
	
	private final byte[] data;
	private final boolean littleEndian;
	
	public ImageReader(byte[] data, boolean littleEndian) {
		this.data = data;
		this.littleEndian = littleEndian;
	}
	
	public char getWidth() {
		return (char) Tools.get16(this.data, 0, this.littleEndian);
	}
	
	public char getHeight() {
		return (char) Tools.get16(this.data, 2, this.littleEndian);
	}
	
	public byte getFormat() {
		return this.data[4];
	}
	
	/**
	 * @return the colour table, empty when the pixel data follows the header
	 */
	public int[] getSourceData() {
		// The table fills the bytes between the header and the pixel data; e.g. data offset 18
		// gives two entries, and offset 10 gives none.
		int[] table = new int[(Tools.get16(this.data, 8, this.littleEndian) - HEADER_SIZE) / 4];
		for (int i = 0; i < table.length; ++i) {
			int offset = HEADER_SIZE + 4 * i;
			// Each entry is read as two 16-bit halves; in little-endian data the high half comes
			// second.
			int high = Tools.get16(this.data, this.littleEndian ? offset + 2 : offset, this.littleEndian);
			int low = Tools.get16(this.data, this.littleEndian ? offset : offset + 2, this.littleEndian);
			// get16 is unsigned, so the OR leaves the high half intact.
			table[i] = (high << 16) | low;
		}
		return table;
	}
}
