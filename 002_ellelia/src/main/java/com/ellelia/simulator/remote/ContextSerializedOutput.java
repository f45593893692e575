/*
 * Wraps a SerializationOutput and carries an Integer-to-Integer Hashtable of extra state, keyed by
 * the constants declared here, which callers read through getContext or replace through
 * setContext.
 */
package com.ellelia.simulator.remote;

import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputDecorator;

import java.util.Hashtable;

public class ContextSerializedOutput extends SerializationOutputDecorator {

    public static final Integer INSTANCE_COUNT = new Integer(1);
    public static final Integer INSTANCE_SERIAL = new Integer(2);
    public static final Integer PROFILE_SERIAL = new Integer(3);
    public static final Integer INSTANCE_ID = new Integer(4);

    /**
     * Starts as an empty table, so getContext returns null only if setContext was given null.
     */
    protected Hashtable<Integer,Integer> context = new Hashtable<Integer,Integer>();

    public ContextSerializedOutput(SerializationOutput out) {
        super(out);
    }

    public Hashtable<Integer,Integer> getContext() {
        return this.context;
    }

    public void setContext(Hashtable<Integer,Integer> newContext) {
        this.context = newContext;
    }

}
