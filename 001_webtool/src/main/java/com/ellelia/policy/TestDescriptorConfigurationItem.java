package com.ellelia.policy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One configured item of a <code>TestDescriptor</code> (for instance one rule of a rule
 * enforcer), as named properties.
 */
public class TestDescriptorConfigurationItem
{
	private static final String NL_ENABLED = "enabled"; //$NON-NLS-1$
	private static final String NL_ARTIFACT_LOCK = "artifactLock"; //$NON-NLS-1$

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void putProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	/**
	 * @return the property, or null
	 */
	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}

	/**
	 * True unless the property "enabled" is "false".
	 */
	public boolean isEnabled()
	{
		Object value = properties.get(NL_ENABLED);
		return value == null || !"false".equalsIgnoreCase(value.toString()); //$NON-NLS-1$
	}

	/**
	 * True when the property "artifactLock" is "true".
	 */
	public boolean isArtifactLocked()
	{
		Object value = properties.get(NL_ARTIFACT_LOCK);
		return value != null && "true".equalsIgnoreCase(value.toString()); //$NON-NLS-1$
	}
}
