package com.ellelia.simulator.output;

import com.ellelia.api.loadtest.output.CurrentErrorSet;
import com.ellelia.api.loadtest.output.LoadTestOutput;
import com.ellelia.api.loadtest.output.LoadTestResultSet;
import com.ellelia.gui.GuiConstants;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SingleOutput;
import com.ellelia.simulator.output.raw.FileRawOutput;
import com.ellelia.simulator.output.raw.RawOutput;
import com.ellelia.simulator.output.raw.SingleOutputFilter;
import com.ellelia.simulator.output.raw.SingleOutputNameResolver;
import com.ellelia.simulator.stop.StopMonitor;
import com.ellelia.util.AppLogger;
import com.ellelia.util.MessageCollector;
import com.ellelia.util.VectorUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * <code>LoadTestOutputImplementation</code> is the implementation of
 * <code>LoadTestOutput</code>.
 *
 * This class is used to get simulation results.
 *
 */
public class LoadTestOutputImpl implements LoadTestOutput {

	/**
	 * This message is shown when the raw output yields no single outputs at all.
	 */
	private static final String STR_WARNING_MSG = GuiConstants.get("warning.message");

	private MergedOutput mergedOutput = null;
	private RawOutput rawOutput = null;
	private SimOutputDescriptor descriptor = null;
	private OutputSnapshot snap = null;
	private MessageCollector messages = null;
	private StopMonitor stopMonitor = null;
	private SimulationOutput so;
		
	
	/**
	 * With no snapshot, getCurrentOutput returns an empty map. getCurrentErrorSet needs a stop
	 * monitor, which only the three-argument constructor supplies.
	 */
	public LoadTestOutputImpl(SimulationOutput so) {
		this(so, null, null);
	}
	
	public LoadTestOutputImpl(SimulationOutput so, OutputSnapshot snap, StopMonitor stopMonitor) {
		this.stopMonitor = stopMonitor;
		this.so = so;
		// These references are taken once, here. If the SimulationOutput later returns different
		// objects, this instance keeps the old ones.
		mergedOutput = so.getMergedOutput();
		rawOutput = so.getRawOutput();
		descriptor = so.getDescriptor();
		messages = so.getMessageCollector();
		this.snap = snap;
	}
	
	public SimulationOutput getOutput() {
		return so;
	}

	/**
	 * Returns start time of this simulation
	 */
	public Date getStartTime() {
		return descriptor.getStartTime();
	}

	/**
	 * Returns stop time of this simulation
	 */
	public Date getStopTime() {
		return descriptor.getStopTime();
	}
	
	/**
	 * Returns simulation output descriptor.
	 * @return Simulation output descriptor.
	 */
	public SimOutputDescriptor getSimOutputDescriptor() {
		return descriptor;
	}

	/**
	 * Returns names of profiles executed during this simulation
	 */
	public Vector<String> getProfileNames() {
		return mergedOutput.getProfileIDs();
	}


	/**
	 * Returns names of all machines used during this simulation
	 */
	public Vector<String> getMachineNames() {
		return mergedOutput.getInstanceIDs();
	}

	/** Returns map with current values for current simulation
	 */
	public Map getCurrentOutput() {
		Map ret = new HashMap();
		// snap may be null, and then callers get an empty map rather than null.
		if (snap != null) {
			ret = snap.getValues();
		}
		return ret;
	}

	/**
	 * Returns result for all instances and profiles used during this simulation
	 */
	public LoadTestResultSet getMergedOutput() {
		return getMergedOutput(getMachineNames(),getProfileNames());
	}

	/**
	 * Returns result set with all merged data for the given instances and
	 * profiles
	 */
	public LoadTestResultSet getMergedOutput(String[] mNames, String [] pNames) {
		Vector machines = getVectorFromArray(mNames);
		Vector profiles = getVectorFromArray(pNames);
		// A null or empty array means all machines or profiles, not none.
		if (machines.isEmpty()) machines = getMachineNames();
		if (profiles.isEmpty()) profiles = getProfileNames();

		return getMergedOutput(machines,profiles);
	}

	/**
	 * Returns result set with all merged data for the given instances and
	 * profiles
	 */
	public LoadTestResultSet getMergedOutput(Vector mNames, Vector pNames) {
		// getMergedData takes profiles first and machines second, the reverse of this method's
		// parameters.
		return mergedOutput.getMergedData(pNames, mNames);
	}

	/**
	 * Returns result set with all merged but unverified data for the given instances and
	 * profiles
	 */
	public LoadTestResultSet getMergedOutputUnverified(String[] mNames, String [] pNames) {
		Vector machines = getVectorFromArray(mNames);
		Vector profiles = getVectorFromArray(pNames);
		if (machines.isEmpty()) machines = getMachineNames();
		if (profiles.isEmpty()) profiles = getProfileNames();

		return getMergedOutputUnverified(machines,profiles);
	}

	/**
	 * Returns result set with all merged but unverified data for the given instances
	 * and profiles
	 */
	public LoadTestResultSet getMergedOutputUnverified(Vector mNames, Vector pNames) {
		return mergedOutput.getMergedDataUnverified(pNames, mNames);
	}

	/**
	 * Returns all single run results
	 */
	public Vector getHits() {
		// Empty vectors turn off filtering in accept, so every hit is returned.
		return getHits(new Vector(),new Vector());
	}

	/**
	 * Returns all single run results for the given instances and profiles
	 */
	public Vector getHits(String[] mNames, String [] pNames) {
		// Empty arrays are not replaced by the full name lists here. accept treats an empty vector
		// as no filter, so the result is the same.
		Vector machineNames = getVectorFromArray(mNames);
		Vector profileNames = getVectorFromArray(pNames);

		return getHits(machineNames,profileNames);
	}

	/**
	 * Returns all single run results for the given instances and profiles
	 */
	public Vector getHits(Vector mNames, Vector pNames) {
		// With an empty output-name vector, accept never consults the empty Hashtable.
		return getHits(mNames, pNames, new Vector(), new Hashtable());
	}

	/**
	 * Returns filtered single run results from raw output.
	 * Filtering is done for machines, profiles, and outputs.
	 * @param mNames machine names
	 * @param pNames profile names
	 * @param oNames output names
	 * @return a vector of SingleOutput objects.
	 */
	public Vector getHits(String[] mNames, String [] pNames, String [] oNames, Map testsMap) {
		Vector machineNames = getVectorFromArray(mNames);
		Vector profileNames = getVectorFromArray(pNames);
		Vector outputNames = getVectorFromArray(oNames);

		return getHits(machineNames,profileNames, outputNames, testsMap);
	}

	/**
	 * Returns filtered single run results from raw output.
	 * Filtering is done for machines, profiles, and outputs.
	 * @param mNames machine names
	 * @param pNames profile names
	 * @param oNames output names
	 * @return a vector of SingleOutput objects.
	 */
	public Vector getHits(Vector mNames, Vector pNames, Vector oNames, Map testsMap) {
		// This blocks until the raw output is ready, then filters linearly over every hit.
		Vector<SingleOutput> allHits = getAllHitsWhenReady();

		Vector hits = new Vector();

		for (int i = 0; i < allHits.size(); i++) {
			SingleOutput so = (SingleOutput) allHits.elementAt(i);
			if (accept(so, mNames, pNames, oNames, testsMap)) {
				hits.addElement(so);
			}
		}
		return hits;
	}

	private Vector<SingleOutput> getAllHitsWhenReady() {
		Vector<SingleOutput> allHits;
		try {
			if(rawOutput instanceof FileRawOutput){
				// This local lock exists only so that wait(100) can be called. Nothing else can
				// notify it, so the loop polls isCacheFilled every 100 ms.
				final Object wait = new Object();
				synchronized(wait){
					while (!((FileRawOutput)rawOutput).isCacheFilled()){
						wait.wait(100);
					}
				}
			}
			allHits = new Vector<SingleOutput>(rawOutput.getAllSingleOutputs(1));
			if(allHits.size() <= 0){
				AppLogger.showMessage(STR_WARNING_MSG);
			}
		} catch (InterruptedException e) {
			// Interruption while waiting yields an empty result instead of an exception.
			Thread.currentThread().interrupt();
			allHits = new Vector<SingleOutput>();
		}
		return allHits;
	}

	/*
	 * Check if a 'SingleOutput' object matches acceptable values
	 */
	private boolean accept(SingleOutput so, Vector mNames, Vector pNames,
			Vector oNames, Map testsMap) {

		boolean accept = true;
		// For each dimension, an empty vector accepts any value. A non-empty one must contain the
		// resolved ID.
		if (!mNames.isEmpty() && (mNames.contains(rawOutput.resolveInstanceID(so)) == false)) {
			accept = false;
		}
		if (!pNames.isEmpty() && (pNames.contains(rawOutput.resolveProfileID(so)) == false)) {
			accept = false;
		}

		if(!oNames.isEmpty()){
			// testsMap is keyed by the Integer SingleOutput ID. When output names are given, a hit
			// with no map entry is rejected.
			SimRunnableOutput output = (SimRunnableOutput) testsMap.get(new Integer(so.getID()));
			if (output == null || oNames.contains(output.getID()) == false) {
				accept = false;
			}
		}

		return accept;
	}

	/**
	 * Returns merged results for graphs.
	 */
	public Map<String, Vector> getGraphOutputs(Vector<String> machineNames, Vector<String> profileNames){
		return rawOutput.getGraphOutputs();
	}

	/**
	 * Returns merged results for given monitors.
	 */
	public Vector getMonitorOutputs(String monitorName){
		return rawOutput.getMonitorOutputs(monitorName);
	}

	/*
	 * Creates a vector from an array of objects
	 */
	private Vector getVectorFromArray(Object [] array) {
		Vector vector = new Vector();

		// A null array gives an empty vector, which the callers treat as no filter.
		if (array != null) {
			for (Object element : array) {
		   vector.addElement(element);
			}
		} else {
			return vector;
		}

		return vector;
	}

	/**
	 * Returns information about merged output
	 */
	public MergedOutput getMergedOutputRaw() {
		return mergedOutput;
	}

	/**
	 * Returns raw output from the current simulation
	 * @throws InterruptedException
	 */
	public Collection<SimRunnableOutput> getRawOutput() throws InterruptedException {
		return rawOutput.getAll();
	}

	/**
	 * Returns raw for the given machines profiles and outputs
	 * @throws InterruptedException
	 */
	public Collection<SimRunnableOutput> getRawOutput(String[] mNames, String [] pNames, String [] oNames) throws InterruptedException {

		Map<Integer, SimRunnableOutput> map = SingleOutputNameResolver.getTestNameMap(mergedOutput);
		OutputFilter filter = new DefaultOutputFilter(mNames,pNames,oNames);
		SingleOutputFilter sof = new SingleOutputFilter(filter,map);

		return rawOutput.get(sof);
	}

	/**
	 * Returns raw for the given machines profiles and outputs
	 * @throws InterruptedException
	 */
	public Collection<SimRunnableOutput> getRawOutput(Vector<String> mNames, Vector<String> pNames,Vector<String> oNames) throws InterruptedException {
		return getRawOutput(VectorUtil.toStringArray(mNames), VectorUtil.toStringArray(pNames), VectorUtil.toStringArray(oNames));
	}

	/**
	 * Returns total hit count for the current simulation
	 */
	public long getTotalHitCount() {
		return getHitCount(getMachineNames(), getProfileNames());
	}

	public long getTotalFailureCount() {
		return getFailureCount(getMachineNames(), getProfileNames());
	}
	/**
	 * Returns hit count for the given instances and profiles
	 */
	public long getHitCount(Vector<String> instanceIDs, Vector<String> profileIDs){
		LoadTestResultSet resultSet = getMergedOutput(instanceIDs, profileIDs);
		return getHitCount(resultSet);
	}

	/**
	 * Returns failure count for the given instances and profiles
	 */
	public long getFailureCount(Vector<String> instanceIDs, Vector<String> profileIDs){
		LoadTestResultSet resultSet = getMergedOutput(instanceIDs, profileIDs);
		resultSet.resetRowIterator();
		long failureCount = 0;
		Map row;
		while(resultSet.hasNextRow()){
			row = (Map)resultSet.nextRow();
			// Each row must hold a Long under "Failure Count". A missing value fails on unboxing.
			// For example, rows with 2 and 3 give 5.
			failureCount+= (Long)row.get("Failure Count");
		}
		return failureCount;
	}

	/**
	 * Returns hit count for the given instances and profiles
	 */
	public long getHitCountUnverified(Vector instanceIDs, Vector profileIDs) {
		LoadTestResultSet resultSet = getMergedOutputUnverified(instanceIDs, profileIDs);
		return getHitCount(resultSet);
	}

	private long getHitCount(LoadTestResultSet resultSet) {
		// The reset makes counting start from the first row, whatever position earlier callers
		// left the iterator in.
		resultSet.resetRowIterator();
		long hitCount = 0;
		Map row;
		while(resultSet.hasNextRow()){
			row = (Map)resultSet.nextRow();
			// Each row must hold a Long under "Run Count". For example, rows with 10 and 4 give
			// 14.
			hitCount+= (Long)row.get("Run Count");
		}
		return hitCount;
	}

	/**
	 * Returns number of messages in the internal message collector
	 */
	public int getInternalMessageCount() {
		// This is the collector taken from the SimulationOutput at construction.
		return messages.getMessages().size();
	}

	
	public CurrentErrorSet getCurrentErrorSet() { 
		// stopMonitor must be non-null, which only the three-argument constructor can supply.
		return stopMonitor.getMonitorData().getErrorSetCopyAndReset();
	}
}
