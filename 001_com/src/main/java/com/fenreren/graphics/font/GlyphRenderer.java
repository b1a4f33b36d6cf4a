/*
 * Measures and draws text from packed bitmap fonts that are either in memory or fetched through
 * the engine's external loader. Each entry point builds a GlyphDescriptor over the font's start
 * address. It then decodes UTF-16 units into code points with readCodePoint and maps each code
 * point to a glyph index through findGlyph's range table, optionally memoized per text position in
 * a caller-supplied index cache. measureRun only sums advances, while drawRun and drawScaledRun
 * walk the same loop to draw glyph bitmaps, stopping with three dots when the context's ellipsis
 * width would be exceeded. For external fonts computeAddress loads the requested bytes into the
 * loader buffer, so the addresses it returns point into that buffer rather than into the font.
 */
package com.fenreren.graphics.font;

import runtime.core.MemoryRange;
import runtime.core.MathUtil;
import runtime.core.MemoryReader;
import runtime.core.util.ByteUtil;
import runtime.ref.IntRef;

import com.fenreren.graphics.BitUtil;
import com.fenreren.graphics.FixedMath;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;
import com.fenreren.graphics.TextRenderer;
import com.fenreren.graphics.blending.AlphaBlender;
import com.fenreren.graphics.draw.DrawUtil;
import com.fenreren.graphics.draw.PixelMath;
import com.fenreren.graphics.layout.BitmapFactory;

/**
 * Has no instance fields, so the one lazily created instance can serve every caller.
 */
public class GlyphRenderer implements TextRenderer {
    public static final int NONE = -1;
    public static final char SPACE = ' ';
    public static final char TAB = '\t';
    /**
     * UTF-16 surrogate bounds (high U+D800..U+DBFF, low U+DC00..U+DFFF) and the offset added when
     * a pair combines into a supplementary code point.
     */
    private static final char HIGH_SURROGATE_MIN = 55296;
    private static final char HIGH_SURROGATE_MAX = 56319;
    private static final char LOW_SURROGATE_MIN = 56320;
    private static final char LOW_SURROGATE_MAX = 57343;
    private static final int SUPPLEMENTARY_OFFSET = 65536;
    private static final int INVALID_INDEX = -1;
    private static GlyphRenderer instance;

    public static GlyphRenderer getInstance() {
        if (instance == null) {
            instance = new GlyphRenderer();
        }
        return instance;
    }

    public void reset() {
    }

    /**
     * Writes the font header into a NativeFont view at metricsWriter's address. The char at 4
     * holds the descriptor flags with 256 OR'd in for monospace and 512 for external, bytes 6 and
     * 7 hold the int- and byte-table lengths, and chars 8 and 10 hold the height and baseline.
     * Returns -3 without writing anything when the descriptor is not valid, otherwise 0.
     */
    @Override
    public int writeMetrics(MemoryRange fontData, NativeFont metricsWriter) {
        GlyphDescriptor descriptor = createDescriptor(fontData);
        if (!GlyphDescriptor.isValid(descriptor)) {
            return -3;
        }
        NativeFont writer = new NativeFont(metricsWriter.getAddress());
        writer.setChar(4, (char) (GlyphDescriptor.getFlags(descriptor) | (GlyphDescriptor.isMonospace(descriptor) ? 256 : 0) | (GlyphDescriptor.isExternal(descriptor) ? 512 : 0)));
        writer.setByte(6, (byte) GlyphDescriptor.getIntTableLength(descriptor));
        writer.setByte(7, (byte) GlyphDescriptor.getByteTableLength(descriptor));
        writer.setChar(8, GlyphDescriptor.getHeight(descriptor));
        writer.setChar(10, GlyphDescriptor.getBaseline(descriptor));
        return 0;
    }

    /**
     * Copies the byte table, one byte per entry, to destination's start through copyTable,
     * returning 0 or the external loader's error code.
     */
    @Override
    public int copyByteTable(MemoryRange fontData, MemoryRange destination) {
        GlyphDescriptor descriptor = createDescriptor(fontData);
        return copyTable(descriptor, GlyphDescriptor.getByteTableOffset(descriptor), GlyphDescriptor.getByteTableLength(descriptor) * 1, destination);
    }

    /**
     * Same path as copyByteTable, but entries are four bytes, so a table length of 10 copies 40
     * bytes.
     */
    @Override
    public int copyIntTable(MemoryRange fontData, MemoryRange destination) {
        GlyphDescriptor descriptor = createDescriptor(fontData);
        return copyTable(descriptor, GlyphDescriptor.getIntTableOffset(descriptor), GlyphDescriptor.getIntTableLength(descriptor) * 4, destination);
    }

    /**
     * Returns the pixel width of the first length UTF-16 units of chars without drawing. Spaces
     * and tabs use the font's space and tab widths, and other code points use their glyph's
     * advance. In a monospace font every glyph and space takes the fixed width and a tab counts as
     * four, e.g. fixed width 6 gives a tab of 24. glyphIndices, when non-null, is the per-position
     * glyph index cache.
     */
    @Override
    public int measureRun(MemoryRange fontData, MemoryRange chars, int length, MemoryRange glyphIndices) {
        GlyphDescriptor descriptor = createDescriptor(fontData);
        boolean isMono = GlyphDescriptor.isMonospace(descriptor);
        char spaceWidth = isMono ? GlyphDescriptor.getFixedWidth(descriptor) : (char) 0;
        int totalWidth = 0;
        // charPosition receives the start index of each code point, which selects its cache slot,
        // while peekPosition holds the index just after it and drives the loop.
        IntRef charPosition = new IntRef(0);
        IntRef peekPosition = new IntRef(0);
        peekPosition.set(0, 0);
        while (peekPosition.get(0) < length) {
            int c = readCodePoint(chars, length, charPosition, peekPosition);
            if (c == SPACE) {
                totalWidth += isMono ? spaceWidth : GlyphDescriptor.getSpaceWidth(descriptor);
            } else if (c == TAB) {
                totalWidth += isMono ? 4 * spaceWidth : GlyphDescriptor.getTabWidth(descriptor);
            } else {
                // Passing a null context keeps findGlyph from reporting a missing-character
                // warning while only measuring.
                int glyphIndex = lookupGlyph((SMicroUIGraphicsContext) null, fontData, c, glyphIndices, charPosition);
                int width = isMono ? spaceWidth : getAdjustedMetric(descriptor, glyphIndex);
                // U+FE70..U+FE7F marks take the widest advance of the following joined glyphs
                if (c >= 65136 && c <= 65151) {
                    // The look-ahead uses its own positions so that a follower that does not join
                    // is left for the outer loop. peekPosition moves only past followers that were
                    // accepted, so those are not measured a second time.
                    IntRef nc = new IntRef(0);
                    IntRef np = new IntRef(0);
                    np.set(0, peekPosition.get(0));
                    while (np.get(0) < length) {
                        int nextC = readCodePoint(chars, length, nc, np);
                        // Anything outside 65136..65276 ends the group and is measured normally on
                        // the next outer pass.
                        if (nextC < 65136 || nextC > 65276) {
                            break;
                        }
                        if (!isMono) {
                            int nextWidth = getAdjustedMetric(descriptor, lookupGlyph((SMicroUIGraphicsContext) null, fontData, nextC, glyphIndices, nc));
                            width = width > nextWidth ? width : nextWidth;
                        }
                        peekPosition.set(0, np.get(0));
                        // A follower in 65152..65276 is the last one absorbed, while further marks
                        // in 65136..65151 keep the group open. For example, a mark, a second mark
                        // and then 65160 all fold into one width.
                        if (nextC >= 65152 && nextC <= 65276) {
                            break;
                        }
                    }
                }
                // A whole group adds a single width, the widest of its members.
                totalWidth += width;
            }
        }
        return totalWidth;
    }

    /**
     * Draws one UTF-16 unit as an image through DrawUtil.draw, which applies rotation, flip,
     * interpolation and clipping. The glyph's pixel data is wrapped in a temporary SMicroUIImage
     * whose stride BitmapFactory computes from the descriptor's format byte. The glyph is looked
     * up without a cache and with the context, so a missing character is reported on it.
     */
    @Override
    public void drawGlyph(GraphicsEngine engine, MemoryRange fontData, char character, SMicroUIGraphicsContext bitmap, int x, int y, int xRotation, int yRotation, float angle, boolean isNearestNeighbor, int color, boolean flipX, boolean clipped) {
        GlyphDescriptor descriptor = createDescriptor(fontData);
        char height = GlyphDescriptor.getHeight(descriptor);
        IntRef nc = new IntRef(0);
        IntRef np = new IntRef(0);
        np.set(0, 0);
        int glyphIndex = lookupGlyph(bitmap, fontData, character, (MemoryRange) null, nc);
        // For an in-memory font getExternalOffset returns 0 and the draw goes ahead; for an
        // external font the loader's resolveGlyph result decides, and a negative value draws
        // nothing.
        int metrics = getExternalOffset(descriptor, getGlyphOffset(descriptor, glyphIndex));
        if (metrics >= 0) {
            // For an in-memory font this is the descriptor address plus glyphIndex; for an
            // external font the record is first loaded and the loader buffer start is returned.
            int glyphOffset = computeAddress(descriptor, glyphIndex, metrics);
            int base = getBaseAddress(descriptor);
            boolean isHorizontal = GlyphDescriptor.isWideMetrics(descriptor);
            int glyphHeight = GlyphMetrics.getHeight(glyphOffset, isHorizontal);
            int glyphWidth = GlyphMetrics.getWidth(glyphOffset, isHorizontal);
            byte flags = GlyphDescriptor.getFormat(descriptor);
            SMicroUIImage data = new SMicroUIImage(0);
            // The pixel data starts one metrics entry past the record, because base already adds
            // the entry size and in-memory fonts add glyphIndex again here.
            SMicroUIImage.setUp(data, relativeOffset(descriptor, base, glyphIndex), glyphWidth, glyphHeight, BitmapFactory.computeStride(engine, flags, glyphWidth, glyphHeight), flags, false);
            DrawUtil.draw(engine, data, bitmap, x, y, xRotation, yRotation, angle, isNearestNeighbor, color, flipX, clipped, GlyphMetrics.getAdvance(glyphOffset, isHorizontal), height, GlyphMetrics.getOffsetX(glyphOffset, isHorizontal), GlyphMetrics.getOffsetY(glyphOffset, isHorizontal));
        }
    }

    /**
     * Draws a run left to right at (x, y) in the context's color. The run is skipped when it lies
     * past the clip's right or bottom edge, wholly left of the clip when textWidth is known (0 or
     * less means unknown), or wholly above it. With an ellipsis width set, drawing stops before
     * the first character whose advance plus the 7-pixel dot area passes x + ellipsisWidth - 1,
     * and three dots are drawn there instead.
     */
    @Override
    public void drawRun(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, MemoryRange fontData, int x, int y, MemoryRange chars, int length, int textWidth, MemoryRange glyphIndices) {
        int clipXMin = SMicroUIGraphicsContext.getClipX(bitmap);
        int clipXMax = SMicroUIGraphicsContext.getClipXMax(bitmap);
        int clipYMin = SMicroUIGraphicsContext.getClipY(bitmap);
        int clipYMax = SMicroUIGraphicsContext.getClipYMax(bitmap);
        if (x <= clipXMax && y <= clipYMax && (textWidth <= 0 || x + textWidth > clipXMin)) {
            GlyphDescriptor descriptor = createDescriptor(fontData);
            int bitsPerPixel = GlyphDescriptor.getBitsPerPixel(descriptor);
            if (y + GlyphDescriptor.getHeight(descriptor) <= clipYMin) {
                return;
            }
            char baseline = GlyphDescriptor.getBaseline(descriptor);
            int xOffset = 0;
            int ellipsisWidth = SMicroUIGraphicsContext.getEllipsisWidth(bitmap);
            // lastX is the last column text may reach, e.g. x 10 with ellipsis width 50 gives 59.
            int lastX = x + ellipsisWidth - 1;
            boolean truncates = ellipsisWidth > 0;
            // The truncation check is turned off when the whole run, of known width, already fits
            // in the maximum width starting at the start x.
            if (truncates && textWidth > 0 && x + textWidth - 1 <= lastX) {
                truncates = false;
            }
            int advanceWidth = 0;
            if (GlyphDescriptor.isMonospace(descriptor)) {
                advanceWidth = GlyphDescriptor.getFixedWidth(descriptor);
            }
            int currentX = x;
            int targetX = INVALID_INDEX;
            int currentKerningWidth = 0;
            boolean shouldBreak = false;
            // GlyphFlags carries three values to drawBitmapRow: byte 0 is the pixel mask (4 bits
            // per pixel gives 15), byte 1 is the bit depth, and boolean 2 is the wide-metrics
            // flag.
            GlyphFlags glyphFlags = new GlyphFlags(0);
            glyphFlags.setByte(0, (byte) ((1 << bitsPerPixel) - 1));
            glyphFlags.setByte(1, (byte) bitsPerPixel);
            glyphFlags.setBoolean(2, GlyphDescriptor.isWideMetrics(descriptor));
            // Called once before any glyph, since the blendPixel calls made while drawing take no
            // context argument.
            AlphaBlender.prepare(bitmap);
            IntRef nc = new IntRef(0);
            IntRef np = new IntRef(0);
            np.set(0, 0);
            while (np.get(0) < length) {
                int character = readCodePoint(chars, length, nc, np);
                // Spaces and tabs only move the pen and are checked for truncation; nothing is
                // drawn for them.
                if (character == SPACE) {
                    int spaceWidth = (int) GlyphDescriptor.getSpaceWidth(descriptor);
                    shouldBreak = overflows(truncates, currentX, spaceWidth, lastX);
                    if (shouldBreak) {
                        break;
                    }
                    currentX += spaceWidth;
                } else if (character == TAB) {
                    int tabAdvance = GlyphDescriptor.getTabWidth(descriptor);
                    shouldBreak = overflows(truncates, currentX, tabAdvance, lastX);
                    if (shouldBreak) {
                        break;
                    }
                    currentX += tabAdvance;
                } else {
                    int glyphIndex = lookupGlyph(bitmap, fontData, character, glyphIndices, nc);
                    // metrics is the address of the glyph's metrics entry, whose advance moves the
                    // pen. glyphOffset is 0 for in-memory fonts and otherwise the loader's
                    // resolveGlyph result, and a negative value skips the bitmap but still
                    // advances.
                    int metrics = getGlyphOffset(descriptor, glyphIndex);
                    int glyphOffset = getExternalOffset(descriptor, metrics);
                    // Monospace fonts keep the fixed width set before the loop.
                    if (!GlyphDescriptor.isMonospace(descriptor)) {
                        advanceWidth = GlyphMetrics.getAdvance(metrics, GlyphDescriptor.isWideMetrics(descriptor));
                    }
                    // The check comes before drawing, so a glyph that would cut into the dot area
                    // is never drawn.
                    shouldBreak = overflows(truncates, currentX, advanceWidth, lastX);
                    if (shouldBreak) {
                        break;
                    }
                    // When a mark has joining followers, joinedX keeps the pen position from
                    // before centering, so after the mark is drawn the pen returns there. The
                    // followers, which the outer loop still reads, are then drawn starting at that
                    // same x.
                    int joinedX = -1;
                    int joined = 0;
                    // U+FE70..U+FE7F marks are centered over the following joined glyphs
                    if (character >= 65136 && character <= 65151) {
                        IntRef nc2 = new IntRef(0);
                        IntRef np2 = new IntRef(0);
                        np2.set(0, np.get(0));
                        int maxWidth = advanceWidth;
                        while (np2.get(0) < length) {
                            int nextC = readCodePoint(chars, length, nc2, np2);
                            if (nextC < 65136 || nextC > 65276) {
                                break;
                            }
                            joinedX = currentX;
                            joined = 1;
                            if (!GlyphDescriptor.isMonospace(descriptor)) {
                                int nextWidth = getAdjustedMetric(descriptor, lookupGlyph(bitmap, fontData, nextC, glyphIndices, nc2));
                                maxWidth = maxWidth > nextWidth ? maxWidth : nextWidth;
                            }
                            if (nextC >= 65152 && nextC <= 65276) {
                                break;
                            }
                        }
                        // Shift binds looser than minus, so this adds half the difference: a
                        // widest follower of 10 and a mark advance of 4 move the mark right by 3.
                        currentX += maxWidth - advanceWidth >> 1;
                    }
                    if (glyphOffset >= 0) {
                        int glyphOffset2 = computeAddress(descriptor, glyphIndex, glyphOffset);
                        int base = getBaseAddress(descriptor);
                        // drawBitmapRow is protected, so an override that returns nonzero ends the
                        // whole run at once, without dots.
                        int done = drawBitmapRow(engine, bitmap, relativeOffset(descriptor, base, glyphIndex), glyphOffset2, glyphFlags, currentX + xOffset, y);
                        if (done != 0) {
                            return;
                        }
                    }
                    if (joined != 0) {
                        currentX = joinedX;
                    } else {
                        currentX += advanceWidth;
                    }
                    // Once the pen passes the clip's right edge no later glyph can be visible.
                    if (currentX > clipXMax) {
                        break;
                    }
                }
            }
            // draw three dots to mark truncated text
            if (shouldBreak) {
                // The dots are single pixels on the row above the baseline at endX + 1, + 3 and +
                // 5, each clipped on its own, which fits within the 7 pixels that overflows
                // reserves.
                int endX = currentX;
                int endY = y + baseline;
                int left = endX + 1;
                if (endY - 1 <= clipYMax && endY - 1 >= clipYMin) {
                    int textColor = SMicroUIGraphicsContext.getColor(bitmap);
                    if (left <= clipXMax && left >= clipXMin) {
                        engine.platformDrawARGBPixel(bitmap, pixelX(left, endY - 1, bitmap), pixelY(left, endY - 1, bitmap), textColor);
                    }
                    int left2 = left + 2;
                    if (left2 <= clipXMax && left2 >= clipXMin) {
                        engine.platformDrawARGBPixel(bitmap, pixelX(left2, endY - 1, bitmap), pixelY(left2, endY - 1, bitmap), textColor);
                    }
                    int left3 = left2 + 2;
                    if (left3 <= clipXMax && left3 >= clipXMin) {
                        engine.platformDrawARGBPixel(bitmap, pixelX(left3, endY - 1, bitmap), pixelY(left3, endY - 1, bitmap), textColor);
                    }
                }
                // The pen moves past the reserved 7-pixel dot area.
                currentX += 7;
            }
        }
    }

    /**
     * Draws a whole glyph bitmap at (x, y) plus the glyph's offsets. Rows are clipped to the
     * context's vertical clip up front, and each pixel is tested against the horizontal clip.
     * Pixels are packed low bits first, several per byte, and every row starts on a fresh byte. A
     * pixel equal to the mask is drawn opaque in the text color, a partial value is blended
     * through fillPattern, and zero is skipped. Returns 0.
     */
    protected int drawBitmapRow(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, int glyphOffset, int metricsAddress, GlyphFlags flags, int x, int y) {
        boolean isHorizontal = flags.getBoolean(2);
        // The depth must be a nonzero divisor of 8; 8 / depth pixels share a byte, e.g. 2 bits per
        // pixel gives 4.
        int bitsPerPixel = flags.getByte(1) & 15;
        int pixelsPerByte = 8 / bitsPerPixel;
        int remPixelsPerByte = 0;
        byte currentPixel = 0;
        int currentX = x + GlyphMetrics.getOffsetX(metricsAddress, isHorizontal);
        int currentY = y + GlyphMetrics.getOffsetY(metricsAddress, isHorizontal);
        int bitmapHeight = GlyphMetrics.getHeight(metricsAddress, isHorizontal);
        int bitmapWidth = GlyphMetrics.getWidth(metricsAddress, isHorizontal);
        byte bitsPerPixelMask = flags.getByte(0);
        int startX = currentX;
        int column = 0;
        int clipXMin = SMicroUIGraphicsContext.getClipX(bitmap);
        int clipXMax = SMicroUIGraphicsContext.getClipXMax(bitmap);
        int clipYMin = SMicroUIGraphicsContext.getClipY(bitmap);
        int clipYMax = SMicroUIGraphicsContext.getClipYMax(bitmap);
        int textColor = SMicroUIGraphicsContext.getColor(bitmap);
        // Rows above the clip are skipped by moving the source down whole rows of ceil(width /
        // pixelsPerByte) bytes each, e.g. width 5 at 4 pixels per byte skips 2 bytes per row.
        if (currentY < clipYMin) {
            int offsetY = clipYMin - currentY;
            currentY = clipYMin;
            bitmapHeight -= offsetY;
            glyphOffset += divideRatio(bitmapWidth, pixelsPerByte) * offsetY;
        }
        int bottomY = currentY + bitmapHeight - 1;
        // Rows below the clip are dropped from the count only, since drawing goes top-down and
        // stops before reaching them.
        if (bottomY > clipYMax) {
            bitmapHeight -= bottomY - clipYMax;
        }
        int rightX = bitmapWidth + (currentX - 1);
        // After this decrement the counter holds the remaining rows minus one, so a glyph clipped
        // away entirely leaves it negative and draws nothing.
        bitmapHeight--;
        while (bitmapHeight >= 0) {
            if (remPixelsPerByte <= 0) {
                remPixelsPerByte = pixelsPerByte;
                currentPixel = MemoryReader.getInstance().readByte(glyphOffset++);
            }
            int pixelValue = currentPixel & bitsPerPixelMask;
            if (pixelValue != 0 && currentX >= clipXMin && currentX <= clipXMax) {
                if (pixelValue == bitsPerPixelMask) {
                    engine.platformDrawARGBPixel(bitmap, pixelX(currentX, currentY, bitmap), pixelY(currentX, currentY, bitmap), textColor);
                } else {
                    // The mask is passed as the depth, so fillPattern can pick how to widen the
                    // value.
                    fillPattern(pixelX(currentX, currentY, bitmap), pixelY(currentX, currentY, bitmap), pixelValue, bitsPerPixelMask);
                }
            }
            // At the row end x returns to the glyph's left edge, y moves down, and the rest of the
            // current byte is discarded so that the next row reads a new byte.
            if (++currentX > rightX) {
                currentX = startX;
                currentY++;
                bitmapHeight--;
                remPixelsPerByte = 0;
                int nextColumn = 0;
                continue;
            }
            currentPixel >>= bitsPerPixel;
            remPixelsPerByte--;
        }
        return 0;
    }

    /**
     * pixelX and pixelY turn text coordinates into the coordinates given to platformDrawARGBPixel.
     */
    private int pixelX(int x, int y, SMicroUIGraphicsContext bitmap) {
        return BitUtil.combine(x, x, y);
    }

    private int pixelY(int x, int y, SMicroUIGraphicsContext bitmap) {
        // Turned by a quarter, y is the image width (16 bits at offset 4) minus one minus x.
        return BitUtil.combine(y, y, bitmap.getChar(4) - 1 - x);
    }

    /**
     * Scaled counterpart of drawRun. Advances, clip tests and the ellipsis check use widths
     * multiplied by factorX and the font height multiplied by factorY, and the pen is a float so
     * fractional advances add up across glyphs. Each glyph's target rectangle is clipped by
     * shrinking its source rectangle to match, and fillScaledCells then samples it and blends
     * every pixel through AlphaBlender. Truncation dots are drawn as in drawRun.
     */
    @Override
    public void drawScaledRun(GraphicsEngine engine, SMicroUIGraphicsContext bitmap, MemoryRange fontData, int x, int y, MemoryRange chars, int length, int textWidth, float factorX, float factorY, MemoryRange glyphIndices) {
        int textColor = SMicroUIGraphicsContext.getColor(bitmap);
        int left = SMicroUIGraphicsContext.getClipX(bitmap);
        int right = SMicroUIGraphicsContext.getClipXMax(bitmap);
        int top = SMicroUIGraphicsContext.getClipY(bitmap);
        int bottom = SMicroUIGraphicsContext.getClipYMax(bitmap);
        // The scaled width is truncated to whole pixels, and as in drawRun a value of 0 or less
        // disables the left-of-clip test.
        int viewWidth = (int) (textWidth * factorX);
        if (x <= right && y <= bottom && (viewWidth <= 0 || x + viewWidth > left)) {
            GlyphDescriptor descriptor = createDescriptor(fontData);
            int visibleHeight = (int) (GlyphDescriptor.getHeight(descriptor) * factorY);
            char baseline = GlyphDescriptor.getBaseline(descriptor);
            char minWidth = GlyphDescriptor.getFixedWidth(descriptor);
            int bitsPerPixel = GlyphDescriptor.getBitsPerPixel(descriptor);
            int pixelsPerByte = 8 / bitsPerPixel;
            int bitsPerPixelMask = (1 << bitsPerPixel) - 1;
            // fullAlpha scales a raw pixel value to 0..255: 4 bits give 255 / 15 = 17, 2 bits give
            // 85, and 1 bit gives 255.
            int fullAlpha = 255 / bitsPerPixelMask;
            if (y + visibleHeight <= top) {
                return;
            }
            int ellipsisWidth = SMicroUIGraphicsContext.getEllipsisWidth(bitmap);
            int lastX = x + ellipsisWidth - 1;
            boolean truncates = ellipsisWidth > 0;
            if (truncates && viewWidth > 0 && x + viewWidth - 1 <= lastX) {
                truncates = false;
            }
            float currentX = x;
            boolean isHorizontal = GlyphDescriptor.isWideMetrics(descriptor);
            float targetX = -1.0F;
            int currentKerningWidth = 0;
            boolean shouldBreak = false;
            AlphaBlender.prepare(bitmap);
            IntRef nc = new IntRef(0);
            IntRef np = new IntRef(0);
            np.set(0, 0);
            while (np.get(0) < length) {
                int character = readCodePoint(chars, length, nc, np);
                if (character == SPACE) {
                    float realSpaceWidth = GlyphDescriptor.getSpaceWidth(descriptor) * factorX;
                    shouldBreak = overflows(truncates, (int) currentX, (int) realSpaceWidth, lastX);
                    if (shouldBreak) {
                        break;
                    }
                    currentX += realSpaceWidth;
                } else if (character == TAB) {
                    float realTabWidth = GlyphDescriptor.getTabWidth(descriptor) * factorX;
                    shouldBreak = overflows(truncates, (int) currentX, (int) realTabWidth, lastX);
                    if (shouldBreak) {
                        break;
                    }
                    currentX += realTabWidth;
                } else {
                    int glyphIndex = lookupGlyph(bitmap, fontData, character, glyphIndices, nc);
                    int metrics = getGlyphOffset(descriptor, glyphIndex);
                    int glyphOffset = getExternalOffset(descriptor, metrics);
                    // Monospace fonts use the fixed width for every glyph before scaling.
                    int currentWidth = GlyphDescriptor.isMonospace(descriptor) ? minWidth : GlyphMetrics.getAdvance(metrics, isHorizontal);
                    float realWidth = currentWidth * factorX;
                    // The overflow test uses the scaled advance, by which the pen moves.
                    shouldBreak = overflows(truncates, (int) currentX, (int) realWidth, lastX);
                    if (shouldBreak) {
                        break;
                    }
                    float joinedX = -1.0F;
                    int joined = 0;
                    // U+FE70..U+FE7F marks are centered over the following joined glyphs
                    if (character >= 65136 && character <= 65151) {
                        IntRef nc2 = new IntRef(0);
                        IntRef np2 = new IntRef(0);
                        np2.set(0, np.get(0));
                        float maxWidth = currentWidth;
                        while (np2.get(0) < length) {
                            int nextC = readCodePoint(chars, length, nc2, np2);
                            if (nextC < 65136 || nextC > 65276) {
                                break;
                            }
                            joinedX = currentX;
                            joined = 1;
                            if (!GlyphDescriptor.isMonospace(descriptor)) {
                                int nextWidth = getAdjustedMetric(descriptor, lookupGlyph(bitmap, fontData, nextC, glyphIndices, nc2));
                                maxWidth = maxWidth > nextWidth ? maxWidth : nextWidth;
                            }
                            if (nextC >= 65152 && nextC <= 65276) {
                                break;
                            }
                        }
                        // The float is cast before shifting, so widths of 10 and 4 move the mark
                        // right by 3 pixels; this offset is not multiplied by factorX.
                        currentX += (int) (maxWidth - currentWidth) >> 1;
                    }
                    if (glyphOffset >= 0) {
                        int glyphOffset2 = computeAddress(descriptor, glyphIndex, glyphOffset);
                        int base = getBaseAddress(descriptor);
                        int bitmapWidth = GlyphMetrics.getWidth(glyphOffset2, isHorizontal);
                        int bitmapHeight = GlyphMetrics.getHeight(glyphOffset2, isHorizontal);
                        int dataAddress = relativeOffset(descriptor, base, glyphIndex);
                        int rowLen = divideRatio(bitmapWidth, pixelsPerByte);
                        float scaleX = factorX;
                        float scaleY = factorY;
                        // The target size is the rounded scaled size, and the target origin is the
                        // pen plus the scaled glyph offsets, truncated to whole pixels.
                        int scaledWidth = FixedMath.round(bitmapWidth * scaleX);
                        int scaledHeight = FixedMath.round(bitmapHeight * scaleY);
                        int targetLeft = (int) (currentX + GlyphMetrics.getOffsetX(glyphOffset2, isHorizontal) * scaleX);
                        int targetRight = targetLeft + scaledWidth - 1;
                        int targetTop = (int) (y + GlyphMetrics.getOffsetY(glyphOffset2, isHorizontal) * scaleY);
                        int targetBottom = targetTop + scaledHeight - 1;
                        int srcLeft = 0;
                        int srcTop = 0;
                        int srcRight = bitmapWidth - 1;
                        int srcBottom = bitmapHeight - 1;
                        // The scale is recomputed so the first and last source pixels land exactly
                        // on the first and last target pixels, e.g. width 8 at 1.5 gives 12 and a
                        // scale of 11 / 7. A width or height of 1 keeps the factor, which avoids
                        // dividing by zero.
                        if (bitmapWidth > 1) {
                            scaleX = (float) (scaledWidth - 1) / (bitmapWidth - 1);
                        }
                        if (bitmapHeight > 1) {
                            scaleY = (float) (scaledHeight - 1) / (bitmapHeight - 1);
                        }
                        // Each overflow is converted to source pixels by dividing by the scale.
                        // For example, a target 3 pixels left of the clip at scale 1.5 gives a
                        // leak of -2, so srcLeft becomes 2 and targetLeft moves right by 3.
                        int leftOverflow = targetLeft - left;
                        if (leftOverflow < 0) {
                            float leak = leftOverflow / scaleX;
                            srcLeft = (int) (srcLeft - leak);
                            targetLeft = (int) (targetLeft - leak * scaleX);
                        }
                        int topOverflow = targetTop - top;
                        if (topOverflow < 0) {
                            float leak2 = topOverflow / scaleY;
                            srcTop = (int) (srcTop - leak2);
                            targetTop = (int) (targetTop - leak2 * scaleY);
                        }
                        int rightOverflow = targetRight - right;
                        if (rightOverflow > 0) {
                            float leak3 = rightOverflow / scaleX;
                            srcRight = (int) (srcRight - leak3);
                            targetRight = (int) (targetRight - leak3 * scaleX);
                        }
                        int bottomOverflow = targetBottom - bottom;
                        if (bottomOverflow > 0) {
                            float leak4 = bottomOverflow / scaleY;
                            srcBottom = (int) (srcBottom - leak4);
                            targetBottom = (int) (targetBottom - leak4 * scaleY);
                        }
                        fillScaledCells(srcLeft, srcTop, srcRight, srcBottom, targetLeft, targetTop, targetRight, targetBottom, scaleX, scaleY, dataAddress, bitsPerPixel, pixelsPerByte, rowLen, bitsPerPixelMask, fullAlpha);
                    }
                    if (joined != 0) {
                        currentX = joinedX;
                    } else {
                        // Moves the pen by the float scaled advance, so fractions carry over to
                        // the next glyph.
                        currentX += realWidth;
                    }
                    if (currentX > right) {
                        break;
                    }
                }
            }
            // draw three dots to mark truncated text
            if (shouldBreak) {
                int endY = y + baseline;
                if (endY - 1 <= bottom && endY - 1 >= top) {
                    int endX = (int) currentX;
                    int left2 = endX + 1;
                    if (left2 <= right && left2 >= left) {
                        engine.platformDrawARGBPixel(bitmap, pixelX(left2, endY - 1, bitmap), pixelY(left2, endY - 1, bitmap), textColor);
                    }
                    int left3 = left2 + 2;
                    if (left3 <= right && left3 >= left) {
                        engine.platformDrawARGBPixel(bitmap, pixelX(left3, endY - 1, bitmap), pixelY(left3, endY - 1, bitmap), textColor);
                    }
                    int left4 = left3 + 2;
                    if (left4 <= right && left4 >= left) {
                        engine.platformDrawARGBPixel(bitmap, pixelX(left4, endY - 1, bitmap), pixelY(left4, endY - 1, bitmap), textColor);
                    }
                }
                float endPosition = currentX + 7.0F;
            }
        }
    }

    /**
     * Visits every target pixel column by column, stepping the source position by 1 / scale on
     * each axis. For each pixel it reads the four source cells around the position, clamped to the
     * source rectangle, and passes them to PixelMath.interpolate along with the fractional
     * position, blending nonzero results at the target. Cell values are already multiplied by
     * alphaScale, so a fully set pixel reads as mask * alphaScale, e.g. 15 * 17 = 255.
     */
    private void fillScaledCells(int srcLeft, int srcTop, int srcRight, int srcBottom, int targetLeft, int targetTop, int targetRight, int targetBottom, float scaleX, float scaleY, int glyphOffset, int bitsPerPixel, int pixelsPerByte, int rowLength, int mask, int alphaScale) {
        float incX = 1.0F / scaleX;
        float incY = 1.0F / scaleY;
        float srcX = srcLeft;
        for (int dstX = targetLeft; dstX <= targetRight; dstX++) {
            int srcX0 = FixedMath.floor(srcX);
            int srcX1 = srcX0 + 1;
            // The right neighbour is clamped to srcRight, so the last column samples itself twice.
            if (srcX1 > srcRight) {
                srcX1 = srcRight;
            } else if (srcX0 < srcLeft) {
                srcX0 = srcLeft;
            }
            // values of the previous row pair, reused when the source rows repeat
            int cachedY0 = -1;
            int cachedY1 = -1;
            int cachedTL = 0;
            int cachedTR = 0;
            int cachedBL = 0;
            int cachedBR = 0;
            float srcY = srcTop;
            for (int dstY = targetTop; dstY <= targetBottom; dstY++) {
                int srcY0 = FixedMath.floor(srcY);
                int srcY1 = srcY0 + 1;
                if (srcY1 > srcBottom) {
                    srcY1 = srcBottom;
                } else if (srcY0 < srcTop) {
                    srcY0 = srcTop;
                }
                int address1 = glyphOffset + rowLength * srcY0;
                int address2 = glyphOffset + rowLength * srcY1;
                int byteX0 = srcX0 / pixelsPerByte;
                int byteX1 = srcX1 / pixelsPerByte;
                int shiftX0 = srcX0 % pixelsPerByte;
                int shiftX1 = srcX1 % pixelsPerByte;
                int cellTL;
                int cellTR;
                // The cache is reset for each column because the X cells change. Within a column,
                // consecutive target rows often map to the same source rows, and when scaling up
                // the previous bottom row becomes the next top row; both cases reuse the values
                // already read instead of reading memory again.
                if (srcY0 == cachedY0) {
                    cellTL = cachedTL;
                    cellTR = cachedTR;
                } else if (srcY0 == cachedY1) {
                    cellTL = cachedBL;
                    cellTR = cachedBR;
                } else {
                    cellTL = readPackedPixel(bitsPerPixel, mask, alphaScale, byteX0 + address1, shiftX0);
                    cellTR = readPackedPixel(bitsPerPixel, mask, alphaScale, byteX1 + address1, shiftX1);
                }
                int cellBL;
                int cellBR;
                if (srcY1 == cachedY1) {
                    cellBL = cachedBL;
                    cellBR = cachedBR;
                } else if (srcY1 == cachedY0) {
                    cellBL = cachedTL;
                    cellBR = cachedTR;
                } else {
                    cellBL = readPackedPixel(bitsPerPixel, mask, alphaScale, byteX0 + address2, shiftX0);
                    cellBR = readPackedPixel(bitsPerPixel, mask, alphaScale, byteX1 + address2, shiftX1);
                }
                int color = PixelMath.interpolate(cellTL, cellTR, cellBL, cellBR, srcX, srcY, srcX0, srcY0);
                if (color != 0) {
                    AlphaBlender.blendPixel(dstX, dstY, color);
                }
                cachedY0 = srcY0;
                cachedY1 = srcY1;
                cachedTL = cellTL;
                cachedTR = cellTR;
                cachedBL = cellBL;
                cachedBR = cellBR;
                srcY += incY;
            }
            srcX += incX;
        }
    }

    /**
     * Ceiling division done in float, e.g. 5 and 4 give 2; it yields the bytes per packed glyph
     * row.
     */
    public static int divideRatio(int a, int b) {
        return (int) MathUtil.ceil((float) a / b);
    }

    /**
     * Blends the 2x2 source cells whose top-left is (x, y), weighting them by fx and fy in 0..1,
     * e.g. fx = fy = 0.5 averages all four. It reads one column and one row beyond (x, y), so x +
     * 1 and y + 1 must lie within the bitmap.
     */
    protected int interpolateAlpha(int base, int x, int y, int bitsPerPixel, int pixelsPerByte, int rowLength, int mask, int scale, float fx, float fy) {
        int rowAddress = base + rowLength * y;
        int address0 = rowAddress + x / pixelsPerByte;
        int address1 = rowAddress + (x + 1) / pixelsPerByte;
        int shift0 = x % pixelsPerByte;
        int shift1 = (x + 1) % pixelsPerByte;
        return (int) (readPackedPixel(bitsPerPixel, mask, scale, address0, shift0) * (1.0F - fx) * (1.0F - fy) + readPackedPixel(bitsPerPixel, mask, scale, address1, shift1) * fx * (1.0F - fy)
                + readPackedPixel(bitsPerPixel, mask, scale, address0 + rowLength, shift0) * fy * (1.0F - fx) + readPackedPixel(bitsPerPixel, mask, scale, address1 + rowLength, shift1) * (fx * fy));
    }

    /**
     * Extracts pixel number index from a packed byte, low bits first, and scales it: at 4 bits per
     * pixel, index 1 shifts right by 4, masks with 15, then multiplies by scale.
     */
    private int readPackedPixel(int bitsPerPixel, int mask, int scale, int address, int index) {
        return (MemoryReader.getInstance().readByte(address) >> index * bitsPerPixel & mask) * scale;
    }

    /**
     * Widens a partial pixel value to an 8-bit alpha by repeating its bits. With mask 3 a 2-bit
     * value fills all four pairs, e.g. 2 becomes 170; with mask 15 a 4-bit value fills both
     * nibbles, e.g. 9 becomes 153. Any other mask passes the low 8 bits through.
     */
    private void fillPattern(int x, int y, int pattern, byte depth) {
        int value;
        switch (depth) {
            case 3:
                pattern |= pattern << 2;
                // fall through
            case 15:
                value = pattern | pattern << 4;
                break;
            default:
                value = pattern & 255;
                break;
        }
        AlphaBlender.blendPixel(x, y, value);
    }

    /**
     * With no cache the range table is searched every time; otherwise the per-position cache is
     * consulted first.
     */
    private int lookupGlyph(SMicroUIGraphicsContext bitmap, MemoryRange fontData, int codePoint, MemoryRange fontData2, IntRef intRef) {
        return fontData2 == null ? findGlyph(bitmap, fontData, codePoint) : lookupCachedGlyph(bitmap, fontData, codePoint, fontData2, intRef);
    }

    /**
     * The cache holds one int per UTF-16 position, addressed by the code point's start position in
     * intRef, e.g. position 3 is at byte 12. A value of -1 marks an empty slot, so the caller must
     * fill the cache with -1 beforehand. Indices found for missing characters are stored too, so
     * findGlyph's warning is raised only on the first lookup.
     */
    private int lookupCachedGlyph(SMicroUIGraphicsContext bitmap, MemoryRange fontData, int codePoint, MemoryRange fontData2, IntRef intRef) {
        int cacheAddress = fontData2.getStart() + (intRef.get(0) << 2);
        int index = fontData2.readInt(cacheAddress);
        if (index != -1) {
            return index;
        }
        int index2 = findGlyph(bitmap, fontData, codePoint);
        fontData2.writeInt(cacheAddress, index2);
        return index2;
    }

    /**
     * Scans the range table in order; each entry is a start and end code point of codeSize bytes.
     * Indices for all ranges sit back to back in the index table, so the sizes of earlier ranges
     * accumulate in gapOffsetAddress. For example, with ranges 32..126 (95 codes) and 160..255,
     * code point 162 reads slot 95 + 2 = 97. The scan stops once a range starts above the code
     * point, which needs the ranges to be sorted.
     */
    private int findGlyph(SMicroUIGraphicsContext bitmap, MemoryRange fontData, int codePoint) {
        GlyphDescriptor descriptor = createDescriptor(fontData);
        int codeSize = GlyphDescriptor.getCodeSize(descriptor);
        boolean wideIndex = GlyphDescriptor.hasWideIndices(descriptor);
        int entrySize = 2 * codeSize;
        int resultSize = wideIndex ? 4 : 2;
        int address = GlyphDescriptor.getRangeTableOffset(descriptor);
        int numberOfRanges = GlyphDescriptor.getRangeCount(descriptor);
        int indexAddress = GlyphDescriptor.getIndexTableOffset(descriptor);
        int gapOffsetAddress = 0;
        boolean gapFound = false;
        for (int i = 0; i < numberOfRanges; i++) {
            int rangeStart;
            int rangeEnd;
            // For an external font this loads the current range entry and returns the loader
            // buffer.
            int address2 = computeAddress(descriptor, address, entrySize);
            // Sizes 2 and 4 are converted from stored order with BitUtil, and any other size is
            // read as single unsigned bytes.
            switch (codeSize) {
                case 2:
                    rangeStart = BitUtil.toNativeOrder(MemoryReader.getInstance().readShort(address2));
                    rangeEnd = BitUtil.toNativeOrder(MemoryReader.getInstance().readShort(address2 + 2));
                    break;
                case 4:
                    rangeStart = BitUtil.toNativeOrder(MemoryReader.getInstance().readInt(address2));
                    rangeEnd = BitUtil.toNativeOrder(MemoryReader.getInstance().readInt(address2 + 4));
                    break;
                default:
                    rangeStart = ByteUtil.toUnsigned(MemoryReader.getInstance().readByte(address2));
                    rangeEnd = ByteUtil.toUnsigned(MemoryReader.getInstance().readByte(address2 + 1));
                    break;
            }
            if (codePoint < rangeStart) {
                break;
            }
            if (codePoint > rangeEnd) {
                gapOffsetAddress += (rangeEnd - rangeStart) + 1;
                address += entrySize;
            } else {
                indexAddress += (gapOffsetAddress + (codePoint - rangeStart)) * resultSize;
                gapFound = true;
                break;
            }
        }
        // A code point found in no range is reported on a non-null context, and the lookup then
        // reads the first index slot, since indexAddress was never moved.
        if (bitmap != null && !gapFound) {
            SMicroUIGraphicsContext.reportWarning(bitmap, SMicroUIGraphicsContext.FLAG_MISSING_CHARACTER);
            SMicroUIGraphicsContext.notifyContextChanged(bitmap);
        }
        int address3 = computeAddress(descriptor, indexAddress, resultSize);
        return wideIndex ? BitUtil.toNativeOrder(MemoryReader.getInstance().readInt(address3)) : BitUtil.toNativeOrder(MemoryReader.getInstance().readShort(address3));
    }

    /**
     * True when truncation is on and drawing width more pixels from x would leave fewer than 7
     * pixels for the dots before limit: x 50, width 5 and limit 59 give 50 + 5 + 6 = 61 > 59.
     */
    private boolean overflows(boolean truncates, int x, int width, int limit) {
        return truncates && x + width + 7 - 1 > limit;
    }

    /**
     * For an in-memory font this reads the same record as getGlyphOffset, because computeAddress
     * ignores the size; for an external font only 2 bytes are loaded for it.
     */
    protected int getAdjustedMetric(GlyphDescriptor descriptor, int glyphIndex) {
        return GlyphMetrics.getAdvance(computeAddress(descriptor, glyphIndex, 2), GlyphDescriptor.isWideMetrics(descriptor));
    }

    /**
     * A new descriptor view over the font's start address is built on each call, and nothing is
     * kept between calls.
     */
    protected GlyphDescriptor createDescriptor(MemoryRange fontData) {
        return new GlyphDescriptor(fontData.getStart());
    }

    /**
     * Returns 0 for in-memory fonts, so only external fonts can yield a negative value that
     * suppresses glyph drawing.
     */
    protected int getExternalOffset(GlyphDescriptor descriptor, int offset) {
        return GlyphDescriptor.isExternal(descriptor) ? GraphicsEngine.getIExternalLoader().resolveGlyph(descriptor, offset) : 0;
    }

    /**
     * Returns the address of glyphIndex's metrics record, loading one metrics entry for external
     * fonts.
     */
    protected int getGlyphOffset(GlyphDescriptor descriptor, int glyphIndex) {
        return computeAddress(descriptor, glyphIndex, GlyphMetrics.getEntrySize(GlyphDescriptor.isWideMetrics(descriptor)));
    }

    /**
     * In-memory fonts ignore the size and return the descriptor address plus address. External
     * fonts have size bytes at address, for the font named by getExternalId, loaded into the
     * loader buffer, and the buffer start is returned whatever address was asked for.
     */
    private static int computeAddress(GlyphDescriptor descriptor, int address, int offset) {
        if (GlyphDescriptor.isExternal(descriptor)) {
            GraphicsEngine.getIExternalLoader().load(GlyphDescriptor.getExternalId(descriptor), address, offset);
            return GraphicsEngine.getIExternalLoader().getBuffer().getStart();
        }
        return descriptor.getAddress() + address;
    }

    /**
     * The pixel data base is one metrics entry past the descriptor start or past the loader buffer
     * start.
     */
    private static int getBaseAddress(GlyphDescriptor descriptor) {
        return (GlyphDescriptor.isExternal(descriptor) ? GraphicsEngine.getIExternalLoader().getBuffer().getStart() : descriptor.getAddress()) + GlyphMetrics.getEntrySize(GlyphDescriptor.isWideMetrics(descriptor));
    }

    /**
     * External data is already loaded at address, so only in-memory fonts add offset.
     */
    private static int relativeOffset(GlyphDescriptor descriptor, int address, int offset) {
        return GlyphDescriptor.isExternal(descriptor) ? address : address + offset;
    }

    /**
     * For an external font the loader does the copy, and the font id is released when the copy
     * returns an error, which is then passed back. For an in-memory font size bytes are copied
     * from the descriptor address plus offset to the destination start, and 0 is returned.
     */
    private int copyTable(GlyphDescriptor descriptor, int offset, int size, MemoryRange fontData) {
        if (GlyphDescriptor.isExternal(descriptor)) {
            int userData = GlyphDescriptor.getExternalId(descriptor);
            int error = GraphicsEngine.getIExternalLoader().copy(userData, offset, size, fontData);
            if (error != 0) {
                GraphicsEngine.getIExternalLoader().release(userData);
            }
            return error;
        }
        MemoryReader.getInstance().copy(descriptor.getAddress() + offset, fontData.getStart(), size);
        return 0;
    }

    /**
     * Reads the UTF-16 unit at index position, two bytes per unit, and advances the position.
     * length is not checked here; each caller compares the position with it before calling.
     */
    private int readChar(MemoryRange fontData, int length, IntRef position) {
        int address = fontData.getStart() + (position.get(0) << 1);
        char result = fontData.readChar(address);
        position.set(0, position.get(0) + 1);
        return result;
    }

    private boolean isHighSurrogate(int c) {
        return c >= HIGH_SURROGATE_MIN && c <= HIGH_SURROGATE_MAX;
    }

    private boolean isLowSurrogate(int c) {
        return c >= LOW_SURROGATE_MIN && c <= LOW_SURROGATE_MAX;
    }

    /**
     * For example, high 0xD83D and low 0xDE00 give (0x3D << 10) + 0x200 + 0x10000 = 0x1F600.
     */
    private int combineSurrogates(int high, int low) {
        return ((high - HIGH_SURROGATE_MIN) << 10) + (low - LOW_SURROGATE_MIN) + SUPPLEMENTARY_OFFSET;
    }

    /**
     * Sets intRef to the start position, then reads from intRef2 and advances it. A high surrogate
     * followed by another unit within args is combined with that unit when it is a low surrogate.
     * A lone surrogate is returned unchanged.
     */
    private int readCodePoint(MemoryRange fontData, int args, IntRef intRef, IntRef intRef2) {
        intRef.set(0, intRef2.get(0));
        int c = readChar(fontData, args, intRef2);
        if (isHighSurrogate(c) && intRef2.get(0) < args) {
            int c2 = readChar(fontData, args, intRef2);
            if (isLowSurrogate(c2)) {
                return combineSurrogates(c, c2);
            }
            // The unit after an unpaired high surrogate is given back, so it is read as the next
            // code point.
            intRef2.set(0, intRef2.get(0) - 1);
        }
        return c;
    }
}
