/*
 * Model for a stub's outgoing correlation settings: two boolean options, exposed through getters
 * and setters, that relate the correlation id to the message id and to the correlation id. It is a
 * leaf branch in the configuration tree and builds its own editor control. It persists itself
 * through the library's serialization streams. writeOn wraps the fields from writeExternal in a
 * class envelope that holds an envelope version and the class name. readFrom reverses this: it
 * creates the named class, attaches the parent, then reads the fields.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Holds outgoing correlation properties for stub responses.
 */
public class JMSStubResponseCorrelation implements ApplyableConfiguration, Branch, ParasoftExternalizable {

    /**
     * Version of class
     */
    private static final int VERSION = 1;
    private static final String NL_OUTGOING_MSG_CORR =
            MessagingConstants.get("outgoing.correlation");
    /**
     * Both flags start false, so a default-constructed instance, such as the one readFrom creates
     * before reading, has neither option on.
     */
    private boolean copyMsgIdToCorrelId = false;
    private boolean copyCorrelIdToCorrelId = false;

    /**
     * Property that holds the parent of this branch.
     */
    private transient Branch parentBranch;

    /**
     * Default constructor
     */
    public JMSStubResponseCorrelation() {
    }

    /**
     * Constructor which requires a parent.
     *
     * @param parentBranch The parent
     */
    public JMSStubResponseCorrelation(boolean correlIdToCorrelId,
            boolean msgIdToCorrelId,
            Branch parentBranch) {
        copyCorrelIdToCorrelId = correlIdToCorrelId;
        copyMsgIdToCorrelId = msgIdToCorrelId;
        this.parentBranch = parentBranch;
    }

    /**
     * Gets the parent of this branch
     */
    public Branch getParentBranch() {
        return parentBranch;
    }

    public boolean getCopyMsgToCorrel() {
        return copyMsgIdToCorrelId;
    }

    public void setCopyMsgToCorrel(boolean bool) {
        copyMsgIdToCorrelId = bool;
    }

    public boolean getCopyCorrelToCorrel() {
        return copyCorrelIdToCorrelId;
    }

    public void setCopyCorrelToCorrel(boolean bool) {
        copyCorrelIdToCorrelId = bool;
    }

    //*** ApplyableConfiguration, Branch ***
    /**
     * Gets the name for this branch
     */
    public String getName() {
        return NL_OUTGOING_MSG_CORR;
    }

    /**
     * Gets the unique key for this branch
     */
    public Object getKey() {
        return getName();
    }

    /**
     * Gets child ApplyableConfigurations
     */
    public Vector<ApplyableConfiguration> getApplyableConfigurations() {
        return null;
    }

    /**
     * Creates control
     */
    public Component createControl(Branch parentBranch) {
        // Each call builds a new control bound to this model.
        return new JMSStubResponseCorrelationControl(this, parentBranch);
    }

    //*** SerializationableObject ***
    /**
     * Writes out data to the output stream.
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);
        // The envelope version is fixed at 1. It is separate from VERSION, which tags the field
        // data written by writeExternal.
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Reads in data from the stream
     */
    public static JMSStubResponseCorrelation readFrom(SerializationInput in, Branch parentBranch)
            throws IOException, ClassNotFoundException {
        in.startClass();

        // Only envelope version 1 is accepted; any other value throws UnsupportedVersion before
        // the class name is read.
        int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }

        String className = in.readClassName();

        try {
            // Creates the object by reflection from the stored class name, through its no-argument
            // constructor. The cast throws ClassCastException if the name is not this class or a
            // subclass.
            JMSStubResponseCorrelation rc =
                    (JMSStubResponseCorrelation) Class.forName(className).newInstance();

            // The parent is transient and not in the stream, so it is attached here before
            // readExternal runs.
            rc.parentBranch = parentBranch;
            rc.readExternal(in);
            in.endClass();
            return rc;
        } catch (InstantiationException e) {
            // Reflection failures are rethrown as IOException with only the message text, so
            // callers deal with a single I/O failure type.
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Writes out data to the output stream.
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        // The order must match readExternal: the version byte, then the correlation-id flag, then
        // the message-id flag.
        out.writeByteVersion(VERSION);
        out.writeBoolean(copyCorrelIdToCorrelId, "copyCorrelIdToCorrelId");
        out.writeBoolean(copyMsgIdToCorrelId, "copyMsgIdToCorrelId");
    }

    /**
     * Reads in data from the stream
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Rejects versions above the current one or below 1; for example, a stream tagged 2 fails
        // here.
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        switch (version) {
            case 1:
                copyCorrelIdToCorrelId = in.readBoolean("copyCorrelIdToCorrelId");
                copyMsgIdToCorrelId = in.readBoolean("copyMsgIdToCorrelId");
                break;

            default:
                throw new UnsupportedVersion(version);
        }
    }

    /**
     * Returns a new one-item list holding this object, so the whole model is persisted as one
     * unit.
     */
    public List<ParasoftExternalizable> getExternalizables() {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        list.add(this);
        return list;
    }
}
