/*
 * Holds one point of a curve as a float arg and value. Keys are ordered by arg alone, which is how
 * they are kept sorted, but they count as equal only when both fields match under
 * GraphPointUtil.equal. writeExternal writes a version followed by the labelled arg and value.
 * writeOn wraps that in a class header, which readFrom uses to recreate the instance reflectively
 * before reading the fields back.
 */
package com.ellelia.simulator.graph;

import com.ellelia.gui.GraphPointUtil;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class Key implements ParasoftExternalizable {
    private static final int version = 1;

    protected float arg;
    protected float value;

    public Key() {
        arg = 0;
        value = 0;
    }

    public Key( float arg, float value ) {
        this.arg = arg;
        this.value = value;
    }

    /**
     * Narrows both doubles to float, so precision beyond float is dropped.
     */
    public Key( double arg, double value ) {
        this.arg = (float)arg;
        this.value = (float)value;
    }

    public void setArg( float arg ) {
        this.arg = arg;
    }

    public void setValue( float value ) {
        this.value = value;
    }

    public float getArg() { 
        return arg; 
    }

    public float getValue() { 
        return value; 
    }

    /**
     * Ignores value, so (2, 5) and (2, 9) compare as 0; KeySorter relies on this to order a KeySet
     * by arg.
     */
    public int compareTo( Key other ) {
        float res = arg - other.getArg();

        if( res > 0 ) {
            return 1;
        } else if( res < 0 ) {
            return -1;
        } else {
            return 0;
        }
    }
    
    /**
     * Compares both fields with GraphPointUtil.equal rather than ==; a null or non-Key argument
     * gives false.
     */
    public boolean equals(Object other) {
        if (!(other instanceof Key)) {
            return false;
        }
        Key otherKey = (Key)other;
        if (GraphPointUtil.equal(arg, otherKey.getArg()) && GraphPointUtil.equal(value, otherKey.getValue())) {
            return true;
        }
        return false;
    }
    
    public int hashCode() {
        return new Float(arg).hashCode() + new Float(value).hashCode();     
    }
    
    public String toString() {
        final String NL_ARG = "arg=";
        final String NL_VALUE = "; value=";
        return new StringBuilder().append(NL_ARG).append(String.valueOf(arg)).append(NL_VALUE).append(String.valueOf(value)).toString();
    }

    public void readExternal(SerializationInput in)  throws IOException, ClassNotFoundException {
        // Only layout 1 is read; any other version throws UnsupportedVersion without touching the
        // fields.
        int version = in.readIntVersion();
        switch (version) {
        case 1:
            arg = in.readFloat("arg");
            value = in.readFloat("value");
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    public void writeExternal(SerializationOutput out) throws IOException {
        out.writeIntVersion(version);
        out.writeFloat(arg,"arg");
        out.writeFloat(value,"value");
    }

    /**
     * Needs Key, or the named subclass, to have a no-argument constructor; any reflection failure
     * is rethrown as an IOException.
     */
    public static Key readFrom(SerializationInput in) throws IOException, ClassNotFoundException {
        Key key = null;

        in.startClass();
        String className = in.readClassName();
        try {
            key = (Key) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        key.readExternal(in);
        in.endClass();

        return key;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
}
