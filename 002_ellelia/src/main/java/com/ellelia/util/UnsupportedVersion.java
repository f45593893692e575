/*
 * An IOException for a serialized version number that a reader cannot handle, with a localized
 * message built from that number. The expected version strings stay null until setExpectedVersion
 * copies them from an input able to supply them.
 */
package com.ellelia.util;

import java.io.IOException;

public class UnsupportedVersion
extends IOException
{
    private String expectedMajorMinorVersion;
    private String expectedSubminorVersion;

    public UnsupportedVersion(int v) {
        super(UtilConstants.get("unsupported.version", String.valueOf(v)));
    }

    public String getExpectedMajorMinorVersion() {
        return expectedMajorMinorVersion;
    }

    public String getExpectedSubminorVersion() {
        return expectedSubminorVersion;
    }

    public void setExpectedVersion(SerializationInput input) {
        if (input instanceof ExpectedVersionProvidingSerializationInput) {
            ExpectedVersionProvidingSerializationInput provider = (ExpectedVersionProvidingSerializationInput)input;
            String majorMinorVersion = provider.getExpectedMajorMinorVersion();
            String subminorVersion = provider.getExpectedSubminorVersion();
            // Only values with content are copied, so an empty string from the provider keeps the
            // earlier value.
            if (StringUtil.hasContent(majorMinorVersion)) {
                expectedMajorMinorVersion = majorMinorVersion;
            }
            if (StringUtil.hasContent(subminorVersion)) {
                expectedSubminorVersion = subminorVersion;
            }
        }
    }
}
