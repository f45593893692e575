/*
 * Counts down a configured delay on a background thread and forces the simulator to stop when it
 * reaches zero, unless cancel() runs first. Each second, every registered listener gets the
 * remaining seconds. The canceled flag and countdownSec are shared between that thread and callers
 * of cancel() and getCountdownSec(). Nothing happens on start() when forced stop is disabled.
 */
package com.ellelia.simulator.stop;

import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.StopSequenceConfig;
import com.ellelia.simulator.TimeConstants;

import java.util.Vector;

public class ForcedStopTimer implements TimeConstants {
	
	private Simulator sim;
	private StopSequenceConfig ssConfig;
	private Thread stopThread;
	private boolean canceled = false;
	private Vector<ForcedStopTimerListener> listeners;
	private int timeoutSec, countdownSec;
	
	public ForcedStopTimer(Simulator sim, StopSequenceConfig ssConfig) {
		this.sim = sim;
		this.ssConfig = ssConfig;
		this.listeners = new Vector<ForcedStopTimerListener>(); 
	}
	
	public void addListener(ForcedStopTimerListener listener) {
		this.listeners.add(listener);
	}
	
	public void start() {
		if (ssConfig.isEnableForcedStop()) {
			stopThread = new Thread(new Runnable() {
				public void run() {
					// The delay is read when the thread runs, not when start() is called; for
					// example, 2 minutes and 5 seconds gives 125 ticks.
					timeoutSec = ssConfig.getForcedStopDelayMin() * 60 + 
							ssConfig.getForcedStopDelaySec();
					
					countdownSec = timeoutSec;
					while (countdownSec > 0 && !canceled) { 
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException ie) {
						} finally {
							// This sits in finally, so an interrupt from cancel() still decrements
							// and notifies listeners once before the loop sees the flag and exits.
							countdownSec--;
							for (ForcedStopTimerListener l : listeners) {
								l.update(countdownSec);
							}
						}
					}
					if (!canceled) {
						sim.stopForced();
					}
				}});
			
			// Clears any earlier cancel before the thread starts, so a timer cancelled before
			// start() still runs.
			canceled = false;
			stopThread.start();
		}
	}
	
	public boolean isRunning() {
		if (stopThread != null && stopThread.isAlive()) {
			return true;
		} else return false;
	}
	
	public int getCountdownSec() {
		return countdownSec;
	}
	
	public void cancel() {
		canceled = true;
		if (stopThread != null) {
			stopThread.interrupt();
		}
	}
}
