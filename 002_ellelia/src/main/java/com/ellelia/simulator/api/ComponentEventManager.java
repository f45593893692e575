package com.ellelia.simulator.api;

import java.util.List;
import java.util.Vector;

/**
 * <code>ComponentEventManager</code> is a conduit for simulator events that require notice by the simulator framework.
 * 
 */
public class ComponentEventManager
{
	/**
	 * Vector synchronizes each call, so concurrent posts do not corrupt the list. Iterating the
	 * list from getEvents still needs the caller to lock it.
	 */
	private final List<ComponentEvent> events = new Vector<ComponentEvent>(); // thread safe collection (it's a synchronized List implementation)
	
	/**
	 * The engine to control.
	 */
	private final Engine engine;

	/**
	 * Construct a new component event manager.
	 * @param engine the engine to control.
	 */
	public ComponentEventManager(Engine engine)
	{
		this.engine = engine;
	}
	
	/**
	 * Post an event to the event manager for processing.
	 * 
	 * @param event the event to process.
	 */
	public void post(final ComponentEvent event)
	{
		// The event is recorded before any stop begins, so it is listed even while the stop
		// blocks.
		events.add(event);
		switch (event.getType())
		{
		case ComponentEvent.STOP_ENGINE:
			// stopAndWait can block for a long time, so it runs on its own thread and post returns
			// at once.
			Thread stopEngine = new Thread()
			{
				public void run()
				{
					engine.stopAndWait();
				}				
			};
			stopEngine.start();
			break;
		case ComponentEvent.STOP_INSTANCE:
			Thread stopInstance = new Thread()
			{
				public void run()
				{
					engine.stopLocalInstanceAndWait();				
				}				
			};
			stopInstance.start();
			break;			
		default:
			break;
		}
	}

	/**
	 * Return the list of events processed by this event manager.
	 */
	public List<ComponentEvent> getEvents()
	{
		return events;
	}
	
	/**
	 * Reset the event manager back to an empty state.
	 *
	 */
	public void reset()
	{
		events.clear();
	}
}
