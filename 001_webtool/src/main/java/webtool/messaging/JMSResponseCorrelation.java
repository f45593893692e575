package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.VariableResolverUtil;

import java.awt.Component;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.data.NameValuePair;

/**
 * Holds correlation properties for matching JMS responses.
 */
public class JMSResponseCorrelation implements ApplyableConfiguration, Branch, ParasoftExternalizable {

    /**
     * Version of class
     */
    private static final int VERSION = 3;
    /**
     * Title of control
     */
    private static final String STR_RESPONSE_MSG_CORR = MessagingConstants.get("response.message.correlation");
    /**
     * Title used when isClient is false. getName, getKey and createControl all switch on that
     * flag.
     */
    private static final String STR_INCOMING_MSG_CORR = MessagingConstants.get("incoming.message.correlation");
    /**
     * True if the published message id is matched with the correlation id
     */
    private boolean correlateMsgIdToCorrelId = false;
    /**
     * True if the published correlation id is matched with the correlation id
     */
    private boolean correlateCorrelIdToCorrelId = false;
    /**
     * Name/Value pair to hold desired correlation id.
     */
    private NameValuePair correlationId =
            JNDIProperties.createNewNameValuePair("JMSCorrelationID", "", false);
    /**
     * A user specified message selector
     */
    private String messageSelector;
    /**
     * Neither field is written by writeExternal. readFrom sets the parent, and isClient is true
     * again after a read.
     */
    private transient Branch parentBranch;
    private transient boolean isClient = true;

    /**
     * Default constructor
     */
    public JMSResponseCorrelation() {
        // The selector starts empty rather than null. readFrom creates instances through this
        // constructor.
        messageSelector = "";
    }

    /**
     * Constructor which requires a parent.
     *
     * @param correlIdToCorrelId True if matching correlation id
     * @param msgIdToCorrelId True if correlating the incoming msgID to the
     * published correlation id
     * @param messageSelector user-specified message property query string
     * @param parentBranch The parent
     */
    public JMSResponseCorrelation(boolean correlIdToCorrelId,
            boolean msgIdToCorrelId,
            String messageSelector,
            Branch parentBranch) {
        correlateCorrelIdToCorrelId = correlIdToCorrelId;
        correlateMsgIdToCorrelId = msgIdToCorrelId;
        this.messageSelector = messageSelector;
        this.parentBranch = parentBranch;
    }

    /**
     * Gets the parent of this branch
     *
     * @return Branch
     */
    public Branch getParentBranch() {
        return parentBranch;
    }

    /**
     * Gets add message to correlation id term
     *
     * @return True if add matching message id with correlation id
     */
    public boolean getAddMsgToCorrelTerm() {
        return correlateMsgIdToCorrelId;
    }

    /**
     * Sets add message to correlation id term
     *
     * @param bool True if adding msg id with correl id
     */
    public void setAddMsgToCorrelTerm(boolean bool) {
        correlateMsgIdToCorrelId = bool;
    }

    /**
     * Gets add correlation id to correlation id term
     *
     * @return True if adding correlation with correl id
     */
    public boolean getAddCorrelToCorrelTerm() {
        return correlateCorrelIdToCorrelId;
    }

    /**
     * Sets add correlation id to correlation id term
     *
     * @param bool True for adding correlId with correl id
     */
    public void setAddCorrelToCorrelTerm(boolean bool) {
        correlateCorrelIdToCorrelId = bool;
    }

    /**
     * Gets the user provided message selector
     *
     * @return The message selector query string
     */
    public String getMessageSelector() {
        return messageSelector;
    }

    /**
     * Sets the user provided message selector
     *
     * @param msg The message selector query string
     */
    public void setMessageSelector(String msg) {
        messageSelector = msg;
    }

    /**
     * Gets the name-value pair holding a correlation id
     *
     * @return NameValuePair with name of Correlation and desired value
     */
    public NameValuePair getCorrelationId() {
        return correlationId;
    }

    /**
     * Sets the name-value pair holding a correlation id
     *
     * @param id NameValuePair with name of Correlation and desired value
     */
    public void setCorrelationId(NameValuePair id) {
        // A null argument is ignored, so correlationId is never null. isUsingDataSource and
        // writeExternal dereference it without a check.
        if (id != null) {
            correlationId = id;
        }
    }

    //*** ApplyableConfiguration, Branch ***
    /**
     * Gets the name for this branch
     *
     * @return String
     */
    public String getName() {
        // The name is also the key, so toggling isClient changes the key.
        if (isClient) {
            return STR_RESPONSE_MSG_CORR;
        }
        return STR_INCOMING_MSG_CORR;
    }

    /**
     * Gets the unique key for this branch
     *
     * @return Object
     */
    public Object getKey() {
        return getName();
    }

    /**
     * Gets child ApplyableConfigurations
     *
     * @return null
     */
    public Vector<ApplyableConfiguration> getApplyableConfigurations() {
        return null;
    }

    /**
     * Both checks always run. The result is true if the correlation id pair or the message
     * selector uses any of the given columns.
     */
    public boolean isUsingDataSource(Set<String> columns) {
        boolean ret = false;
        if (correlationId.getUseDataSource(columns)) {
            ret = true;
        }
        if (VariableResolverUtil.isUsingAccessorForColumns(columns, getMessageSelector())) {
            ret = true;
        }

        return ret;
    }

    /**
     * Creates control
     *
     * @param parentBranch The parent
     * @return control
     */
    public Component createControl(Branch parentBranch) {
        if (isClient) {
            return new JMSResponseCorrelationControl(this, parentBranch);
        }
        return new JMSCallBackCorrelationControl(this, parentBranch);
    }

    //*** SerializationableObject ***
    /**
     * Writes out data to the output stream.
     *
     * @param out The output stream to write to
     * @exception IOException Thrown on any error writing to the stream
     */
    public final void writeOn(SerializationOutput out) throws IOException {
        // The outer frame version is fixed at 1 and is separate from VERSION, which writeExternal
        // writes inside the frame.
        out.startClass(this);
        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);
        out.endClass();
    }

    /**
     * Reads in data from the stream
     *
     * @param in The stream to read from
     * @param parentBranch The parent
     * @return JMSResponseCorrelation
     * @exception IOException Thrown on any error reading from the stream
     * @exception ClassNotFoundException Thrown if class is not found
     */
    public static JMSResponseCorrelation readFrom(SerializationInput in, Branch parentBranch)
            throws IOException, ClassNotFoundException {
        in.startClass();

        // Only outer frame version 1 is accepted. Any other value throws UnsupportedVersion.
        int tver = in.readIntVersion();
        if (tver != 1) {
            throw new UnsupportedVersion(tver);
        }

        String className = in.readClassName();

        try {
            // The class named in the stream must have a public no-argument constructor.
            // Instantiation failures become an IOException that carries only the message.
            JMSResponseCorrelation rc =
                    (JMSResponseCorrelation) Class.forName(className).newInstance();

            // The parent is not serialized, so it is attached here, before the fields are read.
            rc.parentBranch = parentBranch;
            rc.readExternal(in);
            in.endClass();
            return rc;
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Writes out data to the output stream.
     *
     * @param out The output stream to write to
     * @exception IOException Thrown on any error writing to the stream
     */
    public void writeExternal(SerializationOutput out) throws IOException {
        // Field order is version byte, correlation id pair, correlId flag, msgId flag, selector.
        // readExternal reads the fields in the same order.
        out.writeByteVersion(VERSION);
        correlationId.writeOn(out);
        out.writeBoolean(correlateCorrelIdToCorrelId, "correlateCorrelIdToCorrelId");
        out.writeBoolean(correlateMsgIdToCorrelId, "correlateMsgIdToCorrelId");
        out.writeUTF(messageSelector, "messageSelector");
    }

    /**
     * Reads in data from the stream
     *
     * @param in The stream to read from
     * @exception IOException Thrown on any error reading from the stream
     * @exception ClassNotFoundException Thrown if class is not found
     */
    public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if (version > VERSION || version < 1) {
            throw new UnsupportedVersion(version);
        }

        // Version 1 data has no correlation id pair, so the default JMSCorrelationID pair with an
        // empty value is kept.
        switch (version) {
            case 1:
                //nothing to do
                break;

            case 2:
            case 3:
                correlationId = NameValuePair.readFrom(in, this);
                // Version 2 pairs were saved without the extra options, so they are added here.
                // Version 3 pairs already carry them.
                if (version < 3) {
                    JNDIProperties.addExtraOptions(correlationId, false);
                }
                break;

            default:
                throw new UnsupportedVersion(version);
        }
        // These fields are present in every version and follow the optional pair.
        correlateCorrelIdToCorrelId = in.readBoolean("correlateCorrelIdToCorrelId");
        correlateMsgIdToCorrelId = in.readBoolean("correlateMsgIdToCorrelId");
        messageSelector = in.readUTF("messageSelector");
    }

    public boolean getIsClient() {
        return isClient;
    }

    void setIsClient(boolean isClient) {
        this.isClient = isClient;
    }

    /**
     * The object serializes itself as its single externalizable.
     */
    public List<ParasoftExternalizable> getExternalizables() {
        List<ParasoftExternalizable> list = new Vector<ParasoftExternalizable>();
        list.add(this);
        return list;
    }
}
