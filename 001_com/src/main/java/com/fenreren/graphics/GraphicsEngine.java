/*
 * Implements the drawing, image and font entry points of a display engine on top of an abstract
 * platform layer. Public draw calls normalize their arguments (centers from corners, clamped
 * radii, shifts for even diameters, clip tests) and then either hand off to helper classes in the
 * draw, font and polygon packages or break shapes into horizontal and vertical spans. Those spans
 * end in the abstract platformDraw* and platformFillRect methods. Image buffers come from
 * ImageHeap and are tracked in BufferRegistry; openOffScreenAlgorithm sizes and allocates them,
 * and platformInitNewImage binds each one to its header. initialize must run once before drawing,
 * since it records displayGC and sets up the decoders, anti-aliasing tables and alpha blender.
 */
package com.fenreren.graphics;

import com.fenreren.graphics.blending.AlphaBlender;
import com.fenreren.graphics.draw.AntiAliasedDrawer;
import com.fenreren.graphics.draw.ArcParameters;
import com.fenreren.graphics.draw.DeformedImageDrawer;
import com.fenreren.graphics.draw.DeformedImageFastPath;
import com.fenreren.graphics.draw.DrawUtil;
import com.fenreren.graphics.draw.ImageScaler;
import com.fenreren.graphics.draw.ShapeDrawer;
import com.fenreren.graphics.draw.ThickDrawer;
import com.fenreren.graphics.external.IExternalLoader;
import com.fenreren.graphics.font.GlyphRenderer;
import com.fenreren.graphics.font.NativeFont;
import com.fenreren.graphics.image.ImageDecoders;
import com.fenreren.graphics.image.source.FormatUtils;
import com.fenreren.graphics.image.format.RawImageHeader;
import com.fenreren.graphics.image.format.RawImageValidator;
import com.fenreren.graphics.layout.BitmapFactory;
import com.fenreren.graphics.polygon.PolygonWorkspace;
import com.fenreren.graphics.scanline.StreamDecoder;
import runtime.core.MemoryRange;
import runtime.core.Struct;
import runtime.core.Indirections;
import runtime.core.MathUtil;
import runtime.core.MemoryReader;
import runtime.core.util.ByteUtil;
import runtime.ref.IntRef;

/**
 * Subclasses supply the platform* methods, the color conversions and the image data alignment. The
 * final methods here fix how arguments are clipped and ordered before they reach those methods.
 */
public abstract class GraphicsEngine {
    public static final int UNKNOWN_DRAWER_ID = -1;

    /**
     * openOffScreenAlgorithm accepts this drawer id for a new graphics context only when the
     * requested format equals the LCD format.
     */
    public static final int DISPLAY_DRAWER_ID = 0;

    public static boolean EmbIsBigEndian;

    public static boolean EmbIsMemoryXYLayout;

    public static boolean EmbIsByteXYLayout;

    /**
     * Set by initialize. The no-argument getWidth, getHeight and getFormat read from it, and a
     * non-null value makes a second initialize call return -9.
     */
    public SMicroUIGraphicsContext displayGC;

    /**
     * Assigned by every constructor call, so it refers to the most recently built engine.
     */
    public static GraphicsEngine Instance;

    public GraphicsEngine() {
        Instance = this;
    }

    /**
     * Returns 0 on success. It returns -9 when displayGC is already set or the platform refuses
     * the context, and -2 when buffersSize is below 36. The display stride comes from the graphics
     * buffer memory size, which can differ from the visible LCD width and height given to
     * setUpDisplay.
     */
    public final int initialize(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int buffersSize) {
        if (this.displayGC != null) {
            return -9;
        }
        if (36 > buffersSize) {
            return -2;
        }

        final byte format = platformGetLCDFormat();
        final int imageDataSize = BitmapFactory.computeStride(this, format,
                platformGetGraphicsBufferMemoryWidth(),
                platformGetGraphicsBufferMemoryHeight());
        // displayGC is assigned before platformInitialize runs. If that platform call fails, the
        // field stays set and any later initialize call returns -9.
        this.displayGC = sMicroUIGraphicsContext;
        SMicroUIGraphicsContext.setUpDisplay(this.displayGC, platformGetLCDWidth(),
                platformGetLCDHeight(), imageDataSize, format);
        // Decoders, the anti-aliasing tables and the alpha blender are set up only after the
        // platform accepts the display context; on -9 none of them is initialized.
        if (!this.platformInitialize(this.displayGC)) {
            return -9;
        }
        ImageDecoders.initialize();
        AntiAliasedDrawer.initialize();
        AlphaBlender.initialize();
        return 0;
    }

    /**
     * Builds a new struct view over the range's start address on every call; nothing is cached.
     */
    public static SMicroUIImage getSMicroUIImage(final MemoryRange data) {
        return new SMicroUIImage(data.getStart());
    }

    public static SMicroUIGraphicsContext getSMicroUIGraphicsContext(
            final MemoryRange data) {
        return new SMicroUIGraphicsContext(data.getStart());
    }

    public int getNbScreens() {
        return 1;
    }

    /**
     * Caps the platform count at 16777216 (2^24). For example, a platform reporting 65536 gets
     * 65536, while one reporting 33554432 gets 16777216.
     */
    public int getNumberOfColors() {
        final int nbAvailableColors = this.platformGetNbColors();
        final int NUMBER_MAX_SUPPORTED_COLORS = 16777216;
        return (nbAvailableColors < NUMBER_MAX_SUPPORTED_COLORS) ?
                nbAvailableColors : NUMBER_MAX_SUPPORTED_COLORS;
    }

    /**
     * Only the shared GlyphRenderer state is reset; displayGC and allocated image buffers are left
     * as they are.
     */
    public void dispose() {
        GlyphRenderer.getInstance().reset();
    }

    /**
     * The loader is looked up through Indirections by key on every call. loadExternalImage,
     * loadExternalFont and getExternalFontHeader all go through this lookup and return the
     * loader's results unchanged.
     */
    public static IExternalLoader getIExternalLoader() {
        return (IExternalLoader) Indirections
                .lookup(ByteUtil.toKey("IExternalLoaderIndirection"));
    }

    public int loadExternalImage(final ExternalImageSource externalByteCodeReader,
            final MemoryRange image, final boolean b,
            final boolean flipYAxis) {
        return getIExternalLoader().loadImage(externalByteCodeReader, image, b,
                flipYAxis);
    }

    public int loadExternalFont(
            final ExternalImageSource externalByteCodeReader,
            final MemoryRange smicroUIFont) {
        return getIExternalLoader().loadFont(externalByteCodeReader, smicroUIFont);
    }

    public MemoryRange getExternalFontHeader(final int location,
            final boolean provideImageCorruptedIfInvalid) {
        return getIExternalLoader().getFontHeader(location,
                provideImageCorruptedIfInvalid);
    }

    /**
     * This method and the font methods below forward to the GlyphRenderer singleton, the same
     * object that dispose resets.
     */
    public int fillFontData(final MemoryRange muiFont,
            final NativeFont nativeFont) {
        return GlyphRenderer.getInstance().writeMetrics(muiFont,
                nativeFont);
    }

    public final int stringWidth(final MemoryRange muiFont,
            final MemoryRange chars, final int length,
            final MemoryRange glyphIndices) {
        return GlyphRenderer.getInstance().measureRun(muiFont,
                chars, length, glyphIndices);
    }

    public int getFontDescriptor(final MemoryRange muiFont,
            final MemoryRange destination) {
        return GlyphRenderer.getInstance().copyByteTable(muiFont,
                destination);
    }

    public int getFontIdentifiers(final MemoryRange muiFont,
            final MemoryRange destination) {
        return GlyphRenderer.getInstance().copyIntTable(muiFont,
                destination);
    }

    /**
     * A format of 0 selects the LCD format in openOffScreenAlgorithm and also marks the image
     * writable, so only then is it flagged fully opaque after a successful open. Passing true for
     * the last argument makes the algorithm check the drawer id and set the image up as a graphics
     * context.
     */
    public int openOffScreen(final int width, final int height,
            final byte format, final SMicroUIGraphicsContext sMicroUIGraphicsContext) {
        return this.openOffScreenAndFinalize(width, height, format,
                     (format == 0), sMicroUIGraphicsContext, true);
    }

    // the requested format is ignored: the image header already holds it
    public int openExternalImageDecoderOffScreen(final SMicroUIImage image,
            final byte format) {
        // Width, height and format come from header offsets 4, 6 and 10, the same offsets
        // getWidth, getHeight and getFormat read. Both flags are false, so there is no drawer
        // check and no opaque marking.
        return this.openOffScreenAndFinalize(
                       image.getShort(4),
                       image.getShort(6),
                       image.getByte(10),
                       false,
                       image, false);
    }

    private int openOffScreenAndFinalize(final int width, final int height,
            final byte format, final boolean isWritable,
            final SMicroUIImage smicroUIImage,
            final boolean applyImageTransforms) {
        // platformFinalizeOffscreen runs whatever the outcome, error codes included.
        // platformSetFullyOpaque runs only when the open returned 0 and the image is writable.
        final int out = this.openOffScreenAlgorithm(width, height, format,
                                                    smicroUIImage, applyImageTransforms);
        this.platformFinalizeOffscreen();
        if ((out == 0) && isWritable) {
            this.platformSetFullyOpaque(smicroUIImage);
        }
        return out;
    }

    /**
     * The platform disposes the buffer only for an image that is not yet released and owns its
     * buffer. release runs in every case, so a second close on the same image skips the platform
     * call.
     */
    public void closeOffScreen(final SMicroUIImage smicroUIImage) {
        if (!SMicroUIImage.isReleased(smicroUIImage)
                && SMicroUIImage.ownsBuffer(smicroUIImage)) {
            this.platformDisposeOffscreen(smicroUIImage);
        }
        SMicroUIImage.release(smicroUIImage);
    }

    public int getHeight(final MemoryRange interiorObject) {
        return this.getHeight(getSMicroUIImage(interiorObject));
    }

    public int getHeight() {
        return this.getHeight(this.displayGC);
    }

    /**
     * Height is the short at offset 6, width the short at offset 4 and format the byte at offset
     * 10. getHeight() passes displayGC here, so the display context is read with the same layout.
     */
    public int getHeight(final SMicroUIImage smicroUIImage) {
        return smicroUIImage.getShort(6);
    }

    public int getWidth() {
        return this.getWidth(this.displayGC);
    }

    public int getWidth(final MemoryRange interiorObject) {
        return this.getWidth(getSMicroUIImage(interiorObject));
    }

    public int getWidth(final SMicroUIImage smicroUIImage) {
        return smicroUIImage.getShort(4);
    }

    public byte getFormat() {
        return this.getFormat(this.displayGC);
    }

    public byte getFormat(final SMicroUIImage smicroUIImage) {
        return smicroUIImage.getByte(10);
    }

    public int getBufferAddress(final SMicroUIImage smicroUIImage) {
        return this.platformGetImageDataAddress(smicroUIImage);
    }

    /**
     * The backend's image-utils struct must be prepared for reading, with color 0, before
     * platformImageUtilsRead is called on it.
     */
    public int readPixel(final SMicroUIImage image, final int x, final int y) {
        final Struct imageUtils = this.platformImageUtilsGetStruct();
        this.platformImageUtilsPrepareRead(imageUtils, image, 0);
        return this.platformImageUtilsRead(imageUtils, x, y);
    }

    /**
     * Copies a width by height block of pixels, starting at (startX, startY), into memory as
     * 4-byte values. offset and scanLength are counted in pixels. The image-utils struct is
     * prepared once and then read pixel by pixel.
     */
    public final void getARGB(final SMicroUIImage image, final int buf,
            final int offset, final int scanLength, final int startX,
            final int startY, final int width, final int height) {
        final Struct sImageUtils = this.platformImageUtilsGetStruct();
        this.platformImageUtilsPrepareRead(sImageUtils, image, 0);

        // buf is a byte address, so the pixel offset is multiplied by 4.
        int currentBufferU8Index = buf + (offset << 2);
        final int nbPixelsDiff = scanLength - width;
        // The row gap in bytes. For example, scanLength 10 with width 6 skips 16 bytes after each
        // row of 24 written bytes.
        final int nbBytesToSkip = nbPixelsDiff << 2;
        final int firstX = startX;
        final int firstY = startY;
        final int lastX = startX + width;
        final int lastY = startY + height;

        int x = firstX;
        int y = firstY;
        while (y < lastY) {
            while (x < lastX) {
                MemoryReader.getInstance().writeInt(currentBufferU8Index,
                        this.platformImageUtilsRead(sImageUtils, x,
                                y));
                currentBufferU8Index += 4;
                x += 1;
            }
            currentBufferU8Index += nbBytesToSkip;
            x = firstX;
            y += 1;
        }
    }

    public abstract int argbColorToAvailableColor(
            final int col);

    public abstract int availableColorToARGBColor(
            final int col);

    /**
     * Always clip-tests the point and uses the context's current color.
     */
    public final void drawPixel(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y) {
        this.checkAndDrawPixel(sMicroUIGraphicsContext, x, y,
                SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext), true);
    }

    public final void drawAAPoint(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int col,
            final int quality) {
        AntiAliasedDrawer.drawPoint(
                this, sMicroUIGraphicsContext, x, y, col, quality);
    }

    public final void drawLine(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x0,
            final int y0, final int x1, final int y1) {
        ShapeDrawer.drawLine(this,
                sMicroUIGraphicsContext, x0, y0, x1, y1);
    }

    public final void drawAALine(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x0,
            final int y0, final int x1, final int y1,
            final int col, final int alpha,
            final int quality, final int nbKnotHorizons) {
        AntiAliasedDrawer.drawLine(
                this, sMicroUIGraphicsContext, x0, y0, x1, y1, col, alpha,
                quality, nbKnotHorizons);
    }

    public final void drawThickLine(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x0,
            final int y0, final int x1, final int y1,
            final int thickness) {
        ThickDrawer.drawThickLine(
                this, sMicroUIGraphicsContext, x0, y0, x1, y1, thickness);
    }

    public final void drawHLine(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x0,
            final int x1, final int y) {
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, x0, x1, y, false);
    }

    public final void drawVLine(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y0, final int y1) {
        this.drawVLineAlgorithm(sMicroUIGraphicsContext, x, y0, y1, false);
    }

    /**
     * Both horizontal lines and both vertical lines include their end points, so each corner pixel
     * is drawn twice.
     */
    public final void drawRect(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x0,
            final int y0, final int x1, final int y1) {
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, x0, x1, y0, false);
        this.drawVLineAlgorithm(sMicroUIGraphicsContext, x1, y0, y1, false);
        this.drawVLineAlgorithm(sMicroUIGraphicsContext, x0, y0, y1, false);
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, x0, x1, y1, false);
    }

    /**
     * The width and height parameters hold the inclusive end corner here: fillRectNormalized
     * passes x + width - 1, and platformFillRect receives x2 and y2. Without clipping, the four
     * values go to the platform unchanged.
     */
    public final void fillRect(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x, final int y,
            final int width, final int height) {
        int xEff = x;
        int yEff = y;
        int withEff = width;
        int heightEff = height;
        if (SMicroUIGraphicsContext.isClipEnabled(sMicroUIGraphicsContext)) {
            // clipRegion gets the span as end - start + 1. For example, fillRect(10, 10, 19, 29)
            // clips a 10 by 20 region placed at (10, 10). It returns false when nothing is
            // visible, and the method then draws nothing.
            final ClipState clipContext = new ClipState(0);
            if (!ClipState.clipRegion(clipContext,
                    this, sMicroUIGraphicsContext, 0, 0, width - x + 1,
                    height - y + 1, x, y, 0)) {
                return;
            }
            // The clipped start sits at offsets 8 and 10 and the clipped size at offsets 4 and 6.
            // Start + size - 1 turns them back into the inclusive end corner that platformFillRect
            // takes.
            xEff = clipContext.getShort(8);
            yEff = clipContext.getShort(10);
            withEff = (xEff + clipContext.getShort(4)) - 1;
            heightEff = (yEff + clipContext.getShort(6)) - 1;
        }
        this.platformFillRect(sMicroUIGraphicsContext, xEff, yEff, withEff,
                heightEff, SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext));
    }

    public final void drawArc(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x, final int y,
            final int width, final int height, final float startAngle,
            final float arcAngle) {
        // compute fills an ArcParameters struct. The ints at offsets 0 and 4 shift the origin, and
        // the floats at 8 and 12 are the angles passed on.
        final ArcParameters arc = new ArcParameters(0);
        ArcParameters.compute(arc, width, height, startAngle, arcAngle, 0, 0);
        ShapeDrawer.drawArc(this, sMicroUIGraphicsContext,
                x + arc.getInt(0), y + arc.getInt(4),
                width, height, arc.getFloat(8),
                arc.getFloat(12));
    }

    public final void drawAACircleArc(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int thickness,
            final int fade, final int x, final int y,
            final int diameter, final float startAngle,
            final float arcAngle, final int alpha,
            final int nbKnotHorizons) {
        // Clamps thickness to the diameter, then clamps fade to half of the remaining width. For
        // example, diameter 20 and thickness 4 give wQuantized 17 and hQuantized 8, so a fade of
        // 10 becomes 8. The center is passed as a float, x + diameter / 2.
        final ArcParameters arc = new ArcParameters(0);
        ArcParameters.compute(arc, diameter, diameter, startAngle, arcAngle, alpha, nbKnotHorizons);
        final float radius = (float) diameter / 2.0f;
        final int xQuantized = FixedMath.min(thickness, diameter);
        final int wQuantized = diameter - xQuantized + 1;
        final int hQuantized = wQuantized >> 1;
        final int trueYc = FixedMath.min(fade, hQuantized);
        final float xc = x + radius;
        final float yc = y + radius;
        AntiAliasedDrawer.drawCircleArc(this, sMicroUIGraphicsContext,
                xQuantized, trueYc, xc, yc, radius, arc.getFloat(8),
                arc.getFloat(12), arc.getInt(16),
                arc.getInt(20));
    }

    public final void drawThickCircleArc(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int x, final int y, final int width,
            final int height, final float startAngle,
            final float arcAngle) {
        final int x_ = FixedMath.min(x, height);
        ThickDrawer.drawThickCircleArc(this,
                sMicroUIGraphicsContext, x_, y, width, height, startAngle,
                arcAngle);
    }

    public final void fillArc(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x, final int y,
            final int width, final int height, final float startAngle,
            final float arcAngle) {
        // Clip tests stay enabled only when the arc's bounding box is not wholly inside the clip.
        // The flag is written into the context before drawing.
        SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext,
                (!SMicroUIGraphicsContext.containsRect(sMicroUIGraphicsContext, x, y, x + width,
                        y + height)));
        final ArcParameters arc = new ArcParameters(0);
        ArcParameters.compute(arc, width, height, startAngle, arcAngle, 0, 0);
        this.fillArcSectors(sMicroUIGraphicsContext, x + arc.getInt(0), y + arc.getInt(4),
                width, height, arc.getFloat(8), arc.getFloat(12));
    }

    public final void drawCircle(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int diameter) {
        // The circle is drawn around the center (x + d / 2, y + d / 2), which the shift computes
        // from the top-left corner and diameter.
        final int radius = diameter >> 1;
        ShapeDrawer.drawCircle(this, sMicroUIGraphicsContext,
                x + radius, y + radius, diameter);
    }

    public final void drawAACircle(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int thickness,
            final int fade, final int x, final int y,
            final int diameter) {
        // Thickness is clamped to twice the radius, and fade to the radius minus half the
        // thickness rounded up. For example, diameter 21 and thickness 30 give radius 10,
        // thickness 20 and yQuantized 0, so any fade becomes 0.
        final int radius = diameter >> 1;
        final int xQuantized = FixedMath.min(thickness, radius << 1);
        final int yQuantized = radius - ((xQuantized + 1) / 2);
        final int trueYc = FixedMath.min(fade, yQuantized);
        AntiAliasedDrawer.drawCircle(this, sMicroUIGraphicsContext,
                xQuantized, trueYc, x + radius,
                y + radius, diameter);
    }

    public final void drawThickCircle(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int x, final int y, final int round, final int thickness) {
        final int roundEff = FixedMath.min(x, thickness);
        ThickDrawer.drawThickCircle(this,
                sMicroUIGraphicsContext, roundEff, y, round, thickness);
    }

    public final void fillCircle(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int diameter) {
        SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext,
                (!SMicroUIGraphicsContext.containsRect(sMicroUIGraphicsContext, x, y, x + diameter,
                        y + diameter)));
        final int radius = diameter >> 1;
        this.fillCircleAlgorithm(sMicroUIGraphicsContext, x + radius, y
                + radius, diameter);
    }

    public final void drawEllipse(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int horizontalDiameter, final int verticalDiameter) {
        ShapeDrawer.drawEllipse(this,
                sMicroUIGraphicsContext, x + (horizontalDiameter >> 1), y
                + (verticalDiameter >> 1),
                horizontalDiameter, verticalDiameter);
    }

    public final void drawAAEllipse(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int thickness,
            final int fade, final int x, final int y,
            final int horizontalDiameter, final int verticalDiameter) {
        final int horizontalRadius = horizontalDiameter >> 1;
        final int verticalRadius = verticalDiameter >> 1;
        final int xc = x + horizontalRadius;
        final int yc = y + verticalRadius;
        // Same clamping as drawAACircle, using the smaller diameter and the smaller radius so the
        // ring fits the narrow axis.
        final int quantizedRadius = FixedMath.min(horizontalRadius, verticalRadius);
        final int xQuantized = FixedMath.min(thickness, FixedMath.min(horizontalDiameter, verticalDiameter));
        final int yQuantized = quantizedRadius - ((xQuantized + 1) / 2);
        final int trueYc = FixedMath.min(fade, yQuantized);
        AntiAliasedDrawer.drawEllipse(this, sMicroUIGraphicsContext,
                xQuantized, trueYc, xc, yc, horizontalDiameter,
                verticalDiameter);
    }

    public final void fillEllipse(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int horizontalDiameter, final int verticalDiameter) {
        // Per-span clip tests run only when the bounding box is not wholly inside the clip.
        SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext,
                (!SMicroUIGraphicsContext.containsRect(sMicroUIGraphicsContext, x, y, x
                                + horizontalDiameter, y + verticalDiameter)));
        int xc = x + (horizontalDiameter >> 1);
        int yc = y + (verticalDiameter >> 1);
        // For an even diameter the center used by the positive-side quadrants moves back by one.
        // For example, horizontalDiameter 4 at x = 0 gives xc = 1: the right quadrants span from 1
        // to 3, the left ones from 2 down to 0, so exactly 4 columns are covered.
        if ((horizontalDiameter % 2) == 0) {
            xc -= 1;
        }
        if ((verticalDiameter % 2) == 0) {
            yc -= 1;
        }

        final int horizontalRadius = horizontalDiameter >> 1;
        final int verticalRadius = verticalDiameter >> 1;
        // The signs of the radii pick the quadrant: positive width goes right and positive height
        // goes down. The four calls together cover the whole ellipse.
        this.drawEllipseQuadrant(sMicroUIGraphicsContext, xc, yc,
                horizontalRadius, verticalRadius);
        this.drawEllipseQuadrant(sMicroUIGraphicsContext, xc, y + verticalRadius,
                horizontalRadius, -verticalRadius);
        this.drawEllipseQuadrant(sMicroUIGraphicsContext, x + horizontalRadius, yc,
                -horizontalRadius, verticalRadius);
        this.drawEllipseQuadrant(sMicroUIGraphicsContext, x + horizontalRadius,
                y + verticalRadius, -horizontalRadius, -verticalRadius);
    }

    public final void drawRoundRect(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int width, final int height,
            final int arcWidth, final int arcHeight) {
        // Radii are capped at half of width - 1 and height - 1. If either radius falls below 1,
        // both become 0 and the shape reduces to a plain rectangle outline.
        final int effWidth = width - 1;
        final int effHeight = height - 1;
        int horizontalRadius = FixedMath.min(arcWidth >> 1, effWidth >> 1);
        int verticalRadius = FixedMath.min(arcHeight >> 1, effHeight >> 1);

        if ((horizontalRadius < 1) || (verticalRadius < 1)) {
            horizontalRadius = verticalRadius = 0;
        }
        final int x_ = x + horizontalRadius;
        final int x_max = x + effWidth - horizontalRadius;
        final int y_ = y + verticalRadius;
        final int y_max = y + effHeight - verticalRadius;
        // One corner arc per call, each sized by twice the radii. The x_max + 1 and y_max + 1
        // positions place the right and bottom arcs against the far edges.
        ShapeDrawer.drawArc(this,
                sMicroUIGraphicsContext, x_, y_, horizontalRadius << 1,
                verticalRadius << 1, 180.0f, 90.0f);
        ShapeDrawer.drawArc(this,
                sMicroUIGraphicsContext, x_max + 1, y_,
                horizontalRadius << 1, verticalRadius << 1, 90.0f, 0.0f);
        ShapeDrawer.drawArc(this,
                sMicroUIGraphicsContext, x_, y_max + 1,
                horizontalRadius << 1, verticalRadius << 1, 270.0f, 180.0f);
        ShapeDrawer.drawArc(this,
                sMicroUIGraphicsContext, x_max + 1, y_max + 1,
                horizontalRadius << 1, verticalRadius << 1, 0.0f, 270.0f);
        // The straight edges run between the arc centers on each side, so they meet the corner
        // arcs.
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, x_, x_max, y, false);
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, x_, x_max, y + effHeight,
                false);
        this.drawVLineAlgorithm(sMicroUIGraphicsContext, x, y_, y_max, false);
        this.drawVLineAlgorithm(sMicroUIGraphicsContext, x + effWidth, y_, y_max,
                false);
    }

    public final void fillRoundRect(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int width, final int height,
            final int arcWidth, final int arcHeight) {
        // Radii are capped at half the width and height. Below 1 on either axis, the shape is
        // filled as a plain rectangle with inclusive corners.
        final int horizontalRadius = FixedMath.min(arcWidth >> 1, width >> 1);
        final int verticalRadius = FixedMath.min(arcHeight >> 1, height >> 1);

        if ((horizontalRadius < 1) || (verticalRadius < 1)) {
            this.fillRectNormalized(sMicroUIGraphicsContext, x, y, x + width
                    - 1, y + height - 1);
        } else {
            final int x_ = x;
            final int x_max = x + width - (horizontalRadius << 1) - 1;
            final int y_ = y;
            final int y_max = y + height - (verticalRadius << 1) - 1;

            // Each corner is a filled quadrant whose signed radii point outward. For example, the
            // top-left one uses negative width and negative height around (x + hr, y + vr).
            this.drawEllipseQuadrant(sMicroUIGraphicsContext, x_
                    + horizontalRadius, y_ + verticalRadius, -horizontalRadius,
                    -verticalRadius);
            this.drawEllipseQuadrant(sMicroUIGraphicsContext, x_max
                    + horizontalRadius, y_ + verticalRadius, horizontalRadius,
                    -verticalRadius);
            this.drawEllipseQuadrant(sMicroUIGraphicsContext, x_
                    + horizontalRadius, y_max + verticalRadius, -horizontalRadius,
                    verticalRadius);
            this.drawEllipseQuadrant(sMicroUIGraphicsContext, x_max
                    + horizontalRadius, y_max + verticalRadius, horizontalRadius,
                    verticalRadius);
            // Three bands fill the remainder: the top strip between the corner columns, the
            // full-width middle rows, and the bottom strip. fillRectNormalized orders the corners
            // first.
            this.fillRectNormalized(sMicroUIGraphicsContext, x + horizontalRadius
                    + 1, y, x + width - horizontalRadius - 1, y
                    + verticalRadius);
            this.fillRectNormalized(sMicroUIGraphicsContext, x, y
                    + verticalRadius + 1, x + width - 1, y + height
                    - verticalRadius - 1);
            this.fillRectNormalized(sMicroUIGraphicsContext, x + horizontalRadius
                    + 1, y + height - verticalRadius - 1, x + width
                    - horizontalRadius - 1, y + height - 1);
        }
    }

    /**
     * Swaps the coordinates so each start is not above its end, then calls fillRect, which expects
     * inclusive end corners. For example, (10, 5, 4, 9) becomes (4, 5, 10, 9).
     */
    private void fillRectNormalized(final SMicroUIGraphicsContext sMicroUIGraphicsContext, int x, int y,
            int width, int height) {
        if (x > width) {
            final int oldWidth = width;
            width = x;
            x = oldWidth;
        }
        if (y > height) {
            final int oldHeight = height;
            height = y;
            y = oldHeight;
        }
        this.fillRect(sMicroUIGraphicsContext, x, y, width, height);
    }

    public final void flipImage(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final SMicroUIImage source,
            final int srcX, final int srcY,
            final int srcWidth, final int srcHeight,
            final int destX, final int destY,
            final int side, final int col) {
        // side is passed in the position drawRegion reads as the platform mode, and clipping is
        // always requested.
        this.drawRegion(source, srcX, srcY, srcWidth, srcHeight,
                sMicroUIGraphicsContext, destX, destY, col, side, true);
    }

    public final void rotateImageNearestNeighbor(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage sImage, final int x, final int y,
            final int xRotation, final int yRotation, final float angle,
            final int alpha, final boolean flipYAxis) {
        this.rotateImage(sMicroUIGraphicsContext, sImage, x, y,
                xRotation, yRotation, angle, alpha, flipYAxis, true);
    }

    public final void rotateImageBilinear(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage sImage, final int x, final int y,
            final int xRotation, final int yRotation, final float angle,
            final int alpha, final boolean flipYAxis) {
        this.rotateImage(sMicroUIGraphicsContext, sImage, x, y,
                xRotation, yRotation, angle, alpha, flipYAxis, false);
    }

    public final void rotateImage(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage sImage, final int x, final int y,
            final int xRotation, final int yRotation, final float angle,
            final int alpha, final boolean flipYAxis,
            final boolean isNearestNeighbour) {
        // Both rotation variants end here and differ only in the nearest-neighbour flag, which
        // DrawUtil receives.
        DrawUtil.rotateImage(this, sImage, sMicroUIGraphicsContext, x,
                y, xRotation, yRotation, angle,
                isNearestNeighbour, alpha, flipYAxis, true);
    }

    public final void drawCharWithRotationBil(
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, final MemoryRange font, final char c,
            final int xRef, final int yRef, final int xAnchorPoint,
            final int yAnchorPoint, final float angle, final int col,
            final boolean flipYAxis) {
        // Bil means the nearest-neighbour flag is false and NN means it is true; everything else
        // goes straight to GlyphRenderer.drawGlyph.
        this.drawCharWithRotation(font, c, xRef, yRef, sMicroUIGraphicsContext, xAnchorPoint,
                yAnchorPoint, angle, col, false,
                flipYAxis);
    }

    public final void drawCharWithRotationNN(
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, final MemoryRange font, final char c,
            final int xRef, final int yRef, final int xAnchorPoint,
            final int yAnchorPoint, final float angle, final int col,
            final boolean flipYAxis) {
        this.drawCharWithRotation(font, c, xRef, yRef, sMicroUIGraphicsContext, xAnchorPoint,
                yAnchorPoint, angle, col, true, flipYAxis);
    }

    public final void drawCharWithRotation(final MemoryRange nativeFont,
            final char c, final int xRef, final int yRef,
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int xAnchorPoint,
            final int yAnchorPoint, final float angle, final int col,
            final boolean isNearestNeighbour, final boolean flipYAxis) {
        GlyphRenderer.getInstance().drawGlyph(this, nativeFont, c,
                sMicroUIGraphicsContext, xRef, yRef, xAnchorPoint, yAnchorPoint,
                angle, isNearestNeighbour, col, flipYAxis, true);
    }

    public final void drawDeformedImage(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage source, final MemoryRange quad,
            final MemoryRange msgData) {
        // Uses the overload with full alpha 0xFF.
        this.drawDeformedImageAlgorithm(source,
                sMicroUIGraphicsContext, quad, msgData);
    }

    public final void scaleImageNearestNeighbor(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage source, final int x,
            final int y, final float scaleX,
            final float scaleY, final int col,
            final boolean flipYAxis) {
        this.scaleImage(sMicroUIGraphicsContext, source, x, y, scaleX, scaleY,
                col, flipYAxis, true);
    }

    public final void scaleImageBilinear(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage source, final int x,
            final int y, final float scaleX,
            final float scaleY, final int col,
            final boolean flipYAxis) {
        this.scaleImage(sMicroUIGraphicsContext, source, x, y, scaleX, scaleY,
                col, flipYAxis, false);
    }

    public final void scaleImage(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final SMicroUIImage source,
            final int x, final int y, final float scaleX,
            final float scaleY, final int col,
            final boolean flipYAxis,
            final boolean isNearestNeighbor) {
        final int dstClipX = SMicroUIGraphicsContext.getClipX(sMicroUIGraphicsContext);
        final int dstClipY = SMicroUIGraphicsContext.getClipY(sMicroUIGraphicsContext);
        final int dstClipXMax = SMicroUIGraphicsContext.getClipXMax(sMicroUIGraphicsContext);
        final int dstClipYMax = SMicroUIGraphicsContext.getClipYMax(sMicroUIGraphicsContext);
        final int srcWidth = this.getWidth(source);
        final int srcHeight = this.getHeight(source);
        // The scaled size is rounded via FixedMath.round; the factors map the last destination
        // pixel to the last source pixel. Example: source width 11 scaled to 21 gives xFactor 10 /
        // 20 = 0.5.
        final int scaledWidth = FixedMath.round(srcWidth * scaleX);
        final int scaledHeight = FixedMath.round(srcHeight * scaleY);
        int dstXMin = x;
        int dstXMax = x + scaledWidth - 1;
        int dstYMin = y;
        int dstYMax = y + scaledHeight - 1;
        int srcXMin = 0;
        int srcYMin = 0;
        int srcXMax = srcWidth - 1;
        int srcYMax = srcHeight - 1;
        final float xFactor = (float) (srcWidth - 1) / (float) (scaledWidth - 1);
        final float yFactor = (float) (srcHeight - 1) / (float) (scaledHeight - 1);
        // shrink the destination to the clip and move the source bounds accordingly
        int t = dstXMin - dstClipX;
        // A destination start left of the clip moves to the clip edge and skips a matching number
        // of source pixels. For example, x = -10, clip x 0 and xFactor 0.5 give shift -5, so
        // srcXMin becomes 5 and dstXMin becomes 0.
        if (t < 0) {
            final float shift = t * xFactor;
            // With flipYAxis the source is read in reverse along x, so trimming the left
            // destination edge trims the right end of the source.
            if (flipYAxis) {
                srcXMax = (int) (srcXMax + shift);
            } else {
                srcXMin = (int) (srcXMin - shift);
            }
            dstXMin -= t;
        }
        t = dstYMin - dstClipY;
        if (t < 0) {
            srcYMin = (int) (srcYMin - t * yFactor);
            dstYMin -= t;
        }
        // A destination end past the clip is cut back, and the matching source end shrinks by t *
        // xFactor. This is mirrored when flipping, as on the left side.
        t = dstXMax - dstClipXMax;
        if (t > 0) {
            final float shift = t * xFactor;
            if (flipYAxis) {
                srcXMin = (int) (srcXMin + shift);
            } else {
                srcXMax = (int) (srcXMax - shift);
            }
            dstXMax -= t;
        }
        t = dstYMax - dstClipYMax;
        if (t > 0) {
            srcYMax = (int) (srcYMax - t * yFactor);
            dstYMax -= t;
        }
        // Only the vertical range is checked before scaling; ImageScaler receives the clipped
        // source and destination bounds together with both factors.
        if (dstYMin <= dstYMax) {
            ImageScaler.scale(this, source,
                    srcXMin, srcYMin, srcXMax, srcYMax,
                    sMicroUIGraphicsContext, dstXMin, dstYMin,
                    dstXMax, dstYMax, xFactor, yFactor, col,
                    isNearestNeighbor, flipYAxis);
        }
    }

    public final void drawPolygon(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange polygon, final int n) {
        // drawPolygonEdges reads n as a count of int coordinates, two per point.
        this.drawPolygonEdges(sMicroUIGraphicsContext,
                polygon, n);
    }

    public final void fillPolygon(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange polygon, final int size,
            final MemoryRange msgData) {
        this.fillPolygonAlgorithm(sMicroUIGraphicsContext, polygon, size, msgData);
    }

    public final void drawImage(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final SMicroUIImage sImage, final int x, final int y, final int width, final int height,
            final int xStart, final int yStart, final int col) {
        this.drawRegion(sImage, x, y, width, height, sMicroUIGraphicsContext, xStart, yStart, col,
                SMicroUIGraphicsContext.isClipEnabled(sMicroUIGraphicsContext));
    }

    public final void drawString(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange muiFont, final int x, final int y,
            final MemoryRange chars, final int length,
            final int textWidth, final MemoryRange glyphIndices) {
        GlyphRenderer.getInstance().drawRun(this,
                sMicroUIGraphicsContext, muiFont, x, y, chars, length,
                textWidth, glyphIndices);
    }

    public final void drawDeformedString(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange muiFont, final int x, final int y,
            final MemoryRange chars, final int length,
            final int textWidth, final float factorX,
            final float factorY, final MemoryRange glyphIndices) {
        GlyphRenderer.getInstance().drawScaledRun(this,
                sMicroUIGraphicsContext, muiFont, x, y, chars, length,
                textWidth, factorX, factorY, glyphIndices);
    }

    public int loadImage(final MemoryRange buffer, final int size,
            final byte desiredFormat, final SMicroUIImage smicroUIImage) {
        // Decodes first and converts to desiredFormat only when decoding returned 0, so a decode
        // error is returned unchanged.
        int out = ImageDecoders.decode(this, buffer, size,
                desiredFormat, smicroUIImage);
        if (out == 0) {
            out = this.convertImageToFormat(smicroUIImage, desiredFormat);
        }
        return out;
    }

    public int openOffScreenAlgorithm(final int width,
            final int height, final byte format,
            final SMicroUIImage smicroUIImage, final boolean zapMemory) {
        // Format 0 stands for the LCD format.
        final byte effectiveFormat = (byte) ((format == 0) ? this
                .platformGetLCDFormat() : format);
        byte drawerId = -1;
        // a graphics context needs a registered drawer whose id fits in one byte
        if (zapMemory) {
            // Only the graphics-context path, where zapMemory is true, needs a drawer. It fails
            // with -7 for an id outside 0..255, or for id 0 when the format is not the LCD format.
            // Otherwise drawerId stays -1.
            final int registeredDrawerId = this
                    .platformGetDrawerIdentifier(effectiveFormat);
            if ((registeredDrawerId < 0) || (registeredDrawerId > 255)) {
                return -7;
            }
            if (registeredDrawerId == GraphicsEngine.DISPLAY_DRAWER_ID) {
                if (this.platformGetLCDFormat() != effectiveFormat) {
                    return -7;
                }
            }
            drawerId = (byte) registeredDrawerId;
        }
        final int bytePerPixel = BitmapFactory.getBytesPerPixel(effectiveFormat);
        int lineByteNumber = BitmapFactory.computeStride(this,
                effectiveFormat, width, height);

        int packedConstraint = BitmapFactory.computeDataSize(this,
                effectiveFormat, width, height, lineByteNumber);
        // Formats that are not simple let the platform widen the stride. The stride goes to the
        // platform in words, its answer is converted back to bytes, and the data size is
        // recomputed from it.
        if (!FormatUtils.isSimpleFormat(effectiveFormat)) {
            final int wordSize = BitmapFactory.getWordSize(this,
                    effectiveFormat);
            int validLineByteNumber = BitmapFactory.fromWordCount(
                    this.platformGetMemWHInBytes(effectiveFormat, width, height,
                                                 BitmapFactory.toWordCount(lineByteNumber, wordSize)),
                    wordSize);

            packedConstraint = BitmapFactory.computeDataSize(this,
                    effectiveFormat, width, height, validLineByteNumber);
            lineByteNumber = validLineByteNumber;
        }
        // let the platform enlarge the data size and the alignment
        final int alignment = this.getImageDataAlignment();
        final IntRef optimalSize = new IntRef(0);
        final IntRef optimalAlign = new IntRef(0);
        optimalSize.set(0, packedConstraint);
        optimalAlign.set(0, alignment);
        this.platformAdjustNewImageCharacteristics(effectiveFormat, width,
                height, optimalSize, optimalAlign);
        // The alignment is the larger of the engine's and the platform's values, and at least 1.
        final int complementByteAlign = FixedMath.max(FixedMath
                .max(alignment, optimalAlign.get(0)), 1);

        // delta records how far the platform enlarged the data size; a smaller platform size
        // leaves packedConstraint unchanged.
        final int delta = optimalSize.get(0) - packedConstraint;
        if (optimalSize.get(0) > packedConstraint) {
            packedConstraint = optimalSize.get(0);
        }

        // Allocates the pixel data plus bytePerPixel plus room for alignment, with no extra room
        // when the alignment is 1. For example, 2 bytes per pixel, 1000 data bytes and alignment 4
        // request 1006 bytes.
        MemoryRange imageData = this.mallocImage(bytePerPixel + packedConstraint
                + ((complementByteAlign == 1) ? 0 : complementByteAlign), zapMemory);

        // -2 is returned when ImageHeap has no block of that size.
        if (imageData == null) {
            return -2;
        }
        // The same flag picks the header set-up: a graphics context with its drawer id, or a plain
        // image marked with true.
        if (zapMemory) {
            SMicroUIGraphicsContext.setUpOffscreen((SMicroUIGraphicsContext) smicroUIImage, width, height,
                      lineByteNumber, effectiveFormat, drawerId);
        } else {
            SMicroUIImage.setUp(smicroUIImage, width, height, lineByteNumber,
                    effectiveFormat, true);
        }
        // The platform binds the buffer to the header. On failure the block goes back to the
        // registry, but the header set up above stays as it is.
        final int error = this.platformInitNewImage(smicroUIImage, imageData,
                bytePerPixel, delta, complementByteAlign);
        if (error != 0) {
            this.freeImageBuffer(imageData.getStart());
        }
        return error;
    }

    protected abstract int getImageDataAlignment();

    private int convertImageToFormat(final SMicroUIImage image,
            final byte desiredFormat) {
        // -128 as desiredFormat, or a format equal to the image's current one, means no conversion
        // and a result of 0.
        if ((desiredFormat != -128)
                && (desiredFormat != this.getFormat(image))) {
            // The 12 header bytes are copied into a temporary struct so the old pixels stay
            // reachable while image gets a new buffer. Closing the temporary afterwards disposes
            // the old buffer.
            final SMicroUIImage sTmpImage = new SMicroUIImage(0);
            MemoryReader.getInstance().copy(image.getAddress(), sTmpImage.getAddress(),
                    12);
            final int lError = this.convertImage(sTmpImage, 0, 0, image.getShort(4),
                    image.getShort(6), desiredFormat, image);
            this.closeOffScreen(sTmpImage);
            return lError;
        }
        return 0;
    }

    public int convertImage(final SMicroUIImage sourceImage,
            final int dx, final int dy,
            final int dstWidth, final int dstHeight,
            final byte dstFormat,
            final SMicroUIImage dstImage) {
        // Opens the destination with zapMemory false, so there is no drawer check and the image is
        // set up as a plain image. dx and dy give the source offset, and the copy lands at the
        // destination origin.
        final int error = this.openOffScreenAlgorithm(dstWidth, dstHeight,
                dstFormat, dstImage, false);
        if (error != 0) {
            return error;
        }
        this.platformConvertImage(sourceImage, dstImage, dx, dy, dstWidth, dstHeight, 0, 0);
        this.platformFinalizeOffscreen();
        return error;
    }

    public boolean isTransparent(final SMicroUIImage image) {
        return (!this.platformIsFullyOpaque(image));
    }

    /**
     * Default for collision checks: no alpha test is needed. Subclasses may override this and
     * alphaCollides.
     */
    protected boolean needToCheckAlphaForCollide(final SMicroUIImage src,
            final SMicroUIImage dest) {
        return false;
    }

    protected boolean alphaCollides(final int x, final int y,
            final SMicroUIImage src, final SMicroUIImage dest) {
        return true;
    }

    public int loadRAWImage(final MemoryRange buffer, final int size,
            final boolean destroySource, final boolean isFlashSecured,
            final byte desiredFormat, final SMicroUIImage smicroUIImage) {
        // -3 is returned when RawImageValidator rejects the buffer.
        if (!RawImageValidator.isValid(buffer,
                size)) {
            return -3;
        }

        // skip the 8-byte header
        MemoryRange realData = new MemoryRange(
                buffer.getStart() + 8, buffer.getStart() + size,
                MemoryReader.getInstance());
        // The data size excludes the 8 skipped header bytes.
        int imageDataSize = size - 8;
        boolean protectedBufferRequired = isFlashSecured;

        // When the source may be destroyed, the data is first copied into a heap block. The image
        // then refers to the copy, and the copy counts as protected.
        if (destroySource) {
            final MemoryRange copy = this.mallocImage(imageDataSize, false);
            if (copy == null) {
                return -2;
            }
            MemoryReader.getInstance().copy(realData.getStart(),
                    copy.getStart(), imageDataSize);
            realData = copy;
            protectedBufferRequired = true;
        }
        // Width, height and stride are read as shorts at offsets 0, 2 and 6 of the data after the
        // skipped bytes and are converted to native byte order. The format is the single byte at
        // offset 4.
        SMicroUIImage.setUp(smicroUIImage,
                BitUtil.toNativeOrder(new RawImageHeader(realData
                                .getStart()).getShort(0)),
                BitUtil.toNativeOrder(new RawImageHeader(realData
                                .getStart()).getShort(2)),
                BitUtil.toNativeOrder(new RawImageHeader(realData
                                .getStart()).getShort(6)),
                new RawImageHeader(realData
                        .getStart()).getByte(4),
                protectedBufferRequired);
        int error = this.platformLoadRAWImage(realData, imageDataSize,
                smicroUIImage);
        // The format conversion runs only after the platform load succeeds.
        if (error == 0) {
            error = this.convertImageToFormat(smicroUIImage, desiredFormat);
        } else if (destroySource) {
            // the copy made above holds no image
            this.freeImageBuffer(realData.getStart());
        }
        return error;
    }

    /**
     * Returns null when ImageHeap.allocate returns -1. Otherwise the block is registered with
     * BufferRegistry and wrapped as [ptr, ptr + size).
     */
    public MemoryRange mallocImage(final int size,
            final boolean forWriting) {
        final int imageDataPtr = ImageHeap.allocate(size);
        if (imageDataPtr == -1) {
            return null;
        }
        GraphicsEngine.reserveImageBuffer(imageDataPtr, forWriting);
        return new MemoryRange(imageDataPtr, imageDataPtr + size,
                MemoryReader.getInstance());
    }

    public void freeImageBuffer(final int buffer) {
        GraphicsEngine.releaseImageBuffer(buffer);
    }

    /**
     * The flag that mallocImage passes as forWriting arrives here under the name forReading and is
     * given to BufferRegistry unchanged.
     */
    private static void reserveImageBuffer(final int imageDataPtr,
            final boolean forReading) {
        BufferRegistry.reserve(imageDataPtr,
                forReading);
    }

    private static void releaseImageBuffer(final int imageDataPtr) {
        BufferRegistry.release(imageDataPtr);
    }

    /**
     * Font registration uses the same BufferRegistry that tracks image buffers.
     */
    public static void registerExternalFont(final int vStackFrame) {
        BufferRegistry.registerFont(vStackFrame);
    }

    public static void unregisterExternalFont(final int vStackFrame) {
        BufferRegistry.unregisterFont(vStackFrame);
    }

    public final void checkAndDrawPixel(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int x, final int y, final int col,
            final boolean isClipMgtNeeded) {
        // Passing false for isClipMgtNeeded skips the containment test, and the pixel is drawn
        // wherever it lands.
        if (!isClipMgtNeeded || SMicroUIGraphicsContext.containsPoint(sMicroUIGraphicsContext, x, y)) {
            platformDrawARGBPixel(sMicroUIGraphicsContext, x, y, col);
        }
    }

    public final void setAvailableColorAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int color) {
        // The value is stored as given; no conversion through argbColorToAvailableColor happens
        // here.
        SMicroUIGraphicsContext.setColor(sMicroUIGraphicsContext, color);
    }

    /**
     * Fills a circle with horizontal spans using the midpoint method, where d is the decision
     * value that starts at 5 - 4r. Each pass draws four rows, one for each octant pair.
     */
    protected final void fillCircleAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int xc, final int yc, final int diameter) {
        final int radius = diameter >> 1;
        int xr = 0;
        int yr = radius;
        int d = 5 - (radius << 2);
        int xcTmp = xc;
        int ycTmp = yc;
        // For an even diameter the right and bottom halves move back by one. For example, diameter
        // 4 at xc spans xc - 2 to xc + 1 (4 pixels), while diameter 5 spans xc - 2 to xc + 2.
        if ((diameter % 2) == 0) {
            xcTmp -= 1;
            ycTmp -= 1;
        }
        while (xr < yr) {
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc - xr, xcTmp
                    + xr, ycTmp + yr, false);
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc - xr, xcTmp
                    + xr, yc - yr, false);
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc - yr, xcTmp
                    + yr, ycTmp + xr, false);
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc - yr, xcTmp
                    + yr, yc - xr, false);
            // A positive decision value means the outer row has left the circle, so yr steps
            // inward before xr advances.
            if (d > 0) {
                --yr;
                d -= (yr << 3);
            }
            ++xr;
            d += (xr << 3) + 4;
        }
        // After the loop the rows where xr meets yr are drawn once more, so the diagonal rows are
        // not missed.
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc - xr, xcTmp + xr,
                ycTmp + yr, false);
        this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc - xr, xcTmp + xr,
                yc - yr, false);
    }

    /**
     * Draws an inclusive horizontal span in the context color. doClipping only controls whether
     * the ends are swapped; the clip test follows the context's clip flag.
     */
    public final void drawHLineAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            int xStart, int xEnd, final int y,
            final boolean doClipping) {
        // Without this swap, a reversed span would be treated as empty by the clip test below.
        if (doClipping && (xStart > xEnd)) {
            final int swap = xEnd;
            xEnd = xStart;
            xStart = swap;
        }

        if (SMicroUIGraphicsContext.isClipEnabled(sMicroUIGraphicsContext)) {
            final int clippedClipY = SMicroUIGraphicsContext.getClipY(sMicroUIGraphicsContext);
            final int clippedClipYMax = SMicroUIGraphicsContext.getClipYMax(sMicroUIGraphicsContext);

            if ((y < clippedClipY) || (y > clippedClipYMax)) {
                return;
            }
            final int clippedClipX = SMicroUIGraphicsContext.getClipX(sMicroUIGraphicsContext);
            final int clippedClipXMax = SMicroUIGraphicsContext.getClipXMax(sMicroUIGraphicsContext);

            // The span is cut to the clip columns. For example, clip 0..99 with span -5..120
            // leaves 0..99, and a span lying wholly outside ends empty and draws nothing.
            xStart = FixedMath.max(clippedClipX, xStart);
            xEnd = FixedMath.min(clippedClipXMax, xEnd);
            if (xStart > xEnd) {
                return;
            }

        }

        this.platformDrawHLine(sMicroUIGraphicsContext, xStart, xEnd, y,
                SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext));
    }

    /**
     * Vertical counterpart of drawHLineAlgorithm with the same swap and clip rules.
     */
    public final void drawVLineAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int x, int yStart, int yEnd,
            final boolean doClipping) {
        if (doClipping && (yStart > yEnd)) {
            final int swap = yEnd;
            yEnd = yStart;
            yStart = swap;
        }

        if (SMicroUIGraphicsContext.isClipEnabled(sMicroUIGraphicsContext)) {
            final int clippedClipX = SMicroUIGraphicsContext.getClipX(sMicroUIGraphicsContext);
            final int clippedClipXMax = SMicroUIGraphicsContext.getClipXMax(sMicroUIGraphicsContext);

            if ((x < clippedClipX) || (x > clippedClipXMax)) {
                return;
            }

            final int clippedClipY = SMicroUIGraphicsContext.getClipY(sMicroUIGraphicsContext);
            final int clippedClipYMax = SMicroUIGraphicsContext.getClipYMax(sMicroUIGraphicsContext);

            yStart = FixedMath.max(clippedClipY, yStart);
            yEnd = FixedMath.min(clippedClipYMax, yEnd);
            if (yStart > yEnd) {
                return;
            }
        }
        this.platformDrawVLine(sMicroUIGraphicsContext, x, yStart, yEnd,
                SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext));
    }

    protected final void drawRegion(final SMicroUIImage sourceImage, final int srcX, final int srcY,
            final int srcWidth, final int srcHeight,
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int dstX, final int dstY,
            final int col, final boolean useClip) {
        // Mode 0 is the default passed to the platform when the two images do not share a buffer.
        this.drawRegion(sourceImage, srcX, srcY, srcWidth, srcHeight,
                sMicroUIGraphicsContext, dstX, dstY, col, 0, useClip);
    }

    protected final void drawRegion(final SMicroUIImage sourceImage, int srcX, int srcY,
            int srcWidth, int srcHeight,
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, int dstX, int dstY,
            final int col, int reduceSource,
            final boolean doClip) {
        // clipRegion trims source and destination together. The clipped source origin sits at
        // offsets 0 and 2, the size at 4 and 6, and the destination origin at 8 and 10.
        if (doClip) {
            final ClipState clipData = new ClipState(0);
            if (!ClipState.clipRegion(clipData,
                    this, sMicroUIGraphicsContext, srcX, srcY, srcWidth,
                    srcHeight, dstX, dstY, reduceSource)) {
                return;
            }
            srcX = clipData.getShort(0);
            srcY = clipData.getShort(2);
            dstX = clipData.getShort(8);
            dstY = clipData.getShort(10);
            srcWidth = clipData.getShort(4);
            srcHeight = clipData.getShort(6);
        }
        // source and destination share the same buffer: the mode depends on
        // whether the two regions overlap
        if (sourceImage.getInt(0) == sMicroUIGraphicsContext
                .getInt(0)) {
            // The ints at offset 0 are compared to detect a shared buffer. Mode 9 is chosen when
            // the destination starts inside the source rows below the source start, or on the same
            // row to its right; otherwise mode 8. For example, a 10 by 10 source at (0, 0) drawn
            // to (0, 5) gives mode 9.
            if (((dstY > srcY) && (dstY < (srcY + srcHeight)))
                    || ((dstY == srcY) && (dstX > srcX) && (dstX < (srcX + srcWidth)))) {
                reduceSource = 9;
            } else {
                reduceSource = 8;
            }
        }

        // The platform receives both full image sizes besides the region, plus the context color,
        // and the col argument in its alpha slot.
        this.platformDrawRegion(sourceImage, srcX, srcY, srcWidth, srcHeight,
                sourceImage.getShort(4),
                sourceImage.getShort(6),
                sMicroUIGraphicsContext, dstX, dstY,
                sMicroUIGraphicsContext.getShort(4),
                sMicroUIGraphicsContext.getShort(6),
                SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext), col,
                reduceSource);
    }

    public final void drawDeformedImageAlgorithm(final SMicroUIImage sImage,
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, final MemoryRange dstQuad,
            final MemoryRange msgData) {
        this.drawDeformedImageAlgorithm(sImage, sMicroUIGraphicsContext,
                dstQuad, 0xFF, msgData);
    }

    public final void drawDeformedImageAlgorithm(final SMicroUIImage sImage,
            final SMicroUIGraphicsContext sMicroUIGraphicsContext, final MemoryRange dstQuad,
            final int alpha, final MemoryRange msgData) {
        // The fast path is tried first; the general drawer runs only when tryDraw returns false.
        if (!DeformedImageFastPath.tryDraw(this,
                sImage, sMicroUIGraphicsContext, dstQuad, alpha)) {
            DeformedImageDrawer.draw(this, sImage, sMicroUIGraphicsContext, dstQuad,
                    msgData);
        }
    }

    public final void fillQuadriAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange bufferQuad, final PolygonWorkspace workspace) {
        // Points are read by coordinate index: even indices are x, odd indices are y.
        final int x0 = BitUtil.getCoordinate(bufferQuad, 0);
        final int y0 = BitUtil.getCoordinate(bufferQuad, 1);
        final int x1 = BitUtil.getCoordinate(bufferQuad, 2);
        final int y1 = BitUtil.getCoordinate(bufferQuad, 3);
        final int x2 = BitUtil.getCoordinate(bufferQuad, 4);
        final int y2 = BitUtil.getCoordinate(bufferQuad, 5);
        final int x3 = BitUtil.getCoordinate(bufferQuad, 6);
        final int y3 = BitUtil.getCoordinate(bufferQuad, 7);

        if ((x0 == x1) && (x2 == x3) && (x1 == x2)) {
            // vertical line in fact : draw with appropriate method
            final int yBeg = FixedMath.min(
                    FixedMath.min(
                            FixedMath.min(y0, y1), y2), y3);
            final int yEnd = FixedMath.max(
                    FixedMath.max(
                            FixedMath.max(y0, y1), y2), y3);

            if (yBeg == yEnd) { // degenerated rectangle being a single point
                this.checkAndDrawPixel(sMicroUIGraphicsContext, x0, y0,
                        SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext), true);
            } else {
                this.drawVLineAlgorithm(sMicroUIGraphicsContext, x0, yBeg, yEnd,
                        true);
            }

            return;
        }

        if ((y0 == y1) && (y2 == y3) && (y1 == y2)) {
            // horizontal line in fact : draw with appropriate method
            final int xBeg = FixedMath.min(
                    FixedMath.min(
                            FixedMath.min(x0, x1), x2), x3);
            final int xEnd = FixedMath.max(
                    FixedMath.max(
                            FixedMath.max(x0, x1), x2), x3);

            if (xBeg == xEnd) { // degenerated rectangle being a single point
                this.checkAndDrawPixel(sMicroUIGraphicsContext, x0, y0,
                        SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext), true);
            } else {
                this.drawHLineAlgorithm(sMicroUIGraphicsContext, xBeg, xEnd, y0,
                        true);
            }

            return;
        }

        // axis-aligned rectangle
        if ((x0 == x3) && (x2 == x1) && (y0 == y1) && (y2 == y3)) {
            // Points 0 and 1 share the top row and points 2 and 3 the bottom row. For example,
            // (10,5), (4,5), (4,9), (10,9) give width -6, which becomes 6 with left edge 4, so
            // fillRect(4, 5, 10, 9) is called with inclusive end corners.
            int rectangleWidth = x1 - x0;
            int rectangleHeight = y2 - y0;
            int upperLeftX = x0;
            int upperLeftY = y0;

            if (rectangleWidth < 0) {
                rectangleWidth = -rectangleWidth;
                upperLeftX = x1;
            }
            if (rectangleHeight < 0) {
                rectangleHeight = -rectangleHeight;
                upperLeftY = y2;
            }

            this.fillRect(sMicroUIGraphicsContext, upperLeftX, upperLeftY,
                    rectangleWidth + upperLeftX, rectangleHeight + upperLeftY);
            return;
        }

        // else : general polygon fill algorithm
        StreamDecoder.decodeBlock(this, sMicroUIGraphicsContext, bufferQuad, 8,
                workspace);
    }

    protected final void fillPolygonAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange sBufferPoly, final int sizeBufferPoly,
            final MemoryRange msgData) {
        // The size counts int coordinates: 6 is a triangle, 8 a quadrilateral, and any other size
        // is decoded as size / 2 points.
        if (sizeBufferPoly == 6) {
            this.fillTriangleAlgorithm(sMicroUIGraphicsContext, sBufferPoly,
                    StreamDecoder.createWorkspace(3, msgData));
        } else if (sizeBufferPoly == 8) {
            this.fillQuadriAlgorithm(sMicroUIGraphicsContext, sBufferPoly,
                    StreamDecoder.createWorkspace(4, msgData));
        } else {
            StreamDecoder.decodeBlock(this,
                    sMicroUIGraphicsContext, sBufferPoly, sizeBufferPoly,
                    StreamDecoder.createWorkspace(sizeBufferPoly / 2,
                            msgData));
        }
    }

    protected final void fillTriangleAlgorithm(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange bufferTriangle, final PolygonWorkspace workspace) {
        final int x0 = BitUtil.getCoordinate(bufferTriangle, 0);
        final int y0 = BitUtil.getCoordinate(bufferTriangle, 1);
        final int x1 = BitUtil.getCoordinate(bufferTriangle, 2);
        final int y1 = BitUtil.getCoordinate(bufferTriangle, 3);
        final int x2 = BitUtil.getCoordinate(bufferTriangle, 4);
        final int y2 = BitUtil.getCoordinate(bufferTriangle, 5);

        // Collinear triangles are drawn as a line or a pixel, so the polygon decoder never sees a
        // zero-area shape.
        if ((x0 == x1) && (x1 == x2)) {
            // vertical line in fact : draw with appropriate method
            final int yBeg = FixedMath.min(
                    FixedMath.min(y0, y1), y2);
            final int yEnd = FixedMath.max(
                    FixedMath.max(y0, y1), y2);

            if (yBeg == yEnd) { // degenerated triangle to a single point
                this.checkAndDrawPixel(sMicroUIGraphicsContext, x0, y0,
                        SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext), true);
            } else {
                this.drawVLineAlgorithm(sMicroUIGraphicsContext, x0, yBeg, yEnd,
                        true);
            }

            return;
        }

        if ((y0 == y1) && (y1 == y2)) {
            // horizontal line in fact : draw with appropriate method
            final int xBeg = FixedMath.min(
                    FixedMath.min(x0, x1), x2);
            final int xEnd = FixedMath.max(
                    FixedMath.max(x0, x1), x2);

            if (xBeg == xEnd) { // degenerated triangle to a single point
                this.checkAndDrawPixel(sMicroUIGraphicsContext, x0, y0,
                        SMicroUIGraphicsContext.getColor(sMicroUIGraphicsContext), true);
            } else {
                this.drawHLineAlgorithm(sMicroUIGraphicsContext, xBeg, xEnd, y0,
                        true);
            }

            return;
        }

        // else : general polygon fill algorithm
        StreamDecoder.decodeBlock(this, sMicroUIGraphicsContext, bufferTriangle, 6,
                workspace);
    }

    /**
     * Walks the points backwards, 8 bytes per point, and draws each edge from the next point to
     * the current one. With 6 coordinates (3 points) it draws point 2 to 1, then 1 to 0, and then
     * the closing edge from 0 to 2.
     */
    private final void drawPolygonEdges(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final MemoryRange sBufferPoly, final int sizeBufferPoly) {
        for (int index = sBufferPoly.getStart()
                + ((sizeBufferPoly - 4) << 2); index >= sBufferPoly.getStart(); index -= 8) {
            this.drawLineOrdered(sMicroUIGraphicsContext, sBufferPoly.readInt(index + 8),
                    sBufferPoly.readInt(index + 12), sBufferPoly.readInt(index),
                    sBufferPoly.readInt(index + 4));
        }

        // closing edge from the first point to the last one
        final int xStart = sBufferPoly.readInt(sBufferPoly.getStart());
        final int yStart = sBufferPoly.readInt(sBufferPoly.getStart() + 4);
        final int xEnd = sBufferPoly.readInt(sBufferPoly.getStart()
                + ((sizeBufferPoly - 2) << 2));
        final int yEnd = sBufferPoly.readInt(sBufferPoly.getStart()
                + ((sizeBufferPoly - 2) << 2) + 4);
        this.drawLineOrdered(sMicroUIGraphicsContext, xStart, yStart, xEnd, yEnd);
    }

    /**
     * Draws from the ellipse edge to the end-angle offset or the start-angle offset when the
     * inside flags and orientation select them, and otherwise to the center column. doClipping is
     * true so the ends are reordered. alpha is not read.
     */
    private void drawArcSpan(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int xc, final int startOffset,
            final int endOffset, final int xEdge, final int y,
            final boolean isEndInside, final boolean isStartInside,
            final boolean isReversed, final int alpha) {

        if (isEndInside && !isReversed) {
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xEdge, xc
                    + endOffset, y, true);
        } else if (isStartInside && isReversed) {
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xEdge, xc
                    + startOffset, y, true);
        } else {
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, xEdge, xc,
                    y, true);
        }
    }

    // fills one quadrant of an ellipse, limited by the start and end angle
    // directions given as (startX, startY) and (endX, endY)
    private void drawEllipseBoundary(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int xc, final int yc,
            final int horizontalRadius, final int verticalRadius,
            final int startX, final int startY,
            final int endX, final int endY,
            final boolean edgeFilling) {

        // signum for horizontal and vertical angle parts
        final int k1 = ((horizontalRadius >= 0) ? 1 : -1);
        // k1 and k2 are the signs of the radii and give the quadrant's direction; a zero
        // horizontal radius counts as positive.
        final int k2 = ((verticalRadius > 0) ? 1 : -1);

        int xEllipse = 0;
        int yEllipse = verticalRadius * k2;

        final long a2 = horizontalRadius * horizontalRadius;
        final long twoA2 = 2L * a2;
        final long b2 = verticalRadius * verticalRadius;
        final long twoB2 = 2L * b2;
        // Midpoint ellipse set-up: F is the decision value. lastXOfLowerPart and
        // incXLastXOfLowerPart are the growing 2b²x and shrinking 2a²y terms that end the first
        // region when they cross.
        long F = b2 - a2 * verticalRadius * k2 + (a2 >> 2);
        long lastXOfLowerPart = 0L;
        long incXLastXOfLowerPart = twoA2 * verticalRadius * k2;

        // A start or end direction belongs to this quadrant when its point lies strictly on the
        // quadrant's side of both axes.
        final boolean isStartingQuarterFilled = ((startY * k2) > 0)
                && ((startX * k1) > 0);
        final boolean isEndingQuarterFilled = ((endY * k2) > 0)
                && ((endX * k1) > 0);
        // Exactly one of the two directions lies in this quadrant.
        final boolean areAnglesCrossed = (isStartingQuarterFilled ^ isEndingQuarterFilled);
        final int orientation = k1 * k2;

        // first region of the midpoint algorithm
        while (lastXOfLowerPart < incXLastXOfLowerPart) {
            final int y = yc + k2 * yEllipse;
            final int tmpStartAngle = k2 * yEllipse * startX;
            final int tmpEndAngle = k2 * yEllipse * endX;
            // The quadrant flag needs startY to be nonzero, so the && stops the division by startY
            // from running when startY is 0; the same holds for endY on the next line.
            final boolean isStartAngleInQuantizedQuadrant = isStartingQuarterFilled
                    && (xEllipse * orientation) <= ((yEllipse * startX) / startY);
            final boolean isEndAngleInQuantizedQuadrant = isEndingQuarterFilled
                    && (xEllipse * orientation) >= ((yEllipse * endX) / endY);
            // The x offsets where the start and end direction lines cross this row, by similar
            // triangles; they are 0 for a horizontal direction.
            int ellipseMinRadius = ((startY == 0) ? 0
                    : (tmpStartAngle / startY));
            int ellipseMaxRadius = ((endY == 0) ? 0
                    : (tmpEndAngle / endY));

            // The span from the edge is drawn when exactly one direction cuts this row, matching
            // edgeFilling or crossed angles; it is also drawn when neither or both do and both of
            // those are false.
            if ((isStartAngleInQuantizedQuadrant ^ isEndAngleInQuantizedQuadrant)
                    == (edgeFilling || areAnglesCrossed)) {
                this.drawArcSpan(sMicroUIGraphicsContext, xc, ellipseMinRadius,
                        ellipseMaxRadius, xc + (xEllipse * k1), y,
                        isEndAngleInQuantizedQuadrant,
                        isStartAngleInQuantizedQuadrant, orientation < 0, 0);
            }

            // When both directions lie in this quadrant, or one lies there with a matching
            // orientation, the row part between the two direction lines is drawn as well. A zeroed
            // offset runs that part to the center.
            boolean isStartAndEndQuadrantMerged = false;
            if (isStartingQuarterFilled && isEndingQuarterFilled && (!edgeFilling)) {
                isStartAndEndQuadrantMerged = true;
            } else {
                if (isEndingQuarterFilled && (orientation < 0)) {
                    isStartAndEndQuadrantMerged = true;
                    ellipseMinRadius = 0;
                }
                if (isStartingQuarterFilled && (orientation > 0)) {
                    isStartAndEndQuadrantMerged = true;
                    ellipseMaxRadius = 0;
                }
            }

            // The merged span is drawn only when both crossing offsets stay within the current
            // ellipse x; the second region below also accepts equality for the start offset.
            if (isStartAndEndQuadrantMerged && ((k1 * ellipseMaxRadius) <= xEllipse)
                    && ((k1 * ellipseMinRadius) < xEllipse)) {
                this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc
                        + ellipseMaxRadius, xc + ellipseMinRadius, y, true);
            }

            // A positive decision value steps one row inward before x advances, as in the usual
            // midpoint ellipse.
            if (F > 0L) {
                --yEllipse;
                incXLastXOfLowerPart -= twoA2;
                F -= incXLastXOfLowerPart;
            }
            ++xEllipse;
            lastXOfLowerPart += twoB2;
            F += (b2 + lastXOfLowerPart);
        }

        // second region of the midpoint algorithm
        long F2 = F + (3L * (a2 - b2) / 2L - (lastXOfLowerPart + incXLastXOfLowerPart) >> 1);

        // The second region runs row by row until y passes the axis, and compares row heights
        // instead of slopes against the direction points.
        while (yEllipse >= 0) {
            final int y = yc + k2 * yEllipse;
            final int tmpStartAngle = k2 * yEllipse * startX;
            final int tmpEndAngle = k2 * yEllipse * endX;
            final boolean isStartAngleInQuantizedQuadrant = isStartingQuarterFilled
                    && ((yEllipse * orientation) > (startY * k1));
            final boolean isEndAngleInQuantizedQuadrant = isEndingQuarterFilled
                    && ((yEllipse * orientation) < (endY * k1));
            int ellipseMinRadius = ((startY == 0) ? 0
                    : (tmpStartAngle / startY));
            int ellipseMaxRadius = ((endY == 0) ? 0
                    : (tmpEndAngle / endY));

            if ((isStartAngleInQuantizedQuadrant ^ isEndAngleInQuantizedQuadrant)
                    == (edgeFilling || areAnglesCrossed)) {
                this.drawArcSpan(sMicroUIGraphicsContext, xc, ellipseMinRadius,
                        ellipseMaxRadius, xc + (xEllipse * k1), y,
                        isEndAngleInQuantizedQuadrant,
                        isStartAngleInQuantizedQuadrant, orientation < 0, 0);
            }

            boolean isStartAndEndQuadrantMerged = false;

            if (isStartingQuarterFilled && isEndingQuarterFilled && (!edgeFilling)) {
                isStartAndEndQuadrantMerged = true;
            } else {
                if (isEndingQuarterFilled && (orientation < 0)) {
                    isStartAndEndQuadrantMerged = true;
                    ellipseMinRadius = 0;
                }
                if (isStartingQuarterFilled && (orientation > 0)) {
                    isStartAndEndQuadrantMerged = true;
                    ellipseMaxRadius = 0;
                }
            }

            if (isStartAndEndQuadrantMerged && ((k1 * ellipseMaxRadius) <= xEllipse)
                    && ((k1 * ellipseMinRadius) <= xEllipse)) {
                this.drawHLineAlgorithm(sMicroUIGraphicsContext, xc
                        + ellipseMaxRadius, xc + ellipseMinRadius, y, true);
            }

            if (F2 < 0L) {
                ++xEllipse;
                lastXOfLowerPart += twoB2;
                F2 += lastXOfLowerPart;
            }

            --yEllipse;
            incXLastXOfLowerPart -= twoA2;
            F2 += a2 - incXLastXOfLowerPart;
        }
    }

    // fills one ellipse quadrant with horizontal lines (midpoint algorithm);
    // the signs of width and height select the quadrant
    private void drawEllipseQuadrant(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            final int centerX, final int centerY, final int width, final int height) {
        int xRel = 0;
        int yRel = height;

        final long a2 = width * width;
        final long twoA2 = 2L * a2;
        final long b2 = height * height;
        final long twoB2 = 2L * b2;
        final int xSense = ((width > 0) ? 1 : -1);
        final int ySense = ((height > 0) ? 1 : -1);
        long F = b2 - a2 * height * ySense + (a2 >> 2);
        long b2xRel = 0L;
        long a2yRel = twoA2 * height * ySense;

        // First region, while 2b²x < 2a²y. For width 2 and height 1: a2 4, b2 1, F starts at -2.
        // The loop draws row +1 up to x 0, then row +1 up to x 1, then drops to row 0 with xRel 2
        // and exits because 4 < 0 is false.
        while (b2xRel < a2yRel) {
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, centerX + xRel, centerX,
                    centerY + yRel, true);

            if (F > 0L) {
                yRel -= ySense;
                a2yRel -= twoA2;
                F -= a2yRel;
            }

            xRel += xSense;
            b2xRel += twoB2;
            F += (b2 + b2xRel);
        }

        // Continuing the example, F2 = 6 + ((4 - 4) >> 1) = 6. The second loop draws row 0 from
        // xRel 2 to the center and stops once yRel turns negative.
        long F2 = F + (3L * (a2 - b2) / 2L - (b2xRel + a2yRel) >> 1);

        // The loop condition multiplies by ySense so that negative heights also run until the axis
        // is crossed.
        while ((ySense * yRel) >= 0) {
            this.drawHLineAlgorithm(sMicroUIGraphicsContext, centerX + xRel, centerX,
                    centerY + yRel, true);

            if (F2 < 0L) {
                xRel += xSense;
                b2xRel += twoB2;
                F2 += b2xRel;
            }
            yRel -= ySense;
            a2yRel -= twoA2;
            F2 += a2 - a2yRel;
        }
    }

    private void fillArcSectors(final SMicroUIGraphicsContext sMicroUIGraphicsContext, final int x,
            final int y, final int width, final int height,
            final float startAngle, final float arcAngle) {

        // For an even size the radius used shrinks by one so the fill stays within the given width
        // and height.
        final int horizontalRadius = width >> 1;
        final int verticalRadius = height >> 1;
        final int oddHorizontal = (width % 2) == 0 ? 1 : 0;
        final int oddVertical = (height % 2) == 0 ? 1 : 0;
        final double startRad = startAngle * Math.PI / 180.0;
        final double endRad = arcAngle * Math.PI / 180.0;
        // Directions are points on the ellipse, with y negated because screen y grows downward.
        // For example, 90 degrees gives startX 0 and startY equal to minus the vertical radius
        // used.
        final int startX = (int) (MathUtil.cos(startRad)
                * (horizontalRadius - oddHorizontal));
        final int endX = (int) (MathUtil.cos(endRad)
                * (horizontalRadius - oddHorizontal));
        final int startY = (int) (-MathUtil.sin(startRad)
                * (verticalRadius - oddVertical));
        final int endY = (int) (-MathUtil.sin(endRad)
                * (verticalRadius - oddVertical));
        // Holds the clip flag set by fillArc; each sector overwrites the flag and the last line
        // restores this value.
        final boolean isAntiAliased = SMicroUIGraphicsContext.isClipEnabled(sMicroUIGraphicsContext);

        // The two sectors that draw downward from y run only when that band shares rows with the
        // clip; the comparison is done on short values.
        if (((short) FixedMath.max(y,
                SMicroUIGraphicsContext.getClipY(sMicroUIGraphicsContext))) <= ((short) FixedMath
                .min(y + verticalRadius,
                        SMicroUIGraphicsContext.getClipYMax(sMicroUIGraphicsContext)))) {
            // FIRST SECTOR
            SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext, (isAntiAliased && (!SMicroUIGraphicsContext.containsRect(
                    sMicroUIGraphicsContext, x, y, x + horizontalRadius,
                    y + verticalRadius))));
            // A sector holding the start or end direction is traced with drawEllipseBoundary.
            // Otherwise the degree tests decide whether the arc covers the whole quadrant, which
            // is then filled by drawEllipseQuadrant.
            if (((startX > 0) && (startY > 0))
                    || ((endX > 0) && (endY > 0))) {
                this.drawEllipseBoundary(sMicroUIGraphicsContext, x, y, horizontalRadius
                        - oddHorizontal, verticalRadius - oddVertical, startX,
                        startY, endX, endY, (startAngle
                                - arcAngle) < 0.0f);
            } else if (((arcAngle <= 315.0f) && (startAngle <= arcAngle))) {
                this.drawEllipseQuadrant(sMicroUIGraphicsContext, x, y,
                        horizontalRadius - oddHorizontal, verticalRadius
                        - oddVertical);
            }

            // SECOND SECTOR
            SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext, (isAntiAliased && (!SMicroUIGraphicsContext.containsRect(
                    sMicroUIGraphicsContext, x - horizontalRadius, y, x, y
                    + verticalRadius))));

            // Mirror of the first sector to the left of x, using a negative horizontal radius and
            // x - oddHorizontal as the center for even widths.
            if (((startX < 0) && (startY > 0))
                    || ((endX < 0) && (endY > 0))) {
                this.drawEllipseBoundary(sMicroUIGraphicsContext, x - oddHorizontal, y,
                        -horizontalRadius + oddHorizontal, verticalRadius
                        - oddVertical, startX, startY, endX, endY,
                        (startAngle - arcAngle) < 0.0f);
            } else if (((arcAngle < 225.0f) && (startAngle <= arcAngle))
                    || ((startAngle > 225.0f) && ((arcAngle < 225.0f)
                            || (arcAngle >= startAngle)))) {
                this.drawEllipseQuadrant(sMicroUIGraphicsContext, x - oddHorizontal,
                        y, -horizontalRadius + oddHorizontal, verticalRadius
                        - oddVertical);
            }
        }

        // Same row test for the upper band, from y - verticalRadius to y, which holds the third
        // and fourth sectors.
        if ((short) FixedMath.max(y - verticalRadius,
                SMicroUIGraphicsContext.getClipY(sMicroUIGraphicsContext)) <= (short) FixedMath
                        .min(y,
                                SMicroUIGraphicsContext.getClipYMax(sMicroUIGraphicsContext))) {
            // THIRD SECTOR
            SMicroUIGraphicsContext
                    .setClipEnabled(
                            sMicroUIGraphicsContext,
                            (isAntiAliased && (!SMicroUIGraphicsContext.containsRect(
                                    sMicroUIGraphicsContext, x,
                                    y - verticalRadius, x + horizontalRadius, y))));

            if (((startX > 0) && (startY < 0))
                    || ((endX > 0) && (endY < 0))) {
                this.drawEllipseBoundary(sMicroUIGraphicsContext, x, y - oddVertical,
                        horizontalRadius - oddHorizontal, -verticalRadius
                        + oddVertical, startX, startY, endX, endY,
                        (startAngle - arcAngle) < 0.0f);
            } else if (((startAngle >= 45.0f) && (startAngle <= arcAngle || arcAngle <= 45.0f))
                    || (startAngle == arcAngle && startAngle == 0.0f)) {
                this.drawEllipseQuadrant(sMicroUIGraphicsContext, x, y - oddVertical,
                        horizontalRadius - oddHorizontal, -verticalRadius
                        + oddVertical);
            }

            // FOURTH SECTOR
            SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext, (isAntiAliased && (!SMicroUIGraphicsContext.containsRect(
                    sMicroUIGraphicsContext, x - horizontalRadius, y - verticalRadius, x,
                    y))));

            if (((startX < 0) && (startY < 0))
                    || ((endX < 0) && (endY < 0))) {
                this.drawEllipseBoundary(sMicroUIGraphicsContext, x - oddHorizontal,
                        y - oddVertical, -horizontalRadius + oddHorizontal,
                        -verticalRadius + oddVertical, startX, startY, endX,
                        endY, (startAngle - arcAngle) < 0.0f);
            } else if (((arcAngle < 135.0f) && (startAngle <= arcAngle))
                    || ((startAngle > 135.0f) && ((arcAngle < 135.0f)
                            || (arcAngle >= startAngle)))) {
                this.drawEllipseQuadrant(sMicroUIGraphicsContext, x - oddHorizontal,
                        y - oddVertical, -horizontalRadius + oddHorizontal,
                        -verticalRadius + oddVertical);
            }
        }
        // Restores the clip flag the method found on entry, undoing the per-sector settings.
        SMicroUIGraphicsContext.setClipEnabled(sMicroUIGraphicsContext, isAntiAliased);
    }

    // difference of the two values, moved one shifted unit away from zero
    protected final int getStep(final int currValue, final int obtuse,
            final int alphaWidth) {
        // Returns the difference moved away from zero by 2^alphaWidth. For example, (10, 3, 4)
        // gives 7 + 16 = 23, (3, 10, 4) gives -23, and equal values give 0.
        final int areaDiff = currValue - obtuse;
        int step = 0;

        if (areaDiff < 0) {
            step = ((-1) << alphaWidth);
        } else if (areaDiff > 0) {
            step = (1 << alphaWidth);
        }

        return areaDiff + step;
    }

    private void drawLineOrdered(final SMicroUIGraphicsContext sMicroUIGraphicsContext,
            int x0, int y0, int x1, int y1) {
        // Swaps the end points so the line always runs with non-decreasing y before it reaches
        // ShapeDrawer.drawLine.
        if (y0 > y1) {
            final int oldY0 = y0;
            final int oldX0 = x0;
            x0 = x1;
            y0 = y1;
            x1 = oldX0;
            y1 = oldY0;
        }
        ShapeDrawer.drawLine(this, sMicroUIGraphicsContext, x0, y0,
                x1, y1);
    }

    // --------- API TO BE IMPLEMENTED BY BACKENDS

    protected abstract boolean platformInitialize(
            final SMicroUIImage sMicroUIImage);

    /**
     * Receives the allocated block, the bytes per pixel, the growth the platform asked for, and
     * the final alignment from openOffScreenAlgorithm. A nonzero result makes the caller free the
     * block.
     */
    protected abstract int platformInitNewImage(
            final SMicroUIImage sMicroUIImage, final MemoryRange out,
            final int packedSize, final int packedOffset,
            final int optimalAlignement);

    protected abstract byte platformGetLCDFormat();

    /**
     * Must return a value in 0..255 for a format with a drawer; anything else makes
     * openOffScreenAlgorithm return -7.
     */
    protected abstract int platformGetDrawerIdentifier(
            final byte format);

    /**
     * Receives the stride in words and returns a word count that is converted back to bytes.
     */
    protected abstract int platformGetMemWHInBytes(
            final byte format, final int width, final int height,
            final int lineByteNumber);

    /**
     * Both refs hold the engine's size and alignment on entry. The platform may raise them;
     * smaller values are ignored by the caller.
     */
    protected abstract void platformAdjustNewImageCharacteristics(
            final byte format, final int width, final int height,
            final IntRef optimalSize, final IntRef optimalAlignment);

    protected abstract void platformDisposeOffscreen(
            final SMicroUIImage sMicroUIImage);

    public abstract void platformLinkImage(SMicroUIImage sMicroUIImage,
            int offscreenDataOffset, boolean isWritable);

    public abstract int platformReadARGBPixel(SMicroUIImage sMicroUIImage, int x,
            int y);

    public abstract void platformNotifySMicroUIGraphicsContextChanged(
            SMicroUIGraphicsContext graphics);

    public abstract int getNbBitsPerPixel();

    public abstract boolean isColor();

    /**
     * Receives the data after the 8 skipped bytes, or its heap copy, with a header already set up.
     */
    protected abstract int platformLoadRAWImage(final MemoryRange buffer, final int imageDataSize,
            final SMicroUIImage smicroUIImage);

    protected abstract void platformConvertImage(SMicroUIImage image, SMicroUIImage dstImage, int srcX, int srcY,
            int dstWidth, int dstHeight, int xStartDst, int yStartDst);

    protected abstract int platformGetImageDataAddress(
            final SMicroUIImage smicroUIImage);

    public abstract int platformGetMemWH(SMicroUIImage image);

    public abstract void setContrast(int contrastValue);

    public abstract int getContrast();

    public abstract void setBacklight(int backlightValue);

    public abstract boolean hasBacklight();

    public abstract int getBacklight();

    public abstract void platformDrawARGBPixel(SMicroUIImage graphics, int x, int y,
            int col);

    public abstract void platformDrawLCDPixel(SMicroUIImage graphics, int x, int y,
            int col);

    /**
     * Pixel access runs in three steps: get this struct, prepare it with one of the Prepare calls,
     * then call Read, Set, Draw or Copy per pixel, as readPixel and getARGB do.
     */
    public abstract Struct platformImageUtilsGetStruct();

    public abstract void platformImageUtilsPrepareCopy(Struct sImageUtilsAlgo,
            SMicroUIImage sSrcImage, SMicroUIImage sDestImage, int alpha, int mode);

    public abstract void platformImageUtilsPrepareDraw(Struct imageUtils,
            SMicroUIImage destImage, int col);

    public abstract void platformImageUtilsPrepareSet(Struct imageUtils,
            SMicroUIImage destImage);

    public abstract void platformImageUtilsPrepareRead(Struct imageUtils,
            SMicroUIImage srcImage, int color);

    public abstract void platformImageUtilsCopy(Struct imageUtils, int srcX, int srcY,
            int destX, int destY);

    public abstract void platformImageUtilsDraw(Struct imageUtils, int x, int y,
            int color);

    public abstract void platformImageUtilsSet(Struct imageUtils, int x, int y, int col);

    public abstract int platformImageUtilsRead(Struct imageUtils, int x, int y);

    /**
     * Receives inclusive corners already clipped when the context's clip flag is set.
     */
    public abstract void platformFillRect(SMicroUIGraphicsContext sMicroUIGraphicsContext, int x,
            int y, int x2, int y2, int color);

    /**
     * x1 is never greater than x2 once the clip test has run.
     */
    public abstract void platformDrawHLine(SMicroUIGraphicsContext sMicroUIGraphicsContext, int x1,
            int x2, int y, int color);

    public abstract void platformDrawVLine(SMicroUIGraphicsContext sMicroUIGraphicsContext, int x, int y1,
            int y2, int color);

    /**
     * mode is 8 or 9 when source and destination share a buffer, and otherwise the value passed by
     * the caller (0 or the flip side).
     */
    public abstract void platformDrawRegion(SMicroUIImage sourceImage, int startX, int startY,
            int srcWidth, int srcHeight, int srcImageW, int srcImageH,
            SMicroUIGraphicsContext sMicroUIGraphicsContext, int destX, int destY,
            int destImageW, int destImageH, int color, int alpha, int mode);

    public abstract int getDisplayColor(int color);

    protected abstract int platformGetNbColors();

    public abstract boolean isDoubleBuffered();

    protected abstract int platformGetLCDWidth();

    protected abstract int platformGetLCDHeight();

    protected abstract int platformGetGraphicsBufferMemoryWidth();

    protected abstract int platformGetGraphicsBufferMemoryHeight();

    /**
     * Called after each offscreen open, whether or not it succeeded, and after each image
     * conversion.
     */
    public abstract void platformFinalizeOffscreen();

    public abstract void platformSetFullyOpaque(SMicroUIImage smicroUIImage);

    protected abstract boolean platformIsFullyOpaque(
            final SMicroUIImage smicroUIImage);

    public abstract boolean platformPrepareBlending(IntRef redMask, IntRef greenMask);

    public abstract void platformError(int errorMsgNumber);

    public abstract int platformBackendDecodeImage(MemoryRange buffer,
            int bufDecodedLen, byte cmd, SMicroUIImage image);

}
