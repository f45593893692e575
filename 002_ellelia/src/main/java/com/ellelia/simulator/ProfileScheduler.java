/*
 * Base type for schedulers that turn a percentage into agent counts per profile ID, optionally
 * relative to a set of agent groups, and that maintain the set of profiles. Instances serialize
 * with their concrete class name, so readFrom can rebuild the right subclass before reading its
 * fields. writeOn and readFrom must mirror each other: class start, class name, the subclass's
 * external data, class end.
 */
package com.ellelia.simulator;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ProfileScheduler implements ParasoftExternalizable {
  public abstract int getNumAgents(String id, float percentage);

  
  public abstract int getNumAgents(String id, float percentage,
                                   Vector<AgentGroup> relativeTo);

  public abstract Hashtable<String,Integer> getNumAgents(float percentage);

  
  public abstract Hashtable<String,Integer> getNumAgents(float percentage,
      Vector<AgentGroup> relativeTo);

  
  public abstract void addProfile( String id )
      throws SimulatorConfigurationException;

  public abstract void removeProfile( String id );

  
  public abstract void renameProfile( String oldName, String newName )
      throws SimulatorConfigurationException;

  
  public abstract void resetProfiles();

  public abstract Enumeration<String> getProfileIDs();

  public abstract AgentScheduler getAgentScheduler();

  
  public abstract Hashtable<AgentGroup,Float> getRelativeWeightsMap(Vector<AgentGroup> groups, float percisionTarget);

  public abstract void reset();
  
  /**
   * Instantiates the named class reflectively, so each subclass needs an accessible no-argument
   * constructor. Any failure to create it becomes an IOException carrying only the original
   * message.
   */
  public static ProfileScheduler readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    ProfileScheduler scheduler = null;
    in.startClass();
    String className = in.readClassName();
    try {
      scheduler = (ProfileScheduler) Class.forName(className).newInstance();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    scheduler.readExternal(in);
    in.endClass();
    return scheduler;
  }
  
  /**
   * Writes in the same order readFrom reads; writeExternal must consume exactly what readExternal
   * later reads, or endClass is reached out of step.
   */
  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass( this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
