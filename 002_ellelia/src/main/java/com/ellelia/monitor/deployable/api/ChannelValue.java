package com.ellelia.monitor.deployable.api;

/**
 * Monitor channel data value. Value may be any number (int, long, float, etc.)
 *
 * @see DeployableMonitor#getChannelValues
 *
 */
public class ChannelValue {
	/**
	 * Stored as passed, without null checks. The example channels pass this.getId(), the full path
	 * id, so a value can be matched to its channel.
	 */
	protected Number value;
	protected String id;
	
	/**
	 * Create a new monitor channel value.
	 * 
	 * @param value Channel value.
	 * @param id Channel id.
	 */
	public ChannelValue(Number value, String id) {
		this.value = value;
		this.id = id;
	}
	
	/**
	 * Get the value associated with this channel value.
	 * 
	 * @return Channel value.
	 */
	public Number getChannelValue() {
		return this.value;
	}
	
	/**
	 * Get the channel id associated with this channel value.
	 * 
	 * @return Channel Id.
	 */
	public String getChannelId() {		
		return this.id;
	}
}
