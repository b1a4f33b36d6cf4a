package com.fenreren.microbsp.microui.natives;

import com.fenreren.microbsp.microui.Properties;
import com.fenreren.microbsp.microui.Startup;

import ej.microui.event.EventQueue;

/**
 * Pump of events exchanged with the event queue of the MicroUI library.
 */
public class NSystemPump{

	// Event value returned when no event could be read
	private static final int emptyEventValue 	= 0x0600_0000;

	// This lock ensures that a call to interrupt will either interrupt the
	// thread or set the interruptRequested to true
	private static Object readLock 				= new Object();
	private static Thread readingThread 		= null;
	private static boolean interruptRequested 	= false;
	private static int maxQueueSize;

	public static void initialize(){
		Startup.initialize(false);
		// Capacity checked by add; 100 when the property is unset.
		maxQueueSize = Properties.get(
				"com.fenreren.microbsp.microui.io.queue.size", 
				100);
	}

	/**
	 * Not supported, always returns 0.
	 */
	public static int setTraceGroupID(int groupID, int tracegroupID) {
		return 0;
	}

	/**
	 * Not supported, always returns 0.
	 */
	public static int setTraceGroupCCOID(int groupID, int tracecompounID) {
		return 0;
	}

	/**
	 * Nothing to start.
	 */
	public static void start() {
		// not required
	}

	/**
	 * Safely add an event to the event queue of the MicroUI library.
	 * 
	 * @param event
	 *            The event to add into the queue.
	 * @return True on success, false if the event queue is full.
	 */
	public static boolean add(final int event) {
		final EventQueue queue = EventQueue.get();
		// Synchronize with MicroUI implementation to avoid concurrency issues.
		synchronized (queue) {
			// Check if queue capacity is already reached.
			final boolean res = queue.size() < maxQueueSize;
			// If queue is not full, add event.
			if(res){
				queue.enqueudEvent(event);
			}
			return res;
		}
	}


	public static int read() {
		final int event;
		
		synchronized (readLock) {
			readingThread = Thread.currentThread();
			// Consumes an interrupt requested while no reader was waiting, so the next takeEvent
			// is aborted and returns emptyEventValue.
			if (interruptRequested) {
				readingThread.interrupt();
				interruptRequested = false;
			}
		}
	
		event = takeEvent(EventQueue.get());
		
		synchronized (readLock) {
			readingThread = null;
			// An interrupt that came after the event was taken is kept for the next read.
			if (Thread.interrupted()) {
				interruptRequested = true;
			}
		}
		return event;
	}

	/**
	 * Interrupts the thread blocked in {@code read}, or requests the interruption of the next {@code read}
	 * when no thread is reading.
	 */
	public static void interrupt() {
		synchronized (readLock) {
			try {
				// A null readingThread means no read is in progress, so the request is kept for
				// the next read.
				readingThread.interrupt();
			} catch (NullPointerException npe) {
				interruptRequested = true;
			}
		}
	}

	/**
	 * Replace or initialize the queue with the specified event.
	 * 
	 * @param event
	 *            The event to store.
	 * 
	 */
	public static void replaceKernelEvent(final int event) {
		EventQueue queue = EventQueue.get();
		synchronized (queue) {
			// Expects the queue to hold exactly the one previous kernel event; the assert only
			// runs with assertions enabled.
			assert queue.size() == 1;
			clearQueue();
			queue.enqueudEvent(event);
		}
	}

	/**
	 * Safely add the specified event in the event queue of the MicroUI library.
	 * <p>
	 * The queue is emptied before adding the event.
	 * <p>
	 * This function does not check for an overflow of the MicroUI event queue.
	 * <p>
	 * 
	 * @param event
	 *            The event to add.
	 */
	public static void addKernelEvent(int event) {
		// Synchronize with MicroUI implementation to avoid concurrency issues.
		final EventQueue queue = EventQueue.get();
		synchronized (queue) {
			clearQueue();
			queue.enqueudEvent(event);
		}
	}

	public static int getKernelEvent(final int filter) {
		int event = 0;
		final EventQueue queue = EventQueue.get();

		// Lock the queue to avoid any modification while reading the event.
		synchronized (queue) {
			// If there is an event in the queue.
			if (queue.size() == 1) {
				// Consume the event to prevent reading it again at the end.
				event = takeEvent(queue);
				// An event matches only if it has every bit of the filter set; it is consumed
				// either way.
				if (filter != (event & filter)) {
					// Event does not match the filter, ignore it.
					event = 0;
				}
			}
		}
		return event;
	}
	
	public static void clearQueue() {
		final EventQueue queue = EventQueue.get();
		// Synchronize with MicroUI implementation to avoid concurrency issues.
		synchronized (queue) {
			while (queue.size() > 0) {
				takeEvent(queue);
			}
		}
	}
	
	private static int takeEvent(final EventQueue queue) {
		try{
			// An interrupt or illegal state turns into emptyEventValue instead of propagating.
			return queue.getEvent();
		}catch(IllegalStateException | InterruptedException e){
			return emptyEventValue;
		}
	}
	
}
