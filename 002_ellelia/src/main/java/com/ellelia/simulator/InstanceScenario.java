/*
 * Holds one instance's test setup: its own copy of the instance's host and port, an agent runner,
 * a profile scheduler, a stop-sequence config and an ordered list of agent groups. Calls that add,
 * remove or rename a profile go to the profile scheduler, while the local group list is filled
 * only by setProfiles or by deserialization. Equality, hash code and sorting all depend only on
 * the instance information, so two scenarios for the same host and port are equal. Serialization
 * writes the version, stop-sequence config, instance info, agent runner, scheduler and groups in
 * that order, and reading consumes them in the same order.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.graph.Interpolator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.simulator.remote.ContextSerializedOutput;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * InstanceScenario represents a discrete setup of a testing situation for a selected
 * instance.
 * 
 */
public class InstanceScenario implements ParasoftExternalizable
{
  /**
   * Version 2 adds the stop-sequence config; readExternal also accepts version 1 streams, which
   * lack it.
   */
  private static final int version = 2;

  protected InstanceInfo instInfo;
  protected AgentRunner agentRunner;
  protected ProfileScheduler profScheduler;
  protected StopSequenceConfig stopSequenceConfig = new StopSequenceConfig();
  /**
   * setProfiles stores the caller's vector itself, so later changes the caller makes to that
   * vector show up here.
   */
  protected Vector<AgentGroup> profiles = new Vector<AgentGroup>();

  
  /**
   * Used by readFrom's reflective newInstance; instInfo, agentRunner and profScheduler stay null
   * until they are set or read.
   */
  public InstanceScenario()
  {

  }


  public InstanceScenario(InstanceInfo instInfo, ProfileScheduler profScheduler, AgentRunner agentRunner)
  {
    // The two-argument constructor copies only host and port, so the given info's execution mode,
    // enabled flag and network config are not carried into this copy.
    this.instInfo = new InstanceInfo(instInfo.getHost(), instInfo.getPort()); // separate copy for scenario
    this.profScheduler = profScheduler;
    this.agentRunner = agentRunner;
  }

  public InstanceInfo getInstanceInfo()
  {
    return instInfo;
  }
  public AgentScheduler getAgentScheduler(){
    // Needs a non-null profile scheduler; a scenario built with the no-arg constructor must have
    // one set or read first.
    return profScheduler.getAgentScheduler();
    
  }
  /**
   * Return Min-Max Agents String
   * @return Min-Max Agents String
   */
  public String getAgentsRangeString() {
    AgentScheduler aScheduler=getAgentScheduler();
    int maxAgents=aScheduler.getMaxAgents();
    int minAgents=aScheduler.getMinAgents();
    String agentRange="";
    // For example, min 5 and max 20 gives "5-20", while min and max both 10 gives "10".
    if(minAgents!=maxAgents){
      agentRange=String.valueOf(minAgents)+"-"+ String.valueOf(maxAgents);
    }else{
      agentRange=String.valueOf(maxAgents);
    }
    return agentRange;
  }
  /**
   * Keeps in sync the instance information with the interpolator.
   * 
   * @param instInfo The new instance information object.
   */
  public void setInstanceInfo(InstanceInfo instInfo)
  {
    // Unlike the constructor, this keeps the given object itself rather than a copy.
    this.instInfo = instInfo;

    // The interpolator ID is kept in step only for a SimpleStaticProfileScheduler whose agent
    // scheduler is a SimpleStaticAgentScheduler; any other scheduler keeps its old ID.
    if (profScheduler instanceof SimpleStaticProfileScheduler)
    {
      AgentScheduler ash = ( (SimpleStaticProfileScheduler) profScheduler).getAgentScheduler();

      if (ash instanceof SimpleStaticAgentScheduler)
      {
        Interpolator interpol = ( (SimpleStaticAgentScheduler) ash).
            getInterpolator();

        // The ID takes the toString form, the bare host when the port is 0 and "host:port"
        // otherwise.
        interpol.setID(instInfo.toString());
      }

    }
  }

  public void setAgentRunner(AgentRunner agentRunner)
  {
    this.agentRunner = agentRunner;
  }
  
  public AgentRunner getAgentRunner()
  {
    return agentRunner;
  }
  
  public ProfileScheduler getProfileScheduler()
  {
    return profScheduler;
  }

  public void setProfileScheduler(ProfileScheduler profScheduler)
  {
    this.profScheduler = profScheduler;
  }

  public void setStopSequenceConfig(StopSequenceConfig stopSequenceConfig)
  {
    this.stopSequenceConfig = stopSequenceConfig;
  }

  public StopSequenceConfig getStopSequenceConfig()
  {
    return stopSequenceConfig;
  }

  public AgentGroup getProfile(String id)
  {
    // Linear search in list order, so when IDs repeat, the earliest group wins; returns null if no
    // group matches.
    for (int i = 0; i < profiles.size(); i++) {
      AgentGroup profile = (AgentGroup) profiles.elementAt(i);

      if (profile.getID().equals(id))
        return profile;
    }

    return null;
  }

  public void setProfiles(Vector<AgentGroup> profiles)
  {
    this.profiles = profiles;
  }

  public void resetProfiles(){
    profiles = new Vector<AgentGroup>();
  }

  public Enumeration<AgentGroup> getProfiles()
  {
    return profiles.elements();
  }

  public void addProfile(String profileName)
    throws SimulatorConfigurationException
  {
    // Only the scheduler changes here; the local profiles vector is left as it is.
    profScheduler.addProfile(profileName);
  }

  public void removeProfile(String profileName)
  {
    profScheduler.removeProfile(profileName);
  }

  public void renameProfile(String name, String newName)
    throws SimulatorConfigurationException
  {
    profScheduler.renameProfile(name, newName);
  }

public void populateProfiles(){
      // Acts on the scheduler's profiles, not on the local profiles vector.
      profScheduler.resetProfiles();
}
  public boolean equals(Object other)
  {
    // InstanceInfo equality compares toString forms, so scenarios match on host and port alone.
    if (other instanceof InstanceScenario)
      return instInfo.equals( ( (InstanceScenario) other).instInfo);

    return false;
  }

  public int hashCode()
  {
    return instInfo.hashCode();
  }

  public void readExternal(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    int version = in.readIntVersion();

    switch (version)
    {
      case 1:
        // Version 1 streams carry no stop-sequence config, so the default one created with the
        // field is kept.
        break; // not storing stop-sequence config

      case 2:
        stopSequenceConfig = StopSequenceConfig.readFrom(in);
        break;

      default:
        throw new UnsupportedVersion(version);
    }

    SimRunnable commonDataProvider = null;
    instInfo = InstanceInfo.readFrom(in);
    agentRunner = AgentRunner.readFrom(in);
    profScheduler = ProfileScheduler.readFrom(in);
    
    // Any groups already held are dropped so that the read list fully replaces them.
    profiles.removeAllElements();

    int size = in.readInt("profilesSize");

    for (int i = 0; i < size; i++)
    {
      AgentGroup ag = AgentGroup.readFrom(in);
      // propagate common data -- common data is always defined first
      SimRunnable proto = ag.getAgentCreator().getPrototype();
      if (proto != null)
      {
        if (proto.isCommonDataProvider())
        {
          // A later provider replaces an earlier one for the groups after it; for groups read as
          // [P, A, B], A and B receive P, while for [A, P, B] only B does.
          commonDataProvider = proto;
        }
        else if (commonDataProvider != null)
        {
          proto.setCommonData(commonDataProvider);
        }
      }

      profiles.add(ag);
    }
  }



  public void writeExternal(SerializationOutput out)
    throws IOException
  {
    // Always writes version 2, and the order below must match what readExternal consumes.
    out.writeIntVersion(version);

    stopSequenceConfig.writeOn(out);

    instInfo.writeOn(out);
    agentRunner.writeOn(out);
    profScheduler.writeOn(out);
    out.writeInt(this.profiles.size(), "profilesSize");

    for (int i = 0; i < profiles.size(); i++) {
      AgentGroup ag = (AgentGroup) profiles.elementAt(i);

      // With a ContextSerializedOutput, the zero-based index of each group is stored under
      // PROFILE_SERIAL in the shared context just before that group is written; other outputs skip
      // this.
      if (out instanceof ContextSerializedOutput) {
        Hashtable<Integer, Integer> ht = ( (ContextSerializedOutput) out).getContext();
        ht.put(ContextSerializedOutput.PROFILE_SERIAL, new Integer(i));
      }

      ag.writeOn(out);
    }
  }

  public static InstanceScenario readFrom(SerializationInput in)
    throws IOException, ClassNotFoundException
  {
    InstanceScenario is = null;

    in.startClass();

    // The stored class name is instantiated through its no-arg constructor, so a subclass written
    // by writeOn comes back as that subclass; any failure to create it becomes an IOException that
    // carries only the message.
    String className = in.readClassName();

    try
    {
      is = (InstanceScenario) Class.forName(className).newInstance();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

    is.readExternal(in);
    in.endClass();

    return is;
  }  public void writeOn(SerializationOutput out)
    throws IOException
  {
    // Brackets the class name and fields in startClass/endClass, matching the sequence readFrom
    // expects.
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
  
  public static Sorter<InstanceScenario> getSorter() {
    return new Sorter<InstanceScenario>() {
      public int compare(InstanceScenario a, InstanceScenario b) {
        int ret = 0;

        // A null scenario or instance info is logged and treated as equal (0) instead of throwing.
        if ((a == null) || (b == null) ||
            (a.getInstanceInfo() == null) || (b.getInstanceInfo() == null))
          Log.firewallUnexpectedValue(null);
        else
          ret = StringUtil.compareTo(a.getInstanceInfo().getID(), b.getInstanceInfo().getID(),
                                     true);

        return ret;
      }
    };
  }
  
}
