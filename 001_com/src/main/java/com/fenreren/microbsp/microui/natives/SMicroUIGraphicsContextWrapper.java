/*
 * Wraps a graphics-context byte array as a MicroUIGraphicsContext. map loads the array through the
 * superclass and casts the result to a graphics context. It then passes the context to the display
 * system's preDraw before returning it. Color and clip getters read the currently mapped object.
 * Color, clip, drawing-log-flag, warning and error changes are written to that object and followed
 * by notifyContextChanged. Every method acts on whatever was mapped last, so map must come first.
 */
package com.fenreren.microbsp.microui.natives;

import runtime.core.MemoryRange;

import com.fenreren.graphics.ClipHelper;
import com.fenreren.graphics.SMicroUIGraphicsContext;
import com.fenreren.graphics.SMicroUIImage;
import com.fenreren.graphics.GraphicsEngine;

import ej.microui.display.LLUIDisplay;
import ej.microui.display.MicroUIGraphicsContext;
import ej.microui.display.MicroUIImage;

/**
 * Mapping of a MicroUIGraphicsContext location to high level SMicroUIGraphicsContext object.
 */
public class SMicroUIGraphicsContextWrapper extends SMicroUIImageWrapper implements MicroUIGraphicsContext{


	@Override
	public SMicroUIGraphicsContext map(byte[] array) {
		// The superclass releases the previous array, loads this one and calls
		// createSMicroUIImage, which this class overrides so the mapped object is a graphics
		// context.
		super.map(array);
		SMicroUIGraphicsContext ret = getSMicroUIGraphicsContext();
		// preDraw runs on every mapping, before the context reaches any drawing call.
		NSystemDisplay.getDisplaySystem().preDraw(ret);
		return ret;
	}
	
	@Override
	SMicroUIImage createSMicroUIImage(MemoryRange imageData) {
		// super.map calls this method, which makes the cast in getSMicroUIGraphicsContext valid.
		return GraphicsEngine.getSMicroUIGraphicsContext(imageData);
	}
	
	/**
	 * Return the currently mapped SMicroUIGraphicsContext object.
	 * @return SMicroUIGraphicsContext.
	 */
	public SMicroUIGraphicsContext getSMicroUIGraphicsContext() {
		// The result is null until map has been called once.
		return (SMicroUIGraphicsContext) getSMicroUIImage();
	}

	@Override
	public int getMicroUIColor() {
		return SMicroUIGraphicsContext.getColor(getSMicroUIGraphicsContext());
	}

	@Override
	public void setMicroUIColor(int color) {
		// Changes go into the mapped object and only reach the underlying bytes through notifyContextChanged.
		// Without notifyContextChanged the new color is lost on the next mapping.
		SMicroUIGraphicsContext g = getSMicroUIGraphicsContext();
		SMicroUIGraphicsContext.setColor(g, color);
		SMicroUIGraphicsContext.notifyContextChanged(g);
	}

	@Override
	public int getRenderingColor() {
		// The stored ARGB color is converted into the form the display draws with.
		return LLUIDisplay.Instance.convertARGBColorToColorToDraw(getMicroUIColor());
	}

	@Override
	public int getClipX1() {
		return SMicroUIGraphicsContext.getClipX(getSMicroUIGraphicsContext());
	}

	@Override
	public int getClipX2() {
		// The clip tests below treat this maximum as inclusive.
		return SMicroUIGraphicsContext.getClipXMax(getSMicroUIGraphicsContext());
	}

	@Override
	public int getClipY1() {
		return SMicroUIGraphicsContext.getClipY(getSMicroUIGraphicsContext());
	}

	@Override
	public int getClipY2() {
		return SMicroUIGraphicsContext.getClipYMax(getSMicroUIGraphicsContext());
	}

	@Override
	public void setClip(int x1, int y1, int x2, int y2) {
		SMicroUIGraphicsContext g = getSMicroUIGraphicsContext();
		// The bounds are stored in the mapped object and kept only because of the notify call that
		// follows.
		ClipHelper.setClip(g, x1, y1, x2, y2);
		SMicroUIGraphicsContext.notifyContextChanged(g);
	}

	@Override
	public void intersectClip(int x1, int y1, int x2, int y2) {
		SMicroUIGraphicsContext g = getSMicroUIGraphicsContext();
		// The new clip is the overlap of the current clip and the given rectangle, computed by
		// ClipHelper.
		ClipHelper.intersectClip(g, x1, y1, x2, y2);
		SMicroUIGraphicsContext.notifyContextChanged(g);
	}

	@Override
	public void configureClip(boolean enable) {
		// Written back as setClip is, or the change is lost on the next mapping.
		SMicroUIGraphicsContext g = getSMicroUIGraphicsContext();
		ClipHelper.configureClip(g, enable);
		SMicroUIGraphicsContext.notifyContextChanged(g);
	}

	@Override
	public boolean isClipEnabled() {
		return ClipHelper.isClipEnabled(getSMicroUIGraphicsContext());
	}

	@Override
	public boolean isRegionInClip(int x, int y, int width, int height) {
		// The width and height become inclusive ends. With a clip of x 0..99, x=90 and width=10
		// give 90..99, which is inside; width=11 gives 100, which fails.
		if ((isRangeInside(getClipX1(), getClipX2(), x, x + width - 1)) && (isRangeInside(getClipY1(), getClipY2(), y, y + height - 1))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isRectangleInClip(int x1, int y1, int x2, int y2) {
		if ((isRangeInside(getClipX1(), getClipX2(), x1, x2)) && (isRangeInside(getClipY1(), getClipY2(), y1, y2))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isHorizontalLineInClip(int x1, int x2, int y) {
		if ((isRangeInside(getClipX1(), getClipX2(), x1, x2)) && (isValueInRange(getClipY1(), getClipY2(), y))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVerticalLineInClip(int y1, int y2, int x) {
		if ((isValueInRange(getClipX1(), getClipX2(), x)) && (isRangeInside(getClipY1(), getClipY2(), y1, y2))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPointInClip(int x, int y) {
		if ((isValueInRange(getClipX1(), getClipX2(), x)) && (isValueInRange(getClipY1(), getClipY2(), y))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean regionsOverlap(MicroUIImage image, int srcRegionX, int srcRegionY, int srcRegionWidth, int srcRegionHeight,
			int destRegionX, int destRegionY) {
		// Returns true only when both wrap the same image and the destination starts inside the
		// source rows below its top, or on the same top row strictly right of its left edge. For
		// example, with src y=10 and height 20, dest y=15 is true and dest y=5 is false.
		if ((image.getImage().equals(this.getImage()))
				&& ((destRegionY > srcRegionY && destRegionY < srcRegionY + srcRegionHeight) || (destRegionY == srcRegionY && destRegionX > srcRegionX && destRegionX < srcRegionX
						+ srcRegionWidth))) {
			return true;
		}

		return false;
	}

	@Override
	public int getEllipsisWidth() {
		return ClipHelper.getEllipsisWidth(getSMicroUIGraphicsContext());
	}

	@Override
	public int getAndClearDrawingLogFlags() {
		SMicroUIGraphicsContext g = getSMicroUIGraphicsContext();
		// Reads and clears in one step; the notify call keeps the cleared flags.
		int ret = SMicroUIGraphicsContext.getAndClearDrawingLogFlags(g);
		SMicroUIGraphicsContext.notifyContextChanged(g);
		return ret;
	}

	@Override
	public void reportWarning(int warningMessageCode) {
		SMicroUIGraphicsContext c = getSMicroUIGraphicsContext();
		SMicroUIGraphicsContext.reportWarning(c, warningMessageCode);
		SMicroUIGraphicsContext.notifyContextChanged(c);
	}

	@Override
	public void reportError(int errorMessageCode) {
		SMicroUIGraphicsContext c = getSMicroUIGraphicsContext();
		SMicroUIGraphicsContext.reportError(c, errorMessageCode);
		SMicroUIGraphicsContext.notifyContextChanged(c);
	}

	@Override
	public boolean requestDrawing() {
		// A fill that fits the clip switches the clip flag off; each drawing starts with it on.
		SMicroUIGraphicsContext.setClipEnabled(getSMicroUIGraphicsContext(), true);
		// The display asks the display system for permission to draw; any other context only needs
		// to be open.
		if (isLCD()) {
			return NSystemDisplay.getDisplaySystem().requestDrawing();
		} else {
			// Not the display: only check whether the context is closed.
			return !isClosed();
		}
	}

	/**
	 * Tells whether the range [contained1, contained2] lies inside [container1, container2]. Assumes these ranges
	 * are valid.
	 */
	private static boolean isRangeInside(int container1, int container2, int contained1, int contained2) {
		// Assumes both ranges are ordered; both ends are inclusive.
		if ((contained1 >= container1) && (contained2 <= container2)) {
			return true;
		}
		return false;
	}

	private static boolean isValueInRange(int container1, int container2, int contained) {
		// Inclusive at both ends: 5 is in 0..5 but 6 is not.
		if ((contained >= container1) && (contained <= container2)) {
			return true;
		}
		return false;
	}

}
