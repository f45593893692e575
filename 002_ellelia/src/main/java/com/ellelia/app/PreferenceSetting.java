package com.ellelia.app;

import com.ellelia.util.AppLogger;
import com.ellelia.util.DependencyVisitor;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * The abstract base object used to store a single preference setting.
 * 
 * Each instance of this class is always a component of some container, which implements
 * the interface SettingProvider.
 *
 */
public abstract class PreferenceSetting {

    /**
     * Serves both the envelope version in writeOn/readFrom and the base field block in
     * writeExternal.
     */
    private static final int VERSION = 1;

    private boolean locked = false;
    private boolean inherit = true; // If true, there should be a parent defined.
    // Not serialized; supplied again when the setting is read
    private transient SettingProvider parent;
    
    /**
     * This class is usually derived from, so make a constructor available.
     */
    public PreferenceSetting(SettingProvider parent) {
	this.parent = parent;
    }


    /**
     * If something higher up the preference hierarchy has been locked, this
     * return true.
     */
    public boolean isLocked() {
	// Only the immediate parent setting is asked, but its isLocked recurses, so a lock anywhere
	// above overrides this setting's own flag.
	if (parent != null) {
	    PreferenceSetting p = parent.getSetting();
	    if (p != null && p.isLocked()) {
		return true;
	    }
	}
	return locked;
    }

    
    /**
     * Indicate that items further on down the preference hierarchy may not
     * change this setting.
     */
    public void setLocked(boolean newLocked) {
	// A locked ancestor freezes the lock status; the call is logged and ignored.
	if (parent != null) {
	    PreferenceSetting p = parent.getSetting();
	    if (p != null && p.isLocked()) {
                String NL_MSG = "Illegal update to preference";
	        AppLogger.firewall("Illegal update to preference");
		return;
	    }
	}
	this.locked = newLocked;
    }

    
    /**
     * Items which do not provide their own setting inherit the
     * setting from the parent in the preference hierarchy.
     */
    public boolean isInherit() {
	// With no provider or no parent setting there is nothing to inherit from, so the stored flag
	// is ignored and false returned. A locked ancestor forces inheritance even when the flag is
	// false.
	if (parent == null) {
	    return false;
	}
	PreferenceSetting p = parent.getSetting();
	if (p == null) {
	    return false;
	}
	if (p.isLocked()) {
	    return true;
	}
	return this.inherit;
    }
    
    
    /**
     * Items which do not provide their own setting inherit the setting
     * from the parent in the preference hierarchy unless the parent is
     * locked.
     * 
     * If this or the parent setting is locked, this has no effect.
     */
    public void setInherit(boolean newInherit) {
	if (parent != null) {
	    PreferenceSetting p = parent.getSetting();
	    if (p != null && p.isLocked()) {
                String NL_MSG = "Illegal update to preference";
	        AppLogger.firewall("Illegal update to preference");
		return;
	    }
	}
	this.inherit = newInherit;
    }


    /**
     * Return true if the value of the setting may be changed.
     */
    public boolean allowSetValue() {
	// Only a locked ancestor or the stored inherit flag blocks a change, and both count only when
	// a parent setting exists; without one the value can always be set.
	if (parent != null) {
	    PreferenceSetting p = parent.getSetting();
	    if (p != null) {
		if (p.isLocked()) {
		    return false;
		}
		if (inherit) {
		    return false;
		}
	    }
	}
	return true;
    }

    
    /**
     * Return true if the locked or inherit status may be changed, which is
     * prevented when the parent setting is locked.
     */
    public boolean allowSetStatus() {
	if (parent != null) {
	    PreferenceSetting p = parent.getSetting();
	    if (p != null && p.isLocked()) {
		return false;
	    }
	}
	return true;
    }

    
    /**
     * Called by subclasses after writing their own version byte. The true default pairs with
     * readBoolean("inherit", true) in readExternal.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
	out.writeByteVersion(VERSION);
	out.writeBoolean(locked, "locked");
	out.writeBoolean(inherit, "inherit", true);
    }
    


    /**
     * Write this object to the object output stream.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
	// The envelope version and class name come before the subclass fields, so readFrom can
	// construct the right class before reading them.
	out.startClass(this);
	out.writeByteVersion(VERSION);
	out.writeClassName();

	writeExternal(out);

	out.endClass();
    }


    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
	int version = in.readByteVersion();
	switch (version) {
	case 1:
	    this.locked = in.readBoolean("locked");
	    this.inherit = in.readBoolean("inherit", true);
	    break;
	default:
	    throw new UnsupportedVersion(version);
	}
    }


    /**
     * Read a PreferenceSetting from the object input stream.
     */
    public static PreferenceSetting readFrom(SettingProvider parent, SerializationInput in) throws IOException, ClassNotFoundException {

	in.startClass();
	// Envelope version, separate from the per-class field versions that readExternal checks.
	int version = in.readByteVersion();
	if (version != VERSION) {
	    throw new UnsupportedVersion(version);
	}
	String className = in.readClassName();
	PreferenceSetting setting;
	try {
	    // Every concrete subclass needs a public constructor taking only a SettingProvider.
	    // Reflection failures are rethrown as IOException carrying only the message;
	    // ClassNotFoundException propagates as declared.
	    Class pClass = Class.forName(className);
	    Class[] params = { SettingProvider.class };
	    Constructor constructor = pClass.getConstructor(params);
	    setting = (PreferenceSetting)constructor.newInstance(parent);
	} catch (InvocationTargetException e) {
	    throw new IOException(e.getMessage());
	} catch (NoSuchMethodException e) {
	    throw new IOException(e.getMessage());
	} catch (IllegalAccessException e) {
	    throw new IOException(e.getMessage());
	} catch (InstantiationException e) {
	    throw new IOException(e.getMessage());
	}

	// The provider is not serialized, so the one passed to readFrom becomes the new setting's
	// parent.
	setting.readExternal(in);

	in.endClass();

	return setting;
    }

    /** Returns the parent of this setting, or null if none. */
    public PreferenceSetting getParent() {
	// Null either when there is no provider or when the provider has no setting.
	if (parent != null) {
	    return parent.getSetting();
	}
	return null;
    }
    
    /** Returns the setting provider of this setting. */
    public SettingProvider getSettingProvider() {
        return parent;
    }

    /** Report back all classes this one is dependent on, so that the Java classloader can be coaxed into autoloading them */
    public static void visitExternalDependencies(DependencyVisitor visitor) {
        visitor.accept(PreferenceSetting.class);
    }
}
