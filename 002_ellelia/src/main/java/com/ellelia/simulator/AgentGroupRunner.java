package com.ellelia.simulator;

import com.ellelia.simulator.logger.Log;

import java.util.Enumeration;

/**
 * The scheduling loop of a local instance: once per cycle it asks the profile
 * scheduler how many virtual users (or hits per second) each profile should
 * have at the current point of the scenario, creates agents as needed and
 * releases the ones whose time has come.
 */
public class AgentGroupRunner implements Runnable {

  private static final String NL_THREAD_NAME = "AgentGroupRunner"; //$NON-NLS-1$
  private static final String NL_INTERRUPTED = " interrupted"; //$NON-NLS-1$

  /** Guards the agent lists of the profiles. */
  public final Object mutex = new Object();

  private final LocalInstance instance;
  private final VuModeHpsThrottle throttle;
  private volatile boolean stopped = false;
  private Thread thread;

  public AgentGroupRunner(LocalInstance instance, int hpsLimit) {
    this.instance = instance;
    this.throttle = new VuModeHpsThrottle(hpsLimit);
  }

  public VuModeHpsThrottle getVuModeHpsThrottle() {
    return throttle;
  }

  /**
   * Starts the scheduling loop in its own thread.
   */
  public synchronized void start() {
    stopped = false;
    thread = new Thread(this, NL_THREAD_NAME);
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Stops creating and releasing agents.
   */
  public void stop() {
    stopped = true;
  }

  public boolean isStopped() {
    return stopped;
  }

  /**
   * Waits for the scheduling loop to end.
   */
  public void join() throws InterruptedException {
    Thread t = thread;
    if (t != null && t != Thread.currentThread()) {
      t.join();
    }
  }

  /**
   * Returns the seconds since the scenario started: the x coordinate of the
   * schedules.
   */
  protected float getTimeOffset() {
    return instance.getRunTimeMs() / 1000f;
  }

  public void run() {
    try {
      while (!stopped) {
        long sleep = TimeConstants.SECOND;
        try {
          sleep = runCycle();
        } catch (RuntimeException e) {
          // One failing cycle is logged; scheduling goes on with the next one.
          Log.general().error(e.getMessage(), e);
        }
        Thread.sleep(sleep);
      }
    } catch (InterruptedException e) {
      Log.root().debug(NL_THREAD_NAME + NL_INTERRUPTED);
    }
  }

  /**
   * Runs one scheduling cycle over all enabled profiles.
   *
   * @return the milliseconds to wait before the next cycle
   */
  protected long runCycle() throws InterruptedException {
    long sleep = TimeConstants.SECOND;
    ProfileScheduler ps = instance.getProfileScheduler();
    float timeOffset = getTimeOffset();
    for (Enumeration<AgentGroup> e = instance.getProfiles(); e.hasMoreElements();) {
      AgentGroup group = e.nextElement();
      if (group.isDisabled()) {
        continue;
      }
      int wanted = ps == null ? 0 : ps.getNumAgents(group.getID(), timeOffset);
      group.clearFinishedAgents();
      if (group.getOperationMode() == 0) {
        int missing = wanted - group.getAgentCount();
        if (missing > 0 && instance.allowCreateAgent(0)) {
          group.create(missing);
        }
        // Ramping down: waiting agents beyond the wanted number are removed.
        for (int surplus = -missing; surplus > 0; surplus--) {
          Agent a = (Agent) group.getAgentQueue().attemptDequeue();
          if (a == null) {
            break;
          }
          group.remove(a);
        }
        group.runAgentsControlled(wanted);
        sleep = Math.min(sleep, group.getCycle());
      } else {
        long msPerHit = wanted > 0 ? instance.getHitUnitMs() / wanted : 0L;
        sleep = Math.min(sleep, group.runTimePerHit(msPerHit, stopped));
      }
    }
    return sleep < 1 ? 1 : sleep;
  }

  /**
   * Returns the delays (ms from now) of the hits a hit-per-second profile
   * should make in the current cycle: one second's hits, evenly spread.
   */
  public long[] getInvocationDelays(AgentGroup group) {
    ProfileScheduler ps = instance.getProfileScheduler();
    int rate = ps == null ? 0 : ps.getNumAgents(group.getID(), getTimeOffset());
    // Hits due within the next second, at the scenario's rate.
    int hps = rate <= 0 ? 0 : (int) Math.ceil(rate * 1000d / instance.getHitUnitMs());
    long[] delays = new long[hps];
    for (int i = 0; i < delays.length; i++) {
      delays[i] = (TimeConstants.SECOND * i) / delays.length;
    }
    return delays;
  }

  /**
   * Returns the next time between hits: the mean itself, or a value drawn
   * uniformly (type 1) or from a Poisson distribution (type 2).
   */
  public long getNextRand(Randomizer r, long msPerHit, int randomizationType) {
    if (r == null || msPerHit <= 0) {
      return msPerHit;
    }
    switch (randomizationType) {
      case 1:
        return r.nextUniform();
      case 2:
        return r.nextPoisson();
      default:
        return msPerHit;
    }
  }

  /**
   * Returns true once every agent has finished its current invocation: all
   * agents of every profile are back in their profile's waiting queue.
   */
  public boolean ranAllAgents() {
    for (Enumeration<AgentGroup> e = instance.getProfiles(); e.hasMoreElements();) {
      AgentGroup g = e.nextElement();
      if (g.getAgentQueue().size() < g.getAgentCount()) {
        return false;
      }
    }
    return true;
  }
}
