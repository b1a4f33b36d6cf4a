// COMPILE STUB: owned by a12
package com.fenreren.bosStackB.bosStackD;

import runtime.core.HintChecker;

public class GlyphDescriptor extends HintChecker {
	public GlyphDescriptor(int address) {
		super(address);
	}

	public static boolean isValid(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static boolean isMonospace(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static boolean isExternal(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static boolean isWideMetrics(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static boolean hasWideIndices(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static char getFlags(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static char getHeight(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static char getBaseline(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static char getFixedWidth(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static char getSpaceWidth(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getTabWidth(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getIntTableOffset(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getIntTableLength(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getByteTableOffset(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getByteTableLength(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getBitsPerPixel(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getCodeSize(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getRangeTableOffset(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getRangeCount(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getIndexTableOffset(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static int getExternalId(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}

	public static byte getFormat(GlyphDescriptor descriptor) {
		throw new UnsupportedOperationException();
	}
}
