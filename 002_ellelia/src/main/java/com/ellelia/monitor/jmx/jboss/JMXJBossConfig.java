/*
 * Describes the JBoss 6 monitor type. It reports one supported version and a default port of 1090,
 * and it needs no authentication, no prerequisites and no jar finder. Monitoring is handed to the
 * generic JMX agent, so no server jars are loaded.
 */
package com.ellelia.monitor.jmx.jboss;

import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.monitor.jmx.generic.JMXGenericAgent;

import java.util.Vector;

public class JMXJBossConfig extends JMXAgentConfig
{
  public static final String NL_JBOSS   = "JBoss";
  public static final String NL_JBOSS_6 = NL_JBOSS + " 6";
  
  public JMXJBossConfig()
  {
    serverVersionID = NL_JBOSS_6;
  }

  public boolean autenticate()
  {
    return false;
  }

  public String checkPrerequisites()
  {    
    return null;
  }

  /**
   * Only serverVersionID is copied onto the new instance.
   */
  public JMXAgentConfig copy()
  {
    JMXJBossConfig copy = new JMXJBossConfig();
    copy.serverVersionID = serverVersionID;
    return copy;
  }

  public String getAgentTypeName()
  {
    return NL_JBOSS;
  }

  public int getDefaultPort()
  {
    return 1090;
  }

  public JMXJarFinder getJarFinder( String serverInstallRoot )
  {    
    return null;
  }

  public Vector<String> getSupportedVersions()
  {
    Vector<String> versions = new Vector<String>();
    versions.add(NL_JBOSS_6);
    return versions;
  }

  public Class<?> loadAgentClass( String serverInstallRoot, Vector<String> interfaceClassNames ) throws ClassNotFoundException
  {   
    return JMXGenericAgent.class;
  }

  /**
   * Exact, case-sensitive match on JBoss; a null name throws NullPointerException.
   */
  public boolean supportsAgentType( String agentClassName )
  {
    return agentClassName.equals(NL_JBOSS);
  }

  /**
   * True only for JBoss 6, the single version listed.
   */
  public boolean supportsVersionID( String versionID )
  {
    Vector<String> versions = getSupportedVersions();
    return versions.contains(versionID);
  }
}
