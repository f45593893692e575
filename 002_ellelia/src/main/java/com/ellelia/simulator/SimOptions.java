/*
 * Base type for simulation options that frames each subclass's serialized data with its class
 * name. This lets readFrom rebuild the right subclass by reflection, so writeOn and readFrom must
 * mirror each other's steps in order.
 */
package com.ellelia.simulator;

import com.ellelia.simulator.qos.QOSMetric;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Vector;

public abstract class SimOptions implements ParasoftExternalizable {

    /* -- (Abstract methods) ----------------------------------------------*/

    public abstract Vector<QOSMetric> getQOSMetrics();

    /* -- (Serialization) -------------------------------------------------*/

    public void writeOn(SerializationOutput out) throws IOException {
        // Frames the payload as start marker, class name, the subclass's own fields, then end
        // marker. readFrom reads these back in the same order.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    public static SimOptions readFrom(SerializationInput in)
            throws IOException, ClassNotFoundException {
        SimOptions options = null;
        in.startClass();   // Must happen before any data read. 
        String className = in.readClassName();

        // Create a new object of the type specified.
        try {
            // The named class must have an accessible no-argument constructor. Any reflection
            // failure becomes an IOException that keeps only the message.
            options = (SimOptions) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        // The payload is read only after the instance exists, and the closing marker is consumed
        // last to match writeOn.
        options.readExternal(in);
        in.endClass();
        return options;
    }

}
