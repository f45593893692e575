/*
 * Represents a dependency on a component as a type string plus an optional
 * ComponentDependencyVersion, with value equality over both parts and versioned serialization.
 * writeOn wraps the object in a class frame that carries its class name, so readFrom can recreate
 * the same class by reflection before readExternal fills it. The read and write methods must keep
 * the same field order, and cdVersion travels through its own writeOn and readFrom pair.
 */
package com.ellelia.simulator.component.dependency;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * This class holds the component dependency and the version.
 * The type is the component type.
 */
public class ComponentDependency implements ParasoftExternalizable {

    /**
     * Written first by writeExternal; readExternal accepts only this value and throws
     * UnsupportedVersion for any other.
     */
    private static final int VERSION = 1;
    protected String type = ""; //$NON-NLS-1$
    protected ComponentDependencyVersion cdVersion;    
    
    /**
     * Get the component dependency version.
     */
    public ComponentDependencyVersion getCdVersion() {
        return this.cdVersion;
    }
    
    /**
     * Set the component dependency version.
     */
    public void setCdVersion(ComponentDependencyVersion cdVersion) {
        this.cdVersion = cdVersion;
    }

    /**
     * Get the component type, a string indicating the component name.
     */
    public String getType() {
        return this.type;
    }

    /**
     * Set the component type, a string indicating the component name.
     */
    public void setType(String type) {
        this.type = type;
    }

    public boolean equals(Object other) {
        boolean equals = false;
        if (other instanceof ComponentDependency) {
            ComponentDependency dep = (ComponentDependency) other;
            // A null cdVersion matches only another null cdVersion, and types compare by exact,
            // case-sensitive string equality.
            if (dep.getType().equals(this.type) &&
                (cdVersion == null ? dep.getCdVersion() == null : cdVersion.equals(dep.getCdVersion()))) {
                equals = true;
            }
        }
        return equals;
    }
    
    public int hashCode() {
        // Adds the two hashes and uses 0 for a null version, so it depends on the same two fields
        // that equals compares.
        return this.type.hashCode() + (this.cdVersion == null ? 0 : this.cdVersion.hashCode());
    }    

    public synchronized void writeExternal(SerializationOutput out)
        throws IOException {
        // write version -- update every time class changes
        out.writeIntVersion(VERSION);

        out.writeUTF(this.type, "type"); //$NON-NLS-1$

        // cdVersion must be set before writing, because writeOn is called on it without a null
        // check.
        cdVersion.writeOn(out);

    }

    public synchronized void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {
        int version = in.readIntVersion();
        switch (version) {
        case 1:
            this.type = in.readUTF("type"); //$NON-NLS-1$

            cdVersion = ComponentDependencyVersion.readFrom(in);
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    public static ComponentDependency readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {
        ComponentDependency cd = null;
        // The steps mirror writeOn: class frame, class name, fields, end of frame. The named class
        // needs a no-argument constructor, and any reflective failure is rethrown as an
        // IOException that carries only the message.
        in.startClass();
        String className = in.readClassName();
        try {
            cd =
                    (ComponentDependency) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        cd.readExternal(in);
        in.endClass();
        return cd;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

}
