package com.ellelia.stub;

/**
 * Base class used to handle all consumer message communication
 * over a particular transport.
 */
public abstract class AbstractMessageHandler extends TransportHandler {
	/**
	 * The handler worker (one per handler).
	 * 
	 */
	private AbstractMessageHandlerWorker worker;

	/**
	 * Should failures be reported.
	 */
	protected boolean quiet = false;

	/**
	 * The worker is created and started inside this constructor. createWorker therefore runs
	 * before any subclass fields are initialized, and it can rely only on quiet and the transport
	 * configuration.
	 */
	public AbstractMessageHandler(TransportConfiguration config, boolean quiet) throws Exception {
		super(config);

		this.quiet = quiet;
		
		boolean isGlobal = isGlobal();
		worker = createWorker(isGlobal);
		worker.startup();
	}

	/**
	 * Create the message handling worker for this handler.
	 */
	protected abstract AbstractMessageHandlerWorker createWorker(boolean global) throws Exception;

	@Override
	public void shutDown() {
		// Delegates to the static helper, which runs the worker's shutdown on its own thread and
		// waits for it to finish.
		AbstractMessageHandlerWorker.shutdown(worker);
    }
	
	@Override
	public void logException(Exception e) {
		Logger.getLogger().errorTrace(e);
	}

	@Override
	public void logMessage(String msg) {
		Logger.getLogger().error(msg);
	}
	
}
