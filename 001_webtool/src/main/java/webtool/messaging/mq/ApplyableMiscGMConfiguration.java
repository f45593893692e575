/*
 * Holds miscellaneous get-message options for an MQ configuration: a wait interval, a correlation
 * ID and a flag for matching the response correlation ID to the request message ID. The
 * constructor attaches both pairs to this branch, and createControl hands this object to its
 * editor control. isListenOnly looks up the enclosing MQProperties branch. Serialization is
 * versioned: fields added in later versions come before the wait interval in the stream, and older
 * streams get defaults on read.
 */
package webtool.messaging.mq;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.io.IOException;
import java.util.Set;

import webtool.data.NameValuePair;
import webtool.messaging.MQProperties;
import webtool.messaging.MessagingConstants;

public class ApplyableMiscGMConfiguration extends AbstractApplyableConfiguration {
  private static final int     VERSION                          = 3;
  private static final String  STR_WAIT_INTERVAL                = MessagingConstants.get("wait.interval");
  private static final String  STR_MQ_MISC_OPTIONS              = MessagingConstants.get("mq.get.message.misc.options");
  private static final String  STR_IN_MILLIS                    = MessagingConstants.get("in.milliseconds");
  private static final String  STR_CORRELATION_ID               = MessagingConstants.get("correlation.id");

  /**
   * Starts as "-1" in the properties constructor.
   */
  private NameValuePair        waitInterval;
  private NameValuePair        correlationID;
  private boolean              matchRespCorrelIdToReqMsgId      = false;

  /**
   * Creates an unitialized version of ApplyableMiscGMConfiguration for deserialization purposes.
   * @deprecated To be used by de-serializer only.
   */
  @Deprecated
  public ApplyableMiscGMConfiguration() {
    // Used only before readExternal, which creates both pairs.
    init(STR_MQ_MISC_OPTIONS);
  }

  public ApplyableMiscGMConfiguration(MQProperties properties) {
    super(properties);
    init(STR_MQ_MISC_OPTIONS);

    // The name joins the wait-interval label with the milliseconds suffix; the default value is
    // the string "-1".
    waitInterval = new NameValuePair(STR_WAIT_INTERVAL + STR_IN_MILLIS, String.valueOf(-1));
    correlationID = new NameValuePair(STR_CORRELATION_ID, "");

    waitInterval.setParentBranch(this);
    correlationID.setParentBranch(this);

    init(STR_MQ_MISC_OPTIONS);
  }

  public Component createControl(Branch parentBranch) {
    return new MiscGMConfigurationControl(this, parentBranch);
  }

  public boolean isUsingDataSource(Set<String> columns) {
    if (waitInterval.isUsingDataSource(columns) || correlationID.isUsingDataSource(columns)) {
      return true;
    }

    return false;
  }

  public NameValuePair getWaitInterval() {
    return waitInterval;
  }

  public void setWaitInterval(NameValuePair waitInterval) {
    this.waitInterval = waitInterval;
    this.waitInterval.setParentBranch(this);
  }

  /**
   * @return the matchRespCorrelIdToReqMsgId
   */
  public boolean getMatchRespCorrelIdToReqMsgId() {
    return matchRespCorrelIdToReqMsgId;
  }

  /**
   * @param b the matchRespCorrelIdToReqMsgId to set
   */
  public void setMatchRespCorrelIdToReqMsgId(boolean b) {
    this.matchRespCorrelIdToReqMsgId = b;
  }

  /**
   * @return the correlationID
   */
  public NameValuePair getCorrelationID() {
    return correlationID;
  }

  /**
   * @param correlationID the correlationID to set
   */
  public void setCorrelationID(NameValuePair correlationID) {
    this.correlationID = correlationID;
    this.correlationID.setParentBranch(this);
  }

  public boolean isListenOnly() {
    // Finds the nearest MQProperties branch through BranchUtil and returns false when there is
    // none.
    MQProperties props = (MQProperties) BranchUtil.getBranch(this, MQProperties.class);
    return props != null ? props.isListenOnly() : false;
  }

  @Override
  public void writeExternal(SerializationOutput out) throws IOException {
    // Stream layout for version 3: version, superclass data, correlationID, match flag,
    // waitInterval.
    out.writeByteVersion(VERSION);

    super.writeExternal(out);

    correlationID.writeOn(out);
    out.writeBoolean(matchRespCorrelIdToReqMsgId, "matchRespCorrelIdToReqMsgId");
    waitInterval.writeOn(out);
  }

  @Override
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    int version = in.readByteVersion();

    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }

    super.readExternal(in);

    // The cases fall through: version 3 reads correlationID and then the flag, version 2 reads
    // only the flag, and version 1 reads neither. This mirrors the write order, where the newer
    // fields come before waitInterval.
    switch (version) {
    case 3:
      correlationID = NameValuePair.readFrom(in, this);
      // The name is reset to the current label after reading, whatever name was stored.
      correlationID.setName(STR_CORRELATION_ID);
    case 2:
      matchRespCorrelIdToReqMsgId = in.readBoolean("matchRespCorrelIdToReqMsgId");
    case 1:
      break;
    default:
      throw new UnsupportedVersion(version);
    }

    // waitInterval is the last field in every version, so it is read after the version-specific
    // part.
    waitInterval = NameValuePair.readFrom(in, this);
    // Streams from versions 1 and 2 carry no correlation ID, so an empty one is created and
    // attached.
    if (version < 3) {
      setCorrelationID(new NameValuePair(STR_CORRELATION_ID, ""));
    }
  }
}
