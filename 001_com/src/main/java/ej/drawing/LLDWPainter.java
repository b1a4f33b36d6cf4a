package ej.drawing;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImage;

/**
 * Native entry points for the drawing library. Each one locks the display, maps the raw context
 * bytes, and forwards the call to the drawer registered for that context.
 */
public class LLDWPainter {

	/**
	 * The kinds of end of a thick line; val is the code the natives and the engine use.
	 */
	public enum DrawingCap {
		DRAWING_ENDOFLINE_NONE(0), DRAWING_ENDOFLINE_ROUNDED(1), DRAWING_ENDOFLINE_PERPENDICULAR(2);

		public final int val;

		DrawingCap(int val) {
			this.val = val;
		}
	}

	/**
	 * The flips and rotations of an image; val is the code the natives and the engine use.
	 */
	public enum DrawingFlip {
		DRAWING_FLIP_NONE(0), DRAWING_FLIP_MIRROR_90(1), DRAWING_FLIP_270(2), DRAWING_FLIP_MIRROR(3),
		DRAWING_FLIP_180(4), DRAWING_FLIP_MIRROR_270(5), DRAWING_FLIP_MIRROR_180(6), DRAWING_FLIP_90(7);

		public final int val;

		DrawingFlip(int val) {
			this.val = val;
		}
	}

	private LLDWPainter() {
        // static methods only
	}
	
	/**
	 * Draws a thick and faded point.
	 * 
	 * @param ctx
	 *            the graphics context where to draw
	 * @param x
	 *            the X coordinate of the upper-left corner of the point
	 * @param y
	 *            the Y coordinate of the upper-left corner of the point
	 * @param lineThickness
	 *            the plain area thickness of the line
	 * @param fadeWidth
	 *            the faded area thickness of the line
	 */
	public static void drawThickFadedPoint(byte[] ctx, int x, int y, int lineThickness, int fadeWidth) {
		LLUIDisplay display = LLUIDisplay.Instance;
		// Mapping replaces the wrapper's current array, so mapping and drawing have to stay inside
		// a single lock on the display. Two threads mapping at once would otherwise draw into each
		// other's contexts.
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			// When drawing is refused the call does nothing, and the arguments are not checked.
			if (microUICtx.requestDrawing()) {
				// The point is drawn when either the plain part or the faded part is positive. If
				// both are zero or negative, nothing is drawn.
				if (lineThickness > 0 || fadeWidth > 0) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickFadedPoint(microUICtx, x, y, lineThickness, fadeWidth);
				}
			}
		}
	}
	
	/**
	 * Draws a thick and faded line.
	 * 
	 * @param ctx
	 *            the graphics context where to draw
	 * @param x1
	 *            the X coordinate of the first point of the line
	 * @param y1
	 *            the Y coordinate of the first point of the line
	 * @param x2
	 *            the X coordinate of the second point of the line
	 * @param y2
	 *            the Y coordinate of the second point of the line
	 * @param lineThickness
	 *            the plain area thickness of the line
	 * @param fadeWidth
	 *            the faded area thickness of the line
	 * @param startEnd
	 *            the kind of start cap
	 * @param endEnd
	 *            the kind of end cap
	 */
	public static void drawThickFadedLine(byte[] ctx, int x1, int y1, int x2, int y2, int lineThickness, int fadeWidth, int startEnd, int endEnd) {
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				if (lineThickness > 0 || fadeWidth > 0) {
					// The cap codes are converted only when something is drawn. An invalid code
					// therefore throws only after the drawing request and the size checks have
					// passed.
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickFadedLine(microUICtx, x1, y1, x2, y2, lineThickness, fadeWidth,
							toEndOfLineCap(startEnd), toEndOfLineCap(endEnd));
				}
			}
		}
	}

	/**
	 * Draws a thick and faded circle.
	 * @param ctx             the graphics context where to draw
	 * @param cxCentre        the center's x coordinate
	 * @param cyCentre        the center's y coordinate 
	 * @param nRadius         the radius
	 * @param lineThickness   the plain area thickness of the line
	 * @param fadeWidth       the faded area thickness of the line
	 */
	public static void drawThickFadedCircle(byte[] ctx, int cxCentre, int cyCentre, int nRadius, int lineThickness, int fadeWidth) {
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				// A radius of zero or less, or no thickness at all, draws nothing.
				if (nRadius > 0 && (lineThickness > 0 || fadeWidth > 0)) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickFadedCircle(microUICtx, cxCentre, cyCentre, nRadius, lineThickness,
							fadeWidth);
				}
			}
		}
	}

	/**
	 * Draws a circular arc for a thick and faded look.
	 * @param ctx             the graphics context where to draw
	 * @param cxCentre        the center's x coordinate
	 * @param cyCentre        the center's y coordinate 
	 * @param nRadius         the radius
	 * @param angleStart      the starting angle of the arc
	 * @param arcAngle        the angle size of the arc
	 * @param lineThickness   the plain area thickness of the line
	 * @param fadeWidth       the faded area thickness of the line
	 * @param startEnd        the kind of start cap
	 * @param endEnd          the kind of end cap
	 */
	public static void drawThickFadedCircleArc(byte[] ctx, int cxCentre, int cyCentre, int nRadius, float angleStart, float arcAngle, int lineThickness, int fadeWidth, int startEnd, int endEnd) {
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				// An arc angle of exactly 0 draws nothing. Negative angles are passed on
				// unchanged.
				if (nRadius > 0 && arcAngle != 0 && (lineThickness > 0 || fadeWidth > 0)) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickFadedCircleArc(microUICtx, cxCentre, cyCentre, nRadius, angleStart, arcAngle, lineThickness, fadeWidth,
							toEndOfLineCap(startEnd), toEndOfLineCap(endEnd));
				}
			}
		}
	}

	/**
	 * Draws a thick and faded ellipse.
	 * @param ctx          the graphics context where to draw
	 * @param x            the bounding box x coordinate
	 * @param y            the bounding box y coordinate 
	 * @param nWidth       the bounding box width
	 * @param nHeight      the bounding box height 
	 * @param lineThickness the plain area thickness of the line
	 * @param fadeWidth    the faded area thickness of the line
	 */
	public static void drawThickFadedEllipse(byte[] ctx, int x, int y, int nWidth, int nHeight, int lineThickness, int fadeWidth) {
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				// The box must have a positive width and height. The thickness or the fade
				// must be positive.
				if ((nWidth > 0) && (nHeight > 0) && ((lineThickness > 0) || (fadeWidth > 0))) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickFadedEllipse(microUICtx, x, y, nWidth, nHeight, lineThickness, fadeWidth);
				}
			}
		}
	}
	
	/**
	 * Draws a thick line.
	 * @param ctx          the graphics context where to draw
	 * @param x1           the line's x starting point
	 * @param y1           the line's y starting point
	 * @param x2           the line's x ending point
	 * @param y2           the line's y ending point
	 * @param lineThickness the drawn thick
	 */
	public static void drawThickLine(byte[] ctx, int x1, int y1, int x2, int y2, int lineThickness){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				if (lineThickness > 0) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickLine(microUICtx, x1, y1, x2, y2, lineThickness);
				}
			}
		}
	}
	
	/**
	 * Draws a thick ellipse.
	 * @param ctx          the graphics context where to draw
	 * @param x            the bounding box x coordinate
	 * @param y            the bounding box y coordinate 
	 * @param width        the external width of the thick ellipse
	 * @param height       the external height of the thick ellipse 
	 * @param lineThickness the drawn thick
	 */
	public static void drawThickEllipse(byte[] ctx, int x, int y, int width, int height, int lineThickness){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				// A thick ellipse needs a positive width, a positive height and a positive
				// thickness.
				if ((width > 0) && (height > 0) && (lineThickness > 0)) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickEllipse(microUICtx, x, y, width, height, lineThickness);
				}
			}
		}
	}
	
	/**
	 * Draws a thick circle.
	 * @param ctx          the graphics context where to draw
	 * @param x            the center x coordinate
	 * @param y            the center y coordinate 
	 * @param radius       the radius of the thick circle
	 * @param lineThickness the drawn thick
	 */
	public static void drawThickCircle(byte[] ctx, int x, int y, int radius, int lineThickness){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				if ((radius > 0) && (lineThickness > 0)) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickCircle(microUICtx, x, y, radius, lineThickness);
				}
			}
		}
	}
	

	/**
	 * Draws a thick circle arc.
	 *
	 * @param ctx
	 *            the graphics context where to draw
	 * @param x
	 *            x-coordinate of the center of the arc
	 * @param y
	 *            y-coordinate of the center of the arc
	 * @param radius
	 *            the radius of the (circle) arc
	 * @param rad_angle_start
	 *            the start angle of the arc
	 * @param arc_angle
	 *            the angle of the arc
	 * @param lineThickness
	 *            the line thickness
	 */
	public static void drawThickCircleArc(byte[] ctx, int x, int y, int radius, float rad_angle_start, float arc_angle, int lineThickness){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			if (microUICtx.requestDrawing()) {
				// A radius of zero or less, an arc angle of 0, or a thickness of zero or less
				// skips the draw.
				if ((radius > 0) && (arc_angle != 0) && (lineThickness > 0)) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawThickCircleArc(microUICtx, x, y, radius, rad_angle_start, arc_angle, lineThickness);
				}
			}
		}
	}
	
	/**
	 * Draws a Drawing image.
	 *
	 * @param ctx
	 *            the graphics context where to draw
	 * @param img
	 *            the image to draw
	 * @param subX
	 *            The x coordinate of the source image region to draw
	 * @param subY
	 *            The y coordinate of the source image region to draw
	 * @param width
	 *            The width of the source image region to drawn from img
	 * @param height
	 *            The height of the source image region to drawn from img
	 * @param x
	 *            The x coordinate in ctx of the location where to draw img
	 * @param y
	 *            The y coordinate in ctx of the location where to draw img
	 * @param flipping
	 *            The flip mode kind, between 0 and 7
	 * @param globalAlpha
	 *            Between 0 and 255 value to adjust opacity of img when it is drawn, 0 means fully transparent
	 */
	public static void drawFlippedImage(byte[] ctx, byte[] img, int subX, int subY, int width, int height, int x, int y, int flipping, int globalAlpha){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			// The image is mapped before the drawing request is made, so it is mapped even when
			// drawing is refused.
			MicroUIImage microUIImg = display.mapMicroUIImage(img);
			if (microUICtx.requestDrawing()) {
				// Nothing is drawn when the alpha is 0 or less or the source image is closed. The
				// flip code is converted only after these checks pass.
				if (globalAlpha > 0 && !microUIImg.isClosed()) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawFlippedImage(microUICtx, microUIImg, subX, subY, width, height, x, y, toDrawingFlip(flipping), globalAlpha);
				}
			}
		}
	}

	/**
	 * Draws a rotated Drawing image with bilinear interpolation.
	 * @param ctx           the graphics context where to draw
	 * @param img           the image to draw
	 * @param x             the x coordinate where to draw the image
	 * @param y             the y coordinate where to draw the image
	 * @param rotationX     the x coordinate of the rotation center
	 * @param rotationY     the y coordinate of the rotation center
	 * @param angle         the rotation angle
	 * @param globalAlpha   the global opacity value
	 */
	public static void drawRotatedImageBilinear(byte[] ctx, byte[] img, int x, int y, int rotationX, int rotationY, float angle, int globalAlpha){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			MicroUIImage microUIImg = display.mapMicroUIImage(img);
			if (microUICtx.requestDrawing()) {
				// Nothing is drawn when the alpha is 0 or less or the source image is closed. The
				// angle and rotation center are passed on unchecked.
				if (globalAlpha > 0 && !microUIImg.isClosed()) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawRotatedImageBilinear(microUICtx, microUIImg, x, y, rotationX, rotationY, angle, globalAlpha);
				}
			}
		}
	}

	/**
	 * Draws a rotated Drawing image with nearest neighbor interpolation.
	 * @param ctx           the graphics context where to draw
	 * @param img           the image to draw
	 * @param x             the x coordinate where to draw the image
	 * @param y             the y coordinate where to draw the image
	 * @param rotationX     the x coordinate of the rotation center
	 * @param rotationY     the y coordinate of the rotation center
	 * @param angle         the rotation angle
	 * @param globalAlpha   the global opacity value
	 */
	public static void drawRotatedImageNearestNeighbor(byte[] ctx, byte[] img, int x, int y, int rotationX, int rotationY, float angle, int globalAlpha){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			MicroUIImage microUIImg = display.mapMicroUIImage(img);
			if (microUICtx.requestDrawing()) {
				if (globalAlpha > 0 && !microUIImg.isClosed()) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawRotatedImageNearestNeighbor(microUICtx, microUIImg, x, y, rotationX, rotationY, angle, globalAlpha);
				}
			}
		}
	}

	/**
	 * Draws a scaled Drawing image with bilinear interpolation.
	 * @param ctx           the graphics context where to draw
	 * @param img           the image to draw
	 * @param x             the x coordinate where to draw the image
	 * @param y             the y coordinate where to draw the image
	 * @param xScale        the image horizontal scale factor
	 * @param yScale        the image vertical scale factor
	 * @param globalAlpha   the global opacity value
	 */
	public static void drawScaledImageBilinear(byte[] ctx, byte[] img, int x, int y, float xScale, float yScale, int globalAlpha){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			MicroUIImage microUIImg = display.mapMicroUIImage(img);
			if (microUICtx.requestDrawing()) {
				// The scale factors are passed on unchecked. Only the alpha and the closed state
				// of the image are tested here.
				if (globalAlpha > 0 && !microUIImg.isClosed()) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawScaledImageBilinear(microUICtx, microUIImg, x, y, xScale, yScale, globalAlpha);
				}
			}
		}
	}

	/**
	 * Draws a scaled Drawing image with nearest neighbor interpolation.
	 * @param ctx           the graphics context where to draw
	 * @param img           the image to draw
	 * @param x             the x coordinate where to draw the image
	 * @param y             the y coordinate where to draw the image
	 * @param xScale        the image horizontal scale factor
	 * @param yScale        the image vertical scale factor
	 * @param globalAlpha   the global opacity value
	 */
	public static void drawScaledImageNearestNeighbor(byte[] ctx, byte[] img, int x, int y, float xScale, float yScale, int globalAlpha){
		LLUIDisplay display = LLUIDisplay.Instance;
		synchronized (display) {
			MicroUIGraphicsContext microUICtx = display.mapMicroUIGraphicsContext(ctx);
			MicroUIImage microUIImg = display.mapMicroUIImage(img);
			if (microUICtx.requestDrawing()) {
				if (globalAlpha > 0 && !microUIImg.isClosed()) {
					LLUIDisplay.Instance.getUIDrawer(microUICtx).drawScaledImageNearestNeighbor(microUICtx, microUIImg, x, y, xScale, yScale, globalAlpha);
				}
			}
		}
	}

	/**
	 * Maps the native cap codes 0, 1 and 2 to NONE, ROUNDED and PERPENDICULAR. Any other code
	 * throws IllegalArgumentException.
	 */
	private static DrawingCap toEndOfLineCap(int value) {
		switch (value) {
		        case 0:
		        	return DrawingCap.DRAWING_ENDOFLINE_NONE;
		        case 1:
		        	return DrawingCap.DRAWING_ENDOFLINE_ROUNDED;	
		        case 2:
		        	return DrawingCap.DRAWING_ENDOFLINE_PERPENDICULAR;
				default:
					throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Maps the native flip codes 0 to 7 to flip modes. The numbering is not in rotation order,
	 * since 1 is MIRROR_90, 2 is 270 and 7 is 90. Any other code throws IllegalArgumentException.
	 */
	private static DrawingFlip toDrawingFlip(int value) {
		 switch (value) {
        case 0:
        	return DrawingFlip.DRAWING_FLIP_NONE;
        case 1:
        	return DrawingFlip.DRAWING_FLIP_MIRROR_90;	
        case 2:
        	return DrawingFlip.DRAWING_FLIP_270;
        case 3:
        	return DrawingFlip.DRAWING_FLIP_MIRROR;
        case 4:
        	return DrawingFlip.DRAWING_FLIP_180;	
        case 5:
        	return DrawingFlip.DRAWING_FLIP_MIRROR_270;
        case 6:
        	return DrawingFlip.DRAWING_FLIP_MIRROR_180;	
        case 7:
        	return DrawingFlip.DRAWING_FLIP_90;
		default:
			throw new IllegalArgumentException();
}
	}	
}
