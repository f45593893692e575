/*
 * Lazily creates one shared factory. It reports whether the SNMP agent implementation class and
 * the SNMP4J CommunityTarget class both load, and builds the agent by reflection as the abstract
 * SNMPAgent.
 */
package com.ellelia.monitor.snmp;

import com.ellelia.monitor.MonitorException;

public class SNMPAgentCreator
{
  private static final String NL_SNMP4J_AGENT = "com.ellelia.loadtest.monitor.snmp4j.SNMP4JAgent";
  private static final String NL_COMMUNITY_TARGET = "org.snmp4j.CommunityTarget";

  private static SNMPAgentCreator loader = null;

  /**
   * @return an instance of SNMPAgentCreator that can produce SNMPAgents
   */
  public static SNMPAgentCreator getInstance()
  {
    if (loader == null) {
      loader = new SNMPAgentCreator();
    }

    return loader;
  }

  private SNMPAgentCreator()
  {
  }

  public boolean canCreateAgent()
  {
    try {
      Class.forName(NL_SNMP4J_AGENT);
      // Any Throwable from either load, such as an error raised while loading the first class,
      // makes the check return false.
      Class.forName(NL_COMMUNITY_TARGET);
      return true;
    } catch (Throwable e) {
    }

    return false;
  }

  public SNMPAgent createAgent() throws MonitorException
  {
    SNMPAgent agent = null;

    try {
      Class clazz = Class.forName(NL_SNMP4J_AGENT);
      agent = (SNMPAgent) clazz.newInstance();
    }
    catch (Exception e) {
      // Reflection failures, including a ClassCastException if the loaded class is not an
      // SNMPAgent, are rewrapped as a MonitorException whose message is the exception class name,
      // a colon and its message.
      throw new MonitorException(e.getClass().getName() + ":" + e.getMessage());
    }
    return agent;
  }
}
