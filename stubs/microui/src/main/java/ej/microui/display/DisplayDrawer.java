// Stand-in for the host's drawer of the display format (it draws through the software drawer).
package ej.microui.display;

/**
 * The drawer of the display's own format.
 */
public class DisplayDrawer implements UIDrawing {

	@Override
	public MicroUIImageFormat handledFormat() {
		return MicroUIImageFormat.MICROUI_IMAGE_FORMAT_DISPLAY;
	}
}
