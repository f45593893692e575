/*
 * Runs a subclass's doRun on its own daemon thread and stops it within a bounded wait. shutDown
 * clears the shared active flag, waits for the thread, interrupts it if it is still running, and
 * then calls doShutdown.
 */
package com.ellelia.stub;

import com.ellelia.net.StubMessageContext;

import java.util.Vector;

/**
 * Base class for all handler workers.
 */
public abstract class AbstractMessageHandlerWorker implements MessageErrorHandler {
	public static int WORKER_THREAD_JOIN_TIMEOUT = 20000;
	
	protected boolean active;
	protected StubMessageContext<?>   context;
	protected boolean requestProcessor = true;   // processes request messages
	
	private Thread worker;
	
	public void startup() {
		worker = createWorker();
		// active is set before start, so the new thread begins with it true.
		active = true;
		worker.start();
	}

	private Thread createWorker() {
		Thread t = new Thread() {
			public void run() {
				doRun();
			}
		};
		// As a daemon, the worker thread does not keep the JVM running at exit.
		t.setDaemon(true);
		return t;
	}
	
	/**
	 * Performs the handling work on the worker thread.
	 */
	protected abstract void doRun();
	
	protected abstract String getStartupInfo();
	
	public void shutDown() {
		active = false;

		// Wait a limited time for the worker to finish, then interrupt it.
		if (worker != null && worker.isAlive()) {
			try {
				// Waits at most WORKER_THREAD_JOIN_TIMEOUT milliseconds, which is 20000, or 20
				// seconds, by default.
				worker.join(WORKER_THREAD_JOIN_TIMEOUT);
			} catch (InterruptedException e) {
				logException(e);
			} finally {
				if (worker != null && worker.isAlive()) {
					worker.interrupt();
				}
			}
		}
		worker = null;
		doShutdown();
	}

	protected abstract void doShutdown();
	
	protected abstract String getShutdownInfo();

	@Override
	public void logException(Exception e) {
		Logger.getLogger().errorTrace(e);
	}

	@Override
	public void logMessage(String msg) {
		Logger.getLogger().error(msg);
	}

	protected void infoMessage(String msg) {
		Logger.getLogger().info(msg);
	}
	
	/**
	 * Shuts workers down in parallel, one thread each, then waits for all of them. Three workers
	 * that each hit the 20-second join timeout take about 20 seconds rather than 60. Null entries
	 * are skipped.
	 */
	public static void shutdown(final AbstractMessageHandlerWorker ... workers) {
		Vector<Thread> shutdownThreads = new Vector<>(workers.length);
		for (final AbstractMessageHandlerWorker worker : workers) {
			Thread t = new Thread() {
				@Override
				public void run() {
					if (worker != null) {
						worker.shutDown();
					}
				}
			};
			t.start();
			shutdownThreads.add(t);
		}
		
		for (Thread thread : shutdownThreads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Logger.getLogger().errorTrace(e);
			}
		}
	}
	
	public void setMessageContext(StubMessageContext<?> context) {
		this.context = context;
	}
	
	public void setRequestProcessor(boolean processesRequestMessages) {
		this.requestProcessor = processesRequestMessages;
	}
}
