/*
 * Holds a total run count and failure counts per error string. StopMonitorData fills one instance,
 * copies it and resets it. The class has no locking of its own, so callers must synchronize
 * access.
 */
package com.ellelia.simulator.stop;

import com.ellelia.api.loadtest.output.CurrentErrorSet;

import java.util.Hashtable;
import java.util.Map;

public class StopMonitorErrorSet implements CurrentErrorSet {
	private int runCount;
	private Hashtable<String, Integer> errorStringTable = new Hashtable<String, Integer>();
	
	public Hashtable<String, Integer> getErrorStringTable() {
		// Returns the live table; after reset, a reference taken earlier keeps the old counts.
		return this.errorStringTable;
	}
	
	public int getFailureCount() {
		int count = 0;
		for (Map.Entry<String, Integer> e : errorStringTable.entrySet()) {
			count += e.getValue();
		}
		return count;		
	}
	
	/**
	 * Substring match, so "Timeout" counts both "Connection Timeout" and "Timeout after 30s".
	 */
	public int getFailureCount(String searchStr) {
		int count = 0;
		for (Map.Entry<String, Integer> e : errorStringTable.entrySet()) {
			if (e.getKey().indexOf(searchStr) >= 0) {
				count += e.getValue();
			}
		}
		return count;		
	}	
	
	public int getRunCount() {
		return runCount;
	}

	public void addRunCount(int more) {
		this.runCount += more;
	}
	
	/**
	 * Repeated error strings are summed: adding 3 and then 2 for the same string stores 5.
	 */
	public void addErrorCount(String errorString, int count) {
		Integer current = errorStringTable.get(errorString);
		if (current != null) {
			errorStringTable.put(errorString, current.intValue() + count);
		} else {
			errorStringTable.put(errorString, count);
		}
	}
	
	public void reset() {
		runCount = 0;
		errorStringTable = new Hashtable<String, Integer>();
	}
	
	/**
	 * Entries are copied into a new table, so later additions to this set do not change the copy.
	 */
	public StopMonitorErrorSet copy() {
		StopMonitorErrorSet copy = new StopMonitorErrorSet();
		copy.errorStringTable.putAll(this.errorStringTable);
		copy.runCount = this.runCount;
		return copy;
	}
}
