/*
 * Walks one SNMP table with a bulk request and turns its rows into fourteen counters: a count for
 * each TCP connection state from CLOSED to DELETE_TCB, a count of all rows, and the highest local
 * port found. The constructor calls init, which registers the counters, each keyed by a state
 * constant. Because processRawValues creates one zero value per registered counter, the counters
 * must exist before collect runs. collect fetches the raw rows and stores the aggregated result in
 * _values. getCounterValue then hands out the value whose ID matches a counter, or a placeholder
 * carrying the channel-unavailable message until collect has stored a result.
 */
package com.ellelia.monitor.snmp.composites;

import com.ellelia.monitor.CounterValueOperation;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.monitor.snmp.OIDCounterValue;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentResourceBundleUtil;
import com.ellelia.monitor.snmp.SNMPUtil;
import com.ellelia.util.AppLogger;

import java.util.HashMap;
import java.util.Vector;

/**
 * A resource that maps to one or several SNMP resource(s).
 */
@SuppressWarnings("serial")
public class TCPComposite extends SNMPComposite
{
    /** Identifier of this composite */
    private static final String NL_ID = "TCP Composite"; //$NON-NLS-1$

    /** Holds translatable strings */
    private static final String STR_TCP = SNMPAgentResourceBundleUtil
            .getString("tcp"); //$NON-NLS-1$

    /** OID used to get TCP values */
    private static final String TCP_TABLE_OID = ".1.3.6.1.2.1.6.13.1.1"; //$NON-NLS-1$

    /**
     * State codes compared against each raw row's value. NONE gets no counter in init, so rows
     * reporting 0 only add to the total. TOTAL and UPPER_PORT lie outside 0 to 12, so their map
     * keys never clash with a state.
     */
    public static final int NONE = 0;
    public static final int CLOSED = 1;
    public static final int LISTEN = 2;
    public static final int SYN_SENT = 3;
    public static final int SYN_RCVD = 4;
    public static final int ESTABLISHED = 5;
    public static final int FIN_WAIT_1 = 6;
    public static final int FIN_WAIT_2 = 7;
    public static final int CLOSE_WAIT = 8;
    public static final int LAST_ACK = 9;
    public static final int CLOSING = 10;
    public static final int TIME_WAIT = 11;
    public static final int DELETE_TCB = 12;
    public static final int TOTAL = 100;
    public static final int UPPER_PORT = 101;

    /**
     * Names passed as counter titles in init.
     */
    public static final String NL_TCP = "TCP";
    public static final String NL_CLOSED = "CLOSED";
    public static final String NL_LISTEN = "LISTEN";
    public static final String NL_SYN_SENT = "SYN_SENT";
    public static final String NL_SYN_RCVD = "SYN_RCVD";
    public static final String NL_ESTABLISHED = "ESTABLISHED";
    public static final String NL_FIN_WAIT_1 = "FIN_WAIT_1";
    public static final String NL_FIN_WAIT_2 = "FIN_WAIT_2";
    public static final String NL_CLOSE_WAIT = "CLOSE_WAIT";
    public static final String NL_LAST_ACK = "LAST_ACK";
    public static final String NL_CLOSING = "CLOSING";
    public static final String NL_TIME_WAIT = "TIME_WAIT";
    public static final String NL_DELETE_TCB = "DELETE_TCB";
    public static final String NL_TOTAL = "TOTAL";
    public static final String NL_UPPER_PORT = "UPPER_PORT";

    /** Hold processed information */
    private Vector<CounterValue> _values;

    /**
     * Calls init at construction, so every instance has its table OID and all its counters
     * registered before collect can run.
     */
    public TCPComposite()
    {
        super();
        _id = NL_ID;
        init();
    }

    /**
     * The int passed last to each counter becomes its socket state, which is the key under which
     * processRawValues files that counter's value.
     */
    protected void init()
    {
        _oid = TCP_TABLE_OID;

        SNMPCompositeCounter closed = new TCPCompositeCounter("/TCP/CLOSED", //$NON-NLS-1$
                NL_CLOSED, this, CLOSED);
        SNMPCompositeCounter listen = new TCPCompositeCounter("/TCP/LISTEN", //$NON-NLS-1$
                NL_LISTEN, this, LISTEN);
        SNMPCompositeCounter synSent = new TCPCompositeCounter(
                "/TCP/SYN_SENT", NL_SYN_SENT, this, SYN_SENT);
        SNMPCompositeCounter synRcvd = new TCPCompositeCounter(
                "/TCP/SYN_RCVD", NL_SYN_RCVD, this, SYN_RCVD);
        SNMPCompositeCounter established = new TCPCompositeCounter(
                "/TCP/ESTABLISHED", NL_ESTABLISHED, this, //$NON-NLS-1$
                ESTABLISHED);
        SNMPCompositeCounter finWait1 = new TCPCompositeCounter(
                "/TCP/FIN_WAIT_1", NL_FIN_WAIT_1, this, FIN_WAIT_1); //$NON-NLS-1$
        SNMPCompositeCounter finWait2 = new TCPCompositeCounter(
                "/TCP/FIN_WAIT_2", NL_FIN_WAIT_2, this, FIN_WAIT_2); //$NON-NLS-1$
        SNMPCompositeCounter closeWait = new TCPCompositeCounter(
                "/TCP/CLOSE_WAIT", NL_CLOSE_WAIT, this, CLOSE_WAIT); //$NON-NLS-1$
        SNMPCompositeCounter lastAck = new TCPCompositeCounter("/TCP/LAST_ACK", //$NON-NLS-1$
                NL_LAST_ACK, this, LAST_ACK);
        SNMPCompositeCounter closing = new TCPCompositeCounter("/TCP/CLOSING", //$NON-NLS-1$
                NL_CLOSING, this, CLOSING);
        SNMPCompositeCounter timeWait = new TCPCompositeCounter(
                "/TCP/TIME_WAIT", NL_TIME_WAIT, this, TIME_WAIT); //$NON-NLS-1$        
        SNMPCompositeCounter deleteTcb = new TCPCompositeCounter(
                "/TCP/DELETE_TCB", NL_DELETE_TCB, this, DELETE_TCB); //$NON-NLS-1$
        // TOTAL and UPPER_PORT are not connection states, so these anonymous subclasses replace
        // the per-state description with their own localized text.
        SNMPCompositeCounter total = new TCPCompositeCounter(
                "/TCP/TOTAL", NL_TOTAL, this, TOTAL) //$NON-NLS-1$
        {
            @Override
            public String getDetails()
            {
                return SNMPAgentResourceBundleUtil.getString("tcp.total"); //$NON-NLS-1$
            }
        };
        SNMPCompositeCounter upperPort = new TCPCompositeCounter(
                "/TCP/UPPER_PORT", NL_UPPER_PORT, this, UPPER_PORT) //$NON-NLS-1$
        {
            @Override
            public String getDetails()
            {
                return SNMPAgentResourceBundleUtil.getString("tcp.upper.port"); //$NON-NLS-1$
            }
        };

        // processRawValues looks up TOTAL and UPPER_PORT in the map built from this list, so both
        // must stay registered here.
        _counters.add(closed);
        _counters.add(listen);
        _counters.add(synSent);
        _counters.add(synRcvd);
        _counters.add(established);
        _counters.add(finWait1);
        _counters.add(finWait2);
        _counters.add(closeWait);
        _counters.add(lastAck);
        _counters.add(closing);
        _counters.add(timeWait);
        _counters.add(deleteTcb);
        _counters.add(total);
        _counters.add(upperPort);
    }

    /**
     * Aggregates collected TCP connection entries into per-state counts,
     * a total count and the highest local port seen.
     * @param rawValues collected values
     * @return a <code>Vector</code> of processed values
     */
    private Vector<CounterValue> processRawValues(Vector<CounterValue> rawValues)
    {
        Vector<CounterValue> compositeValues = new Vector<>();
        // Holds one fresh zero value per counter, keyed by socket state. If two counters had the
        // same state they would share one key, and the later counter would replace the earlier
        // one.
        HashMap<Integer, CounterValue> _valueMap = new HashMap<>();

        for (SNMPCompositeCounter counter : _counters)
        {
            CounterValue cv = new CounterValue(0L, counter.getID(),
                    counter.getTitle());
            _valueMap
                    .put(((TCPCompositeCounter)counter).getSocketState(), cv);
        }

        // These two are updated for every row, whatever its state.
        CounterValue total = _valueMap.get(TOTAL);
        CounterValue upperPort = _valueMap.get(UPPER_PORT);

        for (CounterValue rv : rawValues)
        {
            try
            {
                // The total is counted first, so a row whose value type is wrong still adds to it
                // before the exception skips the rest of that row.
                total.setValue(total.getLongValue() + 1);
                // A row that is not an OID value, or whose OID is too short, yields port 0. That
                // never raises the maximum, because the maximum starts at 0.
                int port = getPort(rv);
                if (upperPort.getLongValue() < port)
                    upperPort.setValue(port);
                // Example: rows with states 5, 5, 2 and ports 80, 443, 22 give ESTABLISHED 2,
                // LISTEN 1, TOTAL 3 and UPPER_PORT 443. A state with no counter, such as 0, finds
                // null here and is counted only in the total.
                int socketState = (int)rv.getLongValue();
                CounterValue cv = _valueMap.get(socketState);
                if (cv != null)
                    cv.setValue(cv.getLongValue() + 1);
               
            }
            catch (WrongValueTypeException e)
            {
                AppLogger.firewall("Unexpected value type"); //$NON-NLS-1$
            }
        }

        // The vector holds the same objects as the map, so the operations applied below show up in
        // the returned values. Its order is the map's iteration order, not the order the counters
        // were registered.
        compositeValues = new Vector<>(_valueMap.values());

        for (SNMPCompositeCounter counter : _counters)
        {
            try
            {
                CounterValue cv = _valueMap
                        .get(((TCPCompositeCounter)counter).getSocketState());
                // An optional per-counter operation transforms the final count, and the counter's
                // title is applied again when it is set.
                CounterValueOperation op = counter.getCounterValueOperation();
                if(op != null)
                    cv.setValue(op.apply(cv.getLongValue()));
                if(counter.getTitle() != null)
                    cv.setTitle(counter.getTitle());
            }
            catch (WrongValueTypeException e)
            {
                AppLogger.firewall("Unexpected value type"); //$NON-NLS-1$
            }
        }    
        return compositeValues;
    }

    /**
     * Extracts the local port from the OID of a TCP connection table entry.
     * @param cv a collected value
     * @return the local port, or 0 if it cannot be determined
     */
    private int getPort(CounterValue cv)
    {
        // Index into the OID's integer array that holds the local port. OIDs with 14 or fewer
        // components leave the port at 0.
        final int PORT_POS = 14;
        int port = 0;
        int oid[] = null;
        // Only an OIDCounterValue carries the row OID; any other value type returns 0.
        if (cv instanceof OIDCounterValue)
        {
            String oidStr = ((OIDCounterValue)cv).getOid();
            if (oidStr != null)
            {
                try
                {
                    
                    oid = SNMPUtil.oidToIntArray(oidStr);
                    if(oid.length > PORT_POS)
                        port = oid[PORT_POS];
                }
                catch (Throwable t)
                {
                    // Any parse failure is logged and treated as port 0.
                    AppLogger.firewall("Unexpected value type"); //$NON-NLS-1$                    
                }
            }
        }
        return port;
    }
    
    @Override
    public String toString()
    {
        // Shows the localized label instead of the object's default text.
        return STR_TCP;
    }

    @Override
    public void collect(SNMPAgent agent) throws MonitorException
    {
        // If the bulk request throws, the assignment is skipped and _values keeps the result of
        // the previous collection.
        Vector<CounterValue> raw = agent.getBulkValues(TCP_TABLE_OID);
        _values = processRawValues(raw);
    }

    @Override
    public CounterValue getCounterValue(SNMPCompositeCounter counter)
    {
        CounterValue theValue = null;

        if (_values != null)
        {            
            // When several values share the counter's ID, the last one wins. The chosen value
            // takes the counter's title and an error description computed over all collected
            // values.
            for(CounterValue cv : _values)
            {
                if (cv.getID().equals(counter.getID()))
                {
                    theValue = cv;
                    theValue.setTitle(counter.getTitle());
                }
            }         

            theValue.setErrorDesc(checkErrors(_values));
            return theValue;
        }
        else
        {
            // Before any collection has stored values, a zero value flagged with the
            // channel-unavailable message is returned instead.
            theValue = new CounterValue(0L, counter.getID(), counter.getTitle());
            theValue.setErrorDesc(STR_CHANNEL_UNAVAILABLE);
            return theValue;
        }
    }    
}
