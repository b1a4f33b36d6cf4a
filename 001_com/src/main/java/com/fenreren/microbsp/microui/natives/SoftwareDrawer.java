package com.fenreren.microbsp.microui.natives;

import ej.drawing.LLDWPainter.DrawingCap;
import ej.drawing.LLDWPainter.DrawingFlip;
import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImage;
import ej.microui.display.MicroUIImageFormat;
import ej.microui.display.UIDrawing;

/**
 * Default draw engine to perform software pixel operations.
 */
class SoftwareDrawer implements UIDrawing {

	@Override
	public MicroUIImageFormat handledFormat() {
		return LLUIDisplay.Instance.getDisplayFormat();
	}

	/**
	 * 
	 * @param gc Graphics context
	 * @param xdst X position of the destination
	 * @param ydst Y position of the destination
	 */
	@Override
	public void writePixel(MicroUIGraphicsContext gc,int xdst,int ydst){
		// The colour is not passed here; the engine takes it from the unwrapped graphics context.
		DisplaySystemWrapper.getDisplaySystem().drawPixel(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst);
	}

	/**
	 * 
	 * @param gc Graphics context
	 * @param xdst X position of the destination
	 * @param ydst Y position of the destination
	 * @param xsrc X position of the source
	 * @param ysrc Y position of the source
	 */
	@Override
	public void drawLine(MicroUIGraphicsContext gc,int xdst,int ydst,int xsrc,int ysrc){
		// Argument order is kept as received, destination point first, then source point.
		DisplaySystemWrapper.getDisplaySystem().drawLine(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, xsrc, ysrc);
	}

	/**
	 * 
	 * @param gc Graphics context
	 * @param xdst X position of the destination
	 * @param ydst Y position of the destination
	 * @param size Length of the line
	 */
	@Override
	public void drawHorizontalLine(MicroUIGraphicsContext gc,int xdst,int ydst,int size){
		// The size argument is passed unchanged as the line length.
		DisplaySystemWrapper.getDisplaySystem().drawHLine(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, size);
	}

	/**
	 * 
	 * @param gc Graphics context
	 * @param xdst X position of the destination
	 * @param ydst Y position of the destination
	 * @param size Length of the line
	 */
	@Override
	public void drawVerticalLine(MicroUIGraphicsContext gc,int xdst,int ydst,int size){
		DisplaySystemWrapper.getDisplaySystem().drawVLine(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, size);
	}

	/**
	 * draw a rectangle
	 * @param width width of the rectangle which is drawn
	 * @param height height of the rectangle which is drawn
	 */
	@Override
	public void drawRectangle(MicroUIGraphicsContext gc,
			int xdst, int ydst, int width, int height) {
		// Width and height are forwarded without clipping; bounds handling is left to the engine.
		DisplaySystemWrapper.getDisplaySystem().drawRect(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, width, height);
	}

	/**
	 * draw a filled rectangle
	 * @param width width of the rectangle which is drawn
	 * @param height height of the rectangle which is drawn
	 */
	@Override
	public void fillRectangle(MicroUIGraphicsContext gc,
			int xdst, int ydst, int width, int height) {
		DisplaySystemWrapper.getDisplaySystem().fillRect(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, width, height);
	}
	
	@Override
	public void drawRoundedRectangle(MicroUIGraphicsContext gc, 
			int xDst, int yDst, int width, int height,
			int arcWidth, int arcHeight) {
		DisplaySystemWrapper.getDisplaySystem().drawRoundRect(DisplaySystemWrapper.getGraphicsContext(gc), 
				xDst, yDst, width, height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundedRectangle(MicroUIGraphicsContext gc, 
			int xDst, int yDst, int width, int height, 
			int arcWidth, int arcHeight) {
		DisplaySystemWrapper.getDisplaySystem().fillRoundRect(DisplaySystemWrapper.getGraphicsContext(gc), 
				xDst, yDst, width, height, arcWidth, arcHeight);
	}

	@Override
	public void drawCircleArc(MicroUIGraphicsContext gc,
			int xdst, int ydst, int diameter, float startAngle, float arcAngle) {
		// A circle arc is drawn as an ellipse arc whose width and height both equal the diameter.
		DisplaySystemWrapper.getDisplaySystem().drawArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				xdst, ydst, diameter, diameter, startAngle, arcAngle);
	}

	@Override
	public void drawEllipseArc(MicroUIGraphicsContext gc,
			int xdst, int ydst, int width, int height, float startAngle,
			float arcAngle) {
		DisplaySystemWrapper.getDisplaySystem().drawArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				xdst, ydst, width, height, startAngle, arcAngle);
	}

	@Override
	public void fillCircleArc(MicroUIGraphicsContext gc,
			int xdst, int ydst, int diameter, float startAngle, float arcAngle) {		
		// Same reduction as drawCircleArc: the filled circle arc uses fillArc with equal width and
		// height.
		DisplaySystemWrapper.getDisplaySystem().fillArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				xdst, ydst, diameter, diameter, startAngle, arcAngle);
	}

	@Override
	public void fillEllipseArc(MicroUIGraphicsContext gc,
			int xdst, int ydst, int width, int height, float startAngle,
			float arcAngle) {
		DisplaySystemWrapper.getDisplaySystem().fillArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				xdst, ydst, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawEllipse(MicroUIGraphicsContext gc,
			int xdst, int ydst, int width, int height) {
		DisplaySystemWrapper.getDisplaySystem().drawEllipse(DisplaySystemWrapper.getGraphicsContext(gc), 
				xdst, ydst, width, height);
	}

	@Override
	public void fillEllipse(MicroUIGraphicsContext gc,
			int xdst, int ydst, int width, int height) {
		DisplaySystemWrapper.getDisplaySystem().fillEllipse(DisplaySystemWrapper.getGraphicsContext(gc), 
				xdst, ydst, width, height);
		
	}
	
	@Override
	public void drawCircle(MicroUIGraphicsContext gc,int xdst, int ydst, int diameter) {
		DisplaySystemWrapper.getDisplaySystem().drawCircle(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, diameter);
		
	}

	@Override
	public void fillCircle(MicroUIGraphicsContext gc, int xdst, int ydst, int diameter) {	
		DisplaySystemWrapper.getDisplaySystem().fillCircle(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, diameter);
	}

	@Override
	public void drawImage(MicroUIGraphicsContext gc, MicroUIImage src, int xdst, int ydst, int xsrc, int ysrc, int width,
			int height, int alpha) {
		DisplaySystemWrapper.getDisplaySystem().drawImage(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), xdst, ydst, xsrc, ysrc, width, height, alpha);
	}



	/**
	 * 
	 * @param gc
	 * @param size
	 * @param color
	 * @param xdst
	 * @param ydst
	 */
	@Override
	public void drawThickFadedPoint(MicroUIGraphicsContext gc, int size, int color, int xdst, int ydst) {
		// The engine takes coordinates before thickness and colour, the reverse of the UIDrawing
		// parameter order.
		DisplaySystemWrapper.getDisplaySystem().drawAAPoint(DisplaySystemWrapper.getGraphicsContext(gc), xdst, ydst, size, color);		
	}

	/**
	 * 
	 * @param gc
	 * @param size
	 * @param color
	 * @param xdst
	 * @param ydst
	 * @param xsrc
	 * @param ysrc
	 * @param dcap
	 * @param scap
	 */
	@Override
	public void drawThickFadedLine(MicroUIGraphicsContext gc, int size, int color,
			int xdst, int ydst, int xsrc, int ysrc, DrawingCap dcap, DrawingCap scap) {		
		// The source point is passed first and the destination last, the reverse of the order
		// received, and the caps are passed as their raw val codes.
		DisplaySystemWrapper.getDisplaySystem().drawAALine(DisplaySystemWrapper.getGraphicsContext(gc), 
				xsrc, ysrc, size, color, xdst, ydst, dcap.val, scap.val);
	}

	/**
	 * 
	 * @param gc
	 * @param size
	 * @param color
	 * @param radius
	 * @param xc
	 * @param yc
	 */
	@Override
	public void drawThickFadedCircle(MicroUIGraphicsContext gc, int size, int color, int radius, int xc, int yc){
		// The centre comes first, then thickness and colour, with the radius last.
		DisplaySystemWrapper.getDisplaySystem().drawAACircle(DisplaySystemWrapper.getGraphicsContext(gc), xc, yc, size, color, radius);
	}
	
	@Override
	public void drawThickFadedCircleArc(MicroUIGraphicsContext gc, int size, int color, int radius, 
			float startAngle, float endAngle, int xc, int yc,
			DrawingCap startDCap, DrawingCap endDCap) {		
		// Start and end caps are forwarded as raw val codes, in the same order as the angles.
		DisplaySystemWrapper.getDisplaySystem().drawAACircleArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				xc, yc, size, color, radius, startAngle, endAngle, startDCap.val, endDCap.val);
	}
	
	/**
	 * 
	 * @param gc
	 * @param size
	 * @param color
	 * @param rx
	 * @param ry
	 * @param xc
	 * @param yc
	 */
	@Override
	public void drawThickFadedEllipse(MicroUIGraphicsContext gc, int size, int color, int rx, int ry, int xc, int yc){
		// Radii rx and ry are passed after colour, matching the engine's centre, size, colour,
		// radii order.
		DisplaySystemWrapper.getDisplaySystem().drawAAEllipse(DisplaySystemWrapper.getGraphicsContext(gc), xc, yc, size, color, rx, ry);
	}

	/**
	 * 
	 * @param gc
	 * @param xdst
	 * @param ydst
	 * @param xsrc
	 * @param ysrc
	 * @param size
	 */
	@Override
	public void drawThickLine(MicroUIGraphicsContext gc, int xdst, int ydst, int xsrc, int ysrc, int size) {
		// The engine expects thickness before the coordinates.
		DisplaySystemWrapper.getDisplaySystem().drawThickLine(DisplaySystemWrapper.getGraphicsContext(gc), size, xdst, ydst, xsrc, ysrc);
	}

	@Override
	public void drawThickCircle(MicroUIGraphicsContext gc, int xdst, int ydst, int diameter, int size) {
		DisplaySystemWrapper.getDisplaySystem().drawThickCircle(DisplaySystemWrapper.getGraphicsContext(gc), size, xdst, ydst, diameter);
	}
	
	@Override
	public void drawThickEllipse(MicroUIGraphicsContext gc, int xdst, int ydst, int width, int height, int size) {
		// Routed to the faded-ellipse call with no fade: thickness, fade, then the box.
		DisplaySystemWrapper.getDisplaySystem().drawAAEllipse(DisplaySystemWrapper.getGraphicsContext(gc), size, 0, xdst, ydst, width, height);
	}
	
	@Override
	public void drawThickCircleArc(MicroUIGraphicsContext gc, int xdst, int ydst, int diameter, float angle, float arc, int size) {
		DisplaySystemWrapper.getDisplaySystem().drawThickCircleArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				size, xdst, ydst, diameter, angle, arc);
	}
		
	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param xmin
	 * @param ymin
	 * @param width
	 * @param height
	 * @param mask
	 * @param globalalpha
	 */
	@Override
	public void drawFlippedImage(MicroUIGraphicsContext gc, MicroUIImage src,
									int x, int y,
									int xmin, int ymin, int width, int height,
									DrawingFlip mask,
									int globalalpha) {
		DisplaySystemWrapper.getDisplaySystem().flipImage(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, xmin, ymin, width, height, mask.val, globalalpha);
	}

	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param degrees
	 * @param alpha
	 */
	@Override
	public void drawRotatedImageNearestNeighbor(MicroUIGraphicsContext gc,
											MicroUIImage src,
											int x, int y,
											int width, int height,
											float degrees,
											int alpha) {
		DisplaySystemWrapper.getDisplaySystem().rotateImageNearestNeighbor(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, width, height, degrees, alpha, false);
	}

	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param degrees
	 * @param alpha
	 */
	@Override
	public void drawRotatedImageBilinear(MicroUIGraphicsContext gc, MicroUIImage src,
											int x, int y,
											int width, int height,
											float degrees,
											int alpha) {
		DisplaySystemWrapper.getDisplaySystem().rotateImageBilinear(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, width, height, degrees, alpha, false);
	}

	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param scalex
	 * @param scaley
	 * @param alpha
	 */
	@Override
	public void drawScaledImageNearestNeighbor(MicroUIGraphicsContext gc,
			MicroUIImage src,
			int x, int y,
			float scalex, float scaley,
			int alpha) {
		DisplaySystemWrapper.getDisplaySystem().scaleImageNearestNeighbor(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, scalex, scaley, alpha, false);
	}

	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param scalex
	 * @param scaley
	 * @param alpha
	 */
	@Override
	public void drawScaledImageBilinear(MicroUIGraphicsContext gc, MicroUIImage src,
			int x, int y,
			float scalex, float scaley,
			int alpha) {
		DisplaySystemWrapper.getDisplaySystem().scaleImageBilinear(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, scalex, scaley, alpha, false);
	}

	
}
