/*
 * Serializes as nothing but a version number, so it carries no data of its own and only marks its
 * position in a stream as a distinct ClusterOutput type.
 */
package com.ellelia.simulator.output.raw;

import com.ellelia.simulator.output.ClusterOutput;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Used as a marker indicating the end of file contents.
 */
public class FileRawOutputTerminator extends ClusterOutput {
    private static final int version = 1;

    public synchronized void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // Version 1 has no fields, so nothing more is read; any other number throws
        // UnsupportedVersion.
        int version = in.readIntVersion();
        switch (version) {
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    public synchronized void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(version);
    }
}
