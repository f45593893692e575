package com.ellelia.simulator;

import com.ellelia.net.InetAddressProvider;
import com.ellelia.simulator.monitor.AgentSnapshot;
import com.ellelia.simulator.view.ResourceBundleManager;

/**
 * A virtual user of a profile ({@link AgentGroup}): it is queued by its
 * priority and run again and again by the worker threads of an
 * {@link AgentRunner}.
 */
public abstract class Agent implements PriorityProvider {

  /** State of an agent that is running or about to run. */
  public static final int RUNNING = 0;
  /** State of an agent waiting in its group's queue. */
  public static final int WAITING = 1;

  private static final String STR_RUNNING = ResourceBundleManager.getString("running3");
  private static final String STR_WAITING = ResourceBundleManager.getString("waiting");
  private static final String STR_UNKNOWN = ResourceBundleManager.getString("unknown");

  /** Current state, {@link #RUNNING} or {@link #WAITING}. */
  protected volatile int state = WAITING;

  /** Gives the address the agent's requests come from; may be null. */
  protected InetAddressProvider inetAddressProvider;

  /**
   * Returns the display text of an agent state.
   */
  public static String getStateAsString(int state) {
    switch (state) {
      case RUNNING:
        return STR_RUNNING;
      case WAITING:
        return STR_WAITING;
      default:
        return STR_UNKNOWN;
    }
  }

  public void setState(int state) {
    this.state = state;
  }

  public int getState() {
    return state;
  }

  public void setInetAddressProvider(InetAddressProvider provider) {
    this.inetAddressProvider = provider;
  }

  public InetAddressProvider getInetAddressProvider() {
    return inetAddressProvider;
  }

  /**
   * Returns the ID of the agent within its group.
   */
  public abstract String getID();

  /**
   * Runs one invocation of the agent.
   */
  public abstract void run() throws InterruptedException;

  /**
   * Returns true once the agent has nothing more to do.
   */
  public abstract boolean done();

  /**
   * Returns true if the agent may be invoked now.
   */
  public abstract boolean canInvoke();

  /**
   * Takes over the schedule of an agent this one replaces.
   */
  public abstract void inherit(Agent a);

  /**
   * Called once when the agent is created.
   */
  public abstract void onCreate();

  /**
   * Called once when the agent is removed from its group.
   */
  public abstract void onRemove();

  /**
   * Returns a snapshot of the agent for monitoring.
   */
  public abstract AgentSnapshot getSnapshot();
}
