/*
 * Holds the settings for a TIBCO protocol connection: service, network, daemon, send and reply
 * subjects and field names, and a time limit, each kept as a NameValuePair. It also holds the send
 * and receive delivery modes and the inbox, listen-only and keep-alive flags. readExternal and
 * writeExternal move these through a versioned stream whose field order must match between the
 * two. writeXML renders the same settings as one Configuration element. isReady, isUsingDataSource
 * and the search-field methods query the seven connection and subject pairs, and the search fields
 * add the time limit only for delivery mode 2.
 */
package webtool.messaging;

import com.ellelia.net.tibrv.ITibcoRVMessageConstants;
import com.ellelia.util.Branch;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.data.NameValuePair;

 public class TIBCOProperties extends ProtocolProperties
    implements ReadyProvider, ITibcoRVMessageConstants {

  
  /**
   * Stream format version that writeExternal always writes; readExternal accepts versions 1
   * through 4 and rejects any other.
   */
  private static final int VERSION = 4;
  
  private static final String NL_SERVICE              = "";
  private static final String NL_NETWORK              = "";
  private static final String NL_DAEMON               = "DAEMON";
  private static final String NL_SEND_SUBJECT         = "Send Subject";
  private static final String NL_REPLY_SUBJECT        = "Reply Subject";
  private static final String NL_SEND_FIELD_NAME      = "Send Field Name";
  private static final String NL_REPLY_FIELD_NAME     = "Reply Field Name";
  private static final String NL_TIME_LIMIT           = "Time Limit";
  
  /**
   * Attribute names used only by writeXML, kept apart from the display labels above.
   */
  private static final String NL_DAEMON_ATTR             = "daemon";
  private static final String NL_NETWORK_ATTR            = "network";
  private static final String NL_SERVICE_ATTR            = "service";
  private static final String NL_SEND_SUBJECT_ATTR       = "sendSubject";
  private static final String NL_SEND_FIELD_NAME_ATTR    = "sendFieldName";
  private static final String NL_CREATE_INBOX_ATTR       = "createInbox";
  private static final String NL_REPLY_SUBJECT_ATTR      = "replySubject";
  private static final String NL_REPLY_FIELD_NAME_ATTR   = "replyFieldName";
  /**
   * XML attribute for the send delivery mode, whose value is one of the two labels that follow.
   */
  private final static String NL_DELIVERY    = "messageDelivery";
  private final static String NL_RELIABLE    = "Reliable";
  private final static String NL_CERTIFIED   = "Certified";
  private final static String NL_TIME_LIMIT_PROP  = "timeLimit";
  private static final String NL_KEEP_ALIVE   = "keepAlive";
  
  /**
   * Every pair except service and network starts with its own label as its value.
   */
  private NameValuePair service         = new NameValuePair(NL_SERVICE, "");
  private NameValuePair network         = new NameValuePair(NL_NETWORK, "");
  private NameValuePair daemon          = new NameValuePair(NL_DAEMON, NL_DAEMON);
  private NameValuePair sendSubject     = new NameValuePair(NL_SEND_SUBJECT, NL_SEND_SUBJECT);
  private NameValuePair replySubject    = new NameValuePair(NL_REPLY_SUBJECT, NL_REPLY_SUBJECT);
  private NameValuePair sendFieldName   = new NameValuePair(NL_SEND_FIELD_NAME, NL_SEND_FIELD_NAME);
  private NameValuePair replyFieldName  = new NameValuePair(NL_REPLY_FIELD_NAME, NL_REPLY_FIELD_NAME);
  
  /**
   * Set to "0" by the constructor and replaced by readExternal only when the stream version is 2
   * or higher.
   */
  private NameValuePair timeLimit;
  private boolean inbox = true;
  /**
   * writeXML treats 1 as Reliable and anything else as Certified; getSearchFields treats 2 as the
   * case that needs a time limit.
   */
  private int sendMessageDelivery = 1;
  private int receiveMessageDelivery = 1;
  
  private boolean listenOnly = false;
  private boolean keepAlive = false;
  
  public TIBCOProperties() {
    this(null);
  }
  
  public TIBCOProperties(Branch parentBranch) {
    this(parentBranch, false);
  }
  
  /**
   * All other constructors end here; listenOnly and timeLimit are set only after the superclass
   * has received the parent branch.
   */
  public TIBCOProperties(Branch parentBranch, boolean listenOnly) {
    
    super(parentBranch);
    
    this.listenOnly = listenOnly;
    this.timeLimit = new NameValuePair(NL_TIME_LIMIT, "0");
  }

  public NameValuePair getService() {
    return service;
  }

  /**
   * Null is ignored by each pair setter, so a setter never clears a field; only readExternal
   * replaces these pairs unchecked.
   */
  public void setService(NameValuePair pair) {
    if (pair != null) service = pair;
  }

  public NameValuePair getNetwork() {
    return network;
  }

  public void setNetwork(NameValuePair pair) {
    if (pair != null) network = pair;
  }

  public NameValuePair getDaemon() {
    return daemon;
  }

  public void setDaemon(NameValuePair pair) {
    if (pair != null) daemon = pair;
  }

  public NameValuePair getSendSubject() {
    return sendSubject;
  }

  public void setSendSubject(NameValuePair pair) {
    if (pair != null) sendSubject = pair;
  }

  public NameValuePair getReplySubject() {
    return replySubject;
  }

  public void setReplySubject(NameValuePair pair) {
    if (pair != null) replySubject = pair;
  }

  public NameValuePair getSendFieldName() {
    return sendFieldName;
  }

  public void setSendFieldName(NameValuePair pair) {
    if (pair != null) sendFieldName = pair;
  }

  public NameValuePair getReplyFieldName() {
    return replyFieldName;
  }

  public void setReplyFieldName(NameValuePair pair) {
    if (pair != null) replyFieldName = pair;
  }

  public NameValuePair getTimeLimit() {
    return timeLimit;
  }

  public void setTimeLimit(NameValuePair pair) {
    if (pair != null) timeLimit = pair;
  }
  
  public boolean usesInbox() {
    return inbox;
  }
  
  /**
   * Returns the value just stored, not the previous one.
   */
  public boolean setInbox(boolean inbox) {
    return this.inbox = inbox;
  }
  
  /**
   * Short-circuits on the first of the seven pairs that reports any of the given columns; the time
   * limit is not consulted.
   */
  public boolean isUsingDataSource(Set<String> columns) {
    if (service.isUsingDataSource(columns)
        || network.isUsingDataSource(columns)
        || daemon.isUsingDataSource(columns)
        || sendSubject.isUsingDataSource(columns)
        || replySubject.isUsingDataSource(columns)
        || sendFieldName.isUsingDataSource(columns)
        || replyFieldName.isUsingDataSource(columns)) {
      return true;
    }
    return false;
  }
  
  /**
   * Ready only when all seven connection and subject pairs are ready; one pair that is not ready
   * makes the whole set not ready.
   */
  public boolean isReady() {
    if (service.isReady()
        && network.isReady()
        && daemon.isReady()
        && sendSubject.isReady()
        && replySubject.isReady()
        && sendFieldName.isReady()
        && replyFieldName.isReady()) {
      return true;
    }
    return false;
  }

  public int getSendMessageDelivery() {
    return sendMessageDelivery;
  }

  public void setSendMessageDelivery(int msgDelivery) { sendMessageDelivery = msgDelivery; }
  
  public int getReceiveMessageDelivery() {
    return receiveMessageDelivery;
  }

  public void setReceiveMessageDelivery(int msgDelivery) { receiveMessageDelivery = msgDelivery; }
  
  public boolean isListenOnly() {
    return listenOnly;
  }

  public void setListenOnly(boolean listenOnly) {
    this.listenOnly = listenOnly;
  }
  public boolean isKeepAlive() {
    return keepAlive;
  }

  public void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  /**
   * The cases fall through, so each version reads its own extra fields and then those of every
   * older version. Version 3, for example, reads listenOnly, the receive mode, the send mode and
   * the time limit, and leaves keepAlive as it was. Version 1 reads none of these, so the time
   * limit stays "0".
   */
  protected void readExternal(SerializationInput in) throws java.io.IOException, ClassNotFoundException {
    
    int version = in.readByteVersion();
    switch (version) {
      default:
        throw new UnsupportedVersion(version);
      case 4:
        // The second argument is the value used when the stream lacks the entry, matching the
        // write in writeExternal.
        keepAlive = in.readBoolean(NL_KEEP_ALIVE, false);
      case 3:
        listenOnly = in.readBoolean("listenOnly");
        receiveMessageDelivery = in.readInt("receiveMessageDelivery", 1);
      case 2:
        sendMessageDelivery = in.readInt("sendMessageDelivery", 1);
        timeLimit = NameValuePair.readFrom(in, null);
      case 1:
        break;
    }

    // Read for every accepted version, after the version-specific block, in the same order
    // writeExternal uses.
    inbox = in.readBoolean("inbox", true);

    service = NameValuePair.readFrom(in, null);
    network = NameValuePair.readFrom(in, null);
    daemon = NameValuePair.readFrom(in, null);
    sendSubject = NameValuePair.readFrom(in, null);
    replySubject = NameValuePair.readFrom(in, null);
    sendFieldName = NameValuePair.readFrom(in, null);
    replyFieldName = NameValuePair.readFrom(in, null);
  }

  protected void writeExternal(SerializationOutput out) throws IOException {
    // Always writes the newest layout, so the order below must stay identical to the full case 4
    // path of readExternal.
    out.writeByteVersion(VERSION);

    out.writeBoolean(keepAlive, NL_KEEP_ALIVE, false);
    
    out.writeBoolean(listenOnly, "listenOnly");
    
    out.writeInt(receiveMessageDelivery, "receiveMessageDelivery", 1);
    
    out.writeInt(sendMessageDelivery, "sendMessageDelivery", 1);
    // Requires a non-null timeLimit, which the constructor and the null-ignoring setter ensure
    // unless readExternal stored whatever readFrom returned.
    timeLimit.writeOn(out);
    
    out.writeBoolean(inbox, "inbox", true);
    
    service.writeOn(out);
    network.writeOn(out);
    daemon.writeOn(out);
    sendSubject.writeOn(out);
    replySubject.writeOn(out);
    sendFieldName.writeOn(out);
    replyFieldName.writeOn(out);
  }

  /**
   * Writes one self-closing element using each pair's stubbed value. The send mode becomes
   * Reliable for 1 and Certified otherwise, so 2 is written as Certified.
   */
  public void writeXML(Writer out) throws IOException {
    out.write("<Configuration");
    out.write(XMLUtil.getAttribute(NL_DAEMON_ATTR, daemon.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_NETWORK_ATTR, network.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_SERVICE_ATTR, service.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_SEND_SUBJECT_ATTR, sendSubject.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_SEND_FIELD_NAME_ATTR, sendFieldName.getStubbedValue()));
    // Only the send mode is written here; the receive mode and listen-only flag have no XML
    // attribute.
    out.write(XMLUtil.getAttribute(NL_DELIVERY, sendMessageDelivery == 1 ? NL_RELIABLE : NL_CERTIFIED));
    out.write(XMLUtil.getAttribute(NL_TIME_LIMIT_PROP, timeLimit.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_CREATE_INBOX_ATTR, inbox));
    out.write(XMLUtil.getAttribute(NL_REPLY_SUBJECT_ATTR, replySubject.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_REPLY_FIELD_NAME_ATTR, replyFieldName.getStubbedValue()));
    out.write(XMLUtil.getAttribute(NL_KEEP_ALIVE, keepAlive));
    out.write("/>");
  }

  public Protocol getProtocol() {
    return Protocol.TIBCO;
  }
  
  /**
   * Daemon, network and service use the shared replaceable constants rather than this class's
   * labels. The time limit is listed whatever the delivery mode.
   */
  public List<String> getSearchFieldNames() {
    return Arrays.asList(new String[] {
        IReplaceableConstants.DAEMON, 
        IReplaceableConstants.NETWORK, 
        IReplaceableConstants.SERVICE, 
        NL_SEND_SUBJECT,
        NL_SEND_FIELD_NAME,
        NL_REPLY_SUBJECT,
        NL_REPLY_FIELD_NAME,
        NL_TIME_LIMIT});
  }
  
  /**
   * Collects each pair's value search fields in a fixed order, using the same name for both labels
   * of a pair.
   */
  public List<SearchField> getSearchFields() {
    
    List<SearchField> fields = new ArrayList<SearchField>();

    fields.addAll(NameValuePair.getValueSearchFields(
        daemon
        , IReplaceableConstants.DAEMON
        , IReplaceableConstants.DAEMON));
    
    fields.addAll(NameValuePair.getValueSearchFields(
        network
        , IReplaceableConstants.NETWORK
        , IReplaceableConstants.NETWORK));
    
    fields.addAll(NameValuePair.getValueSearchFields(
        service
        , IReplaceableConstants.SERVICE
        , IReplaceableConstants.SERVICE));
    
    fields.addAll(NameValuePair.getValueSearchFields(
        sendSubject
        , NL_SEND_SUBJECT
        , NL_SEND_SUBJECT));
    
    fields.addAll(NameValuePair.getValueSearchFields(
        sendFieldName
        , NL_SEND_FIELD_NAME
        , NL_SEND_FIELD_NAME));
    
    fields.addAll(NameValuePair.getValueSearchFields(
        replySubject
        , NL_REPLY_SUBJECT
        , NL_REPLY_SUBJECT));
    
    fields.addAll(NameValuePair.getValueSearchFields(
        replyFieldName
        , NL_REPLY_FIELD_NAME
        , NL_REPLY_FIELD_NAME));
    
    // the time limit only applies to certified delivery
    if (getSendMessageDelivery() == 2) {
        // With the default mode 1, the list holds only the fields from the seven connection and
        // subject pairs.
        fields.addAll(NameValuePair.getValueSearchFields(
            timeLimit
            , NL_TIME_LIMIT
            , NL_TIME_LIMIT));
    }
    
    // A new list on each call, so callers may change it without affecting this object.
    return fields;
  }  

}
