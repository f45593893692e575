package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;

import java.util.Vector;

/**
 * <p>Abstract class containing general capabilities for composite SNMP counters 
 * -- such as <i>CPU</i> or <i>Memory</i> -- which are composed of built-in single 
 * counters. <i>Composite</i> counter values are calculated based on composition rules. 
 * <p>All of the composite counters must derive from the <tt>SNMPComposite</tt> and
 * must override the functionality of the <tt>getCounterValue()</tt> and <tt>collect</tt>
 * methods. See {@link CPUComposite} class for details. 
 */


public abstract class SNMPComposite 
{

	//-------------------------------------------------------------------------
	//  Constants

	protected static final String NL_EMPTY = "";
	/**
	 * Starts and separates the parts of subclass counter titles.
	 */
	protected static final String NL_SEP   = "/";
	protected static final String NL_UNEXPECTED_VALUE_TYPE = "Unexpected value type";
	
	protected static final String STR_CHANNEL_UNAVAILABLE = SNMPAgentResourceBundleUtil.getString("channel.unavailable");

	//-------------------------------------------------------------------------
	//  Fields

	protected String _id;				// Composite id
	protected String _oid;				// Composite OID

	// SNMP counters
	protected Vector<SNMPCompositeCounter> _counters;
	/**
	 * Null means the last collect found no error; subclasses attach it to every value they return.
	 */
	protected String _lastError;		// Last error while collecting counter

	//-------------------------------------------------------------------------
	//  Constructor

	public SNMPComposite()
	{
		// Created in the base constructor so subclass constructors can add counters in init.
		_counters = new Vector<SNMPCompositeCounter>();
	}

	//-------------------------------------------------------------------------
	//  public methods

	public void setId(String id)
	{
		_id = id;
	}

	public String getId()
	{
		return _id;
	}
	
	public String getOid()
	{
		return _oid;
	}

	public void addCounter(SNMPCompositeCounter counter)
	{
		_counters.add(counter);
	}

	/**
	 * Returns the live list, so changes made by the caller affect the composite.
	 */
	public Vector<SNMPCompositeCounter> getCounters()	// For serialization
	{
		return _counters;
	}
	
	public abstract CounterValue getCounterValue(SNMPCompositeCounter counter);

	public abstract void collect(SNMPAgent agent) throws MonitorException;

	//-------------------------------------------------------------------------
	//                                                              checkErrors

	protected String checkErrors(Vector<CounterValue> allValues)
	{
		CounterValue[] originalValues = new CounterValue[allValues.size()];
		return checkErrors(allValues.toArray(originalValues));
	}

	/**
	 * The first non-null, non-empty description wins; empty strings count as no error, and an
	 * empty array gives null.
	 */
	protected String checkErrors(CounterValue[] originalValues)
	{
		String error = null;
		for (int i = 0; i < originalValues.length; i++)
		{
			String errorDesc = originalValues[i].getErrorDesc();
			if (errorDesc != null && errorDesc.length() > 0)
			{
				error = errorDesc;
				break;
			}
		}
		return error;
	}
}
