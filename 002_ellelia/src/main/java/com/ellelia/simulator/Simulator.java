/*
 * Drives a simulation run across the configured instances and tells registered observers about
 * simulator and instance state changes. On the master, init() builds the output collection
 * coordinator and the instance init task. start() then prepares the scenario and agent groups,
 * initialises instances, runs the start/stop hooks, starts the ready instances and an optional
 * auto-stop thread. stopGentle() followed by waitStop() tears the run down and calls afterStop().
 * A configuration must be set before nearly every method, and the most recently constructed
 * Simulator is returned by the static instance().
 */
package com.ellelia.simulator;

import com.ellelia.simulator.api.ComponentLog;
import com.ellelia.simulator.api.Engine;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentArchiveException;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.simulator.component.archive.DeploymentDescriptor;
import com.ellelia.simulator.component.dependency.ComponentDependencySource;
import com.ellelia.simulator.ip.InstanceInetAddressProvider;
import com.ellelia.simulator.logger.CentralComponentLog;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.SimulatorSnapshot;
import com.ellelia.simulator.observer.MethodObservable;
import com.ellelia.simulator.observer.MethodObserver;
import com.ellelia.simulator.observer.ObserverMethod;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.simulator.output.SimulationOutputManager;
import com.ellelia.simulator.output.raw.RawOutputFilter;
import com.ellelia.simulator.startup.InstancesInitTask;
import com.ellelia.simulator.startup.StartUpManager;
import com.ellelia.simulator.stop.ForcedStopTimer;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Simulator extends MethodObservable implements TwoPhaseStoppable, Engine
{
	private static final String NL_INSTANCE = "Instance ";
	private static final String NL_VERSION_MISMATCH = " version mismatch: ";
	private static final String NL_COMMA_LOCALHOST = ", localhost - ";
	private static final String NL_BEFORE_START_RUNNABLE = "Before start runnable. ";
	private static final String NL_AFTER_STOP_RUNNABLE = "After stop runnable. ";
	private static final String NL_STARTED = " started.";
	private static final String NL_SKIPPED = " skipped.";
	
	/**
	 * Passed in seconds to the OutputCollectionCoordinator created in init().
	 */
	private static final int REPORT_COLLECTION_INTERVAL_SEC = 3;
	
	/**
	 * Each constructor call overwrites this, so instance() returns the last Simulator built, or
	 * null before any exists.
	 */
	private static Simulator instance;
	public static Simulator instance() { return instance; }
	
	protected boolean isMaster;
	/**
	 * Values written here are 10 at construction, 20 while start() runs, 30 when start() finishes,
	 * 40 on stopGentle() and 50 after stopping or an aborted start. Only values set through
	 * simulatorStateChanged reach observers, so 20 and 30 are never announced.
	 */
	protected int state;
	/**
	 * Created by start() only when the scenario auto-stops; it sleeps for the scenario duration,
	 * then calls stopAndWait(). stopGentle() interrupts it when called from another thread.
	 */
	protected Thread stopTimerThread;
	/** Timer started when stopGentle() is called.  */
    protected ForcedStopTimer forcedStopTimer; 
	protected Application application;
	protected SimulatorConfiguration config;
	protected SimulationOutput simOutput;
	protected OutputCollectionCoordinator ocCoordinator;
	/**
	 * Holds SimStartStopRunnable objects, at most one per concrete class; beforeStart() and
	 * afterStop() call them in insertion order.
	 */
	protected Vector startStopRunnables = new Vector();
	protected InstancesInitTask instancesInitTask;
	protected StartUpManager startUpManager;
	protected SimulationOutputManager outputManager;
	protected CentralComponentLog componentLog = new CentralComponentLog();
    /**
     * Set by start() and read by getRunTimeMs(); it is 0 until the first start.
     */
    protected long startTime;
    protected String stopActionDescription = "";

	public Simulator(boolean isMaster, Application application)
	{
		super();
		
		this.state = 10;
		this.isMaster = isMaster;
		this.application = application;
		instance = this;
		
		startUpManager = new StartUpManager(this);
		outputManager = new SimulationOutputManager();
	}
	
	/**
	 * Wraps the callback in an ObserverMethod so notifyObservers can apply it to each observer;
	 * every observer is cast to SimulatorObserver.
	 */
	protected void instanceStateChanged(final InstanceInfo ii)
	{
		ObserverMethod r = new ObserverMethod() {
			public void run(MethodObserver observer) {
				((SimulatorObserver)observer).instanceStateChanged(ii);
			}
		};
		notifyObservers(r);
	}
	
	protected void simulatorStateChanged(final int newState)
	{
		// The field is assigned before notifying, so an observer calling getState() sees the new
		// value.
		state = newState;
		ObserverMethod r = new ObserverMethod() {
			public void run(MethodObserver observer) {
				((SimulatorObserver)observer).simulatorStateChanged(newState);
			}
		};
		notifyObservers(r);
	}
	
	public int getState()
	{ return state; }
	
	 /**
     * Returns the timer that tracks the time left before a forced stop.
     * @return 	The ForcedStopTimer created by the last stopGentle() call, or null
     *
     */
    public ForcedStopTimer getForcedStopTimer() {
    	return forcedStopTimer;
    }
	
    /**
     * Fetches all the active instances 
     * @return	An {@link java.util.Enumeration} of active {@link com.ellelia.simulator.Instance}s
     */
	public Enumeration<Instance> getInstances()
	{ return config.getActiveInstances().elements(); }
	
    /**
     * returns instance from configuration object for the specified InstanceInfo object
     */    
    public Instance getInstance(InstanceInfo ii) {
        return config.getActiveInstance(ii);
    }

	/**
	 * Re-binds the configuration's back-reference to this simulator when it points at another one,
	 * for example after a configuration built elsewhere was passed to setConfiguration.
	 */
	public SimulatorConfiguration getConfiguration()
	{
		if(config != null && config.getSimulator() != this) {
			config.setSimulator(this);
		}
		
		return this.config; 
	}
	
	public void setConfiguration(SimulatorConfiguration config)
	{ this.config = config; }
	
	public Application getApplication()
	{ return application; }
	
	public void setApplication(Application application)
	{ this.application = application; }
	
	public OutputCollectionCoordinator getOutputCollectionCoordinator()
	{ return this.ocCoordinator; }
	
	public boolean isMaster()
	{ return isMaster; }
    
    public String getStopActionDescription() {
        return stopActionDescription;
    }
	
	public StartUpManager getStartUpManager() { return startUpManager; }
	
	public SimulationOutputManager getSimulationOutputManager() { return outputManager; }

	/**
	 * Must run before start() and waitStop() on the master, which use ocCoordinator and
	 * instancesInitTask without null checks.
	 */
	public void init()
	{
		this.ocCoordinator = new OutputCollectionCoordinator(
			this, REPORT_COLLECTION_INTERVAL_SEC);

		this.instancesInitTask = new InstancesInitTask();
	}
	
	public String canStart()
	{ return this.config.canStart(); }
	
	public boolean addStartStopRunnable(SimStartStopRunnable ssRunnable)
	{
		// Only one runnable of each class is allowed
		Iterator iter = startStopRunnables.iterator();
		while(iter.hasNext()) {
			Object o = iter.next();
			if(o.getClass().equals(ssRunnable.getClass())) {
				return false;
			}
		}
		
		startStopRunnables.addElement(ssRunnable);
		return true;
	}
	
    public int removeStartStopRunnable(Class ssRunnableType)
	{
		int count = 0;
		Iterator iter = startStopRunnables.iterator();
		while(iter.hasNext()) {
			SimStartStopRunnable ssRunnable = (SimStartStopRunnable)iter.next();
			// Matching uses isInstance, so passing a superclass or interface removes every subtype
			// registered; the count is 0 if nothing matched.
			if(ssRunnableType.isInstance(ssRunnable)) {
				iter.remove();
				count++;
			}
		}
		
		return count;
	}
    
	public Iterator getStartStopRunnables()
	{ return startStopRunnables.iterator(); }
	
	protected void beforeStart()
	{
		config.beforeStart();
		Scenario scenario = config.getCurrentScenario();
		// A missing current scenario aborts the start with IllegalStateException after
		// config.beforeStart() has already run.
		if(scenario == null) { throw new IllegalStateException(); }
		
		if(scenario.getProfileType() == 0) {
			scenario.syncProfileSchedulers();
		}
		// Every profile is treated as an AgentGroup and receives the scenario's controlled
		// parameter, randomization type and invocation mode.
		for(Enumeration enumr = config.getProfiles().elements(); enumr.hasMoreElements(); )
		{
			AgentGroup ag = (AgentGroup)enumr.nextElement();
			ag.setOperationMode(scenario.getControlledParameter());
			ag.setRandomizationType(scenario.getRandomizationType());
			ag.setHitInvocationMode(scenario.getInvocationMode());
		}
		
		// The init task runs only when it reports a StartUpManager; otherwise instances are not
		// initialised here.
		if(instancesInitTask.getStartUpManager() != null) {
			instancesInitTask.init(this, scenario);
			instancesInitTask.run();
		}

		for(Iterator iter = startStopRunnables.iterator(); iter.hasNext(); )
		{
			try {
				SimStartStopRunnable ssr = (SimStartStopRunnable)iter.next();
				ssr.setSimulator(this);
				ssr.beforeStart();
			}
			catch(Throwable t) {
				Log.general().error(NL_BEFORE_START_RUNNABLE + t.getMessage(), t);
			}
		}
	}
	
	public InstancesInitTask getInstancesInitTask()
	{ return this.instancesInitTask; }
	
	public void initInstance(Instance instance, Scenario scenario)
	{
		InstanceScenario instanceScenario =
			scenario.getInstanceScenario(instance.getInfo()); 
		
		if(instanceScenario == null) { throw new IllegalStateException(); }
		
		// Instances in state 2 or 0 skip init and ping, but still receive the scenario setup
		// below.
		if(instance.getState() != 2
			&& instance.getState() != 0)
		{
			try
			{
				instance.init();
				
				String version = instance.ping();
				// A null ping reply counts as unreachable and sets state 0; a version differing
				// from the configuration's also sets state 0, yet the network check still runs.
				if(version != null) {
					if(!version.equals(config.getVersion())) {
						Log.general().error(
							new StringBuilder(25)
							.append(NL_INSTANCE).append(instance.getInfo())
							.append(NL_VERSION_MISMATCH).append(version)
							.append(NL_COMMA_LOCALHOST).append(config.getVersion())
							.toString());
						
						instance.setState(0);
					}
					
					InstanceInetAddressProvider networkConfigChecker =
						new InstanceInetAddressProvider(instance);
					String mismatchDescription =
						networkConfigChecker.verifyAddressSelection(instance.getInstanceNetworkConfig());
					if(mismatchDescription != null)
                    {
                        Log.general().warn(
                            instance.getInfo() + " - " + mismatchDescription);
                    }
				}
				else {
					instance.setState(0);
				}
			} catch (InstanceException ie) {
				final String NL_UNAVAILABLE = " unavailable - ";
				Log.general().error(
					new StringBuilder()
					.append(instance.getInfo())
					.append(NL_UNAVAILABLE)
					.append(ie.getMessage())
					.toString());
			}
		}
        
		instanceScenario.setProfiles(config.getProfiles());
		instanceScenario.setAgentRunner(AgentRunnerFactory.createAgentRunner());
		instanceScenario.setStopSequenceConfig(config.getStopSequenceConfig());
		
		// An archive failure is logged and the instance is taken out of the run, leaving its raw
		// output filter unset. An unresolved reference also takes it out but is rethrown, and
		// start() then restores its previous state.
		try {
			synchronizeComponentDeployment(instance);
			instance.setScenario(instanceScenario);
        }
        catch (ComponentArchiveException e) {
            Log.general().error(e.getMessage(), e);
            takeOutOfRun(instance);
            return;
        }
        catch (UnresolvedReferenceException e) {
            takeOutOfRun(instance);
            throw e;
        }
		
		instance.setRawOutputFilter(config.getRawOutputConfiguration().getFilter());
	}
	
	/** Uninitializes the instance, marks it stopped and publishes the state change. */
	private void takeOutOfRun(Instance instance)
	{
		try {
			instance.uninit();
			instance.setState(0);
			instanceStateChanged(instance.getInfo());
		} catch (InstanceException ie) {
			Log.general().error(ie.getMessage(), ie);
		}
	}

	/** Sends the component deployment and remote prototype to the instance.
	 *  The archive bytes are only loaded when the instance's checksum differs. */
    protected void synchronizeComponentDeployment(Instance instance) throws ComponentArchiveException
    {
        ComponentFactory cf = config.getComponentFactory();
        // Nothing is sent without a component factory, to an instance in state 0, or to the master
        // instance itself.
        if(cf != null && instance.getState() != 0 && 
           !instance.getInfo().equals(InstanceInfo.createMasterInstance())) 
        {
        	ComponentDependencySource cdSource = 
                cf.getComponentDeployment().getDependencySource();
            // For this base location only the descriptor is sent; otherwise the archive goes
            // along.
            if (cdSource != null && cdSource.getBaseLocation().equals("${app.install.root}"))
            {
                instance.setComponentDescriptor(cf.getComponentDeployment().getDescriptor());
            }
            else
            {
                ComponentArchive archive = cf.getComponentDeployment().getArchive();
                DeploymentDescriptor sourceDescriptor = cf.getComponentDeployment().getDeploymentDescriptor();
                DeploymentDescriptor targetDescriptor = instance.compareDeploymentDescriptor(sourceDescriptor);
                // The instance answers with its own descriptor. Differing checksums load the
                // archive bytes so they are shipped, and equal checksums clear them so only the
                // archive metadata travels. The remote prototype is set in both branches.
                if (sourceDescriptor.getArchive().getCheckSum() != targetDescriptor.getArchive().getCheckSum())
                {
                    archive.loadBytes();
                }
                else
                {
                    archive.clearBytes();
                }
                instance.setComponentArchive(archive);
            }
				
			instance.setRemotePrototype(cf.getComponent());
		}
	}
	
	protected void afterStop()
	{
		// Uninit failures are logged per instance so every instance still gets uninit.
		for(Enumeration enumr = getInstances(); enumr.hasMoreElements(); )
		{
			Instance inst = (Instance)enumr.nextElement();
			try {
				inst.uninit();
			}
			catch(InstanceException e) {
				Log.general().error(e.getMessage(), e);
			}
		}
		
		Scenario scenario = config.getCurrentScenario();
		if(scenario != null) {
			for(Enumeration enumr = scenario.getInstances(); enumr.hasMoreElements(); )
			{
				InstanceInfo ii = (InstanceInfo)enumr.nextElement();
				InstanceScenario instScenario = scenario.getInstanceScenario(ii);
				if(instScenario != null) {
					instScenario.resetProfiles();
				}
			}
		}
		
		config.afterStop();
		
		// simOutput must have been set through setOutput, and it receives the scenario even when
		// that is null.
		simOutput.afterStop(scenario, config);
        
		for(Iterator iter = startStopRunnables.iterator(); iter.hasNext(); )
		{
			try {
				SimStartStopRunnable ssr = (SimStartStopRunnable)iter.next();
				ssr.afterStop();
			}
			catch(Throwable t) {
				Log.general().error(NL_AFTER_STOP_RUNNABLE + t.getMessage(), t);
			}
		}
	}
	
	public void start()
	{
		config.resetProfilePrototypes();
		
		// Kept so an UnresolvedReferenceException from beforeStart() can restore the state before
		// rethrowing.
		final int originalState = state;
		this.state = 20;
		
		if(isMaster)
		{
			final Scenario currentScenario = config.getCurrentScenario();
			if(currentScenario == null) { throw new IllegalStateException(); }
			
			Log.instance().activateAppender(0);
			
			stopTimerThread = null;
			if(currentScenario.getAutoStop())
			{
				// The thread is created here but started only after the instances, so the duration
				// counts from then. For 60 seconds the sleep is 60000 ms, and the long multiplier
				// avoids int overflow. An interrupt ends the thread without stopping the run.
				stopTimerThread = new Thread(
					new Runnable() {
						public void run() {
							try {
								Thread.sleep(currentScenario.getDurationSec() * 1000L);
								stopAndWait();
							}
							catch(InterruptedException e) {
							}
						}
					}
				);
			}
			
			try {
				beforeStart();
			}
			catch (UnresolvedReferenceException e) {
				state = originalState;
				throw e;
			}
			finally {
				// If the startup manager reports a stop during preparation, state 50 is published
				// and start() returns before any instance starts.
				if (startUpManager.isStopped()) {
					simulatorStateChanged(50);
					return;
				}
			}
			simOutput.setConfiguration(config);
			startTime = System.currentTimeMillis();
			simOutput.getDescriptor().setStartTime(startTime);
		}
		else
		{
			startTime = System.currentTimeMillis();
		}
		
		// Only instances in state 1 are started and announced; the rest are logged as skipped. A
		// non-master simulator skips all scenario preparation and goes straight here.
		for(Enumeration enumr = getInstances(); enumr.hasMoreElements(); )
		{
			Instance instance = (Instance)enumr.nextElement();
			if(instance.getState() == 1) {
				instance.start();
				instanceStateChanged(instance.getInfo());
                final String logString = new StringBuilder(NL_INSTANCE).append(instance).append(NL_STARTED).toString();
                Log.general().info(logString);
			}
			else {
                final String logString = new StringBuilder(NL_INSTANCE).append(instance).append(NL_SKIPPED).toString();
                Log.general().info(logString);
			}
		}
		
		if(stopTimerThread != null) {
			stopTimerThread.start();
		}
		
		// The coordinator and pinger run only on the master; stopGentle() and waitStop() stop
		// them.
		if(isMaster) {
			ocCoordinator.start();
			config.setSimulator(this);	
			config.startPinger();
		}
		
		state = 30;
	}
	
	/**
	 * Synchronized so the auto-stop thread and another caller serialise. The second caller finds
	 * the state no longer 30 and returns, and waitStop() still runs if stopGentle() throws.
	 */
	public synchronized void stopAndWait()
	{
		if(state == 30)
		{
			try {
				stopGentle();
			}
			finally {
				waitStop();
			}
		}
	}
	
	public void stopLocalInstanceAndWait()
	{
		LocalInstance li = config.getLocalInstance();
		if(li != null)
		{
			li.stopGentle();
			li.waitStop();
		}
		else
		{
			final String NL_NO_LOCAL_INSTANCE = "No local instance found.";
			Log.general().error(NL_NO_LOCAL_INSTANCE);
		}
	}
	
	public void stopGentle()
	{
		if(isMaster) {
			config.stopPinger();
		}
		
		// The interrupt is skipped when the auto-stop thread itself is stopping, because it must
		// go on into waitStop().
		if(Thread.currentThread() != stopTimerThread
			&& stopTimerThread != null
			&& stopTimerThread.isAlive())
		{
			stopTimerThread.interrupt();
		}

		// A new timer replaces the previous one on every call, so getForcedStopTimer() reflects
		// the latest gentle stop.
		forcedStopTimer = new ForcedStopTimer(this,
                config.getStopSequenceConfig());
        forcedStopTimer.start();

		simulatorStateChanged(40);
		
		Enumeration enumr = config.getActiveInstances().elements();
		while(enumr.hasMoreElements())
		{
			Instance instance = (Instance)enumr.nextElement();
			instance.stopGentle();
		}
	}
	
	public void stopForced()
	{
		// Only forwards to the active instances; no simulator state change is made or announced.
		Enumeration enumr = config.getActiveInstances().elements();
		while(enumr.hasMoreElements())
		{
			Instance instance = (Instance)enumr.nextElement();
			instance.stopForced();
		}
	}
	
	public void waitStop()
	{
		try {
			// Blocks on each active instance in turn and announces each one's state once it has
			// stopped.
			for(Enumeration enumr = config.getActiveInstances().elements(); enumr.hasMoreElements(); )
			{
				Instance instance = (Instance)enumr.nextElement();
				instance.waitStop();
				instanceStateChanged(instance.getInfo());
			}
		} finally {
			// The nested finally blocks ensure afterStop() runs even if stopping the coordinator
			// throws, and state 50 is published in every case, on master or not.
			if(isMaster) {
				try {
					ocCoordinator.stop();
					Log.instance().activateAppender(1);
				}
				finally {
					afterStop();
				}
			}
			simulatorStateChanged(50);
		}
	}
	
	public SimulatorSnapshot getSnapshot()
	{
		SimulatorSnapshot snap = new SimulatorSnapshot();
		
		// The snapshot holds only the local instance; without one an error is logged and an empty
		// snapshot is returned.
		LocalInstance li = config.getLocalInstance();
		if(li != null) {
			snap.addInstanceSnapshot(li.getSnapshot());
		}
		else
		{
			final String NL_NO_LOCAL_INSTANCE = "No local instance found.";
			Log.general().error(NL_NO_LOCAL_INSTANCE);
		}
		
		return snap;
	}
	
	public void setLogLevel(int logLevel)
	{
		Enumeration enumr = config.getActiveInstances().elements();
		while(enumr.hasMoreElements())
		{
			Instance inst = (Instance)enumr.nextElement();
			inst.setLogLevel(logLevel);
		}
	}

	public SimulationOutput getOutput()
	{ return simOutput; }

	public void setOutput(SimulationOutput output)
	{ this.simOutput = output; }

	public void scenarioChanged(Scenario s)
	{
		Enumeration enumr = getInstances();
		while(enumr.hasMoreElements())
		{
			Instance inst = (Instance)enumr.nextElement();
			InstanceScenario is = s.getInstanceScenario(inst.getInfo());
			// Every active instance must have an instance scenario, or IllegalStateException is
			// thrown after earlier instances were already updated. Only instances in state 2
			// receive the new profile scheduler.
			if(is == null) { throw new IllegalStateException(); }
			
			ProfileScheduler ps = is.getProfileScheduler();
			if(inst.getState() == 2) {
				inst.setProfileScheduler(ps);
			}
		}
	}
	
	public void outputFilterChanged(RawOutputFilter filter)
	{
		// Pushes the filter to every active instance, matching what initInstance applies from the
		// configuration.
		for(Instance i : config.getActiveInstances())
		{
			i.setRawOutputFilter(filter);
		}
	}

	/**
	 * Gets current running time in ms.
	 */
	public long getRunTimeMs() {
		// Before any start, startTime is 0, so this returns the current epoch time in
		// milliseconds.
		return System.currentTimeMillis() - this.startTime;
	}

	public ComponentLog getComponentLog() {
		return this.componentLog;
	}
}
