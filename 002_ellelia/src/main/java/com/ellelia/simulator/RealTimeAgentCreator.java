package com.ellelia.simulator;

import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.ip.AgentInetAddressProvider;
import com.ellelia.simulator.ip.InstanceInetAddressProvider;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Creates {@link RealTimeAgent}s: agents that invoke a copy of the prototype
 * runnable once per invocation period (optionally randomized), the period
 * counted from the start of one invocation to the start of the next (type 0)
 * or from its end (type 1).
 */
public class RealTimeAgentCreator extends AgentCreator implements TimeConstants {

  private static final int VERSION = 1;

  /** Period measured from the start of one invocation to the start of the next. */
  public static final int BEGIN_TO_BEGIN = 0;
  /** Period measured from the end of one invocation to the start of the next. */
  public static final int END_TO_BEGIN = 1;

  protected long invocationPeriodMs = 0L;
  protected int invocationPeriodType = BEGIN_TO_BEGIN;

  /** Delay of each agent's first invocation, by agent ID; may be null. */
  protected transient long[] rampUpTimes;

  /** Hands out the instance's local addresses to the agents in turn. */
  protected transient InstanceInetAddressProvider addressProvider;
  protected transient Instance addressInstance;

  /** Total and count of agent lifetimes, by profile name. */
  protected transient Hashtable<String, long[]> lifeTimes = new Hashtable<String, long[]>();

  public RealTimeAgentCreator() {
  }

  public RealTimeAgentCreator(SimRunnable prototype) {
    super(prototype);
  }

  public RealTimeAgentCreator(SimRunnable prototype, long invocationPeriodMs) {
    super(prototype);
    this.invocationPeriodMs = invocationPeriodMs;
  }

  public Agent createAgent(long id) {
    SimRunnable proto = getPrototype();
    SimRunnable runnable = proto.prototype();
    if (proto.isCommonDataProvider()) {
      runnable.setCommonData(proto);
    }
    RealTimeAgent agent = new RealTimeAgent(id, agentGroup, runnable, invocationPeriodMs,
      invocationPeriodType, this);
    agent.setInetAddressProvider(new AgentInetAddressProvider(nextAddress()));
    agent.onCreate();
    return agent;
  }

  /**
   * Returns the local address the next agent sends from (null for the default one).
   */
  protected synchronized java.net.InetAddress nextAddress() {
    Instance manager = agentGroup == null ? null : agentGroup.getManager();
    if (manager == null) {
      return null;
    }
    if (addressProvider == null || addressInstance != manager) {
      addressProvider = new InstanceInetAddressProvider(manager);
      addressInstance = manager;
    }
    return addressProvider.getInetAddress();
  }

  public long getInvocationPeriodMs() {
    return invocationPeriodMs;
  }

  public void setInvocationPeriodMs(long ms) {
    invocationPeriodMs = ms < 0 ? 0 : ms;
  }

  /**
   * Returns the invocation period in whole seconds.
   */
  public int getInvocationPeriodSec() {
    return (int) (invocationPeriodMs / SECOND);
  }

  public int getInvocationPeriodType() {
    return invocationPeriodType;
  }

  public void setInvocationPeriodType(int type) {
    invocationPeriodType = type;
  }

  public long[] getRampUpTimes() {
    return rampUpTimes;
  }

  public void setRampUpTimes(long[] times) {
    rampUpTimes = times;
  }

  /**
   * Returns a delay drawn uniformly between 0 and twice the given mean.
   */
  public long getNextUniformRandom(long mean) {
    if (mean <= 0) {
      return mean;
    }
    return Randomizer.cachedInstance(mean).nextUniform();
  }

  /**
   * Returns a delay drawn from a Poisson distribution with the given mean.
   */
  public long getNextPoissonRandom(long mean) {
    if (mean <= 0) {
      return mean;
    }
    return Randomizer.cachedInstance(mean).nextPoisson();
  }

  /**
   * Records the lifetime of a removed agent of the named profile.
   */
  public synchronized void setAgentLifeTime(long lifeTimeMs, String profileName) {
    if (lifeTimes == null) {
      lifeTimes = new Hashtable<String, long[]>();
    }
    long[] sum = lifeTimes.get(profileName);
    if (sum == null) {
      sum = new long[2];
      lifeTimes.put(profileName, sum);
    }
    sum[0] += lifeTimeMs;
    sum[1]++;
  }

  /**
   * Returns the average lifetime of the removed agents of the named profile,
   * or -1 if none was removed.
   */
  public synchronized long getAverageAgentLifeTime(String profileName) {
    long[] sum = lifeTimes == null ? null : lifeTimes.get(profileName);
    if (sum == null || sum[1] == 0) {
      return -1;
    }
    return sum[0] / sum[1];
  }

  public synchronized void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeLong(invocationPeriodMs, "invocationPeriodMs");
    out.writeInt(invocationPeriodType, "invocationPeriodType");
    out.writeBoolean(prototype != null, "hasPrototype");
    if (prototype != null) {
      prototype.writeOn(out);
    }
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readIntVersion();
    switch (version) {
      case 1:
        invocationPeriodMs = in.readLong("invocationPeriodMs");
        invocationPeriodType = in.readInt("invocationPeriodType");
        if (in.readBoolean("hasPrototype")) {
          prototype = SimRunnable.readFrom(in);
        } else {
          prototype = null;
        }
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }
}
