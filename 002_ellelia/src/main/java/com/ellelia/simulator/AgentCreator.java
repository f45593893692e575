package com.ellelia.simulator;

import com.ellelia.simulator.api.SimRunnable;
import com.ellelia.simulator.component.archive.ComponentFactory;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Creates the agents (virtual users) of a profile. Each agent runs its own
 * copy of the profile's prototype runnable.
 */
public abstract class AgentCreator implements ParasoftExternalizable {

  private static final String NL_AGENT_GROUP = "agent.group"; //$NON-NLS-1$

  /** The runnable the agents run copies of; may be null while unset. */
  protected SimRunnable prototype;

  /** The profile the agents belong to. */
  protected transient AgentGroup agentGroup;

  protected AgentCreator() {
  }

  protected AgentCreator(SimRunnable prototype) {
    this.prototype = prototype;
  }

  /**
   * Returns the prototype. If there is none yet, it is made from the component
   * of the profile's configuration (if any).
   */
  public synchronized SimRunnable getPrototype() {
    if (prototype == null && agentGroup != null && agentGroup.getConfiguration() != null) {
      ComponentFactory cf = agentGroup.getConfiguration().getComponentFactory();
      SimRunnable component = cf == null ? null : cf.getComponent();
      if (component != null) {
        prototype = component.prototype();
        prototype.getContext().put(NL_AGENT_GROUP, agentGroup);
      }
    }
    return prototype;
  }

  /**
   * Drops the prototype, so the next {@link #getPrototype()} makes it again
   * from the current component.
   */
  public synchronized void resetPrototype() {
    prototype = null;
  }

  public void setPrototype(SimRunnable prototype) {
    this.prototype = prototype;
  }

  public AgentGroup getAgentGroup() {
    return agentGroup;
  }

  /**
   * Sets the profile. The prototype's context gets the profile as "agent.group",
   * so the prototype (and the copies made from it) know which profile they run in.
   */
  public synchronized void setAgentGroup(AgentGroup group) {
    this.agentGroup = group;
    if (prototype != null && group != null) {
      prototype.getContext().put(NL_AGENT_GROUP, group);
    }
  }

  /**
   * Creates the agent with the given ID (unique within the profile).
   */
  public abstract Agent createAgent(long id);

  public static AgentCreator readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    AgentCreator creator = null;
    in.startClass();
    String className = in.readClassName();
    try {
      creator = (AgentCreator) Class.forName(className).newInstance();
    } catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    creator.readExternal(in);
    in.endClass();
    return creator;
  }

  public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
