// Stand-in for the host's MicroUI event queue: one FIFO of int events, read by the pump.
package ej.microui.event;

import java.util.ArrayDeque;

/**
 * The event queue. Its callers also lock on it to make several calls atomic.
 */
public class EventQueue {

	private static final EventQueue INSTANCE = new EventQueue();

	private final ArrayDeque<Integer> events = new ArrayDeque<>();

	public static EventQueue get() {
		return INSTANCE;
	}

	/**
	 * Adds an event at the end of the queue and wakes a waiting reader.
	 */
	public synchronized void enqueudEvent(int event) {
		this.events.addLast(event);
		notifyAll();
	}

	public synchronized int size() {
		return this.events.size();
	}

	/**
	 * Takes the first event, waiting for one while the queue is empty.
	 *
	 * @throws InterruptedException when the reading thread is interrupted
	 */
	public synchronized int getEvent() throws InterruptedException {
		while (this.events.isEmpty()) {
			wait();
		}
		return this.events.removeFirst();
	}
}
