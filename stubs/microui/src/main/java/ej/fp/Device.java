// Stand-in for the simulator's device: the front panel's set of widgets.
package ej.fp;

import java.util.ArrayList;
import java.util.List;

/**
 * The device shown by the front panel. The host adds its widgets before the natives start.
 */
public class Device {

	private static final Device INSTANCE = new Device();

	private final List<Object> widgets = new ArrayList<>();

	public static Device getDevice() {
		return INSTANCE;
	}

	public void addWidget(Object widget) {
		this.widgets.add(widget);
	}

	/**
	 * @return the first widget of the given type, or null when the device has none
	 */
	public <T> T getWidget(Class<T> type) {
		for (Object widget : this.widgets) {
			if (type.isInstance(widget)) {
				return type.cast(widget);
			}
		}
		return null;
	}
}
