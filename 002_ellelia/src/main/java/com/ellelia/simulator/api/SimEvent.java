package com.ellelia.simulator.api;

/**
 * An instance of the class defines an event object which is specific to one group name. 
 *
 */
public class SimEvent
{
	/**
	 * The type that is sent before the <tt>SimRunnable</tt> is removed from the simulator. The source is the
	 * <tt>SimRunnable</tt> that will be removed.
	 */
	public static final int BEFORE_PROFILE_REMOVE = 1;
	
	/**
	 * The type that is sent after the <tt>SimRunnable</tt> is renamed in the simulator. The source is the 
	 * <tt>SimRunnable</tt> that is renamed.
	 */
	public static final int AFTER_PROFILE_RENAME = 2;

	/**
	 * The type that is sent after the <tt>SimRunnable</tt> is created in the simulator. The source is the
	 * <tt>SimRunnable</tt> that is created.
	 */
	public static final int ON_CREATE = 1000;

	/**
	 * The type that is sent before the <tt>SimRunnable</tt> is removed in the simulator. The source is the
	 * <tt>SimRunnable</tt> that is removed.
	 */
	public static final int ON_REMOVE = 1001;

	/**
	 * The type that is sent before the <tt>SimRunnable</tt> is started in a simulator engine.  The source is the
	 * <tt>SimRunnable</tt> that is started.
	 */
	public static final int BEFORE_GLOBAL_START = 1002;
	
	/**
	 * The type that is sent after the <tt>SimRunnable</tt> is stopped from a simulator engine.  The source is the
	 * <tt>SimRunnable</tt> that is stopped.
	 */
	public static final int AFTER_GLOBAL_STOP = 1003;
	
	/**
	 * The type that is sent before the <tt>SimRunnable</tt> is started in an agent or simulator instance. The source
	 * is the <tt>SimRunnable</tt> that is started.
	 */
	public static final int BEFORE_LOCAL_START = 1004;
	
	/** 
	 * The type that is sent after the <tt>SimRunnable</tt> is stopped from an agent or simulator instance. The source 
	 * is the <tt>SimRunnable</tt> that is stopped.
	 */
	public static final int AFTER_LOCAL_STOP = 1005;

	/**
	 * The type that is sent before the Simulator Project is saved. This gives a Simulator Service,
	 * for example, the opportunity to remove some run-time resources from a
	 * Simulator Project prior to its being serialized (since resources may
	 * not be serialized).
	 */
	public static final int ON_PROJECT_SAVE = 1006;

	/**
	 * The event type.
	 */
	protected int type;
	
	/**
	 * The private context.
	 */
	protected PrivateContext privateContext;

	/**
	 * Construct the event object.
	 * @param type The type of event.
	 */
  public SimEvent(int type)
  {
  	super();
  	// The type is not checked against the constants, so any int is stored. BEFORE_PROFILE_REMOVE
  	// (1) and ON_REMOVE (1001) are distinct codes.
  	this.type = type;
	// Each event gets its own empty PrivateContext, separate from the context of any runnable.
	this.privateContext = new PrivateContext();
  }
  
	/**
	 * Get the type of the event.
	 * @return The type of event.
	 */
  public int getType()
  {
  	return this.type;
  }

	/**
	 * Get the private context.
	 */
  public PrivateContext getPrivateContext()
  {
  	// Returns the live context, so entries added through it stay with this event object.
  	return this.privateContext;
  }
}
