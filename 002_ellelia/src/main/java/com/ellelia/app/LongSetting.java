package com.ellelia.app;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A object which manages a long quantity for a preference which can be
 * locked or inherited.
 */
public class LongSetting extends PreferenceSetting {

    /**
     * Version of this class's own field block; readExternal accepts 1 through this value.
     */
    private static final int VERSION = 1;

    /**
     * Construct a long setting.
     * 
     * @generalization PreferenceSetting
     */
    public LongSetting(SettingProvider parent) {
	super(parent);
    }

    /**
     * Construct a long setting.
     * 
     * @generalization PreferenceSetting
     */
    public LongSetting(SettingProvider parent, long value) {
	super(parent);
	forceValue(value);
    }

    /**
     * The actual value is returned.  See getImmediateValue() to
     * ignore inheritance.
     */
    public long getValue() {
	// The parent is used only while isInherit() holds and it is also a LongSetting; a parent of
	// another type is ignored. The call recurses up the chain to the first setting that does not
	// inherit.
	if (isInherit()) {
	    PreferenceSetting parent = getParent();
	    if (parent instanceof LongSetting) {
		return ((LongSetting)parent).getValue();
	    }
	}
	return value;
    }

    /**
     * A possibly-inherited value is ignored, and the value immediately
     * contained in this setting is returned.
     */
    public long getImmediateValue() {
	return value;
    }

    /**
     * Force a new value to be installed irrespective of locked status or
     * inheritance.
     */
    public void forceValue(long newValue) {
	this.value = newValue;
    }

    /**
     * The value of this setting is changed.
     * 
     * If either this or the parent setting is locked, this has no effect.
     * 
     * If this setting is marked as inherited, this has no effect.
     */
    public void setValue(long newValue) {
	// Refused when an ancestor is locked or this setting stores inherit=true; the value stays as
	// it was and the call is logged. forceValue skips these checks.
	if (allowSetValue()) {
	    this.value = newValue;
	} else {
            String NL_MSG = "Bad call to setValue";
	    AppLogger.firewall("Bad call to setValue");
	}
    }

    private long value = 0;

    protected void writeExternal(SerializationOutput out) throws IOException {
	// Order is version byte, base fields, value; readExternal reads in the same order.
	out.writeByteVersion(VERSION);
	super.writeExternal(out);
	out.writeLong(value, "value");
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
	// Checked before the base fields are read, so an unknown version fails without consuming them.
	if (version < 1 || version > VERSION) {
	    throw new UnsupportedVersion(version);
        }
	super.readExternal(in);
        switch (version) {
        case 1:
            value = in.readLong("value");
            break;
        default:
            throw new UnsupportedVersion(version);
        }

    }

    public LongSetting readValue(SerializationInput in) throws IOException, ClassNotFoundException {
	// Returns a new setting read from the stream and bound to this provider; this instance is
	// untouched.
	return (LongSetting)readFrom(getSettingProvider(), in);
    }

    /** Report back all classes this one is dependent on, so that the Java classloader can be coaxed into autoloading them */
    public static void visitExternalDependencies(DependencyVisitor visitor) {
        PreferenceSetting.visitExternalDependencies(visitor);
        visitor.accept(LongSetting.class);
    }

    /** Get the value according to the flag */
    public long getValue(boolean immediate) {
        if (immediate) {
	    return getImmediateValue();
        }
        // Uses the parent's value regardless of the inherit flag; only a missing parent setting
        // falls back to the local value.
        LongSetting parent = (LongSetting)getParent();
        if (parent == null) {
            return getImmediateValue();
        }
	return parent.getValue();
    }
}
