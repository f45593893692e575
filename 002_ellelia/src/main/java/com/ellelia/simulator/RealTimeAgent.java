package com.ellelia.simulator;

import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.AgentSnapshot;
import com.ellelia.util.ThreadUtil;

public class RealTimeAgent extends Agent implements TimeConstants {

	private static final String NL_RUNNING_AGENT = "Running agent ";
	private static final String NL_IN_THREAD = " in thread ";
	
    /** Agent's id. */
	protected long id;

    /** Parent group. */
	protected AgentGroup group;

    /** Runnable to run. */
	protected SimRunnable runnable;

    /** Invocation period in milliseconds. */
	protected long invocationPeriod;
	protected int invocationDelayType; // set by the creator
	protected long lastInvocationTime; // system time
	protected long nextInvocationTime; // system time
	protected long birthTimeMs;
    /** Agent's creator. */
	protected RealTimeAgentCreator creator;
    /** Number of invocations made so far. */
	protected int invocationCount;
    /** Time to wait before the next agent invocation.  Can be given by a runnable. */
	protected long invocationDelay = 0;

	/**
	 * Constructs the agent.
	 *
	 * @param id Agent's ID.
	 * @param group  Parent group.
	 * @param runnable  Runnable to run.
	 * @param invocationPeriod  Invocation period in milliseconds.
	 */
	public RealTimeAgent(
		long id,
		AgentGroup group,
		SimRunnable runnable,
		long invocationPeriod,
		int invocationDelayType,
		RealTimeAgentCreator creator) 
	{
		this.id = id;
		this.group = group;
		this.runnable = runnable;
		this.invocationPeriod = invocationPeriod;
		this.invocationDelayType = invocationDelayType;
		this.creator = creator;
		// Backdating by one period puts the first computed invocation time at about now, before
		// randomization and ramp-up are added.
		lastInvocationTime = System.currentTimeMillis() - invocationPeriod;
		invocationCount = 0;
		
		nextInvocationTime = getNextInvocationTime();
	}

	/**
	 * Returns the ID of an agent.
	 *
	 * @return ID of the agent.
	 */
	public String getID() {
		return String.valueOf(id);
	}

	/**
	 * Returns the priority at which an agent is run.
	 *
	 * @return Agent's priority.
	 */
	public long getPriority() {
		// An earlier next invocation time gives a higher priority.
		return Long.MAX_VALUE - nextInvocationTime;
	}

	/**
	 * Returns agent's invocation period.
	 *
	 * @return Invocation period.
	 */
	public long getInvocationPeriod() {
		return invocationPeriod;
	}
	
	public void setInvocationPeriod(long period) {
		this.invocationPeriod = period;
	}
    
    /**
     * Returns the delay to wait before invoking the agent.
     */
    public long getInvocationDelay() {
        return this.invocationDelay;
    }

    /**
     * Sets the delay to wait before invoking the agent.
     */
    public void setInvocationDelay(long delay) {
        this.invocationDelay = delay;
    }


	/**
	 * Returns the parent group of the agent.
	 *
	 * @return Group to which an agent belongs.
	 */
	public AgentGroup getGroup() {
		return group;
	}
    
    public void inherit(Agent a) {
        if (a instanceof RealTimeAgent) {
            // Copies only the next invocation time, and only from another RealTimeAgent.
            this.nextInvocationTime = ((RealTimeAgent)a).nextInvocationTime;
        }
    }


	/**
	 * Runs the agent. It is assumed that an agent will be synchronized 
	 * for its time.
	 *
	 * @throws InterruptedException
	 */
	public synchronized void run() throws InterruptedException {
		
		Log.general().debug(new StringBuilder(NL_RUNNING_AGENT).append(id).append(NL_IN_THREAD).append(Thread.currentThread().getName()).toString());

        // In operation mode 0 the delay follows the schedule and is negative when the agent is
        // late. Other modes use the delay set through setInvocationDelay.
        if (this.group.getOperationMode() == 0) {
            invocationDelay = nextInvocationTime - System.currentTimeMillis();
        }

        // With a zero or negative delay there is no wait, and startTime falls back to the
        // scheduled time. An agent 50 ms late gets delay -50 and oversleep 50, so its start is
        // backdated 50 ms. A 100 ms delay that sleeps 130 ms moves the start back 30 ms.
        long sleepStart = System.currentTimeMillis();

		// Note:  Due to agent thread pooling, this only approximates time
		// associated with agent execution.  Presently this should be okay,
		// as a certain amount of error is acceptable and the shortcomings
		// are traded off in favor of agent object recycling.

        if (this.invocationDelay > 0) {
			// Nothing notifies this private lock, so the wait is a timed sleep that an interrupt
			// ends early.
			Object wait = new Object();
			
			synchronized (wait) {
				try {
					wait.wait(this.invocationDelay);
				} 
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
        }

        // calculate the sleep time if the agent waited to receive its settings
        long oversleep = 
            System.currentTimeMillis() - sleepStart - this.invocationDelay;

        // set the execution start back by the one just calculated oversleep
        // so the specified agent period will take into account this oversleep
        long startTime = System.currentTimeMillis() - oversleep;
        
        PrivateContext context = new PrivateContext();
		context.put("agent.id", getID());
		context.put("agent.group.id", group.getID());
		context.put("agent.group", group);
		context.put("engine", Simulator.instance());
		context.put("execution.mode", group.getManager().getInfo().getExecMode());
		context.put("inet.address.provider", this.inetAddressProvider);
		context.put("event.manager", group.getManager().getEventManager());

        // -1 marks the time as not set during this run. A value set through setLastInvocationTime
        // while the runnable runs is kept.
        this.lastInvocationTime = -1L;
        
        SimRunnableOutput output = null;
        // execute the agent
        try {
            output = this.runnable.run(context);
        }
        catch (Throwable t) {
            // iff current thread is not interrupted, it's a normal throwable
            if (!(t instanceof InterruptedException) && !Thread.currentThread().isInterrupted()) {
                // Only throwables not caused by interruption are logged.
                Log.general().error(t.getMessage(), t);
            }
        }
        
        long endTime = System.currentTimeMillis();

        invocationCount++;

        int currentDelayType = this.invocationDelayType;
        // A runnable reporting a positive before or after delay overrides the delay type for this
        // run.
        if (this.runnable instanceof RuntimePropertiesProvider) {
            RuntimePropertiesProvider rtPropsProvider = (RuntimePropertiesProvider)this.runnable;
            if (rtPropsProvider.getAfterDelay() > 0 || rtPropsProvider.getBeforeDelay() > 0) {
                currentDelayType = rtPropsProvider.getDelayType();
            }
        }
        
        if (this.lastInvocationTime < 0L) {
            // Type 0 measures the period from the start of the run. Any other type measures it
            // from the end.
            if (currentDelayType == 0) {
                this.lastInvocationTime = startTime;
            }
            else {
                this.lastInvocationTime = endTime;
            }
        }
        
        this.nextInvocationTime = getNextInvocationTime();

        // Output is merged before requeueing. An interrupted run neither merges its output nor
        // requeues.
        if (!Thread.currentThread().isInterrupted()) {
            // requeue the agent unless its thread has been interrupted
            if (output != null) {
                this.group.mergeOutput(output);
            }
            this.group.requeue(this);
        }
	}
	
    public void setLastInvocationTime(long time) {
        this.lastInvocationTime = time;
    }

    /**
     * Determines if an agent can be invoked based on its invocation period and the current time.
     *
     * @return <i>true</i> if the agent can be invoked, <i>false</i> otherwise.
     */
    public boolean canInvoke() {
        // Invocation is allowed up to twice the minimum idle time early.
        long compensator = 2 * ThreadUtil.getMinIdleTimeMs();
        if (System.currentTimeMillis() >= (nextInvocationTime - compensator)) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean done() {
        return this.runnable.done();
    }

	protected void setPrivateContext(SimEvent event) {
        PrivateContext context = event.getPrivateContext();		
		context.put("engine", Simulator.instance());
		context.put("agent.id", getID());
		context.put("agent.group.id", group.getID());
    }
	
	public void onCreate() {
		SimEvent event = new SimEvent(1000);
		setPrivateContext(event);
		runnable.simCallback(event);
		// The lifetime reported in onRemove counts from after the create callback.
		birthTimeMs = System.currentTimeMillis();
	}
	
	public void onRemove() {		
		long lifeTimeMs = System.currentTimeMillis() - birthTimeMs;		
		SimEvent event = new SimEvent(1001);
		setPrivateContext(event);
		runnable.simCallback(event);
		creator.setAgentLifeTime(lifeTimeMs, group.getName());
	}
	
	public AgentSnapshot getSnapshot() {
		AgentSnapshot snap = new AgentSnapshot();
		snap.setAgentID(getID());
		snap.setProfileID(group.getID());
		snap.setAgentState(Agent.getStateAsString(state));
		snap.setRunnableSnapshot(runnable.getSnapshot());
		return snap;
	}
    
    /**
     * Randomizes the given invocation period.
     */
    protected long randomize(long delay) {
        
        // Type 1 draws a uniform delay and type 2 a Poisson delay from the creator. Any other
        // value leaves the delay unchanged.
        if (this.group.getRandomizationType() != 0) {
            RealTimeAgentCreator creator = (RealTimeAgentCreator)this.group.getAgentCreator();
            switch (this.group.getRandomizationType()) {
            case 1:
                delay = creator.getNextUniformRandom(delay);
                break;
            case 2:
                delay = creator.getNextPoissonRandom(delay);
                break;
            default:
                break;
            }
        }
        
        return delay;
    }
    
    /**
     *  Returns the expected invocation start time (in ms). If the delay in the agent 
     *  tells otherwise then it is returned instead.
     */
    public long getNextInvocationTime() {

        long nextTime = 0;
        long delay = invocationPeriod;

        // retrieve the delay asked by the agent for the following invocation;
        // it is only taken into account after the first invocation
        if (invocationCount > 0) {
            // After the first invocation, a positive sum of the runnable's after and before delays
            // replaces the period.
            if (runnable instanceof RuntimePropertiesProvider) {
                long delayCandidate = ((RuntimePropertiesProvider)runnable).getAfterDelay() 
                    + ((RuntimePropertiesProvider)runnable).getBeforeDelay();
                if (delayCandidate > 0L) {
                    delay = delayCandidate;
                }
            }
        }
        
        nextTime = lastInvocationTime + this.randomize(delay);
        
        // delay the just created agent if ramp up period is defined
        if (invocationCount == 0) {
            // Ramp-up applies only to the first invocation and is indexed by agent id. Agents
            // whose id lies past the array get none.
            long[] rampUpTimes = this.creator.getRampUpTimes();
            if (rampUpTimes != null) {
                if (id < rampUpTimes.length) {
                    nextTime += rampUpTimes[(int)id];
                }
            }
        }
        
        return nextTime;
    }
}
