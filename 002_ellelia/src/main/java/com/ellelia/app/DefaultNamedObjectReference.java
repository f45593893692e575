package com.ellelia.app;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.NamedObjectReference;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.UtilConstants;

import java.awt.Component;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Default implementation of NamedObjectReference. This class is externalizable.
 */
public class DefaultNamedObjectReference implements NamedObjectReference,
                                                    RelocatableBranch,
                                                    ControlFactory  {
    /** Serialization version */
    private static final int VERSION = 1;

    /** The name */
    private String name;

    /** Reference to the named object */
    private transient NamedObject ref;

    /** The parent branch */
    private transient Branch parentBranch;

    /**
     * Constructor
     */
    public DefaultNamedObjectReference() {
        this((String)null);
    }

    /**
     * Constructor
     */
    public DefaultNamedObjectReference(String newName) {
        name = newName;
        App app = App.getApp();
        // Each instance registers itself with the application when that application is a
        // NamedObjectHandler. This includes instances created by readFrom.
        if (app instanceof NamedObjectHandler) {
            ((NamedObjectHandler)app).register(this);
        }
    }

    /**
     * Constructor
     */
    public DefaultNamedObjectReference(NamedObject nob) {
        // A null object gives a null name and a null ref.
        this(nob != null ? nob.getName() : (String)null);
        this.ref = nob;
    }

    /**
     * Get the parent branch
     */
    public Branch getParentBranch() {
        return parentBranch;
    }

    /**
     * Set the parent branch
     */
    public void setParentBranch(Branch newParent) {
        parentBranch = newParent;
    }

    /**
     * Create a control for the referenced object, or a JLabel stating that
     * the NamedObject can't be resolved.
     */
    public Component createControl() {
        Component result = null;
        if (ref == null) {
            result = new JLabel(UtilConstants.get("unresolved.ref", name));
        } else if (ref instanceof ControlFactory) {
            result = ((ControlFactory)ref).createControl();
            if (result != null) {
                // A control shown through a reference is always disabled.
                result.setEnabled(false);
            }
        } else {
            result = new JLabel(UtilConstants.get("unresolved.ref", name));
            String NL_MSG = "A NamedObject that is not a ControlFactory";
            AppLogger.firewall(NL_MSG);
        }
        return result;
    }

    public void setName(String newName) {
        name = newName;
    }

    /**
     * Return the name of the NamedObject being referenced.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the reference to the NamedObject being referenced.
     */
    public NamedObject getNamedObject() {
        return ref;
    }

    public void setNamedObject(NamedObject newRef) {
        ref = newRef;
    }

    /**
     * Return the name.
     */
    public String toString() {
        return getName();
    }

    /**
     * Refresh the reference. Obtain a provider from the parent branch, or else
     * the application, and use that to find the target named object.
     * @see #refresh(NamedObjectProvider)
     */
    public void refresh() {
        NamedObjectProvider server;
        // A provider found via the parent branch takes precedence over the application.
        server = (NamedObjectProvider)BranchUtil.getBranch(parentBranch, NamedObjectProvider.class);
        if (server == null) {
            App app = App.getApp();
            if (app instanceof NamedObjectProvider) {
                server = (NamedObjectProvider)app;
            }
        }

        // With no provider, the ref and name stay unchanged.
        if (server != null) {
            refresh(server);
        }
    }

    /**
     * Refresh the reference. Call getNamedObjects() on the specified provider
     * to iterate through the default application name space. Like so. . .
     * <ul>
     * <li> If ref was not null and is found, ref is kept and the name is
     * updated from it.
     * <li> If ref was null, ref will be set to the first object matching the
     * name, or remains null if there is none.
     * <li> If ref was not null and is not found, ref will be set to the first
     * object matching the name, or null if there is none. Further matches are
     * logged as errors.
     * </ul>
     */
    public void refresh(NamedObjectProvider server) {
        NamedObject candidate = null;
        Iterator it = server.getNamedObjects();
        while (it.hasNext()) {
            NamedObject nob = (NamedObject)it.next();
            // References are skipped, so a reference never resolves to another reference.
            if (!(nob instanceof NamedObjectReference) &&
                                                allowReference(nob)) {
                // An identity match wins over name matches and adopts the object's current name,
                // so renames are followed.
                if (nob == ref) {
                    name = ref.getName();
                    return;
                } else if (nob.getName().equals(name)) {
                    // With no previous ref, the first name match is taken at once, and no
                    // duplicates are reported.
                    if (ref == null) {
                        ref = nob;
                        return;
                    } else if (candidate == null) {
                        candidate = nob;
                    } else {
                        String NL_DUP = "Duplicate matches for ";
                        AppLogger.firewall(NL_DUP + name);
                    }
                }
            }
        }
        // The previous ref was not found, so the first name match or null replaces it. Duplicates
        // are logged only on this path.
        ref = candidate;
    }

    /** Return true if this reference can refer to this namedObject. By default,
      * always return true. */
    protected boolean allowReference(NamedObject nob) {
        return true;
    }

    /**
     * Deserialize
     */
    public void readExternal(SerializationInput in)
                    throws IOException, ClassNotFoundException {
        // The ref is cleared, so a deserialized reference stays unresolved until refresh() is
        // called.
        ref = null;
        int version = in.readByteVersion();
        // Only version 1 is accepted; every other version throws.
        switch (version) {
            default:
                throw new UnsupportedVersion(version);
            case 1:
                name = FileUtil.readUTF(in, "name");
        }
    }

    /**
     * Deserialize a NamedObjectReference of the appropriate class
     */
    public static DefaultNamedObjectReference readFrom(SerializationInput in,
            Branch parent) throws IOException, ClassNotFoundException {
        in.startClass();
        String className = in.readClassName();
        // Convert old class name to new one.
        String NL_OLD_CLASS = "com.ellelia.util.DefaultNamedObjectReference";
        // Streams written with the old package name still load as this class.
        if (NL_OLD_CLASS.equals(className)) {
            String NL_NEW_CLASS = "com.ellelia.app.DefaultNamedObjectReference";
            className = NL_NEW_CLASS;
        }

        DefaultNamedObjectReference theRef = null;
        try {
            Class<? extends DefaultNamedObjectReference> theClass =
                    Class.forName(className).asSubclass(DefaultNamedObjectReference.class);
            // The class must have an accessible no-argument constructor.
            theRef =  (DefaultNamedObjectReference)theClass.newInstance();
            // The parent is set before readExternal, so a subclass can consult it while reading.
            theRef.setParentBranch(parent);
        } catch (InstantiationException e) {
            AppLogger.logException(e);
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            AppLogger.logException(e);
            throw new IOException(e.getMessage());
        }
        theRef.readExternal(in);
        in.endClass();
        return theRef;
   }

    /**
     * Serialize
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        // This order must mirror readFrom: class start, class name, then version and name, then
        // class end.
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }
    protected final void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, name, "name");
    }
}
