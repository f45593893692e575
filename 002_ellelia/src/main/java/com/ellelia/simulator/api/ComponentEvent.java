package com.ellelia.simulator.api;

import java.io.Serializable;

/**
 * <code>ComponentEvent</code> represents an event that changes the state of the component. For example, a notification 
 * to stop the engine.
 * 
 */
public class ComponentEvent implements Serializable
{
	/**
	 * Stop the engine.
	 */
	public static final int STOP_ENGINE = 1;
	
	/**
	 * Stop the stub handling instance of the engine.
	 */
	public static final int STOP_INSTANCE = 2;

	/**
	 * Lowest known event type.
	 */
	private static final int LO = 1;
	
	/**
	 * Highest known event type.
	 */
	private static final int HI = STOP_INSTANCE;
	
	/**
	 * Unknown event type.
	 */
	private static final int UNKNOWN = -1;

	/**
	 * Return a <code>ComponentEvent</code> that represents an incident requiring that the simulator be stopped by the 
	 * component.
	 * @return the simulator stop event.
	 */
	public static ComponentEvent createStopEvent()
	{
		// The constructor is private, so these factories are the only way to make an event.
		return new ComponentEvent(STOP_ENGINE);
	}
	
	/**
	 * Returns a <code>ComponentEvent</code> that represents an incident requiring that the simulator instance that 
	 * contains the reporting stub handler be stopped by the component reporting the event.
	 * @return the simulator instance stop event.
	 */
	public static ComponentEvent createStopInstanceEvent()
	{
		return new ComponentEvent(STOP_INSTANCE);
	}
	
	/**
	 * The type of event.
	 */
	private int type = UNKNOWN;
	
	/**
	 * A String that identifies the cause of the event.
	 */
	private String causeId;

	/**
	 * Default constructor.
	 * @param type the type of event.
	 */
	private ComponentEvent(int type)
	{
		// Only STOP_ENGINE (1) and STOP_INSTANCE (2) pass this check. Any other type throws with
		// the value as the message. A new event type also needs HI raised.
		if (type < LO || type > HI)
		{
			throw new IllegalArgumentException(String.valueOf(type));
		}
		this.type = type;
		// causeId starts empty rather than null, so getCauseId returns null only if setCauseId was
		// given null.
		causeId = "";
	}
	
	/**
	 * Gets the type of event represented by this object.
	 * @return the type of event.
	 */
	public int getType()
	{
		return this.type;
	}
	
	/**
	 * Returns the identifier of the cause of the event.
	 * @return the identifier of the cause of the event.
	 */
	public String getCauseId()
	{
		return causeId;
	}
	
	/**
	 * Identifies the cause of the event as the <tt>String</tt> passed.
	 * @param causeId A <tt>String</tt> that identifys that cause of the event.
	 */
	public void setCauseId(String causeId)
	{
		this.causeId = causeId;
	}

}
