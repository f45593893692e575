/*
 * Wraps a SerializationInput and carries a caller-set Hashtable of extra state alongside it,
 * looked up by the Integer keys declared here.
 */
package com.ellelia.simulator.remote;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationInputDecorator;

import java.util.Hashtable;

public class ContextSerializedInput extends SerializationInputDecorator {

    public static final Integer KEY_OUTPUT_LISTENER = new Integer(0);
    public static final Integer KEY_BASE_LOCATION = new Integer(1);
    public static final Integer KEY_SIMULATION_OUTPUT = new Integer(2);

    /**
     * Null until setContext is called, because no Hashtable is created here.
     */
    protected Hashtable context;

    public ContextSerializedInput(SerializationInput input) {
        super(input);
    }

    public Hashtable getContext() {
        return this.context;
    }

    public void setContext(Hashtable context) {
        this.context = context;
    }

}
