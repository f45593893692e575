/*
 * Loads the class named in a monitor archive through a JarComponentClassLoader over that archive's
 * JAR and creates an instance, checking that it implements DeployableMonitor. The loader is given
 * the class names of the monitor API types, the simple implementations and several simulator
 * types. Every failure reaches the caller as a MonitorArchiveException, which
 * MonitorDeploymentProcessor records as an archive error and DeployableMonitorWrapper passes on or
 * records.
 */
package com.ellelia.monitor.deployable;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.deployable.api.Channel;
import com.ellelia.monitor.deployable.api.ChannelProvider;
import com.ellelia.monitor.deployable.api.ChannelSelection;
import com.ellelia.monitor.deployable.api.ChannelValue;
import com.ellelia.monitor.deployable.api.DeployableMonitor;
import com.ellelia.monitor.deployable.api.DeployableMonitorException;
import com.ellelia.monitor.deployable.api.LocalizationUtil;
import com.ellelia.monitor.deployable.api.MonitorLogger;
import com.ellelia.monitor.deployable.api.simple.SimpleChannel;
import com.ellelia.monitor.deployable.api.simple.SimpleChannelProvider;
import com.ellelia.monitor.deployable.api.simple.SimpleDeployableMonitor;
import com.ellelia.monitor.deployable.api.simple.SimpleValueChannel;
import com.ellelia.monitor.deployable.api.state.ChannelState;
import com.ellelia.monitor.deployable.api.state.ChannelStates;
import com.ellelia.monitor.deployable.api.state.MonitorState;
import com.ellelia.monitor.deployable.api.state.MonitorStates;
import com.ellelia.simulator.AgentRunner;
import com.ellelia.simulator.FlexThreadsAgentRunner;
import com.ellelia.simulator.Instance;
import com.ellelia.simulator.LocalInstance;
import com.ellelia.simulator.Simulator;
import com.ellelia.simulator.component.archive.JarComponentClassLoader;

import java.util.Vector;

/**
 * Monitor instantiation factory
 */
public class MonitorFactory {

  /**
   * Supplies the JAR file and class name, both read again on each createMonitor call.
   */
  protected MonitorArchive archive;
  
  public MonitorFactory(MonitorArchive archive) {
    this.archive = archive;
  }
  
  /**
   * Instantiate the monitor according to the configuration in the monitor archive,
   * loading its class through a JAR class loader that shares the monitor API classes.
   * @throws MonitorArchiveException if any error occurs loading the monitor
   */
  public DeployableMonitor createMonitor() throws MonitorArchiveException {
    DeployableMonitor monitor = null;
    try {
      Vector<String> interfaceClasses = new Vector<String>();
      interfaceClasses.add( Channel.class.getName() );
      interfaceClasses.add( ChannelProvider.class.getName() );
      interfaceClasses.add( ChannelSelection.class.getName() );
      interfaceClasses.add( ChannelValue.class.getName() );
      interfaceClasses.add( DeployableMonitor.class.getName() );
      interfaceClasses.add( DeployableMonitorException.class.getName() );
      interfaceClasses.add( MonitorLogger.class.getName() );
      interfaceClasses.add( LocalizationUtil.class.getName() );
      interfaceClasses.add( MonitorState.class.getName() );
      interfaceClasses.add( MonitorStates.class.getName() );
      interfaceClasses.add( ChannelState.class.getName() );
      interfaceClasses.add( ChannelStates.class.getName() );
      // Simple classes
      interfaceClasses.add( SimpleChannel.class.getName() );
      interfaceClasses.add( SimpleChannelProvider.class.getName() );
      interfaceClasses.add( SimpleDeployableMonitor.class.getName() );
      interfaceClasses.add( SimpleValueChannel.class.getName() );
      // Simulator classes shared with the monitor implementation
      interfaceClasses.add( Simulator.class.getName() );
      interfaceClasses.add( Instance.class.getName() );
      interfaceClasses.add( LocalInstance.class.getName() );
      interfaceClasses.add( AgentRunner.class.getName() );
      interfaceClasses.add( FlexThreadsAgentRunner.class.getName() );
      // Holds the one JAR of this archive.
      Vector jars = new Vector();
      jars.add( this.archive.getJarFile() );
      JarComponentClassLoader classLoader = new JarComponentClassLoader ( null, jars, interfaceClasses );
      Class<?> monitorClass = classLoader.loadClass( this.archive.getClassName() );
      // The class is instantiated once for the type check and again for the returned monitor, so
      // its no-argument constructor runs twice per call.
      Object monitorObject = monitorClass.newInstance();
      if (!(monitorObject instanceof DeployableMonitor)) {
        // This exception is itself caught below and wrapped again, so its message gains the
        // MonitorArchiveException class name as a prefix.
        throw new MonitorArchiveException(MonitorConstants.get("class.is.not.instance.of", new Object[]{monitorClass.getName(), DeployableMonitor.class.getName()}));
      }
      monitor = (DeployableMonitor)monitorClass.newInstance();
    } catch(Throwable t) {
      // Every failure, including missing classes, constructor errors and the type check above,
      // leaves as a MonitorArchiveException. Its message is the cause's class name, " -- ", then
      // the cause's message, for example "java.lang.ClassNotFoundException -- " followed by the
      // missing class name.
      throw new MonitorArchiveException(t.getClass().getName() + " -- " + t.getMessage(), t);
    }
    // Never null here, because every path that leaves monitor unset throws.
    return monitor;
  }
  
}
