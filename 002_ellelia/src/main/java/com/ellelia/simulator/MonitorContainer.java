/*
 * Keeps a simulator configuration's monitors in ten typed vectors, filing each added monitor by
 * its runtime class and, for JMX monitors, by the class of its agent config. Callers can iterate
 * all monitors or one type, get a cached name provider per type, clear by type, and disconnect
 * deployable monitors after a stop. Persistence goes through writeOn and writeExternal, which
 * always emit the version 11 layout newest section first, and through readFrom and readExternal.
 * readExternal enters a switch at the stored version and falls through every older section. Write
 * order and read order must therefore stay in step.
 */
package com.ellelia.simulator;

import com.ellelia.file.FileUtil;
import com.ellelia.monitor.Monitor;
import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.custom.CustomMonitor;
import com.ellelia.monitor.deployable.DeployableMonitorWrapper;
import com.ellelia.monitor.deployable.MonitorDeploymentProcessor;
import com.ellelia.monitor.deployable.api.DeployableMonitorException;
import com.ellelia.monitor.jmx.JMXAgent;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXAgentLoader;
import com.ellelia.monitor.jmx.JMXAgentStub;
import com.ellelia.monitor.jmx.JMXMonitor;
import com.ellelia.monitor.jmx.jboss.JMXJBossConfig;
import com.ellelia.monitor.jmx.jvm.JMXJvmRemoteConfig;
import com.ellelia.monitor.jmx.tomcat.JMXTomcatConfig;
import com.ellelia.monitor.jmx.weblogic.JMXWebLogicConfig;
import com.ellelia.monitor.jmx.websphere.JMXWebSphereConfig;
import com.ellelia.monitor.pdh.PdhPerfMon;
import com.ellelia.monitor.rstat.RstatAgent;
import com.ellelia.monitor.rstat.RstatAgentCreator;
import com.ellelia.monitor.snmp.SNMPAgent;
import com.ellelia.monitor.snmp.SNMPAgentCreator;
import com.ellelia.simulator.logger.Log;
import com.ellelia.util.Branch;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.ObjectSerializationOutputStream;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Container for Simulator monitors.
 */

public class MonitorContainer implements ParasoftExternalizable,
  RelocatableBranch
{
  /**
   * Stream format version that writeExternal writes; readExternal accepts 1 through 11 and rejects
   * any other value with UnsupportedVersion.
   */
  private static final int version = 11;

  /**
   * One vector per monitor kind; JMX monitors are split over five vectors chosen by the class of
   * their agent config, and each of the ten vectors is its own section in the serialized form.
   */
  protected Vector<SNMPAgent> snmpMonitors = new Vector<SNMPAgent>();
  protected Vector<PdhPerfMon> perfmonMonitors = new Vector<PdhPerfMon>();
  protected Vector<JMXMonitor> jmxWebSphereMonitors = new Vector<JMXMonitor>();
  protected Vector<JMXMonitor> jmxWebLogicMonitors = new Vector<JMXMonitor>();
  protected Vector<JMXMonitor> jmxJBossMonitors = new Vector<JMXMonitor>();
  protected Vector<JMXMonitor> jmxTomcatMonitors = new Vector<JMXMonitor>();
  protected Vector<JMXMonitor> jmxJvmRemoteMonitors = new Vector<JMXMonitor>();
  protected Vector<RstatAgent> rstatMonitors = new Vector<RstatAgent>();
  protected Vector<CustomMonitor> customMonitors = new Vector<CustomMonitor>();
  protected Vector<DeployableMonitorWrapper> deployableMonitors = new Vector<DeployableMonitorWrapper>();

  /**
   * Name providers are created on first request by getMonitorNameProvider and then reused; each
   * one iterates the live vector on every call, so later adds and removes show through.
   */
  protected NamedObjectProvider snmpNameProvider;
  protected NamedObjectProvider perfmonNameProvider;
  protected NamedObjectProvider jmxNameProvider;
  protected NamedObjectProvider jmxWebLogicNameProvider;
  protected NamedObjectProvider jmxWebSphereNameProvider;
  protected NamedObjectProvider jmxJBossNameProvider;
  protected NamedObjectProvider jmxTomcatNameProvider;
  protected NamedObjectProvider jmxJvmRemoteNameProvider;
  protected NamedObjectProvider rstatNameProvider;
  protected NamedObjectProvider customNameProvider;
  protected NamedObjectProvider deployableNameProvider;

  /**
   * Set by setParentBranch or by readFrom; readExternal casts it to SimulatorConfiguration when
   * loading deployable monitors, so it must be set to one before reading a stream that holds any.
   */
  protected Branch parentBranch;

  /**
   * Adds the given monitor to the container.
   * 
   * @param m Monitor to add.
   */
  public void addMonitor(Monitor m)
  {
    //If the monitor is an instance of one of the container's monitor classes,
    //add it to the corresponding vector
    if(m instanceof SNMPAgent)
    {
      // The checks run in order and the first matching type wins; a monitor that matches none of
      // them is not stored and no error is raised.
      snmpMonitors.add((SNMPAgent)m);
    }
    else if(m instanceof PdhPerfMon)
    {
      perfmonMonitors.add((PdhPerfMon)m);
    }
    //Determine the type of JMX monitor and add it to the appropriate vector.
    else if(m instanceof JMXMonitor)
    {
      // A JMX monitor is filed by the class of its agent config; a config that is none of the five
      // known classes leaves the monitor out of every vector.
      JMXMonitor jmxMonitor = (JMXMonitor)m;
      JMXAgentConfig agentConfig = jmxMonitor.getAgentConfig();

      if(agentConfig instanceof JMXWebLogicConfig)
        jmxWebLogicMonitors.add((JMXMonitor)m);
      else if(agentConfig instanceof JMXWebSphereConfig)
        jmxWebSphereMonitors.add((JMXMonitor)m);
      else if(agentConfig instanceof JMXJBossConfig)
        jmxJBossMonitors.add((JMXMonitor)m);
      else if(agentConfig instanceof JMXTomcatConfig)
        jmxTomcatMonitors.add((JMXMonitor)m);
      else if(agentConfig instanceof JMXJvmRemoteConfig)
        jmxJvmRemoteMonitors.add((JMXMonitor)m);
    }
    else if(m instanceof RstatAgent)
    {
      rstatMonitors.add((RstatAgent)m);
    }
    else if (m instanceof CustomMonitor)
    {
      // Only custom monitors get this container as their parent branch here; the other kinds are
      // stored without it being set.
      customMonitors.add((CustomMonitor)m);
      ((Monitor)m).setParentBranch(this);
    }
    else if (m instanceof DeployableMonitorWrapper)
    {
      deployableMonitors.add((DeployableMonitorWrapper)m);
    }
  }

  /**
   * Removes the specified monitor from the container.
   * 
   * @param m Monitor to remove.
   */
  public void removeMonitor(Monitor m)
  {
    //If the monitor is an instance of one of the container's monitor classes,
    //remove it from the corresponding vector
    if(m instanceof SNMPAgent)
    {
      // Vector.remove(Object) matches by equals and drops only the first equal element; a monitor
      // that is not present is ignored.
      snmpMonitors.remove(m);
    }
    else if(m instanceof PdhPerfMon)
    {
      perfmonMonitors.remove(m);
    }
    //The monitor type does not matter when removing JMX monitors. 
    //Just attempt to remove it from all JMX monitor vectors.
    else if(m instanceof JMXMonitor)
    {
      // Trying all five JMX vectors finds the monitor even if its agent config is no longer the
      // one it was filed under.
      jmxWebLogicMonitors.remove(m);
      jmxWebSphereMonitors.remove(m);
      jmxJBossMonitors.remove(m);
      jmxTomcatMonitors.remove(m);
      jmxJvmRemoteMonitors.remove(m);
    }
    else if(m instanceof RstatAgent)
    {
      rstatMonitors.remove(m);
    }
    else if(m instanceof CustomMonitor)
    {
      customMonitors.remove(m);
    }
    else if(m instanceof DeployableMonitorWrapper)
    {
      deployableMonitors.remove(m);
    }
  }

  /**
   * Removes all monitors from the container.
   */
  public void removeAll()
  {
    // Clears all ten vectors through the per-type overload; deployable monitors are only dropped
    // here, not disconnected, since that is done by afterStop.
    removeAll(MonitorType.SNMP);
    removeAll(MonitorType.PERFMON);
    removeAll(MonitorType.RSTAT);
    removeAll(MonitorType.CUSTOM);
    removeAll(MonitorType.DEPLOYABLE);
    removeAll(MonitorType.WEBLOGIC);
    removeAll(MonitorType.WEBSPHERE);
    removeAll(MonitorType.JBOSS);
    removeAll(MonitorType.TOMCAT);
    removeAll(MonitorType.JVMREMOTE);
  }

  /**
   * Removes all monitors of a specified type.
   * 
   * @param type MonitorType to remove.
   */
  public void removeAll(MonitorType type)
  {
    // Every MonitorType constant has a case, so each type clears exactly one vector; a null type
    // makes the enum switch throw NullPointerException.
    switch (type)
    {
    case SNMP:
      snmpMonitors.removeAllElements();
      break;
    case PERFMON:
      perfmonMonitors.removeAllElements();
      break;
    case RSTAT:
      rstatMonitors.removeAllElements();
      break;
    case CUSTOM:
      customMonitors.removeAllElements();
      break;
    case DEPLOYABLE:
      deployableMonitors.removeAllElements();
      break;
    case WEBSPHERE:
      jmxWebSphereMonitors.removeAllElements();
      break;
    case WEBLOGIC:
      jmxWebLogicMonitors.removeAllElements();
      break;
    case JBOSS:
      jmxJBossMonitors.removeAllElements();
      break;
    case TOMCAT:
      jmxTomcatMonitors.removeAllElements();
      break;
    case JVMREMOTE:
      jmxJvmRemoteMonitors.removeAllElements();
      break;
    }
  }

  /**
   * Returns an iterator over all monitors in the container.
   * 
   * @return an <code>Iterator</code> over all monitors.
   */
  public Iterator<Monitor> getMonitors()
  {
    // A new vector is filled on each call, so the returned iterator works on a snapshot, is not
    // affected by later changes, and its remove touches only the copy. Order is SNMP, Perfmon,
    // RSTAT, custom, deployable, then the five JMX groups.
    Vector<Monitor> all = new Vector<Monitor>();
    all.addAll(snmpMonitors);
    all.addAll(perfmonMonitors);
    all.addAll(rstatMonitors);
    all.addAll(customMonitors);
    all.addAll(deployableMonitors);
    all.addAll(jmxWebLogicMonitors);
    all.addAll(jmxWebSphereMonitors);
    all.addAll(jmxJBossMonitors);
    all.addAll(jmxTomcatMonitors);
    all.addAll(jmxJvmRemoteMonitors);
    return all.iterator();
  }

  /**
   * Checks if the monitor containers is empty.
   * 
   * @return <code>true</code> if there are no monitors assigned to the container.
   */
  public boolean isEmpty()
  {
    // True only when all ten vectors are empty, whatever the mix of kinds.
    if(snmpMonitors.isEmpty() && perfmonMonitors.isEmpty() && 
      rstatMonitors.isEmpty() && customMonitors.isEmpty() &&
      deployableMonitors.isEmpty() && jmxWebLogicMonitors.isEmpty() &&
      jmxWebSphereMonitors.isEmpty() && jmxJBossMonitors.isEmpty() &&
      jmxTomcatMonitors.isEmpty() && jmxJvmRemoteMonitors.isEmpty())
      return true;
    
    return false;
  }
  
  /**
   * Returns an iterator over all monitors of a specified type.
   * 
   * @param type type of monitors to be returned.
   * @return an <code>Iterator</code> over all monitors.
   */
  public Iterator<? extends Monitor> getMonitors(MonitorType type)
  {
    // Unlike the no-argument overload, this hands back an iterator over the live vector, so
    // changing that vector while iterating makes the fail-fast iterator throw
    // ConcurrentModificationException and its remove deletes from the container.
    Iterator<? extends Monitor> iter = null;

    switch (type)
    {
    case SNMP:
      iter = snmpMonitors.iterator();
      break;
    case PERFMON:
      iter = perfmonMonitors.iterator();
      break;
    case RSTAT:
      iter = rstatMonitors.iterator();
      break;
    case CUSTOM:
      iter = customMonitors.iterator();
      break;
    case DEPLOYABLE:
      iter = deployableMonitors.iterator();
      break;
    case WEBSPHERE:
      iter = jmxWebSphereMonitors.iterator();
      break;
    case WEBLOGIC:
      iter = jmxWebLogicMonitors.iterator();
      break;
    case JBOSS:
      iter = jmxJBossMonitors.iterator();
      break;
    case TOMCAT:
      iter = jmxTomcatMonitors.iterator();
      break;
    case JVMREMOTE:
      iter = jmxJvmRemoteMonitors.iterator();
      break;
    }

    return iter;
  }

  /**
   * Returns a <code>NamedObjectProvider</code> object for the given type of 
   * monitor.
   * 
   * @param type MonitorType to return name provider for.
   * @return name provider for the given monitor type.
   */
  public NamedObjectProvider getMonitorNameProvider(MonitorType type)
  {
    // Each case builds its provider once and caches it in the matching field; a null type throws
    // NullPointerException from the switch.
    NamedObjectProvider nameProvider = null;

    switch(type)
    {
      case SNMP:
        if(snmpNameProvider == null)
        {
          // The anonymous provider captures this container and reads the field on each call rather
          // than copying the vector, so it stays current.
          snmpNameProvider = new NamedObjectProvider()
          {
            public Iterator<SNMPAgent> getNamedObjects()
            {
              return snmpMonitors.iterator();
            }
          };
        }
        nameProvider = snmpNameProvider;
        break;
  
      case PERFMON:
        if(perfmonNameProvider == null)
        {
          perfmonNameProvider = new NamedObjectProvider()
          {
            public Iterator<PdhPerfMon> getNamedObjects()
            {
              return perfmonMonitors.iterator();
            }
          };
        }
        nameProvider = perfmonNameProvider;
        break;
  
      case RSTAT:
        if(rstatNameProvider == null)
        {
          rstatNameProvider = new NamedObjectProvider()
          {
            public Iterator<RstatAgent> getNamedObjects()
            {
              return rstatMonitors.iterator();
            }
          };
        }
        nameProvider = rstatNameProvider;
        break;
  
      case CUSTOM:
        if(customNameProvider == null)
        {
          customNameProvider = new NamedObjectProvider()
          {
            public Iterator<CustomMonitor> getNamedObjects()
            {
              return customMonitors.iterator();
            }
          };
        }
        nameProvider = customNameProvider;
        break;
  
      case DEPLOYABLE:
        if(deployableNameProvider == null)
        {
          deployableNameProvider = new NamedObjectProvider()
          {
            public Iterator<DeployableMonitorWrapper> getNamedObjects()
            {
              return deployableMonitors.iterator();
            }
          };
        }
        nameProvider = deployableNameProvider;
        break;
  
      case WEBSPHERE:
        if(jmxWebSphereNameProvider == null)
        {
          jmxWebSphereNameProvider = new NamedObjectProvider()
          {
            public Iterator<JMXMonitor> getNamedObjects()
            {
              return jmxWebSphereMonitors.iterator();
            }
          };
        }
        nameProvider = jmxWebSphereNameProvider;
        break;
  
      case WEBLOGIC:
        if(jmxWebLogicNameProvider == null)
        {
          jmxWebLogicNameProvider = new NamedObjectProvider()
          {
            public Iterator<JMXMonitor> getNamedObjects()
            {
              return jmxWebLogicMonitors.iterator();
            }
          };
        }
        nameProvider = jmxWebLogicNameProvider;
        break;
  
      case JBOSS:
        if(jmxJBossNameProvider == null)
        {
          jmxJBossNameProvider = new NamedObjectProvider()
          {
            public Iterator<JMXMonitor> getNamedObjects()
            {
              return jmxJBossMonitors.iterator();
            }
          };
        }
        nameProvider = jmxJBossNameProvider;
        break;
  
      case TOMCAT:
        if(jmxTomcatNameProvider == null)
        {
          jmxTomcatNameProvider = new NamedObjectProvider()
          {
            public Iterator<JMXMonitor> getNamedObjects()
            {
              return jmxTomcatMonitors.iterator();
            }
          };
        }
        nameProvider = jmxTomcatNameProvider;
        break;
  
      case JVMREMOTE:
        if(jmxJvmRemoteNameProvider == null)
        {
          jmxJvmRemoteNameProvider = new NamedObjectProvider()
          {
            public Iterator<JMXMonitor> getNamedObjects()
            {
              return jmxJvmRemoteMonitors.iterator();
            }
          };
        }
        nameProvider = jmxJvmRemoteNameProvider;
        break;
    }

    return nameProvider;
  }

  /**
   * Performs any actions required after all the running containers have stopped.
   */
  public void afterStop()
  {
    // Each deployable monitor is disconnected in turn; a failure is logged with the monitor's name
    // and the loop goes on, so one failed disconnect does not stop the rest.
    Iterator<DeployableMonitorWrapper> mons = deployableMonitors.iterator();
    while(mons.hasNext())
    {
      DeployableMonitorWrapper dmw = (DeployableMonitorWrapper)mons.next();
      try
      {
        dmw.disconnect();
      }
      catch(DeployableMonitorException e)
      {
        String NL_ERR = "Monitor disconnect failed. "+dmw.getName()+" "+e.getMessage();
        Log.general().error(NL_ERR);
      }
    }
  }

  public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    // The version read here chooses the case the switch enters; for example a version 8 stream
    // reads JBoss, WebLogic, WebSphere, deployable, custom, RSTAT, legacy JMX, legacy SNMP and
    // Perfmon, in that order.
    int version = in.readIntVersion();
    int size;
    //Each version reads its own additions, then falls through to the older sections.
    switch(version)
    {
      // Version 11 added the SNMP section at the head; each section empties its vector before
      // filling it, so reading into a used container replaces that kind rather than appending.
      case 11:
        size = in.readInt("snmp4jMonitorsSize");
        snmpMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          snmpMonitors.add((SNMPAgent)Monitor.readFrom(in, this));

      // Version 10 added the remote JVM JMX section; there is no break, so control falls through
      // into every older section.
      case 10:
        size = in.readInt("jmxJvmRemoteMonitorsSize");
        jmxJvmRemoteMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          jmxJvmRemoteMonitors.add((JMXMonitor)Monitor.readFrom(in, this));

      // Version 9 added the Tomcat JMX section, read with the current container as parent.
      case 9:
        size = in.readInt("jmxTomcatMonitorsSize");
        jmxTomcatMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          jmxTomcatMonitors.add((JMXMonitor)Monitor.readFrom(in, this));

      // Version 8 added the JBoss JMX section.
      case 8:
        size = in.readInt("jmxJBossMonitorsSize");
        jmxJBossMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          jmxJBossMonitors.add((JMXMonitor)Monitor.readFrom(in, this));

      // Version 7 added two sections, WebLogic then WebSphere, which are read back to back before
      // falling through.
      case 7:
        size = in.readInt("jmxWebLogicMonitorsSize");
        jmxWebLogicMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          jmxWebLogicMonitors.add((JMXMonitor)Monitor.readFrom(in, this));
        
        size = in.readInt("jmxWebSphereMonitorsSize");
        jmxWebSphereMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          jmxWebSphereMonitors.add((JMXMonitor)Monitor.readFrom(in, this));
        
      // Version 6 added deployable monitors; each one gets the deployment processor of the parent
      // configuration and is loaded at once, so a parent that is null or not a
      // SimulatorConfiguration makes this throw.
      case 6:
        size = in.readInt("deployableMonitorsSize");
        deployableMonitors.removeAllElements();
        for(int i = 0; i < size; i++)
        {
          DeployableMonitorWrapper dmon =
            (DeployableMonitorWrapper)Monitor.readFrom(in, this);
          MonitorDeploymentProcessor mdp =
            ((SimulatorConfiguration)parentBranch).getMonitorDeploymentProcessor();
          dmon.setMonitorDeploymentProcessor(mdp);
          dmon.loadMonitor();
          deployableMonitors.add(dmon);
        }

      // Versions 4 and 5 share the custom section; they differ only in how the legacy JMX section
      // below is laid out.
      case 5:
      case 4:
      {
        size = in.readInt("customMonitorsSize");
        customMonitors.removeAllElements();
        for (int i = 0; i < size; ++i)
          customMonitors.add((CustomMonitor)Monitor.readFrom(in, this));
      }
      
      case 3:
      {
        //Read in the RSTAT monitors.
        size = in.readInt("rstatMonitorsSize"); 
        rstatMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
        {
          // Each RSTAT agent is stored as a framed byte array, so its bytes are always consumed;
          // when the creator cannot make agents the entry is skipped and the outer stream still
          // stays aligned.
          byte[] bytes = FileUtil.readByteArray(in, "rstatAgent");
          
          if(RstatAgentCreator.getInstance().canCreateAgent())
          {
            ByteArrayInputStream buf = new ByteArrayInputStream(bytes);
            SerializationInput bufin = new ObjectSerializationInputStream(buf);
            // The agent is decoded from its own buffer stream with no parent branch.
            rstatMonitors.add((RstatAgent)Monitor.readFrom(bufin, null));
          }
        }
      }

      case 2:
        //Read in the JMX monitors.
        size = in.readInt("jmxMonitorsSize");
        // Legacy JMX section: from version 5 each entry is a full serialized monitor, while
        // versions 2 to 4 hold an install root, an agent class name and then the agent's own
        // state. This section does not clear the JMX vectors, and current writers put zero here.
        for(int i = 0; i < size; ++i)
        {
          //Read in the monitor from the version 5 stream.
          if(version > 4)
          {
            // A version 5 or later entry is read as a whole monitor and then routed by its agent's
            // class name.
            addLegacyJMXMonitor((JMXMonitor)Monitor.readFrom(in, this));
            
          }
          else
          {
            String installRoot = in.readUTF("installRoot");
            String clazz = in.readUTF("clazz");
    
            //Create a new monitor config and a new monitor.
            JMXAgentConfig config = JMXAgentConfig.getConfigForAgentClassName(clazz);
            JMXMonitor monitor = new JMXMonitor();

            //Create and load a new agent, and read in its state from the stream.
            JMXAgentLoader loader = new JMXAgentLoader(config, installRoot);
            try
            {
              JMXAgent agent;
              agent = loader.getAgent(false);
  
              // A missing agent is logged and the load fails, since its unread state cannot be
              // skipped and would leave the stream misaligned.
              if(agent != null)
              {
                // Agent and monitor are linked both ways before routing, since addLegacyJMXMonitor
                // reads the agent back through the monitor.
                agent.readExternal(in);
                monitor.setAgent(agent);
                agent.setAgentWrapper(monitor);
                addLegacyJMXMonitor(monitor);
              }
              else
              {
                Log.firewall("Could not create legacy JMX agent.");
                throw new IOException("Could not create legacy JMX agent.");
              }
            }
            catch (IllegalAccessException e)
            {
              // Reflection failures from the loader are rethrown as IOException carrying the
              // exception class name and message.
              throw new IOException(e.getClass().getName() + "." + e.getMessage());
            }
            catch (InstantiationException e)
            {
              throw new IOException(e.getClass().getName() + "." + e.getMessage());
            }
          }
        }

      // Version 1 legacy SNMP section; a count of zero leaves the SNMP vector as it is, which
      // keeps monitors read from the version 11 section, as writeExternal always writes zero here.
      case 1:
        //Read in the legacy SNMP monitors
        size = in.readInt("snmpMonitorsSize");
        if (size > 0)
        {
          snmpMonitors.removeAllElements();
          for(int i = 0; i < size; ++i)
          {
            //Read in the old SNMP agent
            com.ellelia.snmp.SNMPAgent backCompAgent = (com.ellelia.snmp.SNMPAgent)com.ellelia.monitor.Monitor.readFrom(in, null);
            
            //Create new agent
            try
            {
              SNMPAgent agent = SNMPAgentCreator.getInstance().createAgent();
              backCompAgent.setUp(agent); //Copy old agent data to new
              snmpMonitors.add(agent);
            }
            catch (MonitorException e)
            {
              String NL_ERR = "Could not create replacement SNMP agent.";
              Log.general().error("Could not create replacement SNMP agent.", e);
            }
          }
        }
        
        //Read in the Perfmon monitors.
        size = in.readInt("perfmonMonitorsSize");
        // Perfmon is the last section in every version, so the break below ends the fall-through
        // chain for all supported versions.
        perfmonMonitors.removeAllElements();
        for(int i = 0; i < size; ++i)
          perfmonMonitors.add((PdhPerfMon)com.ellelia.monitor.Monitor.readFrom(in, null));
        break;
    
      default:
      // Versions above 11, zero or negative reach here and abort the read.
      throw new UnsupportedVersion(version);
    }
  }

  /**
   * Routes a legacy JMX monitor by its agent's class name. A stub agent is first swapped for the
   * monitor it wraps. The name must contain the agent token at an index above zero, as in a
   * package-qualified name like a.b.JMXWebLogicAgent, to go to WebLogic or WebSphere. Any other
   * agent, or a missing one, is logged and not stored.
   */
  private void addLegacyJMXMonitor(JMXMonitor monitor)
  {
    String NL_JMX_WEB_LOGIC_AGENT = "JMXWebLogicAgent";
    JMXAgent agent = null;
    Monitor agentMonitor = monitor.getAgent();
    // When the agent is a stub, the monitor the stub holds takes the place of the one passed in,
    // and its agent is what gets checked next.
    if(agentMonitor instanceof JMXAgentStub)
      monitor = (JMXMonitor)((JMXAgentStub)agentMonitor).getMonitor();
    if(monitor.getAgent() instanceof JMXAgent)
      agent = (JMXAgent)monitor.getAgent();
    
    //Based on the class name of the agent, class to a type of JMX monitor.
    if(agent != null)
    {
      if(agent.getClass().getName().indexOf(NL_JMX_WEB_LOGIC_AGENT) > 0)
        jmxWebLogicMonitors.add(monitor);
      else if(agent.getClass().getName().indexOf("JMXWebSphereAgent") > 0)
        jmxWebSphereMonitors.add(monitor);
      else
        Log.firewall("Unrecognized JMX monitor: " + 
        agent.getClass().getName());
    }
    else
    {
      //Log that the JMX monitor could not be loaded.
      Log.firewall("JMX monitor not loaded.");
    }
  }

  public void setParentBranch(Branch b)
  {
    parentBranch = b;
  }

  public Branch getParentBranch()
  {
    return parentBranch;
  }

  /**
   * Writes the version and then the sections in exactly the order readExternal falls through from
   * case 11, so a section added or moved here needs the same change there and a version bump.
   */
  public synchronized void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeIntVersion(version);

    //snmp4j monitors
    int size = snmpMonitors.size();
    out.writeInt(size, "snmp4jMonitorsSize");
    Iterator<SNMPAgent> snmp4jMonitors = snmpMonitors.iterator();
    // The loop runs for the size captured just before and calls next that many times, so the count
    // written always matches the number of monitors written.
    for(int i = 0; i < size; ++i)
      snmp4jMonitors.next().writeOn(out);
    
    //JVM Remote monitors
    size = jmxJvmRemoteMonitors.size();
    out.writeInt(size, "jmxJvmRemoteMonitorsSize");
    Iterator<JMXMonitor> jvmRemoteMonitors = jmxJvmRemoteMonitors.iterator();
    for(int i = 0; i < size; ++i)
      jvmRemoteMonitors.next().writeOn(out);
    
    //Tomcat monitors
    size = jmxTomcatMonitors.size();
    out.writeInt(size, "jmxTomcatMonitorsSize");
    Iterator<JMXMonitor> tomcatMonitors = jmxTomcatMonitors.iterator();
    for(int i = 0; i < size; ++i)
      tomcatMonitors.next().writeOn(out);
    
    //JBoss monitors
    size = jmxJBossMonitors.size();
    out.writeInt(size, "jmxJBossMonitorsSize");
    Iterator<JMXMonitor> jbossMonitors = jmxJBossMonitors.iterator();
    for(int i = 0; i < size; ++i)
      jbossMonitors.next().writeOn(out);
    
    //WebLogic monitors
    size = jmxWebLogicMonitors.size();
    out.writeInt(size, "jmxWebLogicMonitorsSize");
    Iterator<JMXMonitor> wlsMonitors = jmxWebLogicMonitors.iterator();
    for(int i = 0; i < size; ++i)
      wlsMonitors.next().writeOn(out);
    
    //WebSphere monitors
    size = jmxWebSphereMonitors.size();
    out.writeInt(size, "jmxWebSphereMonitorsSize");
    Iterator<JMXMonitor> wsMonitors = jmxWebSphereMonitors.iterator();
    for(int i = 0; i < size; ++i)
      wsMonitors.next().writeOn(out);
    
    //Deployable monitors
    size = deployableMonitors.size();
    out.writeInt(size, "deployableMonitorsSize");
    Iterator<DeployableMonitorWrapper> deployables = deployableMonitors.iterator();
    for(int i = 0; i < size; ++i)
      deployables.next().writeOn(out);
    
    //Custom monitors
    size = customMonitors.size();
    out.writeInt(size, "customMonitorsSize");
    Iterator<CustomMonitor> customs = customMonitors.iterator();
    for(int i = 0; i < size; ++i)
      customs.next().writeOn(out);

    //RSTAT monitors
    size = rstatMonitors.size();
    out.writeInt(size, "rstatMonitorsSize");
    Iterator<RstatAgent> rstats = rstatMonitors.iterator();
    for(int i = 0; i < size; ++i)
    {
      // Each RSTAT agent is serialized into its own buffer and written as a byte array, the
      // framing readExternal relies on to skip agents it cannot create; the finally closes the
      // buffer stream even if writeOn fails.
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      SerializationOutput bufout = new ObjectSerializationOutputStream(buf);
      try
      {
        RstatAgent rstatAgent = rstats.next();
        
        rstatAgent.writeOn(bufout);
        bufout.flush();
      }
      finally
      {
        bufout.close();
      }
      byte[] bytes = buf.toByteArray();
      FileUtil.writeByteArray(out, bytes, "rstatAgent");
    }

    //Legacy JMX monitors
    size = 0;
    out.writeInt(size, "jmxMonitorsSize");

    //Legacy SNMP monitors
    size = 0;
    out.writeInt(size, "snmpMonitorsSize");
    
    //Perfmon monitors
    size = perfmonMonitors.size();
    // Perfmon monitors go last, matching the final section read for every version.
    out.writeInt(size, "perfmonMonitorsSize");
    Iterator<PdhPerfMon> perfmons = perfmonMonitors.iterator();
    for(int i = 0; i < size; ++i)
      perfmons.next().writeOn(out);
  }

  /**
   * Reads a class name, builds that class with its no-argument constructor, then fills it. Any
   * reflection or cast failure becomes an IOException with only the original message. The parent
   * is set before readExternal because loading deployable monitors needs it.
   */
  public static MonitorContainer readFrom(SerializationInput in, Branch branch)
    throws IOException, ClassNotFoundException
  {
    MonitorContainer mc = null;

    in.startClass();
    String className = in.readClassName();

    try
    {
      mc = (MonitorContainer)Class.forName(className).newInstance();
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    }

    mc.setParentBranch(branch);
    mc.readExternal(in);
    in.endClass();
    return mc;
  }

  /**
   * Mirrors readFrom: class marker and class name, then the versioned body, then the end marker,
   * all in the same order readFrom consumes them.
   */
  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  //Enum declaring the valid monitor types.
  public enum MonitorType
  {
    /**
     * The constants are used only as switch keys in this class and are never written to the stream
     * here, so their order does not affect the saved format.
     */
    SNMP,
    PERFMON,
    RSTAT,
    CUSTOM,
    DEPLOYABLE,
    WEBSPHERE,
    WEBLOGIC,
    JBOSS,
    TOMCAT,
    JVMREMOTE,
  }
}
