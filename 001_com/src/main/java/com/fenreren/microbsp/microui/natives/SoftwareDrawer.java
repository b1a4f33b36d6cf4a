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
	 * @param x1 X position of the first point
	 * @param y1 Y position of the first point
	 * @param x2 X position of the second point
	 * @param y2 Y position of the second point
	 */
	@Override
	public void drawLine(MicroUIGraphicsContext gc,int x1,int y1,int x2,int y2){
		// Argument order is kept as received.
		DisplaySystemWrapper.getDisplaySystem().drawLine(DisplaySystemWrapper.getGraphicsContext(gc), x1, y1, x2, y2);
	}

	/**
	 * 
	 * @param gc Graphics context
	 * @param x1 X position of the first end
	 * @param x2 X position of the last end
	 * @param y Y position of the line
	 */
	@Override
	public void drawHorizontalLine(MicroUIGraphicsContext gc,int x1,int x2,int y){
		DisplaySystemWrapper.getDisplaySystem().drawHLine(DisplaySystemWrapper.getGraphicsContext(gc), x1, x2, y);
	}

	/**
	 * 
	 * @param gc Graphics context
	 * @param x X position of the line
	 * @param y1 Y position of the first end
	 * @param y2 Y position of the last end
	 */
	@Override
	public void drawVerticalLine(MicroUIGraphicsContext gc,int x,int y1,int y2){
		DisplaySystemWrapper.getDisplaySystem().drawVLine(DisplaySystemWrapper.getGraphicsContext(gc), x, y1, y2);
	}

	/**
	 * draw a rectangle
	 * @param x2 X position of the rectangle's far corner
	 * @param y2 Y position of the rectangle's far corner
	 */
	@Override
	public void drawRectangle(MicroUIGraphicsContext gc,
			int x1, int y1, int x2, int y2) {
		// The corners are forwarded without clipping; bounds handling is left to the engine.
		DisplaySystemWrapper.getDisplaySystem().drawRect(DisplaySystemWrapper.getGraphicsContext(gc), x1, y1, x2, y2);
	}

	/**
	 * draw a filled rectangle
	 * @param x2 X position of the rectangle's far corner
	 * @param y2 Y position of the rectangle's far corner
	 */
	@Override
	public void fillRectangle(MicroUIGraphicsContext gc,
			int x1, int y1, int x2, int y2) {
		DisplaySystemWrapper.getDisplaySystem().fillRect(DisplaySystemWrapper.getGraphicsContext(gc), x1, y1, x2, y2);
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
	public void drawImage(MicroUIGraphicsContext gc, MicroUIImage src, int regionX, int regionY, int width, int height, int x,
			int y, int alpha) {
		DisplaySystemWrapper.getDisplaySystem().drawImage(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), regionX, regionY, width, height, x, y, alpha);
	}



	/**
	 * 
	 * @param gc
	 * @param x
	 * @param y
	 * @param thickness
	 * @param fade
	 */
	@Override
	public void drawThickFadedPoint(MicroUIGraphicsContext gc, int x, int y, int thickness, int fade) {
		// The engine takes thickness and fade before the coordinates, the reverse of the UIDrawing
		// parameter order.
		DisplaySystemWrapper.getDisplaySystem().drawAAPoint(DisplaySystemWrapper.getGraphicsContext(gc), thickness, fade, x, y);		
	}

	/**
	 * 
	 * @param gc
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param thickness
	 * @param fade
	 * @param startCap
	 * @param endCap
	 */
	@Override
	public void drawThickFadedLine(MicroUIGraphicsContext gc, int x1, int y1,
			int x2, int y2, int thickness, int fade, DrawingCap startCap, DrawingCap endCap) {		
		// Thickness and fade are passed first and the points last, the reverse of the order
		// received, and the caps are passed as their raw val codes.
		DisplaySystemWrapper.getDisplaySystem().drawAALine(DisplaySystemWrapper.getGraphicsContext(gc), 
				thickness, fade, x1, y1, x2, y2, startCap.val, endCap.val);
	}

	/**
	 * 
	 * @param gc
	 * @param x
	 * @param y
	 * @param diameter
	 * @param thickness
	 * @param fade
	 */
	@Override
	public void drawThickFadedCircle(MicroUIGraphicsContext gc, int x, int y, int diameter, int thickness, int fade){
		// Thickness and fade come first, then the position, with the diameter last.
		DisplaySystemWrapper.getDisplaySystem().drawAACircle(DisplaySystemWrapper.getGraphicsContext(gc), thickness, fade, x, y, diameter);
	}
	
	@Override
	public void drawThickFadedCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, 
			float startAngle, float arcAngle, int thickness, int fade,
			DrawingCap startCap, DrawingCap endCap) {		
		// Start and end caps are forwarded as raw val codes, in the same order as the angles.
		DisplaySystemWrapper.getDisplaySystem().drawAACircleArc(DisplaySystemWrapper.getGraphicsContext(gc), 
				thickness, fade, x, y, diameter, startAngle, arcAngle, startCap.val, endCap.val);
	}
	
	/**
	 * 
	 * @param gc
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param thickness
	 * @param fade
	 */
	@Override
	public void drawThickFadedEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height, int thickness, int fade){
		// Width and height are passed last, matching the engine's thickness, fade, position,
		// size order.
		DisplaySystemWrapper.getDisplaySystem().drawAAEllipse(DisplaySystemWrapper.getGraphicsContext(gc), thickness, fade, x, y, width, height);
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
	 * @param regionX
	 * @param regionY
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @param mask
	 * @param globalalpha
	 */
	@Override
	public void drawFlippedImage(MicroUIGraphicsContext gc, MicroUIImage src,
									int regionX, int regionY,
									int width, int height, int x, int y,
									DrawingFlip mask,
									int globalalpha) {
		DisplaySystemWrapper.getDisplaySystem().flipImage(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), regionX, regionY, width, height, x, y, mask.val, globalalpha);
	}

	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param rotationX
	 * @param rotationY
	 * @param degrees
	 * @param alpha
	 */
	@Override
	public void drawRotatedImageNearestNeighbor(MicroUIGraphicsContext gc,
											MicroUIImage src,
											int x, int y,
											int rotationX, int rotationY,
											float degrees,
											int alpha) {
		DisplaySystemWrapper.getDisplaySystem().rotateImageNearestNeighbor(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, rotationX, rotationY, degrees, alpha, false);
	}

	/**
	 * 
	 * @param gc
	 * @param src
	 * @param x
	 * @param y
	 * @param rotationX
	 * @param rotationY
	 * @param degrees
	 * @param alpha
	 */
	@Override
	public void drawRotatedImageBilinear(MicroUIGraphicsContext gc, MicroUIImage src,
											int x, int y,
											int rotationX, int rotationY,
											float degrees,
											int alpha) {
		DisplaySystemWrapper.getDisplaySystem().rotateImageBilinear(DisplaySystemWrapper.getGraphicsContext(gc), 
				DisplaySystemWrapper.getImage(src), x, y, rotationX, rotationY, degrees, alpha, false);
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
