/*
 * Holds the other MQ message descriptor fields for a put: nine NameValuePairs (expiry, sequence
 * number, reply queue and manager, put application, application ID and origin data, user ID,
 * correlation ID), an MQMessageType and an eight-character format code. The constructor builds
 * every pair with a default and attaches it to this branch. Data-source checks and search walk all
 * nine pairs, but not the message type or the format code. The serialized form is versioned:
 * fields added in later versions are written first, and readExternal uses a falling-through switch
 * plus defaults to load streams from versions 1 to 5.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.messaging.MQMessageType;
import webtool.messaging.MQProperties;

public class ApplyableMiscPMConfiguration extends AbstractApplyableConfiguration implements Searchable {
  /**
   * These labels are plain literals and serve both as pair names and as search field names.
   */
  private static final String      NL_LABEL                   = "Other MQMD Fields";
  private static final int         VERSION                    = 5;
  private static final String      NL_EXPIRY                  = "Expiry (in tenths of a second)";
  private static final String      NL_MESSAGE_SEQUENCE_NUMBER = "Message sequence number";
  private static final String      NL_REPLY_QUEUE_MANAGER_NAME = "Reply queue manager name";
  private static final String      NL_REPLY_QUEUE_NAME        = "Reply queue name";
  private static final String      NL_PUT_APPLICATION_NAME    = "Put application name";
  private static final String      NL_APPLICATION_ID_DATA     = "Application ID data";
  private static final String      NL_ORIGINATING_APPLICATION_DATA = "Originating application data";
  private static final String      NL_USER_ID                 = "User ID";
  private static final String      NL_CORRELATION_ID          = "Correlation ID";

  private NameValuePair            expiry;
  private NameValuePair            messageSequenceNumber;
  private NameValuePair            replyToQueueManagerName;
  private NameValuePair            replyToQueueName;
  private NameValuePair            putApplicationName;
  private NameValuePair            applicationIdData;
  private NameValuePair            applicationOriginData;
  private NameValuePair            userId;
  private NameValuePair            correlationID;
  private MQMessageType            messageType;
  /**
   * Defaults to eight spaces, and deserialization falls back to the same value.
   */
  private String                   mqfmt = "        "; // the MQ Format Code (8 letters)

  /**
   * Creates an unitialized version of ApplyableMiscPMConfiguration for deserialization purposes.
   * @deprecated To be used by de-serializer only.
   */
  @Deprecated
  public ApplyableMiscPMConfiguration() {
    // Leaves every pair and messageType null until readExternal fills them.
    init(NL_LABEL);
  }

  public ApplyableMiscPMConfiguration(MQProperties properties) {
    super(properties);
    init(NL_LABEL);

    correlationID = new NameValuePair(NL_CORRELATION_ID, "");
    correlationID.setParentBranch(this);
    // Expiry defaults to "-1"; all the other pairs default to empty strings.
    expiry = new NameValuePair(NL_EXPIRY, "-1"); //$NON-NLS-1$
    expiry.setParentBranch(this);
    messageSequenceNumber = new NameValuePair(NL_MESSAGE_SEQUENCE_NUMBER, "");
    messageSequenceNumber.setParentBranch(this);
    replyToQueueManagerName = new NameValuePair(NL_REPLY_QUEUE_MANAGER_NAME, "");
    replyToQueueManagerName.setParentBranch(this);
    replyToQueueName = new NameValuePair(NL_REPLY_QUEUE_NAME, "");
    replyToQueueName.setParentBranch(this);
    putApplicationName = new NameValuePair(NL_PUT_APPLICATION_NAME, "");
    putApplicationName.setParentBranch(this);

    applicationIdData = new NameValuePair(NL_APPLICATION_ID_DATA, "");
    applicationIdData.setParentBranch(this);

    applicationOriginData = new NameValuePair(NL_ORIGINATING_APPLICATION_DATA, "");
    applicationOriginData.setParentBranch(this);
    userId = new NameValuePair(NL_USER_ID, "");
    userId.setParentBranch(this);
    // messageType is not a NameValuePair, so it has no parent branch to set.
    messageType = new MQMessageType();
  }

  public Component createControl(Branch parentBranch) {
    return new MiscPMConfigurationControl(this, parentBranch);
  }

  /**
   * Checks the nine pairs through their getters and stops at the first match; messageType and
   * mqfmt never count as using a data source.
   */
  public boolean isUsingDataSource(Set<String> columns) {
    if (getCorrelationID().isUsingDataSource(columns) || getExpiry().isUsingDataSource(columns)
        || getMessageSequenceNumber().isUsingDataSource(columns)
        || getReplyToQueueManagerName().isUsingDataSource(columns)
        || getReplyToQueueName().isUsingDataSource(columns)
        || getPutApplicationName().isUsingDataSource(columns)
        || getApplicationIdData().isUsingDataSource(columns)
        || getApplicationOriginData().isUsingDataSource(columns)
        || getUserId().isUsingDataSource(columns)) {
      return true;
    }

    return false;
  }

  public NameValuePair getCorrelationID() {
    return correlationID;
  }

  public void setCorrelationID(NameValuePair correlationID) {
    this.correlationID = correlationID;
    this.correlationID.setParentBranch(this);
  }

  public NameValuePair getApplicationOriginData() {
    return applicationOriginData;
  }

  public void setApplicationOriginData(NameValuePair applicationOriginData) {
    this.applicationOriginData = applicationOriginData;
    this.applicationOriginData.setParentBranch(this);
  }

  public NameValuePair getExpiry() {
    return expiry;
  }

  public void setExpiry(NameValuePair expiry) {
    this.expiry = expiry;
    this.expiry.setParentBranch(this);
  }

  public NameValuePair getMessageSequenceNumber() {
    return messageSequenceNumber;
  }

  public void setMessageSequenceNumber(NameValuePair messageSequenceNumber) {
    this.messageSequenceNumber = messageSequenceNumber;
    this.messageSequenceNumber.setParentBranch(this);
  }

  public NameValuePair getPutApplicationName() {
    return putApplicationName;
  }

  public void setPutApplicationName(NameValuePair putApplicationName) {
    this.putApplicationName = putApplicationName;
    this.putApplicationName.setParentBranch(this);
  }

  /**
   * @return the applicationIdData
   */
  public NameValuePair getApplicationIdData() {
    return applicationIdData;
  }

  /**
   * @param applicationIdData the applicationIdData to set
   */
  public void setApplicationIdData(NameValuePair applicationIdData) {
    this.applicationIdData = applicationIdData;
    this.applicationIdData.setParentBranch(this);
  }

  /**
   * @return the replyToQueueManagerName
   */
  public NameValuePair getReplyToQueueManagerName() {
    return replyToQueueManagerName;
  }

  /**
   * @param replyToQueueManagerName the replyToQueueManagerName to set
   */
  public void setReplyToQueueManagerName(NameValuePair replyToQueueManagerName) {
    this.replyToQueueManagerName = replyToQueueManagerName;
    this.replyToQueueManagerName.setParentBranch(this);
  }

  /**
   * @return the replyToQueueName
   */
  public NameValuePair getReplyToQueueName() {
    return replyToQueueName;
  }

  /**
   * @param replyToQueueName the replyToQueueName to set
   */
  public void setReplyToQueueName(NameValuePair replyToQueueName) {
    this.replyToQueueName = replyToQueueName;
    this.replyToQueueName.setParentBranch(this);
  }

  /**
   * @return the userId
   */
  public NameValuePair getUserId() {
    return userId;
  }

  /**
   * @param userId the userId to set
   */
  public void setUserId(NameValuePair userId) {
    this.userId = userId;
    this.userId.setParentBranch(this);
  }

  /**
   * @return An MQ Message Type
   */
  public MQMessageType getMessageType() {
    return messageType;
  }

  /**
   * The value is returned and stored as given; the setter does not check the eight-character
   * length.
   */
  public String getMQFMT() {
    return mqfmt;
  }

  public void setMQFMT(String s) {
    mqfmt = s;
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    // The third argument matches the default passed to readString.
    out.writeString(mqfmt, "mqfmt", "        ");
    // Write order for version 5: mqfmt, messageType, applicationIdData, correlationID, then the
    // seven fields that exist in every version; readExternal depends on this order.
    messageType.writeOn(out);
    applicationIdData.writeOn(out);
    correlationID.writeOn(out);
    expiry.writeOn(out);
    messageSequenceNumber.writeOn(out);
    replyToQueueManagerName.writeOn(out);
    replyToQueueName.writeOn(out);
    putApplicationName.writeOn(out);
    applicationOriginData.writeOn(out);
    userId.writeOn(out);
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();

    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    // The cases fall through, so each version reads its own fields plus those of every older
    // version. For a version 3 stream, applicationIdData and correlationID are read here, then the
    // seven common fields, and then messageType is replaced with a new default while mqfmt keeps
    // its eight-space initial value.
    switch (version) {
    case 5:
      mqfmt = in.readString("mqfmt", "        ");
      // Guards against a null result so that mqfmt always holds a string.
      if (mqfmt == null)
        mqfmt = "        ";
    case 4:
      messageType = MQMessageType.readFrom(in);
    case 3:
      applicationIdData = NameValuePair.readFrom(in, this);
    case 2:
      correlationID = NameValuePair.readFrom(in, this);
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    // These seven pairs are present in every version and always come after the version-specific
    // fields.
    expiry = NameValuePair.readFrom(in, this);
    messageSequenceNumber = NameValuePair.readFrom(in, this);
    replyToQueueManagerName = NameValuePair.readFrom(in, this);
    replyToQueueName = NameValuePair.readFrom(in, this);
    putApplicationName = NameValuePair.readFrom(in, this);
    applicationOriginData = NameValuePair.readFrom(in, this);
    userId = NameValuePair.readFrom(in, this);

    // These defaults run after the common fields have been read, so they only fill in the fields
    // that the older stream lacked.
    if (version < 4) {
      messageType = new MQMessageType();
    }

    if (version < 3) {
      // The setter is used here so the new pair is attached to this branch.
      setApplicationIdData(new NameValuePair(NL_APPLICATION_ID_DATA, ""));
    }

    if (version < 2) {
      setCorrelationID(new NameValuePair(NL_CORRELATION_ID, ""));
    }
  }

  /**
   * Lists the nine labels in the same order that getSearchFields adds the pairs.
   */
  public static List<String> getSearchFieldNames() {
    return Arrays.asList(new String[] { NL_EXPIRY, NL_MESSAGE_SEQUENCE_NUMBER, NL_REPLY_QUEUE_MANAGER_NAME,
        NL_REPLY_QUEUE_NAME, NL_PUT_APPLICATION_NAME, NL_APPLICATION_ID_DATA, NL_ORIGINATING_APPLICATION_DATA,
        NL_USER_ID, NL_CORRELATION_ID });
  }

  @Override
  public List<SearchField> getSearchFields() {
    // Concatenates each pair's search fields in the same order as getSearchFieldNames.
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(expiry.getSearchFields());
    fields.addAll(messageSequenceNumber.getSearchFields());
    fields.addAll(replyToQueueManagerName.getSearchFields());
    fields.addAll(replyToQueueName.getSearchFields());
    fields.addAll(putApplicationName.getSearchFields());
    fields.addAll(applicationIdData.getSearchFields());
    fields.addAll(applicationOriginData.getSearchFields());
    fields.addAll(userId.getSearchFields());
    fields.addAll(correlationID.getSearchFields());
    return fields;
  }

}
