package com.fenreren.graphics.font;

import runtime.core.Struct;

/**
 * How a run's glyph bitmaps are read: the mask of one pixel at 0, the bits per pixel at 1, wide metrics at 2.
 */
public class GlyphFlags extends Struct {

    /**
     * GlyphRenderer.drawRun fills the three fields once per run and drawBitmapRow reads them for
     * every glyph.
     */
    public GlyphFlags(int address) {
        super(address);
    }
}
