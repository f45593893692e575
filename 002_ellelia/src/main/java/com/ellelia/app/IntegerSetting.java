package com.ellelia.app;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A object which manages an integer quantity for a preference which can be
 * locked or inherited.
 */
public class IntegerSetting extends PreferenceSetting {

    /**
     * Version of this class's own field block; readExternal accepts 1 through this value.
     */
    private static final int VERSION = 1;

    /**
     * Construct an integer setting.
     * 
     * @generalization PreferenceSetting
     */
    public IntegerSetting(SettingProvider parent) {
	super(parent);
    }

    /**
     * Construct an integer setting.
     * 
     * @generalization PreferenceSetting
     */
    public IntegerSetting(SettingProvider parent, int value) {
	super(parent);
	forceValue(value);
    }

    /**
     * The actual value is returned.  See getImmediateValue() to
     * ignore inheritance.
     */
    public int getValue() {
	// The parent is used only while isInherit() holds and it is also an IntegerSetting; a parent
	// of another type is ignored and the local value returned. The call recurses, so a chain of
	// inheriting settings resolves to the first one that does not inherit.
	if (isInherit()) {
	    PreferenceSetting parent = getParent();
	    if (parent instanceof IntegerSetting) {
		return ((IntegerSetting)parent).getValue();
	    }
	}
	return value;
    }

    /**
     * A possibly-inherited value is ignored, and the value immediately
     * contained in this setting is returned.
     */
    public int getImmediateValue() {
	return value;
    }

    /**
     * Force a new value to be installed irrespective of locked status or
     * inheritance.
     */
    public void forceValue(int newValue) {
	this.value = newValue;
    }

    /**
     * The value of this setting is changed.
     * 
     * If either this or the parent setting is locked, this has no effect.
     * 
     * If this setting is marked as inherited, this has no effect.
     */
    public void setValue(int newValue) {
	// allowSetValue is false when an ancestor is locked or this setting stores inherit=true; the
	// value is then left unchanged and the call logged. forceValue bypasses both checks.
	if (allowSetValue()) {
	    this.value = newValue;
	} else {
            String NL_MSG = "Bad call to setValue";
	    AppLogger.firewall("Bad call to setValue");
	}
    }

    private int value = 0;

    protected void writeExternal(SerializationOutput out) throws IOException {
	// Order is this class's version byte, then the base fields, then the value; readExternal
	// consumes them in that order.
	out.writeByteVersion(VERSION);
	super.writeExternal(out);
	out.writeInt(value, "value");
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
	// Rejected before super.readExternal, so an unknown version fails before any base field is
	// consumed.
	if (version < 1 || version > VERSION) {
	    throw new UnsupportedVersion(version);
        }
	super.readExternal(in);
        switch (version) {
        case 1:
            value = in.readInt("value");
            break;
        default:
            throw new UnsupportedVersion(version);
        }

    }

    public IntegerSetting readValue(SerializationInput in) throws IOException, ClassNotFoundException {
	// Builds a new setting from the stream with this setting's provider; this instance is not
	// changed.
	return (IntegerSetting)readFrom(getSettingProvider(), in);
    }

    /** Report back all classes this one is dependent on, so that the Java classloader can be coaxed into autoloading them */
    public static void visitExternalDependencies(DependencyVisitor visitor) {
        PreferenceSetting.visitExternalDependencies(visitor);
        visitor.accept(IntegerSetting.class);
    }

    /** Get the value according to the flag */
    public int getValue(boolean immediate) {
        if (immediate) {
	    return getImmediateValue();
        }
        // Unlike getValue(), this uses the parent's value whatever this setting's inherit flag is,
        // and falls back to the local value only when there is no parent setting.
        IntegerSetting parent = (IntegerSetting)getParent();
        if (parent == null) {
            return getImmediateValue();
        }
	return parent.getValue();
    }
}
