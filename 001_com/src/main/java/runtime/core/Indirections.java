package runtime.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects the platform hands to the engine by key, such as the external resource loader.
 */
public class Indirections {

	private static final Map<Object, Object> TABLE = new HashMap<Object, Object>();

	/**
	 * @return the object registered with the key, or null when none is
	 */
	public static synchronized Object lookup(Object key) {
		return TABLE.get(key);
	}
}
