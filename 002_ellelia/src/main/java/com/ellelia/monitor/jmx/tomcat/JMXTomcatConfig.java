/*
 * Configures a Tomcat agent type for the JMX monitor, with one supported version label, default
 * port 7744, no authentication, no prerequisite check and no jar finder. The agent class it loads
 * is always the generic JMX agent, whatever install root or interface names are passed. Version
 * checks rebuild the supported list on each call and test it with contains, so only the exact
 * combined version label matches.
 */
package com.ellelia.monitor.jmx.tomcat;

import com.ellelia.monitor.MonitorConstants;
import com.ellelia.monitor.jmx.JMXAgentConfig;
import com.ellelia.monitor.jmx.JMXJarFinder;
import com.ellelia.monitor.jmx.generic.JMXGenericAgent;

import java.util.Vector;

public class JMXTomcatConfig extends JMXAgentConfig {
	public static final String NL_TOMCAT = "Tomcat";
	public static final String NL_TOMCAT_55_70 = "Tomcat 5.5, 6.0, 7.0";
	private static final String STR_TOMCAT_TIP = MonitorConstants.get("tomcat.tip");

	public JMXTomcatConfig() {
		serverVersionID = NL_TOMCAT_55_70;
	}

	public boolean autenticate() {
		return false;
	}

	public String checkPrerequisites() {
		return null;
	}

	public String getTip(){
		return STR_TOMCAT_TIP;
	}

	/**
	 * Only serverVersionID is carried over; the new instance gets everything else from its
	 * constructor.
	 */
	public JMXAgentConfig copy() {
		JMXTomcatConfig copy = new JMXTomcatConfig();
		copy.serverVersionID = this.serverVersionID;
		return copy;
	}

	public String getAgentTypeName() {
		return NL_TOMCAT;
	}

	public int getDefaultPort() {
		return 7744;
	}

	public JMXJarFinder getJarFinder(String serverInstallRoot) {
		return null;
	}

	public Vector<String> getSupportedVersions() {
		Vector<String> versions = new Vector<String>();
		versions.add(NL_TOMCAT_55_70);
		return versions;
	}

	public Class<?> loadAgentClass(String serverInstallRoot, Vector<String> interfaceClassNames) throws ClassNotFoundException {
		return JMXGenericAgent.class;
	}

	public boolean supportsAgentType(String agentClassName) {
		// The match is exact and case-sensitive against the literal type name, not the versioned
		// label.
		return agentClassName.equals(NL_TOMCAT);
	}

	public boolean supportsVersionID(String versionID) {
		Vector<String> versions = getSupportedVersions();
		return versions.contains(versionID);
	}
}
