/*
 * Exercises NSystemPump's bounded event queue: adds and reads in order, blocking reads released by
 * an event or an interrupt, and kernel events that replace what is queued. The class setup sets
 * the size property to 3 before initialize, and each test starts from a cleared queue.
 */
package com.fenreren.microbsp.microui.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NSystemPumpTest {

	/**
	 * This is what read answers when an interrupt ends it with no event.
	 */
	private static final int EMPTY = 0x06000000;

	@BeforeClass
	public static void initialize() {
		System.setProperty("com.fenreren.microbsp.microui.io.queue.size", "3");
		NSystemPump.initialize();
	}

	@Before
	public void emptyQueue() {
		NSystemPump.clearQueue();
	}

	@Test
	public void addKeepsOrderAndRefusesWhenFull() {
		assertTrue(NSystemPump.add(1));
		assertTrue(NSystemPump.add(2));
		assertTrue(NSystemPump.add(3));
		// The three slots are full, so the fourth add is refused rather than queued.
		assertFalse(NSystemPump.add(4));
		assertEquals(1, NSystemPump.read());
		assertEquals(2, NSystemPump.read());
		assertEquals(3, NSystemPump.read());
	}

	@Test
	public void readBlocksUntilAnEventOrAnInterrupt() throws InterruptedException {
		AtomicInteger read = new AtomicInteger();
		Thread reader = startReader(read);
		// The pause lets the reader reach read and block, so isAlive then shows that it is
		// waiting.
		Thread.sleep(100);
		assertTrue(reader.isAlive());
		NSystemPump.add(7);
		reader.join(1000);
		assertEquals(7, read.get());

		reader = startReader(read);
		Thread.sleep(100);
		NSystemPump.interrupt();
		reader.join(1000);
		assertEquals(EMPTY, read.get());
	}

	@Test
	public void interruptWithNoReaderStopsOnlyTheNextRead() throws InterruptedException {
		NSystemPump.interrupt();
		// A pending interrupt makes this read return at once. The interrupt is used up, so the
		// next reader below blocks again.
		assertEquals(EMPTY, NSystemPump.read());

		AtomicInteger read = new AtomicInteger();
		Thread reader = startReader(read);
		Thread.sleep(100);
		assertTrue("the read after the interrupted one waits", reader.isAlive());
		NSystemPump.add(5);
		reader.join(1000);
		assertEquals(5, read.get());
	}

	@Test
	public void kernelEventReplacesTheQueueAndIsTakenWhenItMatches() {
		NSystemPump.add(1);
		NSystemPump.add(2);
		NSystemPump.addKernelEvent(0x0F000003);
		assertEquals(0x0F000003, NSystemPump.getKernelEvent(0x0F000000));
		assertEquals(0, NSystemPump.getKernelEvent(0));

		NSystemPump.addKernelEvent(0x01000000);
		NSystemPump.replaceKernelEvent(0x0F000001);
		assertEquals(0, NSystemPump.getKernelEvent(0x0F000002));
		// There is room for 9 and it is read first, which shows that the 1 and 2 queued earlier
		// are gone.
		assertTrue(NSystemPump.add(9));
		assertEquals(9, NSystemPump.read());
	}

	private static Thread startReader(AtomicInteger read) {
		Thread reader = new Thread(() -> read.set(NSystemPump.read()));
		reader.start();
		return reader;
	}
}
