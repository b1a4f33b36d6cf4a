/*
 * Builds a font resource for tests in a 64 KiB buffer, then trims it to the used length. A 44-byte
 * header comes first, then a start and end code per run of consecutive codes, an index of glyph
 * offsets, the INTS and BYTES tables, and per glyph its metrics and packed pixels. Byte order
 * follows GraphicsEngine.EmbIsBigEndian.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.graphics.GraphicsEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;

/**
 * Builds a font resource in the layout that GlyphDescriptor describes. A glyph is given as rows of pixel values
 * (hex digits, rows separated by '/'); it sits on the baseline, x offset 0, advance = width + 1.
 */
final class FontFile {

	/**
	 * Option bits written in the header; WIDE_METRICS makes each metric a short and WIDE_INDICES
	 * makes each index entry an int.
	 */
	static final int MONOSPACE = 1, WIDE_METRICS = 4, WIDE_INDICES = 8;
	static final int FLAGS = 0x25, FIXED = 6, SPACE = 3, TAB = 10;
	static final int[] INTS = { 0x01020304, 77 };
	static final byte[] BYTES = { 9, 8, 7 };

	static byte[] build(int bpp, int options, int height, int baseline, SortedMap<Integer, String> glyphs) {
		ByteBuffer b = ByteBuffer.allocate(1 << 16).order(GraphicsEngine.EmbIsBigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		int last = glyphs.lastKey();
		// Code width is the fewest of 1, 2 or 4 bytes that holds the last code, for example 1 when
		// the last code is 122.
		int code = last < 256 ? 1 : last < 65536 ? 2 : 4;
		// A run starts at each code whose predecessor is absent: keys 65, 66, 67 and 97 give
		// starts 65 and 97.
		int[] starts = glyphs.keySet().stream().mapToInt(Integer::intValue).filter(c -> !glyphs.containsKey(c - 1)).toArray();
		// With 2 runs of 1-byte codes the index starts at 44 + 2 * 2 * 1 = 48. The int table
		// follows 2 or 4 bytes per glyph later, and the byte table follows 8 bytes after that for
		// the two ints.
		int indexOff = 44 + starts.length * 2 * code;
		int intOff = indexOff + glyphs.size() * ((options & WIDE_INDICES) != 0 ? 4 : 2);
		int byteOff = intOff + 4 * INTS.length;
		// Header sizes add up to 6 + 6 + 8 + 4 + 20 = 44, the offset written first in the offset
		// list.
		b.put((byte) 'G').put((byte) 'F').put((byte) options).put((byte) bpp).putShort((short) FLAGS);
		b.put((byte) INTS.length).put((byte) BYTES.length).putShort((short) height).putShort((short) baseline);
		b.putShort((short) FIXED).putShort((short) SPACE).putShort((short) TAB).put((byte) code).put((byte) 0);
		b.putShort((short) starts.length).putShort((short) 0).putInt(44).putInt(indexOff).putInt(intOff).putInt(byteOff).putInt(0);
		for (int start : starts) {
			int end = start;
			while (glyphs.containsKey(end + 1)) {
				end++;
			}
			putCode(b, code, start);
			putCode(b, code, end);
		}
		// Skips the index, which is filled afterwards by absolute puts once each glyph's position
		// is known.
		b.position(intOff);
		Arrays.stream(INTS).forEach(b::putInt);
		b.put(BYTES);
		int i = 0;
		for (Map.Entry<Integer, String> glyph : glyphs.entrySet()) {
			if ((options & WIDE_INDICES) != 0) {
				b.putInt(indexOff + 4 * i++, b.position());
			} else {
				b.putShort(indexOff + 2 * i++, (short) b.position());
			}
			String[] rows = glyph.getValue().split("/");
			int w = rows[0].length();
			// Width, height, advance, x offset and y offset: rows 1/1/1 with baseline 5 give 1, 3,
			// 2, 0, 2.
			int[] metrics = { w, rows.length, w + 1, 0, baseline - rows.length };
			for (int m : metrics) {
				if ((options & WIDE_METRICS) != 0) {
					b.putShort((short) m);
				} else {
					b.put((byte) m);
				}
			}
			for (String row : rows) {
				// Packs 8 / bpp pixels per byte, lowest bits first, and starts each row on a new
				// byte: at bpp 4 the row 3A5 gives 0xA3 and then 0x05.
				for (int x = 0; x < w; x += 8 / bpp) {
					int v = 0;
					for (int k = 0; k < 8 / bpp && x + k < w; k++) {
						v |= Character.digit(row.charAt(x + k), 16) << (k * bpp);
					}
					b.put((byte) v);
				}
			}
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	private static void putCode(ByteBuffer b, int size, int c) {
		if (size == 1) {
			b.put((byte) c);
		} else if (size == 2) {
			b.putShort((short) c);
		} else {
			b.putInt(c);
		}
	}
}
