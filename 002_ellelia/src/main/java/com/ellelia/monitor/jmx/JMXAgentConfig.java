package com.ellelia.monitor.jmx;

import com.ellelia.monitor.jmx.jboss.JMXJBossConfig;
import com.ellelia.monitor.jmx.jvm.JMXJvmRemoteConfig;
import com.ellelia.monitor.jmx.tomcat.JMXTomcatConfig;
import com.ellelia.monitor.jmx.weblogic.JMXWebLogicConfig;
import com.ellelia.monitor.jmx.websphere.JMXWebSphereConfig;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * JMX agent configuration abstract base class.
 */
public abstract class JMXAgentConfig implements ParasoftExternalizable {
  private static final int VERSION = 1;

  /// /// Shared localized strings
  public static final String NL_NONE = "None";

  /// /// Factory board
  private static Vector<JMXAgentConfig> allConfigs = new Vector<JMXAgentConfig>();
  static {
    // Registration order matters, because both lookups below return the first config that accepts
    // the ID or class name.
    allConfigs.add(new JMXWebLogicConfig());
    allConfigs.add(new JMXWebSphereConfig());
    allConfigs.add(new JMXJBossConfig());
    allConfigs.add(new JMXTomcatConfig());
    allConfigs.add(new JMXJvmRemoteConfig());
  }

  ///  ACCESS BOARD

  /**
   * Factory method to construct a config from a version identifier.
   * A configuration object is returned that supports the version id requested.
   *
   * @param versionID server and Java version identifier, see getSupportedVersions()
   */
  public static JMXAgentConfig getConfigForVersionID(String versionID) {
    JMXAgentConfig config = null;
    Iterator<JMXAgentConfig> iter = allConfigs.iterator();
    while (iter.hasNext()) {
      JMXAgentConfig c = (JMXAgentConfig)iter.next();
      if (c.supportsVersionID(versionID)) {
        // Callers get a fresh copy, so setting the version ID never changes the shared prototype
        // in the registry. Returns null when no config supports the ID.
        config = c.copy();
        config.setVersionID(versionID);
        break;
      }
    }
    return config;
  }

  /**
   * Factory method to construct a config from an agent class name.
   * A configuration object is returned that supports the agent class name requested.
   *
   * @param agentClassName agent class name
   */
  public static JMXAgentConfig getConfigForAgentClassName(String agentClassName) {
    JMXAgentConfig config = null;
    Iterator<JMXAgentConfig> iter = allConfigs.iterator();
    while (iter.hasNext()) {
      JMXAgentConfig c = (JMXAgentConfig)iter.next();
      if (c.supportsAgentType(agentClassName)) {
        // No version ID is set on the copy here, unlike the lookup by version ID.
        config = c.copy();
        break;
      }
    }
    return config;
  }

  ///  PUBLIC ITEMS

  protected String serverVersionID;           // server version identifier

  public String getVersionID() {
    return serverVersionID;
  }

  public void setVersionID(String serverVersionID) {
    this.serverVersionID = serverVersionID;
  }

  public abstract String getAgentTypeName(); // display name for monitor server

  public abstract int getDefaultPort();   // default server port for monitor server host

  /**
   * Subclasses may override this to vary the port by server version. By default the version is
   * ignored.
   */
  public int getDefaultPort(String serverVersionID) {
    return getDefaultPort();
  }

  public abstract boolean autenticate(); // true if can be authenticated

  public abstract String checkPrerequisites(); // null if prerequisites are met, otherwise a string explaining the failure

  public String getTip() {
    return null;
  } // return a tip on how to set up the host, null if none

  /**
   * Get a new copy of this object, it is not a deep copied, just new.
   *
   * @return The copy
   */
  public abstract JMXAgentConfig copy();

  /**
   * Get list of agent versions supported by this configuration
   *
   * @return list of supported versions
   */
  public abstract Vector<String> getSupportedVersions();

  /**
   * Test if this configuration supports a specific version identifier.
   *
   * @param id identifier to test
   * @return true if id is supported, otherwise false
   */
  public abstract boolean supportsVersionID(String id);

  /**
   * Test if this configuration supports an specific agent type (class name)
   *
   * @param agentClassName to test
   * @return true if agent class name is supported, otherwise false
   */
  public abstract boolean supportsAgentType(String agentClassName);

  /**
   * Load the agent class.
   *
   * @param installRoot root directory for jar files
   * @param classNames class names to load into classloader
   * @return the class for the agent
   * @throws ClassNotFoundException
   */
  public abstract Class<?> loadAgentClass(String installRoot, Vector<String> classNames) throws ClassNotFoundException;

  /**
   * Get JAR finder.
   */
  public abstract JMXJarFinder getJarFinder(String installRoot);

  /**
   * Read the object from the stream
   *
   * @param in the stream
   * @throws IOException            on IO failure
   * @throws ClassNotFoundException on class load failure
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // Only version 1 can be read. Any other version fails with UnsupportedVersion.
    int version = in.readIntVersion();
    switch (version) {
      case VERSION:
        serverVersionID = in.readUTF("serverVersionID");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
  }

  /**
   * Write the object to the stream
   *
   * @param out the stream
   * @throws IOException on IO failure
   */
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeIntVersion(VERSION);
    out.writeUTF(serverVersionID, "serverVersionID");
  }

  /**
   * Read an object from the stream
   *
   * @param in the stream
   */
  public static JMXAgentConfig readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
    JMXAgentConfig config = null;
    in.startClass();
    // The class is created reflectively, so every config subclass needs a public no-argument
    // constructor. Any failure is rethrown as an IOException that carries only the message.
    String className = in.readClassName();
    try {
      config = (JMXAgentConfig)Class.forName(className).newInstance();
    }
    catch (Exception e) {
      throw new IOException(e.getMessage());
    }
    config.readExternal(in);
    in.endClass();
    return config;
  }

  /**
   * Write an object to the stream
   *
   * @param out the stream
   */
  public void writeOn(SerializationOutput out) throws IOException {
    // Must mirror readFrom: class marker, class name, fields, then end marker.
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }
}
