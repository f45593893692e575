package com.ellelia.simulator.component.dependency;

/**
 * Constants of load test component dependency descriptors (lt-dependency-descriptor.xsd),
 * shared by the classes that read them.
 * <p>
 * The implementing classes share it as a marker; they declare the values they use themselves.
 */
public interface ComponentDependencyConstants
{
}
