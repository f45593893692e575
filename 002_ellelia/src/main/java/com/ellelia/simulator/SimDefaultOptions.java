/*
 * Default simulation options that carry no settings beyond a version number. They return an empty
 * QOS metric list, and their serialized form is just that version number.
 */
package com.ellelia.simulator;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

public class SimDefaultOptions extends SimOptions {

    private static final int VERSION = 1;

    /* -- (inherited) ------------------------------------------------------*/

    @Override
    public Vector getQOSMetrics() {
        // Returns a new empty Vector on each call, so callers can change it without affecting each
        // other.
        return getDefaultQOSMetrics();
    }

    /* -- (new) ------------------------------------------------------------*/

    public Vector getDefaultQOSMetrics() {
        return new Vector();
    }

    /* -- serialization ----------------------------------------------------*/

    @Override
    public void readExternal(SerializationInput in) throws IOException,
            ClassNotFoundException {
        // Only version 1 is accepted, and it has no payload after the number. Any other version
        // throws UnsupportedVersion, so newer streams are rejected.
        int version = in.readIntVersion();
        switch (version) {
            case VERSION:
                break;
            default:
                throw new UnsupportedVersion(version);
        }
    }

    @Override
    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(VERSION);
    }

}
