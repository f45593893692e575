/*
 * Accumulates run and failure counts from cluster output into one error set, which is read out as
 * a snapshot and then cleared. analyzeOutput and getErrorSetCopyAndReset both lock the set, so no
 * counts are lost between the copy and the reset.
 */
package com.ellelia.simulator.stop;

import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.ProfileOutput;
import com.ellelia.simulator.output.raw.RawProfileOutput;

import java.util.Enumeration;

public class StopMonitorData {
	private final StopMonitorErrorSet errorSet = new StopMonitorErrorSet();
	
	public StopMonitorErrorSet getErrorSetCopyAndReset() {
		// This placeholder is always replaced by the copy taken under the lock.
		StopMonitorErrorSet copy = new StopMonitorErrorSet();
		synchronized (errorSet) {
			copy = errorSet.copy();
			errorSet.reset();
		}
		return copy;
	}
	
	public void analyzeOutput(ClusterOutput clout) {
		synchronized (errorSet) {
			Enumeration<?> e = clout.getInstanceOutputs();
			while (e.hasMoreElements()) {
				InstanceOutput io = (InstanceOutput)e.nextElement();
	
				// Run counts come from the merged output of each instance, summed over every
				// runnable in every profile.
				Enumeration<ProfileOutput> pe = io.getMergedOutput().getOutputs();
				while (pe.hasMoreElements()) {
					ProfileOutput po = (ProfileOutput)pe.nextElement();
					Enumeration<SimRunnableOutput> se = po.getOutputs();
					while (se.hasMoreElements()) {
						SimRunnableOutput so = (SimRunnableOutput) se.nextElement();
						errorSet.addRunCount((int) so.getExecTime().getCount());
					}
				}
	
				// Failures come from the raw output, grouped by error string; runnables without
				// failures add nothing.
				for (RawProfileOutput po : io.getRawOutput().getProfileOutputs()) {
					for (SimRunnableOutput so : po.getAll()) {
						if (so.getFailureCount() > 0) {
							errorSet.addErrorCount(so.getErrorString(), (int)so.getFailureCount());
						}
					}
				}
			}
		}
	}
}
