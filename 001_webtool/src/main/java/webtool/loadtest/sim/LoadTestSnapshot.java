package webtool.loadtest.sim;

import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.output.WrongValueTypeException;
import com.ellelia.simulator.JobMeter;
import com.ellelia.simulator.TimeConstants;
import com.ellelia.simulator.api.output.CommonTestOutput;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.output.SimRunnableOutputContainer;
import com.ellelia.simulator.api.output.data.LongStats;
import com.ellelia.simulator.api.output.transaction.TransactionOutputProvider;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.api.path.PathProvider;
import com.ellelia.simulator.graph.Key;
import com.ellelia.simulator.monitor.AgentSnapshot;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.monitor.ProfileSnapshot;
import com.ellelia.simulator.output.MergedInstanceOutput;
import com.ellelia.simulator.output.OutputFilter;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.PathOutputFilter;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.util.AppLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class LoadTestSnapshot extends OutputSnapshot implements TimeConstants {
	
	/**
	 * Returns error rate. Stands by to form Failed KeySet
	 * 
	 * @param verifiedMachinesFilter machines filter
	 * @return failed requests/sec key
	 */
	public Key getErrorRate(OutputFilter verifiedMachinesFilter) {
		// With a machines filter, the snapshot's own filter and the machines filter must both
		// accept. Without one, the unfiltered getOutput() result is used.
		ProfileOutput po = null;
		if (verifiedMachinesFilter != null){
			po = getFilteredOutput(new OutputFilter[] {filter, verifiedMachinesFilter});
		} else {
			po = getOutput();
		}
		int errors = 0; 
		Enumeration enumr = po.getOutputs();
		while (enumr.hasMoreElements()) {
			SimRunnableOutput out = (SimRunnableOutput) enumr.nextElement();
			errors += out.getFailureCount();
		}

		// Per-second rate from the count in this period, e.g. 15 failures over 5000 ms gives
		// 3.0/s. A period of 0 or less leaves 0 rather than a float Infinity or NaN.
		float value = 0;
		if (commonData.getCollectionPeriodMs() > 0)
			value = (errors / ((float) commonData.getCollectionPeriodMs())) * 1000.0f;
		

		// The x argument is collection time in seconds, e.g. 12500 ms becomes 12.5.
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, value);
	}
	
	/**
	 * Returns error rate. Stands by to form Failed KeySet
	 * 	 
	 * @return failed requests/sec key
	 */
	public Key getErrorRate() {
		return getErrorRate(null);
	}
	
	/**
	 * Returns input rate
	 * 
	 * @return requests/sec key
	 */
	public Key getInputRate() {
		ProfileSnapshot ps = getSnapshot();

		float value = 0;
		if (commonData.getCollectionPeriodMs() > 0) {
			JobMeter jobMeter = ps.getJobMeter();
			// The input rate counts jobs started according to the job meter, not the outputs, so
			// it can differ from the completion rate.
			value = (jobMeter.getJobCount(filter) / ((float) commonData.getCollectionPeriodMs())) * 1000.0f;
		}

		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, value);
	}
	
	/**
	 * Returns output rate
	 * 
	 * @return requests/sec key
	 */
	public Key getOutputRate() {
		return getOutputRateKey(getOutput());
	}
	
	/**
	 * Returns output rate
	 * 
	 * @param verifiedMachinesFilter machines filter
	 * @return requests/sec key
	 */
	public Key getVerifiedOutputRate(OutputFilter verifiedMachinesFilter) {
		ProfileOutput po = getFilteredOutput(new OutputFilter[] {filter, verifiedMachinesFilter});
		return getOutputRateKey(po);
	}
	
	/**
	 * Completed means the run count summed over every output, turned into a per-second rate the
	 * same way as the error rate.
	 */
	protected Key getOutputRateKey(ProfileOutput po){
		int completed = 0;
		Enumeration enumr = po.getOutputs();
		while (enumr.hasMoreElements()) {
			SimRunnableOutput out = (SimRunnableOutput) enumr.nextElement();
			completed += out.getRunCount();
		}

		float value = 0;
		if (commonData.getCollectionPeriodMs() > 0)
			value = (completed / ((float) commonData.getCollectionPeriodMs())) * 1000.0f;

		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, value);
	}
	
	/**
	 * Get average agent count key
	 * 
	 * @return agents key
	 */
	public Key getAvgAgentCount() {
		ProfileSnapshot ps = getSnapshot();
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, ps.getAgentCount());
	}

	/**
	 * Get min. execution time key
	 * 
	 * @return min. execution time key
	 */
	public Key getMinTime() {
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, getExecTime(null).getMin());
	}
	
	/**
	 * Get max. execution time key
	 * 
	 * @return max. execution time key
	 */
	public Key getMaxTime() {
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, getExecTime(null).getMax());
	}
	
	/**
	 * Get avg. execution time key
	 * 
	 * @return avg. execution time key
	 */
	public Key getAvgTime() {
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, getExecTime(null).getAverage());
	}
	
	/**
	 * Get min. execution time key
	 * 
	 * @return min. execution time key
	 */
	public Key getMinTime(OutputFilter verifiedMachinesFilter) {
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, getExecTime(verifiedMachinesFilter).getMin());
	}
	
	/**
	 * Get max. execution time key
	 * 
	 * @return max. execution time key
	 */
	public Key getMaxTime(OutputFilter verifiedMachinesFilter) {
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, getExecTime(verifiedMachinesFilter).getMax());
	}
	
	/**
	 * Get avg. execution time key
	 * 
	 * @return avg. execution time key
	 */
	public Key getAvgTime(OutputFilter verifiedMachinesFilter) {
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, getExecTime(verifiedMachinesFilter).getAverage());
	}
	
	/**
	 * Gets value of one of monitored counters
	 * 
	 * @param monitorID monitor ID
	 * @param counterID counter ID
	 * @param counterTitle counter title
	 * @return Key with monitored counter value
	 */
	@SuppressWarnings("unchecked")
	public Key getMonitorValue(String monitorID, String counterID, String counterTitle){
		// The first counter matching monitor ID and counter ID wins. A value type other than 0 or
		// 1, or a WrongValueTypeException, keeps the search going. If nothing matches, the key has
		// value 0, so a missing counter looks the same as a zero reading.
		if (commonData.getMonitorsOutput() != null){
			Iterator monIter = commonData.getMonitorsOutput().getOutputs();
			while (monIter.hasNext()){
				MonitorOutput monitorOutput = (MonitorOutput)monIter.next();
				if (monitorOutput.getID().equals(monitorID)){
					Iterator valIter = monitorOutput.getValues();
					while (valIter.hasNext()){
						CounterValue cVal = (CounterValue)valIter.next();
						if (cVal.getID().equals(counterID)){	
														
							boolean foundMatch = true;
							// The title only narrows the match when both sides have one. A null on
							// either side matches by ID alone.
							if (counterTitle != null && cVal.getTitle() != null){
								foundMatch = counterTitle.equals(cVal.getTitle());
							}
							
							if (foundMatch){
								try{
									// 0 = double value, 1 = long value
									switch (cVal.getValueType()){
										case 0: return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, cVal.getDoubleValue());
										case 1: return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, cVal.getLongValue());
									}											
								}catch(WrongValueTypeException e){
									AppLogger.logException(e);
								}
							}
						}
					}
				}
			}		
		}
		return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, 0);
	}
	
	/**
	 * Gets value of any counter with given title (regardless
	 * of machine and monitor ID).
	 * 
	 * @param counterTitle counter title
	 * @return Key with monitored counter value
	 */
	@SuppressWarnings("unchecked")
	public Key getCounterValue(String counterTitle){
		// Unlike getMonitorValue, this returns null when no title matches. It always reads the
		// double value whatever the value type. If that read throws, the exception is logged and
		// the search moves on to the next counter.
		if (commonData.getMonitorsOutput() != null){
			Iterator monIter = commonData.getMonitorsOutput().getOutputs();
			while (monIter.hasNext()){
				MonitorOutput monitorOutput = (MonitorOutput)monIter.next();
				Iterator valIter = monitorOutput.getValues();
				while (valIter.hasNext()){
					CounterValue cVal = (CounterValue)valIter.next();
					if (cVal.getTitle() != null && cVal.getTitle().equals(counterTitle)){	
						try{
							return new Key(((float) commonData.getCollectionTimeMs()) / 1000.0f, cVal.getDoubleValue());
						}catch(WrongValueTypeException e){
							AppLogger.logException(e);
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * All outputs are merged into one fresh CommonTestOutput, so min, max and average span every
	 * runnable rather than any single one.
	 */
	protected LongStats getExecTime(OutputFilter verifiedMachinesFilter){
		ProfileOutput po = null;
		if (verifiedMachinesFilter != null){
			po = getFilteredOutput(new OutputFilter[] {filter, verifiedMachinesFilter});
		} else {
			po = getOutput();
		}
		
		CommonTestOutput primaryOutput = new CommonTestOutput();
		Enumeration enumr = po.getOutputs();
		while (enumr.hasMoreElements()) {
			SimRunnableOutput out = (SimRunnableOutput) enumr.nextElement();
			primaryOutput.merge(out);
		}
		return primaryOutput.getExecTime();
	}

	/**
	 * Returns Iterator through agent snapshots
	 * 
	 * @param profileName profile name
	 * @return Iterator through agent snapshots
	 */
	public Iterator<AgentSnapshot> getAgentSnapshots(String profileName) {
		ProfileSnapshot ps = getSnapshot();
		return ps.getAgentSnapshots().iterator();
	}	

	/**
	 * Applies filter.
	 */
	public void applyFilter() {
		// With no filter, empty arrays are passed, which accept every instance, profile and ID.
		if (filter != null) {
			filteredOutput = getFilteredOutput(new OutputFilter[] { filter });
			filteredSnapshot = getFilteredSnapshot(new OutputFilter[] { filter });
		} else {
			filteredOutput = getFilteredOutput(new OutputFilter[] {});
			filteredSnapshot = getFilteredSnapshot(new OutputFilter[] {});
		}
	}

	/**
	 * Tests if instance ID is accepted or not
	 * 
	 * @param filters filters
	 * @param instanceID instance ID to test
	 */
	protected boolean acceptInstanceID(OutputFilter[] filters, String instanceID) {
		// Every filter must accept; an empty array accepts every ID.
		for (int i = 0; i < filters.length; ++i) {
			if (!filters[i].acceptInstanceID(instanceID))
				return false;
		}
		return true;
	}

	/**
	 * Tests if profile ID is accepted or not
	 * 
	 * @param filters filters
	 * @param profileID profile ID to test
	 */
	protected boolean acceptProfileID(OutputFilter[] filters, String profileID) {
		for (int i = 0; i < filters.length; ++i) {
			if (!filters[i].acceptProfileID(profileID))
				return false;
		}
		return true;
	}

	/**
	 * Tests if output ID is accepted or not
	 * 
	 * @param filters filters
	 * @param outputID output ID to test
	 */
	protected boolean acceptOutputID(OutputFilter[] filters, String outputID) {
		for (int i = 0; i < filters.length; ++i) {
			if (!filters[i].acceptOutputID(outputID))
				return false;
		}
		return true;
	}
	
	/**
	 * Tests if output is accepted or not
	 * 
	 * @param filters filters
	 * @param outputPath output path
	 */
	protected boolean acceptOutputPath(OutputFilter[] filters, Path outputPath) {
		// A null path is never accepted. Only PathOutputFilter instances take part; any other
		// filter in the array is ignored here, so it cannot reject a path.
		boolean accept = false;
		if (outputPath != null) {
			accept = true;
			for (int i = 0; i < filters.length; ++i) {
				if (filters[i] instanceof PathOutputFilter) {
					if (!((PathOutputFilter) filters[i]).acceptOutputPath(outputPath)) {
						accept = false;
						break;
					}
				}
			}
		}
		return accept;
	}

	/**
	 * Creates output filtered by provided filters
	 * 
	 * @param filters filters
	 * @return filtered output
	 */
	@SuppressWarnings("unchecked")
	protected ProfileOutput getFilteredOutput(OutputFilter[] filters) {
		// Filters at three levels in order: instance ID, then profile ID, then each expanded
		// report. Accepted reports are merged into a fresh "Filtered" output, so the shared merged
		// instance outputs are not merged into.
		ProfileOutput output = new ProfileOutput("Filtered");
		for (Iterator i = commonData.getMergedInstOutputs().iterator(); i.hasNext();) {
			MergedInstanceOutput instOut = (MergedInstanceOutput) i.next();
			if (acceptInstanceID(filters, instOut.getInstanceID())) {
				for (Enumeration pEnum = instOut.getOutputs(); pEnum.hasMoreElements();) {
					ProfileOutput profOut = (ProfileOutput) pEnum.nextElement();
					if (acceptProfileID(filters, profOut.getProfileID())) {
						for (Enumeration oEnum = profOut.getOutputs(); oEnum.hasMoreElements();) {
							SimRunnableOutput sOut = (SimRunnableOutput) oEnum.nextElement();
							Vector reports = new Vector();
							handleTransaction(sOut, reports);
							for (Iterator iReports = reports.iterator(); iReports.hasNext();) {
								SimRunnableOutput report = (SimRunnableOutput) iReports.next();
								// A report with a non-null path is judged only by the path filters
								// and never by ID. Only a path provider whose path is null, or a
								// report that is not a PathProvider, falls back to the ID check.
								if (report instanceof PathProvider) {
									Path reportPath = ((PathProvider) report).getPath();
									if (reportPath != null) {
										if (acceptOutputPath(filters, reportPath)) {
											output.merge(report);
										}
										continue;
									}
									if (acceptOutputID(filters, report.getID().toString())) {
										output.merge(report);
									}
									continue;
								}
								if (acceptOutputID(filters, report.getID().toString())) {
									output.merge(report);
								}
							}
						}
					}
				}
			}
		}
		return output;
	}
	
	/**
	 * Expands one output into the reports that get filtered. A TransactionOutputProvider adds its
	 * transaction output first. A container is then replaced by the expansion of its children from
	 * getOutputs(0) and is never added itself. Any other output is added as is.
	 */
	protected void handleTransaction(SimRunnableOutput out, Vector<SimRunnableOutput> reports) {
		if (out instanceof TransactionOutputProvider) {
			reports.add(((TransactionOutputProvider) out).getTransactionOutput());
		}
		if (out instanceof SimRunnableOutputContainer) {
			SimRunnableOutputContainer container = (SimRunnableOutputContainer) out;
			for (SimRunnableOutput innerOut : container.getOutputs(0)) {
				handleTransaction(innerOut, reports);
			}
		} else {
			reports.add(out);
		}
	}

	/**
	 * Creates snapshot filtered by provided filters
	 * 
	 * @param filters filters
	 * @return filtered output
	 */
	@SuppressWarnings("unchecked")
	protected ProfileSnapshot getFilteredSnapshot(OutputFilter[] filters) {
		// The snapshot is filtered only by instance and profile ID; output-level filters do not
		// apply to it.
		ProfileSnapshot snapshot = new ProfileSnapshot("Filtered");
		for (Iterator ii = commonData.getInstanceSnapshots().iterator(); ii.hasNext();) {
			InstanceSnapshot iSnap = (InstanceSnapshot) ii.next();
			if (acceptInstanceID(filters, iSnap.getInstanceID())) {
				for (Iterator ip = iSnap.getProfileSnapshots().iterator(); ip.hasNext();) {
					ProfileSnapshot pSnap = (ProfileSnapshot) ip.next();
					if (acceptProfileID(filters, pSnap.getProfileID())) {
						snapshot.merge(pSnap);
					}
				}
			}
		}
		return snapshot;
	}
	
	/**
	 * Each monitor counter is keyed as "monitorID/title". A later counter with the same key
	 * overwrites an earlier one. Long values are widened to Double. A counter that throws
	 * WrongValueTypeException is left out.
	 */
	public Map<String, Object> getValues(){
		Hashtable values = new Hashtable();
		
		//logical
		values.put("Test Start Rate", new Float(getInputRate().getValue()));
		values.put("Test Completion Rate", new Float(getOutputRate().getValue()));
		values.put("Test Error Rate", new Float(getErrorRate().getValue()));
		values.put("Virtual Users", new Float(getAvgAgentCount().getValue()));
		values.put("Min. Exe. Time (ms)", new Float(getMinTime().getValue()));
		values.put("Max. Exe. Time (ms)", new Float(getMaxTime().getValue()));
		values.put("Avg. Exe. Time (ms)", new Float(getAvgTime().getValue()));
		
		//monitor counters
		if (commonData.getMonitorsOutput() != null){
		Iterator iter = commonData.getMonitorsOutput().getOutputs();
		while(iter.hasNext()){
			MonitorOutput mout = (MonitorOutput)iter.next();
			Iterator vIter = mout.getValues();
			while(vIter.hasNext()){
				CounterValue cVal = (CounterValue)vIter.next();
				try{
					if (cVal.getValueType() == 0){
						values.put(mout.getID() + "/" + cVal.getTitle(), new Double(cVal.getDoubleValue()));
					}else if (cVal.getValueType() == 1){						
						values.put(mout.getID() + "/" + cVal.getTitle(), new Double(cVal.getLongValue()));
					}
				}catch(WrongValueTypeException e){
					//shouldn't happen
				}
			}
		}
		}
		
		return values;
	}
}
