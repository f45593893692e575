package com.ellelia.stub;

import com.ellelia.stub.deployment.StubDeploymentConstants;

/**
 * Transport configuration for the listen mode.
 *
 */
public interface TransportConfiguration extends StubDeploymentConstants
{
    /**
     * Outputs an XML representation of this object.
     * @return XML representation of this object
     */
    public String toXML();

    /**
     * Returns if the configuration is valid.
     * @return if valid
     */
    public boolean isValidConfiguration();
}
