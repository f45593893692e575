/*
 * Describes a WebLogic JMX monitor configuration: its supported server versions, default port
 * 7001, a required JVM property, and how the agent class is loaded from the server's jars. The
 * chosen serverVersionID decides both the prerequisite check and the class loader. For 8.1 SP6 and
 * 9.x the array-syntax class loader property is needed and JMXWebLogicClassLoader is used, while
 * 10.x uses JMXURLClassLoader. Serialization writes this class's own version number ahead of the
 * base class data.
 */
package com.ellelia.monitor.jmx.weblogic;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.monitor.jmx.JMXURLClassLoader;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class JMXWebLogicConfig extends JMXAgentConfig
{
    //Constants.
    private static final String STR_THIS_MONITOR_REQUIRES_ARG_1 = MonitorConstants.get("this.monitor.requires.java.arg.1");
    /**
     * Format version written by writeExternal; readExternal accepts only this value.
     */
    private static final int VERSION = 1;
    public static final String NL_WEBLOGIC_8_SP6 = "WebLogic 8.1 SP6";
    public static final String NL_WEBLOGIC_9 = "WebLogic 9.x";
    public static final String NL_WEBLOGIC_10 = "WebLogic 10.x";
    public static final String NL_WLAGENT_CLASS_NAME = "com.ellelia.loadtest.monitor.weblogic.JMXWebLogicAgent";
    public static final String NL_OLD_WLAGENT_CLASS_NAME = "com.ellelia.monitor.jmx.weblogic.JMXWebLogicAgent";

    public JMXWebLogicConfig()
    {
        // New configs default to WebLogic 10.x, which needs no extra JVM property.
        serverVersionID = NL_WEBLOGIC_10;
    }

    public String getAgentTypeName()
    {
        final String NL_WEB_LOGIC=  "WebLogic";
        return NL_WEB_LOGIC;
    }

    public int getDefaultPort()
    {
        return 7001;
    }

    public boolean autenticate()
    {
        return true;
    }

    public JMXAgentConfig copy()
    {
      JMXWebLogicConfig copy      = new JMXWebLogicConfig();
      // Only the server version is copied; any other base class state keeps the defaults of a new
      // instance.
      copy.serverVersionID        = serverVersionID;
      return copy;
    }

    public Vector<String> getSupportedVersions()
    {
      Vector<String> versions = new Vector<String>();
      versions.add(NL_WEBLOGIC_8_SP6);
      versions.add(NL_WEBLOGIC_9);
      versions.add(NL_WEBLOGIC_10);
      return versions;
    }

    public boolean supportsVersionID(String tid) {
      // Matches by exact string, so "WebLogic 9.x" passes but "WebLogic 9" does not.
      return getSupportedVersions().contains(tid);
    }

    // Checks whether the specified agent class name is supported
    // by this configuration.
    public boolean supportsAgentType (String agentClassName) {

      // Accepts either the current or the older agent class name; any other name gives false.
      if (!agentClassName.equals(NL_WLAGENT_CLASS_NAME) &&
          !agentClassName.equals(NL_OLD_WLAGENT_CLASS_NAME))
         return false;
      else
         return true;
    }

    public String checkPrerequisites() {
      String check = null;

      if (serverVersionID.equals(NL_WEBLOGIC_8_SP6) || serverVersionID.equals(NL_WEBLOGIC_9)) {
        final String NL_TRUE = "true";
        final String NL_CLASS_LOADER_PROP = "sun.lang.ClassLoader.allowArraySyntax";

        String clProp = System.getProperty(NL_CLASS_LOADER_PROP);
        // Returns null when the check passes and the message otherwise. For 8.1 SP6 or 9.x the
        // property must be exactly "true", so unset or "TRUE" fails; 10.x always passes.
        if (clProp == null || (clProp != null && !clProp.equals(NL_TRUE))) {
          check = STR_THIS_MONITOR_REQUIRES_ARG_1;
        }
      }
      return check;
    }
    // WebLogic 8.1 SP6 and 9.x use their own class loader.
    public Class<?> loadAgentClass(String path,
                             Vector<String> interfaceClassNames)
                      throws ClassNotFoundException {
      URLClassLoader cl = null;
      // A new jar finder scans the given install path on every call.
      URL[] urls = getJarFinder(path).getAllJarURLs();

      if (serverVersionID.equals(NL_WEBLOGIC_8_SP6) || serverVersionID.equals(NL_WEBLOGIC_9)){
        cl = new JMXWebLogicClassLoader(urls, interfaceClassNames);
      }
      else {
        cl = new JMXURLClassLoader(urls, interfaceClassNames);
      }

      //Here we load the agent class.
      Class<?> cls = cl.loadClass(NL_WLAGENT_CLASS_NAME);
      // The class comes from the current agent name, whichever of the two names supportsAgentType
      // accepted.
      return cls;
    }

    public JMXJarFinder getJarFinder(String path)
    {
      JMXWebLogicJarFinder jf = new JMXWebLogicJarFinder(path);
      // findJars runs before returning, so callers get a finder that has already searched the
      // path.
      jf.findJars();
      return jf;
    }

    // Serialize version.
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
      // The version is read before the base data because writeExternal writes it first; an unknown
      // version throws only after the base data has been consumed.
      int version = in.readIntVersion();

      super.readExternal(in);

      switch (version) {
      case VERSION:
        break;
      default:
        throw new UnsupportedVersion(version);
      }
    }

    public void writeExternal(SerializationOutput out) throws IOException {
      // Must stay ahead of super.writeExternal to match the read order in readExternal.
      out.writeIntVersion(VERSION);

      super.writeExternal(out);
    }



}
