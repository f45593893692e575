/*
 * Collects PDH counters for several monitors through one shared native query instead of one query
 * per monitor. prepare connects to each monitor's host, gives each monitor a state code, and joins
 * the query strings of every monitor that has counters into a single query on groupMon. collect
 * reads that query once and hands the values back out by walking the monitors and their counters
 * in order. prepare must run before collect, and values are matched to counters only by position,
 * so the monitor and counter order must stay as it was when the query was built.
 */
package com.ellelia.monitor.pdh;

import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.MonitorGroup;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.output.MonitorOutput;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class PdhMonitorGroup extends MonitorGroup{
    /**
     * Shared query object; only its native connect, query, collect and error calls are used here.
     */
    protected PdhPerfMon groupMon = new PdhPerfMon();

    public void prepare() throws MonitorException {
        /* prepare all monitors */
        Vector allStrings = new Vector();
        Iterator iter = monitors.iterator();
        while(iter.hasNext()){
            PdhPerfMon pm = (PdhPerfMon)iter.next();
            // A monitor whose host can't be reached gets state 3 and is skipped, so none of its
            // strings enter the query.
            if(!groupMon.connectMachine(pm.translateHost(pm.getHost()))){
                pm.setState(3, null);
                continue;
            }
            String[] strings = pm.getQueryStrings();
            // A monitor with counters gets state 1 and its strings appended; one with none gets
            // state 5.
            if(strings.length > 0){
                pm.setState(1, null);
                allStrings.addAll(Arrays.asList(strings));
            } else {
                pm.setState(5, null);
            }
        }
        
        // Copies the strings in the order they were added, which is the order collect relies on to
        // pair values with counters.
        String[] queries = new String[allStrings.size()];
        for(int i=0; i<queries.length; i++){
            queries[i] = allStrings.elementAt(i).toString();
        }
        if(!groupMon.prepareQuery(queries)){
            throw new MonitorException("Failed to initialize PDH query. "
                                        + groupMon.getLastError());
        }
    }

    public MonitorGroupOutput collect() {
        MonitorGroupOutput groupOutput = new MonitorGroupOutput();

        // A string that doesn't parse as a double leaves its data slot at 0.0 and is later kept as
        // that value's error description.
        String[] dataStrings = groupMon.collectData(true);
        double[] data = new double[dataStrings.length];
        boolean[] errors = new boolean[dataStrings.length];
        for(int i=0; i<dataStrings.length; i++){
            try{
                data[i] = Double.parseDouble(dataStrings[i]);
                errors[i] = false;
            }catch(java.lang.NumberFormatException nfe){
                errors[i] = true;
            }
        }

        // i walks the flat value arrays, advancing once for each counter of each available
        // monitor.
        int i=0;
        Iterator monIter = monitors.iterator();
        while(monIter.hasNext()){
            PdhPerfMon pm = (PdhPerfMon)monIter.next();
            if(pm.isAvailable()){
                MonitorOutput mo = new MonitorOutput();
                mo.setID(pm.getHost());
                Iterator counterIter = pm.getCounters();
                while(counterIter.hasNext()){
                    Counter counter = (Counter)counterIter.next();
                    CounterValue cv = new CounterValue(data[i]);
                    cv.setID(counter.getID());
                    cv.setTitle(counter.getTitle());
                    // Only PdhCounter carries an operation; other Counter types keep the raw
                    // value.
                    if(counter instanceof PdhCounter){
                      cv = ((PdhCounter)counter).applyOperation(cv);
                    }
                    if(errors[i])
                        cv.setErrorDesc(dataStrings[i]);
                    mo.addValue(cv);
                    i++;
                }
                groupOutput.addOutput(mo);
            }
        }
        return groupOutput;
    }

    /**
     * Builds the same monitor and counter layout as collect, with every value a long 0, without
     * running the query.
     */
    public MonitorGroupOutput getEmptyOutput() {
      MonitorGroupOutput output = new MonitorGroupOutput();
      int i = 0;
      for(Monitor m : monitors){
        PdhPerfMon pm = (PdhPerfMon) m;
        if(pm.isAvailable()){
            MonitorOutput mo = new MonitorOutput();
            mo.setID(pm.getHost());
            Iterator counterIter = pm.getCounters();
            while(counterIter.hasNext()){
                Counter counter = (Counter)counterIter.next();
                CounterValue cv = new CounterValue(0l);
                i++;
                cv.setID(counter.getID());
                cv.setTitle(counter.getTitle());
                mo.addValue(cv);
            }
            output.addOutput(mo);
        }
      }
      return output;
    }

}
