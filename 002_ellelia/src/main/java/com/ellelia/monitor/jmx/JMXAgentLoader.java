package com.ellelia.monitor.jmx;

import com.ellelia.monitor.MonitorException;
import com.ellelia.monitor.output.CounterValue;
import com.ellelia.monitor.output.MonitorOutput;
import com.ellelia.monitor.view.MonitorCanceledException;
import com.ellelia.monitor.view.MonitorProgress;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Monitor package loader - enable loading from jar's without having them on classpath.
 *
 */
public class JMXAgentLoader {

  /// //////////////////////////////////////////////////////// MEMBERS

  private static final String NL_COM_PARASOFT_UTIL_SERIALIZATIONOUTPUT = "com.ellelia.util.SerializationOutput";
  private static final String NL_COM_PARASOFT_UTIL_SERIALIZATIONINPUT = "com.ellelia.util.SerializationInput";
  private static final String NL_COM_PARASOFT_UTIL_LOCALIZATIONUTIL = "com.ellelia.util.LocalizationUtil";

  protected com.ellelia.monitor.jmx.JMXAgentConfig agentConfig;              // configuration determine server type
  protected String installRoot;                         // root directory for jar files
  protected File[] dependencyJars = new File[0];       // collection of master jar files, default empty
  protected File[] adapterJars = new File[0];          // collection of agent specific jar files, default empty

  ///  CONSTRUCTORS
  public JMXAgentLoader(com.ellelia.monitor.jmx.JMXAgentConfig agentConfig, String installRoot) {
    this.agentConfig = agentConfig;
    this.installRoot = installRoot;
  }


  public String getInstallRoot() {
    return installRoot;
  }

  public com.ellelia.monitor.jmx.JMXAgentConfig getAgentConfig() {
    return agentConfig;
  }

  public com.ellelia.monitor.jmx.JMXAgent getAgent(boolean loadDependencyJars) throws ClassNotFoundException, IllegalAccessException,
      InstantiationException, FileNotFoundException {

    com.ellelia.monitor.jmx.JMXAgent agent = null;

    // construct list of class to load agent with
    Vector classes = new Vector();

    // These names are passed to the config's loadAgentClass as the classes to load into its class
    // loader.
    classes.add(MonitorException.class.getName());

    classes.add(com.ellelia.monitor.jmx.JMXAgent.class.getName());
    classes.add(CounterValue.class.getName());
    classes.add(MonitorOutput.class.getName());
    classes.add(com.ellelia.monitor.jmx.MBeanAttribute.class.getName());
    classes.add(com.ellelia.monitor.jmx.MBeanAttributeContainer.class.getName());
    classes.add(MonitorProgress.class.getName());
    classes.add(MonitorCanceledException.class.getName());

    classes.add(NL_COM_PARASOFT_UTIL_SERIALIZATIONOUTPUT);
    classes.add(NL_COM_PARASOFT_UTIL_SERIALIZATIONINPUT);
    classes.add(NL_COM_PARASOFT_UTIL_LOCALIZATIONUTIL);

    // load the agent class; agent stays null without a config or class
    if (agentConfig != null) {
      Class c = agentConfig.loadAgentClass(installRoot, classes);
      if (c != null) {
        agent = (JMXAgent)c.newInstance();
        agent.setName("");                                    // leave with empty name
        agent.setInstallRoot(installRoot);                    // set the jar base directory
        // With the default empty array this is false, so the agent's init() adds the jars to its
        // loader later.
        agent.setDependencyJarsLoaded(dependencyJars.length > 0);
        // Kept so that addDependencyJarsToClassLoader can add jar URLs to the loader that defined
        // the agent class.
        agent.loader = c.getClassLoader();
      }
    }

    return agent;
  }
}
