package com.ellelia.util;

public class ThreadUtil
{
	private static int _minIdleTimeMs = 1;

	/**
	 * A value of 0 makes yield(Object) wait until notified, while yield() returns at once.
	 * Negative values throw IllegalArgumentException.
	 */
	public static void setMinIdleTimeMs(int ms) {
		_minIdleTimeMs = ms;
	}

	public static int getMinIdleTimeMs() {
		return _minIdleTimeMs;
	}

	public static void yield(Object wait) throws InterruptedException {
		// The caller must hold the monitor of wait, or this throws IllegalMonitorStateException. A
		// notify can end the wait early.
		wait.wait(_minIdleTimeMs);
	}

	public static void yield() throws InterruptedException {
		Thread.sleep(_minIdleTimeMs);
	}

	/**
	 * Interrupts a thread from a separate thread that synchronizes on it.
	 */
	public static void interrupt(final Thread thread) {
		if (thread == null) {
			return;
		}
		// The interrupt runs on a new thread, so the caller never blocks waiting for the thread's
		// monitor.
		Runnable r = new Runnable() {
			public void run() {
				synchronized(thread) {
					thread.interrupt();
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	public static void sleep(long millis) {
		try {
			// An interrupt ends the sleep early without throwing.
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			// keep the interrupt status for the caller
			Thread.currentThread().interrupt();
		}
	}
}
