// Stand-in for the host's drawer interface: a drawer draws the shapes and images of one format.
package ej.microui.display;

import ej.drawing.LLDWPainter.DrawingCap;
import ej.drawing.LLDWPainter.DrawingFlip;

/**
 * Draws into graphics contexts of one format. Coordinates are corners, inclusive (x1,y1 to x2,y2) where two
 * points are given. A drawer that does not override a drawing draws it through the software drawer
 * ({@link LLUIDisplay#getUIDrawerSoftware()}), which overrides them all.
 */
public interface UIDrawing {

	MicroUIImageFormat handledFormat();

	default void writePixel(MicroUIGraphicsContext gc, int x, int y) {
		LLUIDisplay.Instance.getUIDrawerSoftware().writePixel(gc, x, y);
	}

	default void drawLine(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawLine(gc, x1, y1, x2, y2);
	}

	default void drawHorizontalLine(MicroUIGraphicsContext gc, int x1, int x2, int y) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawHorizontalLine(gc, x1, x2, y);
	}

	default void drawVerticalLine(MicroUIGraphicsContext gc, int x, int y1, int y2) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawVerticalLine(gc, x, y1, y2);
	}

	default void drawRectangle(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawRectangle(gc, x1, y1, x2, y2);
	}

	default void fillRectangle(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2) {
		LLUIDisplay.Instance.getUIDrawerSoftware().fillRectangle(gc, x1, y1, x2, y2);
	}

	default void drawRoundedRectangle(MicroUIGraphicsContext gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawRoundedRectangle(gc, x, y, width, height, arcWidth, arcHeight);
	}

	default void fillRoundedRectangle(MicroUIGraphicsContext gc, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		LLUIDisplay.Instance.getUIDrawerSoftware().fillRoundedRectangle(gc, x, y, width, height, arcWidth, arcHeight);
	}

	default void drawCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawCircleArc(gc, x, y, diameter, startAngle, arcAngle);
	}

	default void drawEllipseArc(MicroUIGraphicsContext gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawEllipseArc(gc, x, y, width, height, startAngle, arcAngle);
	}

	default void fillCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle) {
		LLUIDisplay.Instance.getUIDrawerSoftware().fillCircleArc(gc, x, y, diameter, startAngle, arcAngle);
	}

	default void fillEllipseArc(MicroUIGraphicsContext gc, int x, int y, int width, int height, float startAngle, float arcAngle) {
		LLUIDisplay.Instance.getUIDrawerSoftware().fillEllipseArc(gc, x, y, width, height, startAngle, arcAngle);
	}

	default void drawEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawEllipse(gc, x, y, width, height);
	}

	default void fillEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height) {
		LLUIDisplay.Instance.getUIDrawerSoftware().fillEllipse(gc, x, y, width, height);
	}

	default void drawCircle(MicroUIGraphicsContext gc, int x, int y, int diameter) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawCircle(gc, x, y, diameter);
	}

	default void fillCircle(MicroUIGraphicsContext gc, int x, int y, int diameter) {
		LLUIDisplay.Instance.getUIDrawerSoftware().fillCircle(gc, x, y, diameter);
	}

	default void drawImage(MicroUIGraphicsContext gc, MicroUIImage img, int regionX, int regionY, int width, int height, int x, int y, int alpha) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawImage(gc, img, regionX, regionY, width, height, x, y, alpha);
	}

	default void drawThickFadedPoint(MicroUIGraphicsContext gc, int x, int y, int thickness, int fade) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickFadedPoint(gc, x, y, thickness, fade);
	}

	default void drawThickFadedLine(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2, int thickness, int fade, DrawingCap startCap, DrawingCap endCap) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickFadedLine(gc, x1, y1, x2, y2, thickness, fade, startCap, endCap);
	}

	default void drawThickFadedCircle(MicroUIGraphicsContext gc, int x, int y, int diameter, int thickness, int fade) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickFadedCircle(gc, x, y, diameter, thickness, fade);
	}

	default void drawThickFadedCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle, int thickness, int fade, DrawingCap startCap, DrawingCap endCap) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickFadedCircleArc(gc, x, y, diameter, startAngle, arcAngle, thickness, fade, startCap, endCap);
	}

	default void drawThickFadedEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height, int thickness, int fade) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickFadedEllipse(gc, x, y, width, height, thickness, fade);
	}

	default void drawThickLine(MicroUIGraphicsContext gc, int x1, int y1, int x2, int y2, int thickness) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickLine(gc, x1, y1, x2, y2, thickness);
	}

	default void drawThickCircle(MicroUIGraphicsContext gc, int x, int y, int diameter, int thickness) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickCircle(gc, x, y, diameter, thickness);
	}

	default void drawThickEllipse(MicroUIGraphicsContext gc, int x, int y, int width, int height, int thickness) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickEllipse(gc, x, y, width, height, thickness);
	}

	default void drawThickCircleArc(MicroUIGraphicsContext gc, int x, int y, int diameter, float startAngle, float arcAngle, int thickness) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawThickCircleArc(gc, x, y, diameter, startAngle, arcAngle, thickness);
	}

	default void drawFlippedImage(MicroUIGraphicsContext gc, MicroUIImage img, int regionX, int regionY, int width, int height, int x, int y, DrawingFlip flip, int alpha) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawFlippedImage(gc, img, regionX, regionY, width, height, x, y, flip, alpha);
	}

	default void drawRotatedImageNearestNeighbor(MicroUIGraphicsContext gc, MicroUIImage img, int x, int y, int rotationX, int rotationY, float angle, int alpha) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawRotatedImageNearestNeighbor(gc, img, x, y, rotationX, rotationY, angle, alpha);
	}

	default void drawRotatedImageBilinear(MicroUIGraphicsContext gc, MicroUIImage img, int x, int y, int rotationX, int rotationY, float angle, int alpha) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawRotatedImageBilinear(gc, img, x, y, rotationX, rotationY, angle, alpha);
	}

	default void drawScaledImageNearestNeighbor(MicroUIGraphicsContext gc, MicroUIImage img, int x, int y, float factorX, float factorY, int alpha) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawScaledImageNearestNeighbor(gc, img, x, y, factorX, factorY, alpha);
	}

	default void drawScaledImageBilinear(MicroUIGraphicsContext gc, MicroUIImage img, int x, int y, float factorX, float factorY, int alpha) {
		LLUIDisplay.Instance.getUIDrawerSoftware().drawScaledImageBilinear(gc, img, x, y, factorX, factorY, alpha);
	}
}
