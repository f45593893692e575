/*
 * Describes the remote JVM monitor type: one supported version equal to its name and a default
 * port of 7744. It needs no authentication, prerequisites or jar finder, and it uses the generic
 * JMX agent as its agent class. It also supplies a tip text loaded from MonitorConstants.
 */
package com.ellelia.monitor.jmx.jvm;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.monitor.jmx.generic.JMXGenericAgent;

import java.util.Vector;

public class JMXJvmRemoteConfig extends JMXAgentConfig
{
  public static final String NL_NAME   = "Remote JVM";
  /**
   * Read once when the class initializes; getTip returns this same string.
   */
  private static final String STR_JVM_MONITOR_TIP = MonitorConstants.get("jvm.monitor.tip"); 
  
  public JMXJvmRemoteConfig()
  {
    serverVersionID = NL_NAME;
  }

  public boolean autenticate()
  {
    return false;
  }

  public String checkPrerequisites() 
  {
    return null; 
  }

  public JMXAgentConfig copy()
  {
    // The constructor already sets the version ID to NL_NAME, so a fresh instance serves as the
    // copy.
    return new JMXJvmRemoteConfig();
  }

  public String getAgentTypeName()
  {
    return NL_NAME;
  }

  public int getDefaultPort()
  {
    return 7744;
  }

  public JMXJarFinder getJarFinder( String serverInstallRoot )
  {
    return null;
  }

  public Vector<String> getSupportedVersions()
  {
    Vector<String> versions = new Vector<String>();
    versions.add(NL_NAME);
    return versions;
  }

  public Class<?> loadAgentClass( String serverInstallRoot, Vector<String> interfaceClassNames ) throws ClassNotFoundException
  {    
    return JMXGenericAgent.class;    
  }

  public boolean supportsAgentType( String agentClassName )
  {
    // Exact, case-sensitive match on Remote JVM; a null name throws NullPointerException.
    return agentClassName.equals(NL_NAME);
  }

  /**
   * True only for Remote JVM, the single version listed.
   */
  public boolean supportsVersionID( String versionID )
  {
    Vector<String> versions = getSupportedVersions();
    return versions.contains(versionID);
  }

  public String getTip()
  {
    return STR_JVM_MONITOR_TIP;
  }
  
}
