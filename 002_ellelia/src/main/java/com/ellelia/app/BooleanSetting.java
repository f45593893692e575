package com.ellelia.app;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A boolean property in the preferences.
 */
public class BooleanSetting extends PreferenceSetting {

    /** Version of serialized class */
    private static final int VERSION = 1;

    /** The value. */
    private boolean value;

    /**
     * Construct a BooleanSetting of the specified provider.
     * @param parent SettingProvider instance which is the context of this
     *          boolean property.
     */
    public BooleanSetting(SettingProvider parent) {
        super(parent);
    }

    /**
     * Construct a BooleanSetting of the specified provider.
     * @param parent SettingProvider instance which is the context of this
     *          boolean property.
     * @param v Default value of the boolean property.
     */
    public BooleanSetting(SettingProvider parent, boolean v) {
        super(parent);
        // Uses forceValue so the default is stored even when allowSetValue() would refuse it.
        forceValue(v);
    }

    /**
     * Return the value as a boolean. When <code>isInherit()</code> returns
     * true, returns the inherited value.
     * @return The boolean value.
     */
    public boolean getValue() {
        // Inheritance only follows a parent that is itself a BooleanSetting. Any other parent, or
        // none, falls back to this setting's own value.
        if (isInherit()) {
            PreferenceSetting parent = getParent();
            if (parent instanceof BooleanSetting) {
                return ((BooleanSetting)parent).getValue();
            }
        }
        return value;
    }

    /**
     * Return the value without consulting any parent.
     */
    public boolean getImmediateValue() {
        return value;
    }

    /**
     * Notionally unsafe method to set the value without regard to the
     * <code>allowSetValue()</code> result.
     */
    public void forceValue(boolean v) {
        value = v;
    }

    /**
     * Set the value. No exceptions are thrown. If allowSetValue() returns
     * false, the value is not set. We provide safe code here, but also
     * print an error message if set on an inappropriate object.
     */
    public void setValue(boolean v) {
        // A refused call leaves the value unchanged and throws nothing. It only logs through the
        // firewall.
        if (allowSetValue()) {
          value = v;
        } else {
            String NL_MSG = "Bad call to setValue";
            AppLogger.firewall(NL_MSG);
        }
    }

    /**
     * Write the object in externalized form.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {

        // The version byte comes before the superclass fields, and readExternal reads them in this
        // same order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);

        // Version 1
        out.writeBoolean(value, "value");

    }

    /**
     * Reset the object to default values and read in the externalized data.
     */
    protected void readExternal(SerializationInput in)
                                  throws IOException, ClassNotFoundException {
        int v = in.readByteVersion();
        // Versions outside 1..VERSION are rejected before any superclass data is consumed.
        if (v < 1 || v > VERSION) {
            throw new UnsupportedVersion(v);
        }
        super.readExternal(in);

        switch (v) {
        case 1: // Version 1
            value = in.readBoolean("value");
            break;

        default: // New incompatible version
            throw new UnsupportedVersion(v);
        }
    }

    /**
     * Deserialize a BooleanSetting or subclass.
     * @param in Serialized input to read value from.
     * @return The deserialized object.
     */
    public BooleanSetting readValue(SerializationInput in)
                                  throws IOException, ClassNotFoundException {
        return (BooleanSetting)readFrom(getSettingProvider(), in);
    }

    /**
     * Identify dependencies on other externalizable classes. Whenever this
     * class or one of its parent classes is about to be externalized,
     * the objects passed into visitExternalDependencies() in all
     * required classes must be externalized beforehand.
     */
    public static void visitExternalDependencies(DependencyVisitor visitor) {
        PreferenceSetting.visitExternalDependencies(visitor);
        // Superclass dependencies are visited first, then this class.
        visitor.accept(BooleanSetting.class);
    }

    public boolean getValue(boolean useImmediate) {
        // Unlike getValue(), this ignores isInherit(). When a BooleanSetting parent exists, the
        // parent's resolved value is always returned.
        if (useImmediate) {
            return getImmediateValue();
        }
        PreferenceSetting parent = getParent();
        if (!(parent instanceof BooleanSetting)) {
            return getImmediateValue();
        }
        return ((BooleanSetting)parent).getValue();
    }
}
