/*
 * Lazily creates one shared factory. It reports whether the RSTAT implementation class and its RPC
 * client class both load by name, and builds the implementation by reflection as an RstatAgent.
 */
package com.ellelia.monitor.rstat;

import com.ellelia.monitor.MonitorException;

public class RstatAgentCreator
{
  private static final String NL_RSTAT_IMPL = "com.ellelia.loadtest.monitor.rstat.RstatAgentImpl";
  private static final String NL_JRPC_CLIENT = "com.distinct.rpc.JRPCClient";

  private static RstatAgentCreator loader = null;

  /**
   * @return an instance of RstatAgentCreator that can produce RstatAgents
   */
  public static RstatAgentCreator getInstance()
  {
    if (loader == null) {
      loader = new RstatAgentCreator();
    }

    return loader;
  }

  private RstatAgentCreator()
  {
  }

  public boolean canCreateAgent()
  {
    try {
      // Both classes must load. Any Throwable, including a linkage error, makes the answer false.
      Class.forName(NL_RSTAT_IMPL);
      Class.forName(NL_JRPC_CLIENT);
      return true;
    } catch (Throwable e) {
    }

    return false;
  }

  public RstatAgent createAgent() throws MonitorException
  {
    RstatAgent agent = null;

    try {
      Class clazz = Class.forName(NL_RSTAT_IMPL);
      agent = (RstatAgent) clazz.newInstance();
    }
    catch (Exception e) {
      // Reflection failures, including a ClassCastException, are rethrown as a MonitorException
      // whose message is the exception class name, a colon and the original message.
      throw new MonitorException(e.getClass().getName() + ":" + e.getMessage());
    }
    return agent;
  }
}
