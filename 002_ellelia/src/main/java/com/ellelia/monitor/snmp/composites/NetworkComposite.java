/*
 * Computes one network utilization percentage for an SNMP agent from the interfaces table. collect
 * reads the index, speed, in-octet and out-octet columns in bulk, builds one InterfaceUtilization
 * row per position and keeps the prior snapshot. getCounterValue then compares the two snapshots
 * and reports the busiest interface. At least two collect calls are needed before it can report
 * anything above zero. Both methods share _curStats, _prevStats, _netUtilization and _lastError.
 */
package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.util.AppLogger;

import java.util.Vector;

public class NetworkComposite extends SNMPComposite
{
	//-------------------------------------------------------------------------
	//  Constants
	/*
	 * NL - Not translated literals                        
	 */
	private static final String NL_ID    = "Network Composite";

	// Counter names (titles)
	private static final String STR_NETWORK                 = SNMPAgentResourceBundleUtil.getString("network");
	private static final String STR_UTILIZATION             = SNMPAgentResourceBundleUtil.getString("utilization");
	/**
	 * Used both as the counter id passed to SNMPCompositeCounter and as the name on each returned
	 * CounterValue.
	 */
	private static final String STR_NETWORK_UTILIZATION     = NL_SEP + SNMPAgentResourceBundleUtil.getString("network2") + NL_SEP + STR_UTILIZATION;
	
	// OIDs (in SNMPAgent format)
	public static final String NL_IF_INDEX         = ".1.3.6.1.2.1.2.2.1.1";
	public static final String NL_IF_SPEED         = ".1.3.6.1.2.1.2.2.1.5";
	public static final String NL_IF_IN_OCTETS     = ".1.3.6.1.2.1.2.2.1.10";
    public static final String NL_IF_OUT_OCTETS    = ".1.3.6.1.2.1.2.2.1.16";

	//-------------------------------------------------------------------------
	//  Fields

    private double _netUtilization;           // Max utilization, between previous and current collection

	/**
	 * Rebuilt on every collect and null until the first collect.
	 */
	private Vector<InterfaceUtilization> _curStats;					// Current statistics for the interfaces
	/**
	 * Holds the snapshot from the collect before the latest one. It stays null until the second
	 * collect, and while it is null calcUtilization reports 0.
	 */
	private Vector<InterfaceUtilization> _prevStats;                // Previous statistics for the interfaces

	//-------------------------------------------------------------------------
	//  Constructor

	public NetworkComposite()
	{
		_netUtilization = 0;
		_id = NL_ID;
		init();
	}

	//-------------------------------------------------------------------------
	//                                                                    init
	
	protected void init()
	{
		SNMPCompositeCounter network = new SNMPCompositeCounter(STR_NETWORK_UTILIZATION, STR_UTILIZATION, this);
		// The four OIDs, one per line, are placed into the localized details text shown for the
		// counter.
		String details = SNMPAgentResourceBundleUtil.getString("network.utilization.oids", 
			new Object[] {NL_IF_INDEX + "\n" +
			    NL_IF_SPEED + "\n" +
			    NL_IF_IN_OCTETS + "\n" +
			    NL_IF_OUT_OCTETS});
		network.setDetails(details);
		_counters.add(network);
	}


	//-------------------------------------------------------------------------
	//  Methods

	public CounterValue getCounterValue(SNMPCompositeCounter counter)
	{
		// Recalculates from the stored snapshots on every call without any SNMP traffic, so the
		// value only changes after collect has run.
		calcUtilization();
		CounterValue cv = new CounterValue(_netUtilization, STR_NETWORK_UTILIZATION, counter.getTitle());
		cv.setErrorDesc(_lastError);
		return cv;
	}

	/**
	 * @precondition - agent should be connected
	 */
	public void collect(SNMPAgent agent) throws MonitorException
	{
        Vector<CounterValue> indexValues = agent.getBulkValues(NL_IF_INDEX);
		Vector<CounterValue> speedValues = agent.getBulkValues(NL_IF_SPEED);
        Vector<CounterValue> inOctetsValues = agent.getBulkValues(NL_IF_IN_OCTETS);
        Vector<CounterValue> outOctetsValues = agent.getBulkValues(NL_IF_OUT_OCTETS);
		// Rotating here shifts the window on each collect, so utilization always spans the last
		// two collections.
		_prevStats = _curStats;
		_curStats = new Vector<InterfaceUtilization>();
		try
        {
            // One timestamp is shared by all rows of this collection, so the interval between
            // snapshots is the same for every interface.
            long time = System.currentTimeMillis();
            // If indexValues are available, others can be assumed to follow (though network may temporarily drop)
            if (indexValues.size() > 0)
            {
                // Rows are paired by position across the four columns. Position i is dropped when
                // any other column has fewer than i+1 entries.
                for (int i=0; i<indexValues.size(); i++)
                {
                    // MIB tables returned not necessarily in order,
                    // so we just assume the index values denote correct row in many tables
                    if (speedValues.size() > i && inOctetsValues.size() > i && outOctetsValues.size() > i)
                    {
                        InterfaceUtilization iu = new InterfaceUtilization(indexValues.elementAt(i).getLongValue());
                        iu.collectionTime = time;
                        iu.speed = speedValues.elementAt(i).getLongValue();
                        iu.inOctets = inOctetsValues.elementAt(i).getLongValue();
                        iu.outOctets = outOctetsValues.elementAt(i).getLongValue();
                        _curStats.add(iu);
                    }
                    // The error check runs over the combined values of all four columns, so a bad
                    // value in any column sets _lastError.
                    Vector<CounterValue> allValues = new Vector<CounterValue>();
                    allValues.addAll(indexValues);
                    allValues.addAll(speedValues);
                    allValues.addAll(inOctetsValues);
                    allValues.addAll(outOctetsValues);
                    _lastError = checkErrors(allValues);
                }
            }
            else
                _lastError = STR_CHANNEL_UNAVAILABLE;
        }
        catch (WrongValueTypeException e)
        {
            // Rows added before the exception stay in _curStats, and _lastError keeps its previous
            // value.
            AppLogger.firewall(NL_UNEXPECTED_VALUE_TYPE);
        }
	}

    private void calcUtilization()
    {
        int OCTET = 8;
        int PERCENT = 100;
        // Starting at 0 means the result is 0 when there is no previous snapshot, no matching
        // interface, or only negative byte differences. The final step caps the result at 100.
        double maxUtil = 0;
        if (_prevStats != null)
        {
            for (InterfaceUtilization curIu: _curStats)
            {
                // The previous row for the same interface is found with indexOf, so matching
                // depends on InterfaceUtilization.equals.
                int prevInd = _prevStats.indexOf(curIu);
                if (prevInd >= 0)
                {
                    InterfaceUtilization prevIu = _prevStats.elementAt(prevInd);
                    long inDiff = curIu.inOctets - prevIu.inOctets;
                    long outDiff = curIu.outOctets - prevIu.outOctets;
                    // The millisecond difference is divided as a floating-point value, so 2500 ms gives 2.5
                    // seconds.
                    double collectionIntervalSec = (curIu.collectionTime - prevIu.collectionTime) / 1000.0;
                    // Skips interfaces reporting speed 0 and snapshots taken in the same
                    // millisecond, either of which would divide by zero.
                    if (curIu.speed > 0 && collectionIntervalSec > 0) 
                    {
                        // Octets become bits (times 8) and a percentage (times 100) over speed
                        // times seconds. For example, 125000 octets in 1 s at speed 10000000 gives
                        // 800*125000/10000000 = 10.
                        double curUtil = OCTET * PERCENT * (inDiff + outDiff) / (curIu.speed * collectionIntervalSec);
                        maxUtil = curUtil > maxUtil ? curUtil : maxUtil;
                    }
                }
            }
        }
        // deal with cast error and possible overshot
        _netUtilization = maxUtil > 100 ? 100 : maxUtil; 
    }
    
	public String toString()
	{
		// Returns the localized short name, not the id.
		return STR_NETWORK;
	}
}
