// Stand-in for the host's display API; its Instance is the project's display system wrapper.
package ej.microui.display;

/**
 * What the host asks of the display: contexts and images over the VM's byte arrays, drawers per format, colour
 * conversion and display events. {@link #Instance} is also the lock every display call takes.
 */
public interface LLUIDisplay {

	/**
	 * The one display, made by the project (created by name, so that the host does not depend on the project).
	 */
	LLUIDisplay Instance = Holder.create();

	UIDrawing getUIDrawerSoftware();

	MicroUIGraphicsContext mapMicroUIGraphicsContext(byte[] gc);

	MicroUIImage mapMicroUIImage(byte[] image);

	MicroUIGraphicsContext newMicroUIGraphicsContext(byte[] gc);

	MicroUIImage newMicroUIImage(byte[] image);

	MicroUIImage getSource(MicroUIImage image);

	void requestFlush();

	void requestRender();

	int convertARGBColorToColorToDraw(int color);

	void convertRegion(MicroUIImage image, int x, int y, int width, int height);

	int blend(int foreground, int background, int alpha);

	int getDisplayPixelDepth();

	MicroUIImageFormat getDisplayFormat();

	boolean isDisplayFormat(MicroUIImageFormat format);

	boolean isCustomFormat(MicroUIImageFormat format);

	void registerUIDrawer(UIDrawing drawer);

	void unregisterUIDrawer(MicroUIImageFormat format);

	UIDrawing getUIDrawer(MicroUIGraphicsContext gc);

	UIDrawing getUIDrawer(MicroUIImageFormat format);

	void registerUIImageDrawer(UIImageDrawing drawer);

	void unregisterUIImageDrawer(MicroUIImageFormat format);

	UIImageDrawing getUIImageDrawer(MicroUIImage image);

	UIImageDrawing getUIImageDrawer(MicroUIImageFormat format);

	void registerBufferedImageProvider(BufferedImageProvider provider);

	void unregisterBufferedImageProvider(MicroUIImageFormat format);

	BufferedImageProvider getBufferedImageProvider(MicroUIImageFormat format);

	/**
	 * Makes the display instance.
	 */
	final class Holder {

		private Holder() {
		}

		static LLUIDisplay create() {
			try {
				return (LLUIDisplay) Class.forName("com.fenreren.microbsp.microui.natives.DisplaySystemWrapper")
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
