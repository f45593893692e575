/*
 * Runs two periodic background threads, both started by start(). One polls every external monitor
 * group and swaps a freshly built combined monitor output into monitorsOutput under outputLock.
 * The other drains each simulation instance's output into a ClusterOutput, attaches the latest
 * monitor output, stamps timing, merges it into the simulator output and notifies observers with
 * instance log lines and then the snapshot. Each pass then drives remote-event handling, the stop
 * monitor and optional dynamic metrics. stop() ends the output thread, runs one final pass on the
 * caller's thread, records tuning data, and then shuts the monitor thread with a bounded wait.
 */
package com.ellelia.simulator;

import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorGroup;
import com.ellelia.monitor.output.MonitorGroupOutput;
import com.ellelia.monitor.pdh.PdhMonitorGroup;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.OutputSizeController;
import com.ellelia.simulator.output.OutputSnapshot;
import com.ellelia.simulator.output.SimOutputDescriptor;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.output.test.OutputContentChecker;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

/**
 * Responsible for coordinating the collection and pre-processing of outputs
 * from the simulation instances
 */
public class OutputCollectionCoordinator extends Observable {

    /**
     * Text fragments joined into the exception and log messages below; the first two wrap a
     * rejected period, e.g. 0 yields "Invalid Output Period value: 0, should be a positive
     * integer".
     */
    private final static String NL_INVALID_PERIOD = "Invalid Output Period value: ";
    private final static String NL_SHOULD_BE_POS_INT = ", should be a positive integer";
    private final static String NL_CANNOT_CREATE_INSTANCEOF = "Cannot create instance of ";
    private final static String NL_STOPPING_OUTPUT_COLLECTION = "Stopping output collection...";
    private final static String NL_RUNNING_LAST_OUT_COL = "Running last output collection...";
    private final static String NL_FINAL_OUT_COL_INTERRUPTED = "Final output collection interrupted.";
    private final static String NL_OUT_COL_STOPPED = "Output collection stopped.";
    private final static String NL_STOPPING_DATA_COLLECTION = "Stopping external data collection...";
    private final static String NL_THREAD_TERM_TIMEOUT = "External data collection thread termination timed out.";
    private final static String NL_EXTERNAL_COLLECTION_STOPPED = "External data collection stopped.";

    // set to fully qualified class name which has been implemented using OutputContentChecker interface
    private static String outputContentCheckerClassName = null;
 
    /**
     * The field is static, so the setting applies to every coordinator; it is read only when
     * start() runs, so it must be set before start() to take effect.
     */
    public static void setOutputContentCheckerClass(String className) {
    	OutputCollectionCoordinator.outputContentCheckerClassName = className;
    }
 
    // specifies whether dynamic metrics should or not be applied to select scenario
    private static boolean applyDynamicMetrics = false;
    
    /**
     * The field is static and shared by all coordinators; it is read in start() to reset the
     * scenario's dynamic metrics and in every collection pass to apply them.
     */
    public static void setApplyDynamicMetrics(boolean apply) {
    	applyDynamicMetrics = apply;
    }
    
    /**
     * Reference to main simulator
     */
    protected Simulator sim;

    /**
     * Number of seconds elapsing between output collections
     */
    protected int queryPeriodSec;

    /**
     * Thread performing collection, must be killed to terminate
     */
    protected Thread outputCollectorThread;

    /**
     * Thread collecting external performance data from hosts being monitored
     */
    protected Thread perfDataCollectorThread;

    /**
     * Snapshot implementation
     */
    protected Class snapshotType;

    /**
     * Timestamp of previous collection, used to calulcate period for current
     * and adjust output
     */
    protected long prevCollectionTime = 0;

    /**
     * Check mechanism for stop conditions and remote events
     */
    protected SimulatorStopCoordinator stopCoordinator;

    /**
     * Computes tuning data
     */
    protected TuningComputer tuner;

    /**
     * Helps temper output size by managing a row limit
     */
    protected OutputSizeController outputSizeController;

    /**
     * Checks output contents for errors
     */
    protected OutputContentChecker contentChecker;

    /**
     * Group of SNMP monitors
     */
    protected MonitorGroup snmpMonitors;

    /**
     * Group of PDH monitors
     */
    protected PdhMonitorGroup pdhMonitors;

    /**
     * Group of WebLogic monitors
     */
    protected MonitorGroup webLogicMonitors;

    /**
     * Group of WebSphere monitors
     */
	protected MonitorGroup webSphereMonitors;

    /**
     * Group of JBoss monitors
     */
    protected MonitorGroup jbossMonitors;

    /**
     * Group of Tomcat monitors
     */
    protected MonitorGroup tomcatMonitors;
    
    /**
     * Group of JVM Remote monitors
     */
    protected MonitorGroup jvmRemoteMonitors;

    /**
     * Group of RSTAT monitors
     */
    protected MonitorGroup rstatMonitors;
    
    /**
     * Group of Custom Monitors
     */
    protected MonitorGroup customMonitors;

	/**
	 * Group of Deployed Monitors
	 */
	protected MonitorGroup deployedMonitors;

    /**
     * Latest external performance data output that will be merged into rows
     */
    protected MonitorGroupOutput monitorsOutput;

    /**
     * Guards the hand-off of monitorsOutput between the monitor thread, which replaces the
     * reference, and the output pass, which reads it and attaches it to both the snapshot and the
     * cluster output.
     */
    final protected Object outputLock = new Object();

    /**
     * Creates a new OutputCollectionCoordinator to handle specified Simulator
     * sim using the specified sampling period, provied in seconds
     * 
     * @param sim
     *            Simulator upon which to operate
     * @param queryPeriodSec
     *            period to use, in seconds
     */
    public OutputCollectionCoordinator(Simulator sim, int queryPeriodSec) {
        this.sim = sim;
        // Rejecting zero and negative periods here means the queryPeriodSec > 0 tests in the
        // collector runnables always pass, so both threads always keep looping.
        if (queryPeriodSec <= 0) {
            throw new IllegalArgumentException(NL_INVALID_PERIOD
                    + String.valueOf(queryPeriodSec) + NL_SHOULD_BE_POS_INT);
        }
        this.queryPeriodSec = queryPeriodSec;

        // Created once per coordinator, so these objects, and whatever state they hold, carry over
        // if start() is called again.
        stopCoordinator = new SimulatorStopCoordinator(sim);
        tuner = new TuningComputer(sim);
    }

    /**
     * Selects snapshot implementation
     * 
     * @param type
     *            snapshot type
     */
    public void setSnapshotType(Class type) {
        // The class must be an OutputSnapshot with an accessible no-argument constructor;
        // otherwise, or if the type was never set, every pass logs an error and falls back to a
        // plain OutputSnapshot.
        snapshotType = type;
    }

    /**
     * Retrieves reference to OutputContentChecker instances for monitoring errors in output
     * @return the OutputContentChecker or null
     */
    public OutputContentChecker getOutputContentChecker() {
    	return contentChecker;
    }
    
    /**
     * Creates itnstance of content checker
     */
    private void initOutputContentChecker() {
		// With no class name configured, contentChecker keeps its current value: null unless an
		// earlier start() created one.
		if (outputContentCheckerClassName!=null) {
			try {
				// Catching Throwable below means a missing class, a failed constructor or a wrong
				// type only logs a warning, and the run continues without a checker.
				Class<?> outputContentCheckerClass = Class.forName(outputContentCheckerClassName);
				contentChecker = (OutputContentChecker)outputContentCheckerClass.newInstance();
			} catch (Throwable t) {
				String NL_WARN = "Could not create instance of " + outputContentCheckerClassName;
				Log.general().warn(NL_WARN, t);
			}
		}
	}
    
    /**
     * Starts collecting output from each Instance in the associated Simulator.
     * Collectiom occurs in seperate threads and should be stopped by calling
     * <code>stop()</code>
     */
    public void start() {
        // The checker and the stop state are set up before the threads start, so the first
        // collection pass already sees them.
        initOutputContentChecker();
        
        // Resetting the stop monitor keeps stop conditions reached in an earlier run from ending
        // this one.
        stopCoordinator.start();
        sim.getConfiguration().getStopMonitor().reset();
        
        if (applyDynamicMetrics) {
        	sim.getConfiguration().getCurrentScenario().resetDynamicMetrics();
        }
        
        final SimulatorConfiguration conf = sim.getConfiguration();

        // A new controller per start() restarts the row-limit state for each run.
        outputSizeController = new OutputSizeController(conf);

        // Each monitor type gets its own group, even when the container yields no monitors, so the
        // later size(), getEmptyOutput() and collect() calls never meet a null group.
        snmpMonitors = new MonitorGroup();
        Iterator<? extends Monitor> iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.SNMP);
        while (iter.hasNext()) {
            snmpMonitors.addMonitor(iter.next());
        }

        // PERFMON monitors go into the PDH-specific group type rather than a plain MonitorGroup.
        pdhMonitors = new PdhMonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.PERFMON);
        while (iter.hasNext()) {
            pdhMonitors.addMonitor(iter.next());
        }
        
        webLogicMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.WEBLOGIC);
        while(iter.hasNext()) {
        	webLogicMonitors.addMonitor(iter.next());
        }

        webSphereMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.WEBSPHERE);
        while(iter.hasNext()) {
        	webSphereMonitors.addMonitor(iter.next());
        }
 
        jbossMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.JBOSS);
        while(iter.hasNext()) {
        	jbossMonitors.addMonitor(iter.next());
        }
        
        tomcatMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.TOMCAT);
        while (iter.hasNext()) {
        	tomcatMonitors.addMonitor(iter.next());
        }
        
        jvmRemoteMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.JVMREMOTE);
        while(iter.hasNext()) {
        	jvmRemoteMonitors.addMonitor(iter.next());
        }
        
        rstatMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.RSTAT);
        while (iter.hasNext()) {
        	rstatMonitors.addMonitor(iter.next());
        }
        
        customMonitors = new MonitorGroup();
        iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.CUSTOM);
        while (iter.hasNext()) {
        	customMonitors.addMonitor(iter.next());
        }
        
		deployedMonitors = new MonitorGroup();
		iter = conf.getMonitorContainer().getMonitors(MonitorContainer.MonitorType.DEPLOYABLE);
		while (iter.hasNext()) {
			deployedMonitors.addMonitor(iter.next());
		}
        
        // Seeds the shared output with each group's empty output, in the same order
        // collectMonitorData uses, so a collection pass that runs before the first monitor poll
        // finishes still attaches an output of the same shape.
        monitorsOutput = new MonitorGroupOutput();
        monitorsOutput.addOutput(snmpMonitors.getEmptyOutput());
        monitorsOutput.addOutput(pdhMonitors.getEmptyOutput());
        monitorsOutput.addOutput(webLogicMonitors.getEmptyOutput());
        monitorsOutput.addOutput(webSphereMonitors.getEmptyOutput());
        monitorsOutput.addOutput(jbossMonitors.getEmptyOutput());
        monitorsOutput.addOutput(tomcatMonitors.getEmptyOutput());
        monitorsOutput.addOutput(jvmRemoteMonitors.getEmptyOutput());
        monitorsOutput.addOutput(rstatMonitors.getEmptyOutput());
        monitorsOutput.addOutput(customMonitors.getEmptyOutput());
		monitorsOutput.addOutput(deployedMonitors.getEmptyOutput());

        // A zero value makes the first pass of this run use the nominal period instead of a gap
        // measured from the previous run.
        prevCollectionTime = 0;
        // Collects once immediately, then again after each period. The wait is on a private object
        // that is never notified, so it acts as an interruptible sleep. The gap between passes is
        // the period plus the pass's own duration. An interrupt ends the loop silently.
        Runnable outputCollectorRunnable = new Runnable() {
            public void run() {
                try {
                    collectOutputs();
                    if (queryPeriodSec > 0) {
                        Object wait = new Object();
                        synchronized (wait) {
                            while (true) {
                                wait.wait(queryPeriodSec * 1000);
                                collectOutputs();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        outputCollectorThread = new Thread(outputCollectorRunnable);

        // Uses the same loop pattern for monitor polling. The two threads run independently, so an
        // output pass attaches whichever monitor output was swapped in most recently.
        Runnable perfDataCollectorRunnable = new Runnable() {
            public void run() {
                try {
                    collectMonitorData();
                    if (queryPeriodSec > 0) {
                        Object wait = new Object();
                        synchronized (wait) {
                            while (true) {
                                wait.wait(queryPeriodSec * 1000);
                                collectMonitorData();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        perfDataCollectorThread = new Thread(perfDataCollectorRunnable);

        // Both collectors run at maximum priority, so their timing is less affected by the
        // simulation threads.
        outputCollectorThread.setPriority(Thread.MAX_PRIORITY);
        outputCollectorThread.start();

        perfDataCollectorThread.setPriority(Thread.MAX_PRIORITY);
        perfDataCollectorThread.start();
    }

    /**
     * Collects the latest data from all external monitor groups.
     * 
     * @throws InterruptedException
     */
    protected void collectMonitorData() throws InterruptedException {

        // Thread.interrupted() clears the flag, and the pending interrupt becomes an exception, so
        // a stop request ends the loop before another full poll starts.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        // Starting from empty outputs means a group with no monitors still adds an entry, so the
        // combined output always has ten parts in a fixed order.
        MonitorGroupOutput snmpOutput = snmpMonitors.getEmptyOutput();
        MonitorGroupOutput pdhOutput = pdhMonitors.getEmptyOutput();
        MonitorGroupOutput webLogicOutput = webLogicMonitors.getEmptyOutput();
        MonitorGroupOutput webSphereOutput = webSphereMonitors.getEmptyOutput();
        MonitorGroupOutput jbossOutput = jbossMonitors.getEmptyOutput();
        MonitorGroupOutput tomcatOutput = tomcatMonitors.getEmptyOutput();
        MonitorGroupOutput jvmRemoteOutput = jvmRemoteMonitors.getEmptyOutput();
        MonitorGroupOutput rstatOutput = rstatMonitors.getEmptyOutput();
        MonitorGroupOutput customOutput = customMonitors.getEmptyOutput();
		MonitorGroupOutput deployedOutput = deployedMonitors.getEmptyOutput();

        // Polling happens outside outputLock, so a slow monitor never blocks an output pass
        // waiting to read monitorsOutput.
        if (snmpMonitors.size() > 0) {
            snmpOutput = snmpMonitors.collect();
        }

        if (pdhMonitors.size() > 0) {
            pdhOutput = pdhMonitors.collect();
        }        

        if (webLogicMonitors.size() > 0) {
            webLogicOutput = webLogicMonitors.collect();
        }
        
        if (webSphereMonitors.size() > 0) {
            webSphereOutput = webSphereMonitors.collect();
        }
        
        if (jbossMonitors.size() > 0) {
            jbossOutput = jbossMonitors.collect();
        }
        
        if (tomcatMonitors.size() > 0) {
        	tomcatOutput = tomcatMonitors.collect();
        }
        
        if (jvmRemoteMonitors.size() > 0) {
            jvmRemoteOutput = jvmRemoteMonitors.collect();
        }
        
        if (rstatMonitors.size() > 0) {
            rstatOutput = rstatMonitors.collect();
        }
        
        if (customMonitors.size() > 0) {
        	customOutput = customMonitors.collect();
        }
        
		if (deployedMonitors.size() > 0) {
			deployedOutput = deployedMonitors.collect();
		}

        // A new object is built and assigned instead of changing the old one, so a pass that
        // already attached the previous output keeps consistent data.
        synchronized (outputLock) {
            monitorsOutput = new MonitorGroupOutput();
            monitorsOutput.addOutput(snmpOutput);
            monitorsOutput.addOutput(pdhOutput);
            monitorsOutput.addOutput(webLogicOutput);
            monitorsOutput.addOutput(webSphereOutput);
            monitorsOutput.addOutput(jbossOutput);
            monitorsOutput.addOutput(tomcatOutput);
            monitorsOutput.addOutput(jvmRemoteOutput);
            monitorsOutput.addOutput(rstatOutput);
            monitorsOutput.addOutput(customOutput);
			monitorsOutput.addOutput(deployedOutput);
        }
    }

    /**
     * Collects and resets the output of every instance, merges it with the
     * latest monitor data and publishes the resulting snapshot to observers.
     */
    protected void collectOutputs() throws InterruptedException {

        // A stop request that arrives between passes ends the thread here, before any instance
        // output is taken.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        // If the configured snapshot class cannot be instantiated, the pass logs the failure and
        // continues with a plain OutputSnapshot.
        OutputSnapshot outputSnapshot = null;
        try {
            outputSnapshot = (OutputSnapshot) snapshotType.newInstance();
        } catch (Exception e) {
            Log.general().error(
                    NL_CANNOT_CREATE_INSTANCEOF + snapshotType + ": "
                            + e.getMessage());
            outputSnapshot = new OutputSnapshot();
        }

        // One ClusterOutput per pass aggregates the output of every instance in the simulator's
        // enumeration order.
        ClusterOutput clOut = new ClusterOutput();
        Enumeration enumr = sim.getInstances();
        while (enumr.hasMoreElements()) {
            Instance curInst = (Instance) enumr.nextElement();
            InstanceOutput instanceOutput = curInst.getOutputCopyAndReset();
            clOut.addOutput(instanceOutput);
            
            // Each log line is prefixed with the instance ID, e.g. instance "A" with "x" gives "A:
            // x". Lines are published as separate String notifications before the snapshot, so
            // observers must tell String arguments from OutputSnapshot ones.
            Enumeration logMessages = curInst.getLogMessages();
            if (logMessages != null) {
            	while (logMessages.hasMoreElements()) {
            		String msg = curInst.getID() + ": ";
            		msg += logMessages.nextElement();
            		
            		setChanged();
            		notifyObservers(msg);
            	}
            }
        }

        // The checker sees the cluster output before the size controller processes it.
        if (contentChecker!=null) {
        	contentChecker.checkOutputContent(clOut);
        }
        
        // The limit state is compared before and after processing, so the simulator is told about
        // a new filter only when the state flips, not on every pass.
        boolean beforeLimit = outputSizeController.reachedLimit();
        outputSizeController.process(clOut);

        boolean afterLimit = outputSizeController.reachedLimit();
        if (beforeLimit != afterLimit) {
            RawOutputFilter instaceOutputFilter = outputSizeController
                    .getLimitReachedFilter();
            sim.outputFilterChanged(instaceOutputFilter);
        }

        // Both objects receive the same monitor output reference, read under the lock so it cannot
        // change between the two assignments.
        synchronized (outputLock) {
            outputSnapshot.setMonitorsOutput(monitorsOutput);
            clOut.setMonitorsOutput(monitorsOutput);
        }

        // The period is the run time elapsed since the last pass; with no earlier pass the nominal
        // period is used. Example: with a period of 5 and passes at 12000 and 17350 ms, the second
        // period is 5350 and the first is 5000.
        long collectionTime = sim.getRunTimeMs();
        clOut.setCollectionTime(collectionTime);
        if (prevCollectionTime != 0) {
            clOut.setCollectionPeriod(collectionTime -  prevCollectionTime);
        } else {
            clOut.setCollectionPeriod(queryPeriodSec * 1000);
        }
        // The snapshot is analyzed only after the collection time and period are set on the
        // cluster output.
        outputSnapshot.analyzeOutput(clOut);

        sim.getOutput().merge(clOut);

        // The previous time is updated only after the merge, so the next pass measures its gap
        // from this one.
        prevCollectionTime = collectionTime;

        // publish snapshot change notice to observers
        setChanged();
        // Observers are notified after the data is merged into the simulator output, so they see
        // output that already includes this pass.
        notifyObservers(outputSnapshot);

        // A stop request raised during this pass skips the stop and dynamic-metric checks. In the
        // final pass run by stop(), this tests the caller's own thread.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        // Remote events, the stop monitor and then dynamic metrics all evaluate the data of the
        // pass just published.
        checkRemoteEvents();
        sim.getConfiguration().getStopMonitor().apply(clOut, outputSnapshot);
        
        if (applyDynamicMetrics) {
        	sim.getConfiguration().getCurrentScenario().applyDynamicMetrics(clOut, outputSnapshot);
        }
    }

    /**
     * Hands each instance, in enumeration order, to the stop coordinator, which checks it for
     * remote events and stop conditions.
     */
    protected void checkRemoteEvents() {
        Enumeration<Instance> enumr = sim.getInstances();
        while (enumr.hasMoreElements()) {
            stopCoordinator.process(enumr.nextElement());
        }
    }

    /**
     * Stops collectors performing collection
     */
    public void stop() {
        // Shutdown order: end the output thread, run a last pass, record tuning data, and only
        // then stop monitor polling, so the last pass still gets fresh monitor data.
        Log.root().info(NL_STOPPING_OUTPUT_COLLECTION);
        // Waits with no time limit for the output thread to end, re-interrupting it every 100 ms
        // so the request is repeated if code inside a pass absorbs an interrupt; if start() was
        // never called, the wait is skipped.
        if (outputCollectorThread != null) {
            outputCollectorThread.interrupt();
            Object wait = new Object();
            synchronized (wait) {
                while (outputCollectorThread.isAlive()) {
                    try {
                        // Any exception during the wait, including an interrupt of the calling
                        // thread, is ignored, and the loop keeps polling until the thread ends.
                        wait.wait(100);
                        outputCollectorThread.interrupt();
                    } catch (Exception e) {
                    }
                }
            }
        }

        Log.root().info(NL_RUNNING_LAST_OUT_COL);
        try {
            // The final pass runs on the caller's thread and picks up output produced since the
            // last periodic pass; it is cut short only if the caller itself is interrupted.
            collectOutputs();
        } catch (InterruptedException e) {
            Log.root().warn(NL_FINAL_OUT_COL_INTERRUPTED);
        }

        Log.root().info(NL_OUT_COL_STOPPED);

        // Tuning data is computed after the final pass, so it reflects the complete run.
        collectTuningData();

        Log.root().info(NL_STOPPING_DATA_COLLECTION);
        // Unlike the output thread, this wait is bounded: 50 attempts of about 100 ms each,
        // roughly five seconds.
        if (perfDataCollectorThread != null) {
            perfDataCollectorThread.interrupt();
            int attemptCount = 0;
            final int maxAttempts = 50;
            Object wait = new Object();
            synchronized (wait) {
                while (perfDataCollectorThread.isAlive()
                        && attemptCount < maxAttempts) {
                    try {
                        wait.wait(100);
                        perfDataCollectorThread.interrupt();
                        attemptCount++;
                    } catch (Exception e) {
                    }
                }
            }

            // If the thread outlives the bounded wait, a helper thread keeps interrupting it every
            // 100 ms in the background, so stop() returns without blocking further.
            if (perfDataCollectorThread.isAlive()) {
                Log.root().warn(NL_THREAD_TERM_TIMEOUT);
                // last ditch effort to kill thread
                Thread handoff = new Thread(new Runnable() {
                    Thread target = perfDataCollectorThread;

                    public void run() {
                        Object wait = new Object();
                        synchronized (wait) {
                            while (target.isAlive()) {
                                try {
                                    wait.wait(100);
                                    target.interrupt();
                                } catch (InterruptedException ie) {
                                    // The helper gives up if it is interrupted itself.
                                    break;
                                }
                            }
                        }
                    }
                });
                handoff.start();
            } else {
                Log.root().info(NL_EXTERNAL_COLLECTION_STOPPED);

            }
        }
    }    
    
    /**
     * Stores per-scenario row estimates in the output descriptor. Estimates are computed only when
     * auto-stop was used, from recorded stop times when there are any and from the tuner's own
     * data otherwise.
     */
    protected void collectTuningData() {
        Map<String, Map<String, Long>> rowEstimates = new Hashtable<String, Map<String, Long>>(); // rows per scenario to
        // last stats row
        SimOutputDescriptor descriptor = sim.getOutput().getDescriptor();
        if (stopCoordinator.getUsedAutoStop()) {
            Map<InstanceInfo, Map<String, Long>> stopTimes = stopCoordinator
                    .getStopTimes();
            if (!stopTimes.isEmpty()) {
                rowEstimates = tuner.getRowEstimates(stopTimes);
            }
            else {
            	rowEstimates = tuner.getRowEstimates();
            }

            // Row counts and unused row counts are copied to the descriptor only when the tuner
            // found unused rows.
            if (tuner.countedSomeUnusedRows()) {
                descriptor.setRowCounts(tuner.getRowCounts());
                descriptor.setUnusedRowCounts(tuner.getUnusedRowCounts());
            }
        }
        // Always called, so without auto-stop the descriptor receives an empty map.
        descriptor.setTuningData(rowEstimates);
    }
    
    public synchronized void outputCollected(Instance instance) {
    	// overriden to customize actions after each instance collection
    }
}
