package runtime.ref;

/**
 * A mutable int passed by reference. Each one has its own storage.
 */
public class IntRef {

	private final int[] values = new int[1];

	public IntRef(int value) {
		this.values[0] = value;
	}

	/**
	 * Only index 0 exists. Any other index throws ArrayIndexOutOfBoundsException.
	 */
	public int get(int index) {
		return this.values[index];
	}

	public void set(int index, int value) {
		this.values[index] = value;
	}
}
