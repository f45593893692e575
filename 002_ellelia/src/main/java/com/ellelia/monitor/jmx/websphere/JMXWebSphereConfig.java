package com.ellelia.monitor.jmx.websphere;

import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.monitor.jmx.JMXURLClassLoader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

/**
 * WebSphere configuration for JMX agent. 
 */
public class JMXWebSphereConfig extends JMXAgentConfig {

    /**
     * The WebSphere version IDs.
     */
    public static final String NL_WEBSPHERE_6_1 = "WebSphere 6.1.x";
    public static final String NL_WEBSPHERE_7 = "WebSphere 7.x";
    public static final String NL_WEBSPHERE_8 = "WebSphere 8.x";
    
    /**
     * JMX Agent class name for WebSphere.
     */
    public static final String NL_WSAGENT_CLASS_NAME = "com.ellelia.loadtest.monitor.websphere.JMXWebSphereAgent";
    public static final String NL_OLD_WSAGENT_CLASS_NAME = "com.ellelia.monitor.jmx.websphere.JMXWebSphereAgent";
    
    /**
     * Constructor.
     */
    public JMXWebSphereConfig() {
        // New configs default to the newest listed version; copy() starts from this default and
        // then overwrites it.
        serverVersionID = NL_WEBSPHERE_8;
    }

    
    /**
     * Gets the agent type name.
     */
    public String getAgentTypeName() {
        String NL_WEB_SPHERE = "WebSphere";
        return NL_WEB_SPHERE;
    }


    /**
     * Gets the agent default port.
     */
    public int getDefaultPort() {
        return 8880;
    }
    
    /**
     * Gets the agent default port for the given server version.
     */
    public int getDefaultPort(String serverVersion) {
        // Only WebSphere 8.x uses 8882; every other string, including unknown versions, falls back
        // to 8880. A null version throws NullPointerException.
        int port = getDefaultPort();
        if (serverVersion.equals(NL_WEBSPHERE_8)) {
            port = 8882;
        }
        return port;
    }


    /** 
     * Authentication needs to be done on user's behalf. 
     * No background authentication can be done.
     */
    public boolean autenticate() {
        return false;
    }


    /** Creates a copy of this configuration object. */
    public JMXAgentConfig copy() {
        // Only serverVersionID is carried over into the copy.
        JMXWebSphereConfig copy = new JMXWebSphereConfig();
        copy.serverVersionID = serverVersionID;
        return copy;
    }

    /**
     * Gets JarFinder instance.
     */
    public JMXJarFinder getJarFinder(String serverInstallRoot) {
        // findJars runs before returning, so callers get a finder whose jar lists are already
        // filled in. Each call searches the disk again.
        JMXWebSphereJarFinder jarFinder = new JMXWebSphereJarFinder(serverInstallRoot);
        jarFinder.findJars();
        return jarFinder;
    }


    /**
     * Gets the supported versions.
     */
    public Vector<String> getSupportedVersions() {
        Vector<String> versions = new Vector<String>();
        versions.add(NL_WEBSPHERE_6_1);
        versions.add(NL_WEBSPHERE_7);
        versions.add(NL_WEBSPHERE_8);
        return versions;
    }
    
    /** 
     * Loads the agent class through a class loader built from the found jars.
     */
    public Class<?> loadAgentClass(String serverInstallRoot, Vector<String> interfaceClassNames) throws ClassNotFoundException {
        URLClassLoader classLoader = null;
        URL[] urls = getJarFinder(serverInstallRoot).getAllJarURLs();    
        
        // Only the current agent class name is loaded here, even though supportsAgentType also
        // accepts the old name.
        classLoader = new JMXURLClassLoader(urls, interfaceClassNames);
        
        return classLoader.loadClass(NL_WSAGENT_CLASS_NAME);
    }

    /**
     * Checks if the specific agentClassName is supported
     */
    public boolean supportsAgentType(String agentClassName) {
        // Both the current and the old agent class names count as WebSphere agents, so an agent
        // recorded under the old name still matches.
        if (!agentClassName.equals(NL_WSAGENT_CLASS_NAME)
                && !agentClassName.equals(NL_OLD_WSAGENT_CLASS_NAME)) {
            return false;
        }
        return true;
    }

    /**
     * Validates the prerequisites for this server type.
     * 
     * @return a null string if the prerequisites are satisfied; or an error
     *         message string otherwise.
     */
    public String checkPrerequisites() {
        return null;
    }


    /**
     * Must accept exactly the IDs returned by getSupportedVersions; a new version has to be added
     * in both places. A null ID throws NullPointerException.
     */
    public boolean supportsVersionID(String versionID) {
        if (!versionID.equals(NL_WEBSPHERE_6_1) && !versionID.equals(NL_WEBSPHERE_7) && !versionID.equals(NL_WEBSPHERE_8)) {
            return false;
        }
        return true;
    }
}
