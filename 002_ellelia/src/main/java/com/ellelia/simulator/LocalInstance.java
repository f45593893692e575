package com.ellelia.simulator;

import com.ellelia.simulator.api.ComponentEvent;
import com.ellelia.simulator.api.ComponentEventManager;
import com.ellelia.simulator.api.SimEvent;
import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.api.output.SimRunnableOutput;
import com.ellelia.simulator.component.archive.ComponentArchive;
import com.ellelia.simulator.component.archive.ComponentDescriptor;
import com.ellelia.simulator.component.archive.DeploymentDescriptor;
import com.ellelia.simulator.ip.InstanceNetworkConfig;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.monitor.InstanceSnapshot;
import com.ellelia.simulator.output.InstanceOutput;
import com.ellelia.simulator.output.raw.RawOutputFilter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The simulator instance that runs on this machine: it runs the profiles of
 * its instance scenario with an {@link AgentRunner} (the worker threads) and
 * an {@link AgentGroupRunner} (the scheduling loop), and collects their output.
 */
public class LocalInstance extends Instance {

  private static final String NL_NO_SCENARIO = ": no scenario set"; //$NON-NLS-1$

  /** Guards the hand-over between the scheduler and the worker threads. */
  public final Object mutex = new Object();

  private InstanceScenario scenario;
  private ProfileScheduler profileScheduler;
  private AgentRunner runner;
  private AgentGroupRunner agentGroupRunner;
  private RawOutputFilter rawOutputFilter;
  private InstanceOutput output;
  private ComponentEventManager eventManager;
  private ComponentArchive componentArchive;
  private ComponentDescriptor componentDescriptor;
  private SimRunnable remotePrototype;
  private volatile long startTime = -1;
  private volatile long durationMs = 0;
  /** The time unit (ms) of the scenario's hit rates: a second, minute, hour or day. */
  private volatile long hitUnitMs = TimeConstants.SECOND;
  /** True between the local start event and the local stop event. */
  private boolean started = false;

  public LocalInstance(InstanceInfo instInfo, SimulatorConfiguration config) {
    super(instInfo, config);
  }

  public void init() throws InstanceException {
    setState(READY);
  }

  public void uninit() throws InstanceException {
    if (getState() == RUNNING || getState() == STOPPING) {
      stopForced();
      waitStop();
    }
  }

  /**
   * Returns the version of the configuration, which is this machine's version.
   */
  public String ping() throws InstanceException {
    return config == null ? null : config.getVersion();
  }

  public void setRawOutputFilter(RawOutputFilter rawOutputFilter) {
    this.rawOutputFilter = rawOutputFilter;
  }

  public synchronized void setScenario(InstanceScenario scenario) {
    this.scenario = scenario;
    this.profileScheduler = scenario.getProfileScheduler();
    this.runner = scenario.getAgentRunner();
    for (Enumeration<AgentGroup> e = scenario.getProfiles(); e.hasMoreElements();) {
      e.nextElement().setManager(this);
    }
  }

  public InstanceScenario getScenario() {
    return scenario;
  }

  public synchronized void setProfileScheduler(ProfileScheduler profileScheduler) {
    this.profileScheduler = profileScheduler;
    if (scenario != null) {
      scenario.setProfileScheduler(profileScheduler);
    }
  }

  public synchronized ProfileScheduler getProfileScheduler() {
    return profileScheduler;
  }

  /**
   * Returns the profiles of the instance scenario.
   */
  public Enumeration<AgentGroup> getProfiles() {
    InstanceScenario is = scenario;
    return is == null ? new Vector<AgentGroup>().elements() : is.getProfiles();
  }

  public AgentRunner getRunner() {
    return runner;
  }

  public AgentGroupRunner getAgentGroupRunner() {
    return agentGroupRunner;
  }

  public synchronized ComponentEventManager getEventManager() {
    if (eventManager == null) {
      eventManager = new ComponentEventManager(Simulator.instance());
    }
    return eventManager;
  }

  /**
   * Returns the milliseconds since the instance started, or 0 before.
   */
  public long getRunTimeMs() {
    return startTime < 0 ? 0 : System.currentTimeMillis() - startTime;
  }

  /**
   * Returns the planned duration of the run in milliseconds.
   */
  public long getDurationMs() {
    return durationMs;
  }

  /**
   * Returns the time unit (ms) the scenario's hit rates are given in.
   */
  public long getHitUnitMs() {
    return hitUnitMs;
  }

  /**
   * Returns true if new agents may be created: only while the instance runs.
   */
  public boolean allowCreateAgent(int operationMode) {
    return getState() == RUNNING && agentGroupRunner != null && !agentGroupRunner.isStopped();
  }

  /**
   * Adds the output of one runnable invocation to the output of the given profile.
   */
  public void mergeOutput(SimRunnableOutput runnableOutput, String profileID) {
    synchronized (this) {
      if (output == null) {
        output = createOutput();
      }
      output.merge(runnableOutput, profileID);
    }
  }

  private InstanceOutput createOutput() {
    InstanceOutput io = new InstanceOutput(getID());
    if (rawOutputFilter != null) {
      io.getRawOutput().setFilter(rawOutputFilter);
    }
    return io;
  }

  public void start() {
    InstanceScenario is;
    synchronized (this) {
      is = scenario;
      if (is == null || runner == null) {
        Log.general().error(getID() + NL_NO_SCENARIO);
        return;
      }
      output = createOutput();
      Scenario current = config == null ? null : config.getCurrentScenario();
      durationMs = current == null ? 0 : current.getDurationSec() * TimeConstants.SECOND;
      hitUnitMs = TimeConstants.SECOND;
      if (current != null) {
        switch (current.getInvocationMode()) {
          case Scenario.HITS_PER_MINUTE:
            hitUnitMs = TimeConstants.MINUTE;
            break;
          case Scenario.HITS_PER_HOUR:
            hitUnitMs = TimeConstants.HOUR;
            break;
          case Scenario.HITS_PER_DAY:
            hitUnitMs = TimeConstants.DAY;
            break;
          default:
            break;
        }
      }
      int hpsLimit = 0;
      AgentScheduler as = profileScheduler == null ? null : profileScheduler.getAgentScheduler();
      if (as instanceof SimpleStaticAgentScheduler) {
        AgentSchedulerHpsLimit limit = ((SimpleStaticAgentScheduler) as).getAgentSchedulerHpsLimit();
        if (limit.hasLimit()) {
          hpsLimit = limit.getConstantLimit();
        }
      }
      agentGroupRunner = new AgentGroupRunner(this, hpsLimit);
      if (profileScheduler != null) {
        profileScheduler.reset();
      }
      for (Enumeration<AgentGroup> e = is.getProfiles(); e.hasMoreElements();) {
        AgentGroup group = e.nextElement();
        group.setManager(this);
        group.setAgentGroupRunner(agentGroupRunner);
        group.reset();
      }
      runner.setInstance(this);
      startTime = System.currentTimeMillis();
      setState(RUNNING);
    }
    fireLocalEvent(SimEvent.BEFORE_LOCAL_START);
    runner.start();
    agentGroupRunner.start();
  }

  /**
   * Tells the prototype of each enabled profile that a run starts or stopped on this machine.
   */
  private void fireLocalEvent(int type) {
    synchronized (this) {
      if (type == SimEvent.BEFORE_LOCAL_START) {
        started = true;
      } else if (!started) {
        return;
      } else {
        started = false;
      }
    }
    Simulator sim = Simulator.instance();
    for (Enumeration<AgentGroup> e = getProfiles(); e.hasMoreElements();) {
      AgentGroup group = e.nextElement();
      AgentCreator ac = group.getAgentCreator();
      SimRunnable prototype = ac == null || group.isDisabled() ? null : ac.getPrototype();
      if (prototype == null) {
        continue;
      }
      SimEvent event = new SimEvent(type);
      event.getPrivateContext().put("agent.group", group); //$NON-NLS-1$
      event.getPrivateContext().put("agent.group.id", group.getID()); //$NON-NLS-1$
      if (sim != null) {
        event.getPrivateContext().put("engine", sim); //$NON-NLS-1$
      }
      try {
        prototype.simCallback(event);
      } catch (Throwable t) {
        Log.general().error(t.getMessage(), t);
      }
    }
  }

  public synchronized InstanceOutput getOutputCopyAndReset() {
    InstanceOutput copy = output == null ? createOutput() : output;
    copy.setSnapshot(getSnapshot());
    output = createOutput();
    return copy;
  }

  public InstanceSnapshot getSnapshot() {
    InstanceSnapshot snap = new InstanceSnapshot(getID());
    AgentRunner r = runner;
    if (r != null && agentGroupRunner != null) {
      snap.setAgentRunnerSnapshot(r.getSnapshot());
      for (Enumeration<AgentGroup> e = getProfiles(); e.hasMoreElements();) {
        AgentGroup group = e.nextElement();
        if (group.getAgentGroupRunner() != null) {
          snap.addProfileSnapshot(group.getSnapshot());
        }
      }
    }
    return snap;
  }

  public void setLogLevel(int logLevel) {
    Log.instance().setPriority(logLevel);
  }

  public Enumeration getLogMessages() {
    return Log.instance().getMessages().elements();
  }

  public InstanceNetworkConfig getInstanceNetworkConfig() {
    return instInfo.getInstanceNetworkConfig();
  }

  public List<ComponentEvent> getInstanceEventsAndReset() {
    ComponentEventManager em = getEventManager();
    List<ComponentEvent> events = new ArrayList<ComponentEvent>(em.getEvents());
    em.reset();
    return events;
  }

  /**
   * Collects the tuning data of the prototypes of all profiles.
   */
  public Map<String, Properties> getTuningData() {
    Map<String, Properties> data = new Hashtable<String, Properties>();
    for (Enumeration<AgentGroup> e = getProfiles(); e.hasMoreElements();) {
      AgentGroup group = e.nextElement();
      AgentCreator ac = group.getAgentCreator();
      SimRunnable prototype = ac == null ? null : ac.getPrototype();
      if (prototype != null && prototype.getTuningData() != null) {
        data.putAll(prototype.getTuningData());
      }
    }
    return data;
  }

  /**
   * The local instance deploys from the same place as the source, so its
   * deployment always matches.
   */
  public DeploymentDescriptor compareDeploymentDescriptor(DeploymentDescriptor dd) {
    return dd;
  }

  public void setComponentArchive(ComponentArchive componentArchive) {
    this.componentArchive = componentArchive;
  }

  public ComponentArchive getComponentArchive() {
    return componentArchive;
  }

  public void setComponentDescriptor(ComponentDescriptor componentDescriptor) {
    this.componentDescriptor = componentDescriptor;
  }

  public ComponentDescriptor getComponentDescriptor() {
    return componentDescriptor;
  }

  public void setRemotePrototype(SimRunnable remotePrototype) {
    this.remotePrototype = remotePrototype;
  }

  public SimRunnable getRemotePrototype() {
    return remotePrototype;
  }

  public void stopGentle() {
    AgentGroupRunner agr = agentGroupRunner;
    if (agr != null) {
      agr.stop();
    }
    if (runner != null && getState() == RUNNING) {
      setState(STOPPING);
      runner.stopGentle();
    }
  }

  public void stopForced() {
    AgentGroupRunner agr = agentGroupRunner;
    if (agr != null) {
      agr.stop();
    }
    if (runner != null) {
      runner.stopForced();
    }
  }

  public void waitStop() {
    AgentGroupRunner agr = agentGroupRunner;
    try {
      if (agr != null) {
        agr.join();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    if (runner != null) {
      runner.waitStop();
    }
    fireLocalEvent(SimEvent.AFTER_LOCAL_STOP);
    if (getState() == RUNNING || getState() == STOPPING) {
      setState(READY);
    }
  }
}
