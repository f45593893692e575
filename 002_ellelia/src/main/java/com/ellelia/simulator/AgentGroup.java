/*
 * Manages one named profile of simulated agents: a creator that builds agents from a prototype, a
 * priority queue of agents waiting to run, and a vector of every live agent. Scheduling goes
 * through runAgentsControlled, or through runTimePerHit into runInvocationsControlled. These first
 * wake ready runner threads, then dequeue waiting agents, then create new agents while the manager
 * allows. The vector is guarded by agentGroupRunner.mutex, so a runner must be set before
 * snapshots, creation, removal, requeueing or reset. The group serializes itself under a version
 * tag, and readExternal accepts versions 1 through 7.
 */
package com.ellelia.simulator;

import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.Pasteable;
import com.ellelia.simulator.api.JobCounter;
import com.ellelia.simulator.api.PrivateContext;
import com.ellelia.simulator.api.ProfileRunnableMap;
import com.ellelia.simulator.api.ProfileRunnableMapProvider;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.api.path.Path;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.ProfileSnapshot;
import com.ellelia.simulator.view.AgentGroupView;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.NamedObject;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

public class AgentGroup extends Observable implements ParasoftExternalizable, NamedObject, Pasteable, ControlFactory, JobCounter, ProfileRunnableMapProvider
{
  public static final String NL_DEFAULT_PROFILE = "Default";
  private static final String NL_PROFILE = "Profile";
  private static final String NL_PROFILE_QUOTE = "Profile '";
  private static final String NL_CONFIG_ERROR = "' configuration error:\n";
  private static final int DEFAULT_HIT_INVOCATION_MODE = 0;
  private static final int DEFAULT_OPERATION_MODE = 0;
  private static final int DEFAULT_RANDOMIZATION_TYPE = 1;
  /**
   * Written by writeExternal; readExternal reads versions 1 to 7 and throws UnsupportedVersion for
   * any other.
   */
  private static final int version = 7;

  /**
   * Static and shared by every group; it only takes effect when a group later calls
   * setCyclesPerSec, in its constructor or setOperationMode(0).
   */
  protected static int agentsCyclePerSec = 20;

  public static void setAgentsCyclePerSec(int cycle)  { agentsCyclePerSec = cycle; }
  public static int getAgentsCyclePerSec() { return agentsCyclePerSec; }

  /**
   * Static rate that setOperationMode(1) uses; with the default 1, cycle becomes 1000 ms.
   */
  protected static int hitsCyclePerSec    = 1;
  protected long        cycle;             // number of milliseconds per cycle
  protected int         cyclesPerSec;      // rate of cycles
  protected String      id;

  public static void setHitsCyclePerSec(int cycle)    { hitsCyclePerSec = cycle; }
  public static int getHitsCyclePerSec() { return hitsCyclePerSec; }

  /**
   * A null argument is logged and compared as equal (0) instead of throwing.
   */
  public static Sorter<AgentGroup> getSorter()
  {
    return new Sorter<AgentGroup>()
    {
      public int compare(AgentGroup a, AgentGroup b)
      {
        int ret = 0;
        if (a == null || b == null)
        {
          Log.firewallUnexpectedValue(null);
        }
        else
        {
          ret = StringUtil.compareTo(a.getName(), b.getName(), true);
        }
        return ret;
      }
    };
  }

  protected int         operationMode        = DEFAULT_OPERATION_MODE;
  protected int         randomizationType    = DEFAULT_RANDOMIZATION_TYPE;
  protected int         hitInvocationMode    = DEFAULT_HIT_INVOCATION_MODE;
  protected int         priority             = 1;
  protected AgentCreator agentCreator;

  protected AgentGroupRunner agentGroupRunner;

  protected boolean     disabled = false;

  protected LocalInstance   manager;
  protected PriorityQueue   waitingAgents;
  protected Vector<Agent>   allAgents;

  protected long        agentID;
  protected int         hpsCycleMeter;

  protected int[]       hitTable;

  protected transient SimulatorConfiguration config;
  protected transient ProfileSnapshot   snapshot;

  protected long lastHit;

  protected JobMeter jobMeter;


  protected ProfileRunnableMap profileRunnableMap = new ProfileRunnableMap();


  public AgentGroup()
  {
    this(NL_PROFILE);
  }

  public AgentGroup(String id)
  {
    this(id, null, null);
  }

  /**
   * With a null creator, config is ignored and no creator is linked; readFrom relies on this,
   * because readExternal later supplies and links the creator.
   */
  public AgentGroup(String id, AgentCreator agentCreator, SimulatorConfiguration config)
  {
    this.waitingAgents = new PriorityQueue();
    this.allAgents = new Vector();
    this.agentID = 0L;
    this.hpsCycleMeter = 0;
    this.hitTable = null;
    this.jobMeter = new JobMeter();
    this.id = id;

    if(null != agentCreator){
	    this.agentCreator = agentCreator;
	    this.config = config;
	    agentCreator.setAgentGroup(this);
    	this.agentCreator = agentCreator;
    }
    // With the default agentsCyclePerSec of 20, cycle becomes 50 ms and hitTable gets 20 slots.
    setCyclesPerSec(agentsCyclePerSec);
  }

  /**
   * Sends event code 1 carrying this group's name to the prototype; agentCreator must already be
   * set.
   */
  public void beforeRemoveFromConfig()
  {
    SimEvent event = new SimEvent(1);
    event.getPrivateContext().put("agent.group.id", getName());
    if(agentCreator.getPrototype() != null){
    	agentCreator.getPrototype().simCallback(event);
    }
  }

  /**
   * Event code 2 carries both the new and the old name.
   */
  public void afterRenameInConfig(String oldName, String newName)
  {
    SimEvent event = new SimEvent(2);
    event.getPrivateContext().put("agent.group.id", newName);
    event.getPrivateContext().put("old.agent.group.id", oldName);
    agentCreator.getPrototype().simCallback(event);
  }

  public void setConfiguration(SimulatorConfiguration config)
  {
    this.config = config;
  }
  public SimulatorConfiguration getConfiguration()
  {
    return(config);
  }

  public String getName()
  {
    return id;
  }

  /**
   * Unlike setID, this notifies observers, such as views, of the new name.
   */
  public void setName(String name)
  {
    id = name;
    setChanged();
    notifyObservers();
  }

  public Component createControl()
  {
    return new AgentGroupView(this);
  }

  public PriorityQueue getAgentQueue()
  {
    return waitingAgents;
  }

  public AgentRunner getRunner()
  {
    return manager.getRunner();
  }

  public String getID()
  {
    return id;
  }

  public void setID(String id)
  {
    this.id = id;
  }

  /**
   * Integer division: a rate of 20 gives 50 ms and 3 gives 333 ms. The rate must be positive,
   * because zero throws ArithmeticException. hitTable is replaced by a fresh zeroed array.
   */
  protected void setCyclesPerSec(int rate)
  {
    cyclesPerSec = rate;
    cycle = (1000 / rate);
    hitTable = new int[rate];
  }

  public long getCycle()
  {
    return cycle;
  }

  public int getOperationMode()
  {
    return operationMode;
  }

  public long getLastHit()
  {
    return lastHit;
  }

  public void setLastHit(long lastHit)
  {
    this.lastHit = lastHit;
  }

  /**
   * Only modes 0 and 1 are stored; any other value leaves both the mode and the cycle unchanged,
   * since the switch matches nothing.
   */
  public void setOperationMode(int mode)
  {
    if((mode >= 0) && (mode <= 1))
    {
      operationMode = mode;
    }

    switch(mode)
    {
      case 0:
        setCyclesPerSec(agentsCyclePerSec);
      break;

      case 1:
        setCyclesPerSec(hitsCyclePerSec);
      break;
    }
  }

  public int getRandomizationType()
  {
    return randomizationType;
  }

  public void setRandomizationType(int type)
  {
    randomizationType = type;
  }

  public int getHitInvocationMode()
  {
    return hitInvocationMode;
  }

  public void setHitInvocationMode(int mode)
  {
    hitInvocationMode = mode;
  }

  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }

  public AgentCreator getAgentCreator()
  {
    return agentCreator;
  }

  /**
   * Detaches the old prototype's context from this group before attaching the new one; the new
   * creator and its prototype must be non-null.
   */
  public void setAgentCreator(AgentCreator agentCreator)
  {
    if (this.agentCreator != null)
    {
      this.agentCreator.getPrototype().getContext().put("agent.group",null);
    }
    this.agentCreator = agentCreator;
    this.agentCreator.getPrototype().getContext().put("agent.group",this);
  }

  public AgentGroupRunner getAgentGroupRunner()
  {
    return agentGroupRunner;
  }

  public void setAgentGroupRunner(AgentGroupRunner runner)
  {
    this.agentGroupRunner = runner;
  }

  public boolean isDisabled()
  {
    return disabled;
  }

  public void setDisabled(boolean disabled)
  {
    this.disabled = disabled;
  }

  /**
   * Synchronized on the group so concurrent job starts update the shared JobMeter one at a time.
   */
  public synchronized void jobStarted(String jobID)
  {
    jobMeter.jobStarted(jobID);
  }

  public synchronized void jobStarted(Path jobPath)
  {
    jobMeter.jobStarted(jobPath);
  }

  public void setManager(LocalInstance manager)
  {
    this.manager = manager;
  }

  public LocalInstance getManager()
  {
    return manager;
  }

  public ProfileRunnableMap getProfileRunnableMap()
  {
    return profileRunnableMap;
  }

  /**
   * Exact, case-sensitive match against "Default".
   */
  public boolean isDefault()
  {
    return(id.equals(NL_DEFAULT_PROFILE));
  }

  /**
   * Identity is the id alone, so two groups with the same id are equal and hash alike; a null id
   * throws here and in hashCode.
   */
  public boolean equals(Object other)
  {
    if(other instanceof AgentGroup)
    {
      return(((AgentGroup)other).getID().equals(id));
    }
    return(false);
  }

  public int hashCode()
  {
    return id.hashCode();
  }

  /**
   * Reads the agent count, the job meter and each agent's snapshot under the runner mutex. It then
   * swaps in a fresh JobMeter, so each snapshot covers only the jobs since the previous call.
   */
  public ProfileSnapshot getSnapshot()
  {
    ProfileSnapshot snap = new ProfileSnapshot(id);

    synchronized(agentGroupRunner.mutex)
    {
      snap.setAgentCount(allAgents.size());
      snap.setJobMeter(jobMeter);

      Iterator iter = allAgents.iterator();

      while (iter.hasNext()) {
    	  Agent a = (Agent) iter.next();
      		snap.addAgentSnapshot(a.getSnapshot());
      }
    }

    jobMeter = new JobMeter();

    return(snap);
  }

  public int getAgentCount()
  {
    return allAgents.size();
  }

  /**
   * Returns null when the prototype accepts this profile; otherwise the message reads "Profile
   * '<id>' configuration error:" followed by a newline and the prototype's text.
   */
  public String validate()
  {
    // ask the prototype whether it can run with this profile
    PrivateContext pc = new PrivateContext();
    pc.put("agent.group",this);
    pc.put("agent.group.id",getName());
    String errorStr = agentCreator.getPrototype().canRun(pc);
    if (errorStr != null)
    {
      return NL_PROFILE_QUOTE+id+NL_CONFIG_ERROR+errorStr;
    }
    return null;
  }

  public void runAgentsControlled(int scheduledAgents) throws InterruptedException {
	VuModeHpsThrottle throttle = agentGroupRunner.getVuModeHpsThrottle();
	// Stops at an empty queue, at a head agent that cannot yet be invoked, or when the throttle
	// refuses.
	for (Agent head = (Agent)waitingAgents.getHead(); 
		     (head != null) && head.canInvoke() && throttle.canInvokeAgent();
		     head = (Agent)waitingAgents.getHead()){
		// A non-null result is an agent that was already done and has just been removed from
		// allAgents, so the size check below sees the reduced count.
		Agent expired = dequeueAndRun(0L);
		if (expired != null){
			// A finished agent is replaced only while fewer agents exist than scheduled. The
			// replacement inherits the expired agent's state and counts against the throttle; with
			// no replacement, nothing is counted.
			if (scheduledAgents > allAgents.size() && manager.allowCreateAgent(operationMode)){
				Agent replacementAgent = create();
				replacementAgent.inherit(expired);
				manager.getRunner().runAgent(replacementAgent);
				throttle.agentInvoked();
			}
		}else{
			throttle.agentInvoked();
		}
	}
	
	// Wakes every ready semaphore in the runner, without the per-group filter that
	// invokeActiveAgents applies.
	Iterator ready;
	for (ready = manager.getRunner().getReadySemaphores().iterator();
		     ready.hasNext();){
		AgentRunnerSemaphore sem = (AgentRunnerSemaphore)ready.next();
		synchronized(sem){
			sem.notifyAll();
		}
	}

	// Whatever is still queued is flagged with state 1.
	markWaitingAgents();
  }

  /**
   * Removes through the iterator so the vector is not modified while being iterated; each removed
   * agent gets its onRemove call.
   */
  public synchronized void clearFinishedAgents()
  {
    synchronized(agentGroupRunner.mutex)
    {
      for(Iterator i = allAgents.iterator();i.hasNext();)
      {
        Agent a = (Agent)i.next();
        if(a.done())
        {
          i.remove();
          a.onRemove();
        }
      }
    }
  }

  public int invokeActiveAgents(){
	  long[] delays = agentGroupRunner.getInvocationDelays(this);
	  return invokeActiveAgents(delays);
  }
  
  /**
   * Only the length of delays matters here. It wakes at most that many ready semaphores whose
   * current agent belongs to this group, clearing each one's ready flag first so it is not picked
   * again. Example: 3 delays and 5 ready semaphores, 2 of them this group's, returns 2.
   */
  protected int invokeActiveAgents(long[] delays){
	int schedHits = delays.length;
	int actualHits = 0;
	synchronized(manager.mutex){
		Iterator ready=manager.getRunner().getReadySemaphores().iterator();
		while (ready.hasNext() && actualHits < schedHits) {  
			AgentRunnerSemaphore sem = (AgentRunnerSemaphore)ready.next();
			RealTimeAgent agentReady = (RealTimeAgent)sem.getCurrentAgent();
			if (agentReady.getGroup() == this) { 
				sem.setReady(false);
				synchronized(sem){
					sem.notifyAll();
					actualHits++;
				}
			}
		} 
	}
	return actualHits;
  }

  /**
   * Returns how long to wait before calling again: 500 ms in the fast branch, otherwise 100. A
   * msPerHit of zero or less schedules nothing.
   */
  public long runTimePerHit(long msPerHit, boolean stopped) throws InterruptedException 
  {
    long timeTillNextCall = 100;

	Randomizer r = null;
	// A Randomizer is fetched only for types 1 and 2; other types pass null to getNextRand.
	if (randomizationType == 2 || randomizationType == 1){
		r = Randomizer.cachedInstance(msPerHit);
	}
    long curTime = manager.getRunTimeMs();
	if (msPerHit > 0) {
		/* Two or more hits per second: schedule the hits for up to
		 * one second ahead in one go and come back in half a second.
		 */
		if (msPerHit <= 500) {
			long newInterval = 0;
			// If lastHit is one second or more ahead of curTime, newInterval stays 0 and nothing
			// is scheduled.
			if (curTime >= lastHit) {
				newInterval = 1000;
			} else if ((curTime < lastHit) && (lastHit < curTime + 1000)) {
				// only fill up to one second ahead
				newInterval = 1000 - (lastHit - curTime);
			}
			if (newInterval > 0) {
				// Example: msPerHit 200, curTime 10000, lastHit 10400 gives newInterval 600 and
				// count 4. If getNextRand keeps 200, the delays are 400, 600, 800 and 1000, and
				// lastHit becomes 11200.
				int count = (int) (newInterval / msPerHit) + 1;
				long delays[] = new long[count];
				for (int i = 0; i < count; i++) {
					msPerHit = agentGroupRunner.getNextRand(r, msPerHit, randomizationType);
					delays[i] = lastHit + (msPerHit * i) - curTime;
				}
				// msPerHit now holds the last randomized value, so lastHit advances by that value
				// times count.
				lastHit += count * msPerHit;
				runInvocationsControlled(delays, stopped);
			}
			timeTillNextCall = 500;
		} else {
			long timeBuffer = 100;
			msPerHit = agentGroupRunner.getNextRand(r, msPerHit, randomizationType);
			// The first hit after a reset runs at once with delay 0 and starts the clock at the
			// current time.
			if (lastHit == 0) {
				lastHit = curTime;
				runInvocationsControlled(new long[1], stopped);
			} else if (curTime > lastHit + msPerHit - timeBuffer) {
				long nextHit = lastHit + msPerHit;
				runInvocationsControlled(new long[] { nextHit - curTime }, stopped);
				lastHit = nextHit;
			}
		}
	}
	return timeTillNextCall;
  }

  /**
   * Fills the scheduled hits in a fixed order: ready threads of this group, then waiting agents,
   * then new agents. Example: 4 delays, 1 agent already queued, 1 woken and 1 dequeued give 2
   * hits; the target drops to 3, so 1 agent is created.
   */
  public void runInvocationsControlled(long[] delays, boolean stopped) throws InterruptedException {
	ConstThreadsAgentRunner runner = (ConstThreadsAgentRunner)manager.getRunner();
	int queuedHits = runner.getQueuedAgents(this);
	int schedHits = delays.length; //scheduled hits. can be 0
	int actualHits = invokeActiveAgents(delays);
	Agent head = (Agent)waitingAgents.getHead();
	while (head != null && actualHits < schedHits) {  
		Agent expired = dequeueAndRun(delays[actualHits]);
		// An expired agent returned by dequeueAndRun is not counted, so its delay slot goes to the
		// next agent.
		if (expired== null) actualHits++;
		head = (Agent)waitingAgents.getHead();
	}
	
	if (!stopped){
		// Agents already queued in the runner for this group count against the schedule, so fewer
		// new agents are created; creation is skipped entirely once stopped.
		schedHits -= queuedHits;
		while(actualHits <  schedHits  && delays.length > actualHits && manager.allowCreateAgent(operationMode)) {
			Agent extraAgent = create();
			if (extraAgent instanceof RealTimeAgent){
				((RealTimeAgent)extraAgent).setInvocationDelay(delays[actualHits]);
			}
			manager.getRunner().runAgent(extraAgent);
			actualHits++;
		}

	}
	// Increments once per call, after all hits are placed.
	markWaitingAgents();
	hpsCycleMeter++;
  }

  protected void markWaitingAgents()
  {
    waitingAgents.apply(
				 new PriorityQueueWorker()
				 {
				   public void workOn(Object o)
				   {
				     if (o instanceof Agent)
				     {
				       ((Agent)o).setState(1);
				     }
				   }
				 }
				 );
  }

  /**
   * Returns the agent only if it was already done, after removing it from the group. Null means it
   * was handed to the runner, or that the queue was empty, which is logged; callers check getHead
   * first.
   */
  protected Agent dequeueAndRun(long delay) throws InterruptedException {
    Agent a = (Agent)waitingAgents.dequeue();
    if (a!= null) {
    	if (a instanceof RealTimeAgent){
    		((RealTimeAgent)a).setInvocationDelay(delay);
    	}
    	// State 0 is set before running, undoing the state 1 that markWaitingAgents applies.
    	a.setState(0);
	    if (! a.done()) {
	      manager.getRunner().runAgent(a);
	      }
	    else {
	      remove(a);
		  return a;
	    }
    } else {
      String NL_DETAILS =  " AgentGroup.dequeueAndRun";
      Log.general().error("Unexpected value" + NL_DETAILS);
    }
    return null;
  }

  public void requeue(Agent a) throws InterruptedException
  {
    synchronized(agentGroupRunner.mutex)
    {
      waitingAgents.enqueue(a);
    }
  }

  protected void remove(Agent a)
  {
    synchronized(agentGroupRunner.mutex)
    {
      allAgents.remove(a);
      a.onRemove();
    }
  }

  /**
   * Synchronized so each agent gets a distinct id from agentID++, counting from 0 after a reset.
   * The agent is added to allAgents but not queued.
   */
  protected synchronized Agent create()
  {
    Agent a = agentCreator.createAgent(agentID++);
    synchronized(agentGroupRunner.mutex)
    {
      allAgents.add(a);
    }
    return(a);
  }

  /**
   * Unlike create(), these agents are also put in the waiting queue.
   */
  public void create(int count) throws InterruptedException
  {
    for(int i=0;i<count;i++)
    {
      Agent a = create();
      waitingAgents.enqueue(a);
    }
  }

  /**
   * Output is merged under this group's id.
   */
  public void mergeOutput(SimRunnableOutput output)
  {
    manager.mergeOutput(output, id);
  }

  /**
   * Setting lastHit back to 0 makes the next slow-rate runTimePerHit call fire immediately.
   */
  public void reset()
  {
    waitingAgents.empty();
    synchronized(agentGroupRunner.mutex)
    {
      allAgents.removeAllElements();
    }
    snapshot = null;
    agentID = 0;
    lastHit = 0;
  }

  /**
   * The write order must match the version-7 read path in readExternal field for field.
   */
  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(version);
    profileRunnableMap.writeOn(out);
    out.writeInt(hitInvocationMode, "hitInvocationMode", DEFAULT_HIT_INVOCATION_MODE);
    out.writeBoolean(disabled, "disabled");
    out.writeInt(randomizationType, "randomizationType", DEFAULT_RANDOMIZATION_TYPE);
    out.writeInt(operationMode, "operationMode", DEFAULT_OPERATION_MODE);
    out.writeUTF(id, "id");
    out.writeInt(priority, "priority", 1);
    agentCreator.writeOn(out);
  }

  /**
   * Fall-through means a stream of version N reads the fields added in N and in every older
   * version. Fields absent from older streams keep their constructor defaults.
   */
  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();
    switch(version)
    {
      case 7:
        profileRunnableMap = ProfileRunnableMap.readFrom(in);
    	// allow fall through
      case 6:
	    hitInvocationMode = in.readInt("hitInvocationMode", DEFAULT_HIT_INVOCATION_MODE);
        // allow fall through
      case 5:
        disabled = in.readBoolean("disabled");
        // allow fall through
      case 4:
        randomizationType = in.readInt("randomizationType", DEFAULT_RANDOMIZATION_TYPE);
        // allow fall through
      case 3:
        // setOperationMode also recomputes cycle and hitTable from the stored mode.
        setOperationMode(in.readInt("operationMode", DEFAULT_OPERATION_MODE));
        // allow fall through
      case 2:
        id          = in.readUTF("id");
        priority    = in.readInt("priority", 1);
        agentCreator = AgentCreator.readFrom(in);
        break;

      // Version 1 reads priority without a default and discards a stored cycle value.
      case 1:
        id          = in.readUTF("id");
        priority    = in.readInt("priority");
        in.readLong("cycle"); // for backward compatibility only.
        agentCreator = AgentCreator.readFrom(in);
        break;

      default:
        throw new UnsupportedVersion(version);
    }

	// Links the newly read creator back to this group, as the constructor does.
	agentCreator.setAgentGroup(this);
  }

  /**
   * Instantiates the recorded class through its no-arg constructor so subclasses read back as
   * themselves. Any reflection failure becomes an IOException carrying only the message.
   */
  public static AgentGroup readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    AgentGroup ag = null;
    in.startClass();

    String className = in.readClassName();
    try
    {
      ag = (AgentGroup)Class.forName(className).newInstance();
    }
    catch(Exception e)
    {
      throw new IOException(e.getMessage());
    }
    ag.readExternal(in);
    in.endClass();
    return(ag);
  }

  /**
   * Mirrors readFrom: class markers around the class name and then the fields.
   */
  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public String toString()
  {
    return(id);
  }

  public ClipboardItem getClipboardCopy()
  {
    return(new AgentGroupClipboardItem(this));
  }

  /**
   * Returns the compatible flavor reported by a blank clipboard item.
   */
  public DataFlavor canPaste(Transferable t)
  {
    return(new AgentGroupClipboardItem().isCompatible(t));
  }
}
