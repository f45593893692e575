/*
 * Holds a build date as milliseconds since the epoch, and bases equality, hashing, text and
 * serialization on that single long. writeExternal writes a format number and then the long, and
 * readExternal reads them in that order. writeOn and readFrom add a class frame with the class
 * name, so readFrom can rebuild the instance by reflection.
 */
package com.ellelia.simulator.component.dependency;

import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * This class holds the component dependency version.
 */
public class ComponentDependencyVersion implements ParasoftExternalizable {

    /**
     * Format number checked by readExternal; only 1 is accepted.
     */
    private static final int VERSION = 1;
    public static final long APP_BUILD_DATE = -1L;
    /**
     * Stays 0, the epoch, until setBuildDate or readExternal runs.
     */
    protected long buildDateTime;
    
    /**
     * Set the build date.
     */
    public void setBuildDate(Date date) {
        // Keeps only the millisecond value, so later changes to the passed Date do not reach this
        // object.
        this.buildDateTime = date.getTime();    
    }
    
    /**
     * Get the build date.
     */
    public Date getBuildDate() {
        // A new Date on each call, so callers cannot change the stored time through it.
        return new Date(this.buildDateTime);
    }
    
    public String toString() {
        // Date only, in the default locale; parsing this text back gives midnight of that day, so
        // it equals the original only if the original time was midnight.
        DateFormat format = DateFormat.getDateInstance();
        return format.format(this.getBuildDate());
    }
    
    public boolean equals(Object other) {
        boolean equals = false;
        if (other instanceof ComponentDependencyVersion) {
            ComponentDependencyVersion version = (ComponentDependencyVersion) other;
            // Exact millisecond comparison, so two times on the same day but at different hours
            // are not equal.
            equals = (version.getBuildDate().getTime() == this.buildDateTime);
        }
        return equals;
    }
    
    public int hashCode() {
        // Keeps only the low 32 bits of the long, e.g. 4294967297 (2^32 + 1) hashes to 1.
        return (int) this.buildDateTime;
    }

    public synchronized void writeExternal(SerializationOutput out)
        throws IOException {
        // write version -- update every time class changes
        out.writeIntVersion(VERSION);
        // Stored under the key buildDateTime, the same key readExternal reads.
        out.writeLong(this.buildDateTime, "buildDateTime"); //$NON-NLS-1$
    }

    public synchronized void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {

        int version = in.readIntVersion();

        switch (version) {
        case 1:
            this.buildDateTime = in.readLong("buildDateTime"); //$NON-NLS-1$
            break;
        default:
            throw new UnsupportedVersion(version);
        }
    }

    /**
     * Reverses writeOn; any reflection failure becomes an IOException that keeps only the message.
     */
    public static ComponentDependencyVersion readFrom(SerializationInput in)
        throws IOException, ClassNotFoundException {
        ComponentDependencyVersion cdVersion = null;
        in.startClass();
        String className = in.readClassName();
        try {
            cdVersion =
                    (ComponentDependencyVersion) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        cdVersion.readExternal(in);
        in.endClass();
        return cdVersion;
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

}
