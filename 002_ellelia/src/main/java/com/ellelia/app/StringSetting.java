package com.ellelia.app;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A object which manages a string value for a preference which can be locked
 * or inherited.
 */
public class StringSetting extends PreferenceSetting {

    /**
     * Version 2 stores the value encrypted, version 1 as a plain string; writing always uses
     * version 2.
     */
    private static final int VERSION = 2;
    
    /**
     * Construct a string setting. It is initialized to the empty string.
     */
    public StringSetting(SettingProvider parent) {
        // Defaults to the empty string, whereas the numeric settings default to 0.
        this(parent, "");
    }

    /**
     * Construct a string setting. It is initialized to the supplied value.
     */
    public StringSetting(SettingProvider parent, String value) {
        super(parent);
        forceValue(value);
    }

    /**
     * Inherits only while isInherit() holds and the parent is also a StringSetting; recursion
     * stops at the first setting that does not inherit.
     */
    public String getValue() {
        if (isInherit()) {
            PreferenceSetting parent = getParent();
            if (parent instanceof StringSetting) {
                return ((StringSetting)parent).getValue();
            }
        }
        return value;
    }

    public String getImmediateValue() {
        return value;
    }

    public void forceValue(String newValue) {
        this.value = newValue;
    }

    /**
     * Refused when an ancestor is locked or the stored inherit flag is set; the value is kept and
     * the call logged. forceValue skips these checks.
     */
    public void setValue(String newValue) {
        if (allowSetValue()) {
            this.value = newValue;
        } else {
            String NL_MSG = "Bad call to setValue";
            AppLogger.firewall("Bad call to setValue");
        }
    }

    /**
     * Set by every constructor through forceValue; null only if null was passed in.
     */
    private String value;

    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeEncryptedString(value, "value");
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Checked before the base fields are read, so an unknown version consumes nothing more.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        switch (version) {
            case 1:
                value = in.readString("value");
                break;
            case 2:
                value = in.readEncryptedString("value");
                break;
            default:
                throw new UnsupportedVersion(version);
        }

    }

    public StringSetting readValue(SerializationInput in) throws IOException, ClassNotFoundException {
        // Returns a new setting read from the stream and bound to this provider.
        return (StringSetting)readFrom(getSettingProvider(), in);
    }

    /**
     * Report back all classes this one is dependent on, so that the Java classloader can be coaxed into
     * autoloading them
     */
    public static void visitExternalDependencies(DependencyVisitor visitor) {
        PreferenceSetting.visitExternalDependencies(visitor);
        visitor.accept(StringSetting.class);
    }

    /** Get the value according to the flag */
    public String getValue(boolean immediate) {
        if (immediate) {
            return getImmediateValue();
        }
        // Uses the parent's value regardless of the inherit flag; only a missing parent setting
        // falls back to the local value.
        StringSetting parent = (StringSetting)getParent();
        if (parent == null) {
            return getImmediateValue();
        }
        return parent.getValue();
    }
}
