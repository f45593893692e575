/*
 * Names the descriptor file that each monitor JAR must contain, the schema used to validate it,
 * and the element and attribute names that MonitorDeploymentProcessor reads from it.
 */
package com.ellelia.monitor.deployable;

/**
 * Constants related to loading monitor archives.
 */
public interface MonitorArchiveConstants {

  public static final String DESCRIPTOR_SCHEMA_NAME    = "monitor-jar.xsd";

  public static final String DESCRIPTOR_FILE_NAME      = "monitor-jar.xml";

  public static final String EL_MONITOR                = "monitor";

  public static final String EL_MONITOR_ATTR_NAME      = "name";

  public static final String EL_MONITOR_ATTR_DESCRIPTION = "description";

  public static final String EL_MONITOR_CLASS          = "class";

}
