/*
 * Reports memory utilization as one percentage covering physical memory and swap together. collect
 * reads four single SNMP values from the agent, two sizes and two usages, combines them into the
 * cached percentage and records the first error text among them. getCounterValue then wraps the
 * cached value and error without contacting the agent. init, run by the constructor, creates the
 * single counter and lists the four OIDs in its details.
 */
package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.util.AppLogger;

public class MemoryComposite extends SNMPComposite
{
	//-------------------------------------------------------------------------
	//  Constants
	/*
	 *  NL - Not translated literals                        
	 */
	private static final String NL_ID                = "Memory Composite";

	// Counter names (titles)
	private static final String STR_MEMORY              = SNMPAgentResourceBundleUtil.getString("memory");
	private static final String STR_UTILIZATION         = SNMPAgentResourceBundleUtil.getString("utilization");
	/**
	 * The title is separator, second memory text, separator, utilization text.
	 */
	private static final String STR_MEMORY_UTILIZATION  = NL_SEP + SNMPAgentResourceBundleUtil.getString("memory2") + NL_SEP + STR_UTILIZATION;

	// OIDs (in SNMPAgent format)
	public static final String NL_MEMORY_SIZE   = ".1.3.6.1.2.1.25.2.3.1.5.101";
	public static final String NL_SWAP_SIZE     = ".1.3.6.1.2.1.25.2.3.1.5.102";
	public static final String NL_MEMORY_USAGE  = ".1.3.6.1.2.1.25.2.3.1.6.101";
	public static final String NL_SWAP_USAGE    = ".1.3.6.1.2.1.25.2.3.1.6.102";

 	//-------------------------------------------------------------------------
 	//  Fields

	private double _memUtilization;		// Memory/Swap utilization

	//-------------------------------------------------------------------------
	//  Constructor

	public MemoryComposite()
	{
		_memUtilization = 0;
		_id = NL_ID;
		init();
	}

	//-------------------------------------------------------------------------
	//                                                                    init
	
	protected void init()
	{
		SNMPCompositeCounter memory = new SNMPCompositeCounter(STR_MEMORY_UTILIZATION, STR_UTILIZATION, this);
		String details = SNMPAgentResourceBundleUtil.getString("memory.utilization.oids", 
			new Object[] {NL_MEMORY_SIZE + "\n" +
			    NL_SWAP_SIZE + "\n" +
			    NL_MEMORY_USAGE + "\n" +
			    NL_SWAP_USAGE});
		memory.setDetails(details);
		_counters.add(memory);
	}

 	//-------------------------------------------------------------------------
 	//  public methods

	public CounterValue getCounterValue(SNMPCompositeCounter counter)
	{
		CounterValue cv = new CounterValue(_memUtilization, STR_MEMORY_UTILIZATION, counter.getTitle());
		cv.setErrorDesc(_lastError);
		return cv;
	}
	/**
	 * @precondition - agent should be connected
	 * @param agent the agent to collect from
	 */
	public void collect(SNMPAgent agent) throws MonitorException
	{
		int PERCENT = 100;
		CounterValue memSizeCv = agent.getSingleValue(new SNMPCounter(NL_MEMORY_SIZE));
		CounterValue swapSizeCv = agent.getSingleValue(new SNMPCounter(NL_SWAP_SIZE));
		CounterValue memUsedCv = agent.getSingleValue(new SNMPCounter(NL_MEMORY_USAGE));
		CounterValue swapUsedCv = agent.getSingleValue(new SNMPCounter(NL_SWAP_USAGE));
		try
		{
			// If any reading is missing, neither the percentage nor the last error changes.
			if (memSizeCv != null && swapSizeCv != null &&
				memUsedCv != null && swapUsedCv != null)
			{
				long memSize = memSizeCv.getLongValue();
				long swapSize = swapSizeCv.getLongValue();
				long memUsed = memUsedCv.getLongValue();
				long swapUsed = swapUsedCv.getLongValue();
				long totalMem = memSize + swapSize; 
				// With a combined size of zero the old percentage stays, avoiding division by
				// zero, while the error is still refreshed below.
				if (totalMem != 0)
				{
					// integer arithmetic, multiply by 100 first
					_memUtilization = 100 * (memUsed + swapUsed) / totalMem;
					// The division above is on longs, so the fraction is truncated: used 300 + 100
					// of sizes 600 + 400 gives 100 * 400 / 1000 = 40. A result above 100 is
					// clipped to 100.
					_memUtilization = _memUtilization > PERCENT ? PERCENT : _memUtilization;
				}
				// Takes the first non-empty error among the four readings, or null when there is
				// none; this runs only when all four readings exist.
				_lastError = checkErrors(new CounterValue[]{memSizeCv, swapSizeCv, memUsedCv, swapUsedCv});
			}
		}
		catch (WrongValueTypeException e)
		{
			// A non-numeric reading leaves both the percentage and the last error as they were.
			AppLogger.firewall(NL_UNEXPECTED_VALUE_TYPE);
		}
	}

	public String toString()
	{
		return STR_MEMORY;
	}
}
