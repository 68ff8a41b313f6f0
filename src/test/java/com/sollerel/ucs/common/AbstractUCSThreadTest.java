package com.sollerel.ucs.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class AbstractUCSThreadTest {

	@Test
	public void aWatchThatKeepsFailingIsTriedOnceAnInterval() throws Exception {
		final AtomicInteger tmpCalls = new AtomicInteger();
		// The watch counts each call and throws every time. The start and stop logs do nothing, so
		// only the loop's handling of the failure is exercised.
		AbstractUCSThread tmpThread = new AbstractUCSThread(1, 1, 0, false) {
			@Override
			public void watch() {
				tmpCalls.incrementAndGet();
				throw new IllegalStateException("the watched resource is unavailable");
			}

			@Override
			public void writeStartLog() {
			}

			@Override
			public void writeStopLog() {
			}
		};
		tmpThread.start();
		Thread.sleep(1500);
		tmpThread.stopRequest();
		tmpThread.join(10000);
		assertFalse(tmpThread.isAlive());
		// Within 1.5 s at most two calls are allowed. A loop that retried straight after each
		// failure would count far more.
		assertTrue(String.valueOf(tmpCalls.get()), tmpCalls.get() <= 2);
	}
}
