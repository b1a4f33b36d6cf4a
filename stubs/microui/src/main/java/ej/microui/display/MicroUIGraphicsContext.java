// Stand-in for the host's view of a MicroUI graphics context.
package ej.microui.display;

/**
 * A graphics context as the host's drawers see it: an image with a colour, a clip and a drawing log.
 */
public interface MicroUIGraphicsContext extends MicroUIImage {

	int getMicroUIColor();

	void setMicroUIColor(int color);

	int getRenderingColor();

	int getClipX1();

	int getClipX2();

	int getClipY1();

	int getClipY2();

	void setClip(int x1, int y1, int x2, int y2);

	void intersectClip(int x1, int y1, int x2, int y2);

	void configureClip(boolean enable);

	boolean isClipEnabled();

	boolean isRegionInClip(int x, int y, int width, int height);

	boolean isRectangleInClip(int x1, int y1, int x2, int y2);

	boolean isHorizontalLineInClip(int x1, int x2, int y);

	boolean isVerticalLineInClip(int y1, int y2, int x);

	boolean isPointInClip(int x, int y);

	boolean regionsOverlap(MicroUIImage image, int srcRegionX, int srcRegionY, int srcRegionWidth, int srcRegionHeight,
			int destRegionX, int destRegionY);

	int getEllipsisWidth();

	int getAndClearDrawingLogFlags();

	void reportWarning(int warningMessageCode);

	void reportError(int errorMessageCode);

	boolean requestDrawing();
}
