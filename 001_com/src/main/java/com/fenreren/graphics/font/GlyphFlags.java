package com.fenreren.graphics.font;

import runtime.core.HintChecker;

/**
 * How a run's glyph bitmaps are read: the mask of one pixel at 0, the bits per pixel at 1, wide metrics at 2.
 */
public class GlyphFlags extends HintChecker {

    public GlyphFlags(int address) {
        super(address);
    }
}
