/*
 * A monitor for one host that reads PDH performance counters through native methods from a library
 * loaded with the class. init connects to the host and builds a catalogue of performance objects
 * with their counter and instance names. prepare connects and builds a query from the counters
 * added to this monitor, and collect runs that query and pairs each returned value with the
 * counter at the same position. The name "localhost" is replaced by the local machine name
 * whenever a host is passed to connectMachine or getPerfObjectNames, or used to build a counter
 * path. State 3 marks a failed connection or query, 1 a prepared query, and 5 a monitor with no
 * counters.
 */
package com.ellelia.monitor.pdh;

import com.ellelia.gui.ControlFactory;
import com.ellelia.monitor.Counter;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.pdh.view.PdhPerfMonView;
import com.ellelia.monitor.view.MonitorView;
import com.ellelia.nativecode.NativeDLL;
import com.ellelia.util.NamedObject;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

public class PdhPerfMon extends Monitor implements NamedObject, ControlFactory {
    private static final int version = 1;

    private static final String NL_PERFMON = "perfmon";

    static {
        // The library is loaded once, when the class loads, so the native methods declared below
        // can link for every instance.
        NativeDLL.load(NL_PERFMON);
    }

    /**
     * Catalogue filled by init; it is kept apart from counters, which are what actually gets
     * queried.
     */
    protected Vector perfObjects = new Vector();
    protected PdhPerfMonView view;
    /**
     * Passed to collectData by collect; the group path passes true regardless of this field.
     */
    protected boolean singleQueryMode = false;

    public PdhPerfMon() {
    }

    public PdhPerfMon(String host){
        this.host = host;
    }

    /**
     * Only the name "localhost", in any letter case, is replaced; if the local lookup fails, the
     * input comes back unchanged. A null host throws NullPointerException from equalsIgnoreCase.
     */
    public String translateHost(String host){
        String NL_LOCALHOST = "localhost";
        String translation = host;
        try{
            if(host.equalsIgnoreCase(NL_LOCALHOST)){
                InetAddress addr = InetAddress.getLocalHost();
                translation = addr.getHostName();
            }
        }
        catch(UnknownHostException e){
        }
        return translation;
    }

    /**
     * A failed connection sets state 3 and throws with the native error text. The catalogue is
     * cleared before it is refilled, so calling init again does not duplicate objects.
     */
    public void init() throws MonitorException {
        if(!connectMachine(translateHost(host))){
            setState(3, null);
            throw new MonitorException(getLastError());
        }
        perfObjects.removeAllElements();
        String perfObjNames[] = getPerfObjectNames(translateHost(host));
        for(int i=0; i<perfObjNames.length; i++){
            PdhPerfObj perfObj = new PdhPerfObj();
            perfObj.setName(perfObjNames[i]);
            perfObjects.add(perfObj);
            // The counter and instance lookups take only the object name, not the host.
            String perfObjCounters[] = getPerfObjectCounters(perfObj.getName());
            int j=0;
            for(j=0; j<perfObjCounters.length; j++){
                perfObj.addCounterName(perfObjCounters[j]);
            }
            String perfObjInstances[] = getPerfObjectInstances(perfObj.getName());
            for(j=0; j<perfObjInstances.length; j++){
                perfObj.addInstanceName(perfObjInstances[j]);
            }
        }
        // An empty catalogue counts as failure, with the last native error as the message; the
        // state is not changed here.
        if(perfObjects.size() == 0){
            throw new MonitorException(getLastError());
        }
    }

    public void addCounter(PdhCounter counter){
        counters.add(counter);
    }

    public void removeCounter(PdhCounter counter){
        counters.remove(counter);
    }

    public Iterator getCounters() {
        return counters.iterator();
    }

    public void removeAllCounters() {
        counters.removeAllElements();
    }

    public Iterator getPerfObjects(){
        return perfObjects.iterator();
    }

    /**
     * Linear search by exact, case-sensitive name; returns null when no object matches.
     */
    public PdhPerfObj getPerfObject(String objName){
        PdhPerfObj po;
        Iterator iter = perfObjects.iterator();
        while(iter.hasNext()){
            po = (PdhPerfObj)iter.next();
            if(po.getName().equals(objName))
                return po;
        }
        return null;
    }

    /**
     * Compose the textual representation of this object
     * @return the host name defined for this performance monitor
     */
    public String toString(){
        return host;
    }

    /**
     * Set the host name for this performance monitor
     * @param name host name for performance monitor
     */
    public void setName(String name){
        host = name;
    }

    /**
     * Return host name for this performance monitor
     * @return host name for this performance monitor
     */
    public String getName(){
        return host;
    }

    /**
     * Create a view component for the assigned model
     * @return view component for the model
     */
    public Component createControl(){
        return getView();
    }

    public boolean getSingleQueryMode() {
        return singleQueryMode;
    }

    public void setSingleQueryMode(boolean state) {
        this.singleQueryMode = state;
    }

    /**
     * The view is created on first request and reused afterwards, so createControl returns the
     * same component each time.
     */
    public MonitorView getView(){
        if(view == null){
            view = new PdhPerfMonView(this);
        }
        return view;
    }

    /**
     * Builds one path per counter, in counters order. For host "srv1", ID "\Memory\Available
     * Bytes" gives "\\srv1\Memory\Available Bytes", and ID "Memory\Available Bytes" gets the
     * separating backslash added, with the same result. The cast means a counter that isn't a
     * PdhCounter throws ClassCastException.
     */
    public String[] getQueryStrings(){
        String[] queryStrings = new String[counters.size()];
        for(int i=0; i<counters.size(); i++){
            String counterId = ((PdhCounter)counters.elementAt(i)).getID();
            if(counterId.startsWith("\\")){
                queryStrings[i] = "\\\\" + translateHost(host) + counterId;
            }else{
                queryStrings[i] = "\\\\" + translateHost(host) + "\\" + counterId;
            }
        }
        return queryStrings;
    }

    public void prepare() throws MonitorException {
        String[] queryStrings = getQueryStrings();
        if(!connectMachine(translateHost(host))){
            setState(3, null);
            throw new MonitorException(getLastError());
        }
        // An empty counter list skips prepareQuery and sets state 5 instead of failing.
        if(queryStrings.length > 0){
            if(!prepareQuery(queryStrings)){
                setState(3, null);
                throw new MonitorException("Failed to set query. " + getLastError());
            }
            setState(1, null);
        }else{
            setState(5, null);
        }
    }

    public MonitorOutput collect() {
        // Only state 1 runs a native collection; any other state returns the base class's empty
        // output.
        if(state == 1){
            String[] dataStrings = collectData(singleQueryMode);
            double[] data = new double[dataStrings.length];
            boolean[] errors = new boolean[dataStrings.length];
            for(int i=0; i<data.length; i++){
                try{
                    // A string that fails to parse leaves 0.0 in data[i] and is kept as that
                    // value's error description.
                    data[i] = Double.parseDouble(dataStrings[i]);
                    errors[i] = false;
                }catch(java.lang.NumberFormatException nfe){
                    errors[i] = true;
                }
            }

            // Every counter is set to state 2 once data arrives, including those whose string
            // failed to parse.
            Iterator iter = counters.iterator();
            while(iter.hasNext()){
                Counter counter = (Counter)iter.next();
                counter.setState(2);
            }
            MonitorOutput mo = new MonitorOutput();
            mo.setID(host);
            // Value i belongs to counter i, which holds only while counters are in the same order
            // as when prepare built the query.
            for(int i=0; i<data.length; i++){
                CounterValue cv = new CounterValue(data[i]);
                if(errors[i])
                    cv.setErrorDesc(dataStrings[i]);
                Counter counter = (Counter)counters.elementAt(i);
                cv.setID(counter.getID());
                cv.setTitle(counter.getTitle());
                if(counter instanceof PdhCounter){
                  cv = ((PdhCounter)counter).applyOperation(cv);
                }
                mo.addValue(cv);
            }
            return mo;
        }
        return super.getEmptyOutput();
    }

    /**
     * With state 1 this runs a real collection; in any other state collect falls back to
     * super.getEmptyOutput, not this method, so the two don't recurse.
     */
    public MonitorOutput getEmptyOutput() {
      MonitorOutput mo = collect();
      return mo;
    }

    /**
     * compose a full performance counter path by concatenate each part
     * @param perfobj performance object name
     * @param counter counter name
     * @param instance instance name
     */
    public String getCounterPath(String perfobj, String counter, String instance){
        // For example, with host "localhost" on a machine named "pc1", object "Processor",
        // instance "_Total" and counter "% Processor Time", the path is "\\pc1\Processor(_Total)\%
        // Processor Time". A null instance leaves out the parentheses.
        String counterPath = "\\\\" + translateHost(host) + "\\" + perfobj;
        if(instance != null){
            counterPath += "(" + instance + ")";
        }
        counterPath += "\\" + counter;
        return counterPath;
    }
    /**
     * function retrieving the names of performance objects installed
     * on the host specified
     * @param machineName name of host
     * @return collection of performance object names installed on host
     */
    protected native String[] getPerfObjectNames(String machineName);

    /**
     * function retrieving names of performance object counters
     * @param perfObjName name of performance object
     * @return collection of performance object counter names
     */
    protected native String[] getPerfObjectCounters(String perfObjName);

    /**
     * function retrieving names of performance object instances
     * @param perfObjName name of performance object
     * @return collection of performance object instance names
     */
    protected native String[] getPerfObjectInstances(String perfObjName);

    /**
     * function retrieving explanation of the specified counter
     * @param counterPath path of the counter
     * @return explanation of the counter
     */
    public native String getCounterExplanation(String counterPath);

    /**
     * The boolean natives report failure with false; callers then read getLastError for the
     * message.
     */
    protected native boolean connectMachine(String machineName);

    protected native boolean prepareQuery(String[] queryStrings);

    public native String[] collectData(boolean isSingleQuery);

    public native String getLastError();

    public void print(){
        // Prints each catalogued object with its counters and instances to standard output.
        for(int i=0; i<perfObjects.size(); i++){
            PdhPerfObj perfObj = (PdhPerfObj)perfObjects.elementAt(i);
            perfObj.print();
        }
    }

    public synchronized void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {
        // The version is read before the base fields, in the order writeExternal writes them.
        int version = in.readIntVersion();

        super.readExternal(in);

        // Only version 1 is accepted; any other value throws UnsupportedVersion after the base
        // fields have already been read.
        switch(version){
          case 1:
            break;
          default:
            throw new UnsupportedVersion(version);
        }
    }

    public synchronized void writeExternal(SerializationOutput out)
        throws IOException {
        out.writeIntVersion(version);

        super.writeExternal(out);
    }
}
