/*
 * Reports CPU utilization as one composite counter: collect reads a single SNMP value from the
 * agent into a cached field, and getCounterValue later wraps that cached number and the last error
 * into a CounterValue. The counter is created in init, which the constructor calls after setting
 * the id, and its details text lists the OID that is read.
 */
package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.monitor.snmp.SNMPCounter;
import com.ellelia.util.AppLogger;

public class CPUComposite extends SNMPComposite
{
	//-------------------------------------------------------------------------
	//  Constants
	/*
	 *  NL - Not translated literals                        
	 */
	private static final String NL_ID    = "CPU Composite";
	
	// Counter names (titles)
	private static final String STR_CPU                 = SNMPAgentResourceBundleUtil.getString("cpu");
	private static final String STR_UTILIZATION         = SNMPAgentResourceBundleUtil.getString("utilization");
	/**
	 * The title has the form separator, CPU text, separator, utilization text, using the "/"
	 * separator from the base class.
	 */
	private static final String STR_CPU_UTILIZATION     = NL_SEP + STR_CPU + NL_SEP + STR_UTILIZATION;

	// OIDs (in SNMPAgent format)
	public static final String NL_CPU_1_MINUTE_AVERAGE  = ".1.3.6.1.4.1.2021.10.1.5.1";
	                                                                                    	
 	//-------------------------------------------------------------------------
 	//  Fields

	private double _cpuUtilization;		        // 1-minute average

	//-------------------------------------------------------------------------
	//  Constructor

	public CPUComposite()
	{
		_id = NL_ID;
		init();
	}

	//-------------------------------------------------------------------------
	//                                                                    init
	
	protected void init()
	{
		SNMPCompositeCounter cpu = new SNMPCompositeCounter(STR_CPU_UTILIZATION, STR_UTILIZATION, this);
		String details = SNMPAgentResourceBundleUtil.getString("cpu.utilization.oids", new Object[] {NL_CPU_1_MINUTE_AVERAGE});
		cpu.setDetails(details);
      	_counters.add(cpu);
	}

 	//-------------------------------------------------------------------------
 	//  public methods

	public CounterValue getCounterValue(SNMPCompositeCounter counter)
	{
		// Returns whatever the latest collect stored; before any successful collect the value is
		// 0.
		CounterValue cv = new CounterValue(_cpuUtilization, STR_CPU_UTILIZATION, counter.getTitle());
		cv.setErrorDesc(_lastError);
		return cv;
	}
	/**
	 * @precondition - agent should be connected
	 * @param agent the agent to collect from
	 */
	public void collect(SNMPAgent agent) throws MonitorException
	{
		use1MinAvg(agent);
	}

	private void use1MinAvg(SNMPAgent agent) throws MonitorException
	{
		CounterValue userCv = agent.getSingleValue(new SNMPCounter(NL_CPU_1_MINUTE_AVERAGE));
		// On an agent error the previous utilization is kept and only the error text changes.
		if (userCv.getErrorDesc() == null)
		{
			try
			{
				// The long reading is widened into the double field, so the stored percentage is a
				// whole number.
				_cpuUtilization = userCv.getLongValue();
			}
			catch (WrongValueTypeException e)
			{
				// The value is left unchanged, but the error below is still copied from the agent
				// result.
				AppLogger.firewall(NL_UNEXPECTED_VALUE_TYPE);
			}
		}
		_lastError = userCv.getErrorDesc();
	}
	
	public String toString()
	{
		return STR_CPU;
	}
}
