package com.ellelia.simulator.api;

import java.util.Hashtable;

/**
 * An instance of the class defines a context in which <tt>SimRunnable</tt> inside it can be run.
 *
 * @see SimRunnable
 */
public class Context
{

	/**
	 * A table maps service keys to their objects.
	 */
	protected Hashtable<Object, Object> keys;
	
	/**
	 * Construct the context.
	 */
	public Context()
	{
		super();
		this.keys = new Hashtable<Object, Object>();
	}
	
	/** 
	 * Create a key/value pair in the context.
	 * @param key The key to be created.
	 * @param obj The object to associate with the key.
	 */
  public void put(Object key, Object obj)
  {
  	// Hashtable rejects nulls anyway. This check turns them into IllegalArgumentException instead
  	// of NullPointerException.
  	if (key == null || obj == null)
  		throw new IllegalArgumentException();
  	
  	this.keys.put(key, obj);
  }

	/**
	 * Get the object registered in this context under the specified key.
	 * @param key The key that the object to be returned is registered against.
	 * @return The object that was registered against the specified key.
	 */
  public Object get(Object key)
  {
  	// Returns null when nothing is registered under the key. A null key throws
  	// NullPointerException from Hashtable.
  	return this.keys.get(key);
  }
}
