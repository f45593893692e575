/*
 * Holds the settings for one MQ connection: a channel, host, port, queue manager, put and get
 * queues, a message ID, two manager IDs, authentication and a listen-only flag. Each setting is a
 * NameValuePair whose parent branch is set to this object, so the settings can be searched,
 * checked against data-source columns and checked for readiness. writeExternal writes the version
 * 3 layout, and readExternal reads versions 1 to 3 back. readFrom2 reads an outer wrapper that
 * names the class, builds an instance through the no-argument constructor and then hands the
 * stream to readExternal.
 */
package webtool.messaging;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.ReadyProvider;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.security.Authentication;

public class MQConnectionProperties extends AbstractApplyableConfiguration implements ReadyProvider,
    RelocatableBranch, Searchable {
  /**
   * Written by writeExternal; readExternal accepts any version from 1 up to this value.
   */
  private static final int VERSION = 3;

  private static final String STR_CHANNEL_NAME = WebtoolConstants.get("channel");

  private static final String STR_HOST = WebtoolConstants.get("host");

  private static final String STR_PORT = WebtoolConstants.get("port");

  private static final String STR_QUEUE_MANAGER_NAME = WebtoolConstants.get("queue.manager");

  private static final String STR_PUT_QUEUE = WebtoolConstants.get("put.queue");

  private static final String STR_GET_QUEUE = WebtoolConstants.get("get.queue");

  private static final String STR_MESSAGE_ID = WebtoolConstants.get("message.id");

  /**
   * readFrom2 uses this class name instead of the one stored in a version 1 wrapper.
   */
  private static final String NL_NEW_CLASS_NAME = "webtool.messaging.MQConnectionProperties";

  private static final String STR_MQ_ADDRESS = WebtoolConstants.get("mq.address");

  private static final String NL_CHANNEL_NAME = "CHANNEL1";
  private static final String NL_HOST = "host";
  private static final String NL_QUEUE_MANAGER = "queue.manager.1";
  private static final String NL_PUT_QUEUE = "PutQueue";
  private static final String NL_GET_QUEUE = "GetQueue";

  private static final String NL_PUT_MANAGER_ID = "Put Manager Id";
  private static final String NL_GET_MANAGER_ID = "Get Manager Id";

  private Authentication authentication = new Authentication();

  /**
   * Each pair is parented to this object by the constructor, the setters and readExternal.
   */
  private NameValuePair channel, host, port, manager, putQueue, getQueue, messageID, putManagerId, getManagerId;

  private boolean listenOnly = false;

  /**
   * Creates a new MQConnectionProperties object.
   * 
   * @deprecated Use MQConnectionProperties(Branch, boolean)
   */
  @Deprecated
  public MQConnectionProperties() {
    // This constructor leaves every NameValuePair field null, so isReady and writeExternal cannot
    // be used until readExternal assigns the fields, as readFrom2 does.
    super();
    init(STR_MQ_ADDRESS);
  }

  public MQConnectionProperties(Branch parentBranch, boolean listenOnly) {
    super(parentBranch);
    init(STR_MQ_ADDRESS);
    this.listenOnly = listenOnly;
    channel = new NameValuePair(STR_CHANNEL_NAME, NL_CHANNEL_NAME);
    host = new NameValuePair(STR_HOST, NL_HOST);
    // Port defaults to 1414.
    port = new NameValuePair(STR_PORT, "1414");
    manager = new NameValuePair(STR_QUEUE_MANAGER_NAME, NL_QUEUE_MANAGER);
    putQueue = new NameValuePair(STR_PUT_QUEUE, NL_PUT_QUEUE);
    getQueue = new NameValuePair(STR_GET_QUEUE, NL_GET_QUEUE);
    // The message ID's default value is its own label string.
    messageID = new NameValuePair(STR_MESSAGE_ID, STR_MESSAGE_ID);
    // Manager IDs start empty, and no setter exists for them; only readExternal replaces them.
    putManagerId = new NameValuePair(NL_PUT_MANAGER_ID, "");
    getManagerId = new NameValuePair(NL_GET_MANAGER_ID, "");

    // Children are reparented here because the pairs were created before this object existed as
    // their parent.
    channel.setParentBranch(this);
    host.setParentBranch(this);
    port.setParentBranch(this);
    manager.setParentBranch(this);
    putQueue.setParentBranch(this);
    getQueue.setParentBranch(this);
    messageID.setParentBranch(this);
    putManagerId.setParentBranch(this);
    getManagerId.setParentBranch(this);
  }

  /**
   * Lists the labels of the six connection pairs followed by the authentication labels; the
   * message ID and manager IDs are not searchable.
   */
  public static List<String> getSearchFieldNames() {
    List<String> names = new ArrayList<String>();
    names.addAll(Arrays.asList(new String[] { STR_CHANNEL_NAME, STR_HOST, STR_PORT, STR_QUEUE_MANAGER_NAME,
            STR_PUT_QUEUE, STR_GET_QUEUE }));
    names.addAll(Authentication.getSearchFieldNames());
    return names;
  }

  /**
   * Collects fields in the same order as getSearchFieldNames: the six connection pairs, then
   * authentication.
   */
  public List<SearchField> getSearchFields() {
    List<SearchField> fields = new ArrayList<SearchField>();
    fields.addAll(channel.getSearchFields());
    fields.addAll(host.getSearchFields());
    fields.addAll(port.getSearchFields());
    fields.addAll(manager.getSearchFields());
    fields.addAll(putQueue.getSearchFields());
    fields.addAll(getQueue.getSearchFields());
    fields.addAll(authentication.getSearchFields());
    return fields;
  }

  public void setParentBranch(Branch parent) {
    // Assigns the inherited parent field directly.
    _parentBranch = parent;
  }

  public Authentication getAuthentication() {
    return authentication;
  }

  public void setAuthentication(Authentication auth) {
    authentication = auth;
    // A null argument is replaced with a fresh Authentication, so other methods can call into it
    // without null checks.
    if (authentication == null) {
      authentication = new Authentication();
    }
  }

  public NameValuePair getChannel() {
    return channel;
  }

  public void setChannel(NameValuePair pair) {
    // A null pair is ignored and the previous one kept; an accepted pair is reparented to this
    // object.
    if (pair != null) {
      channel = pair;
      channel.setParentBranch(this);
    }
  }

  public NameValuePair getHost() {
    return host;
  }

  public void setHost(NameValuePair pair) {
    if (pair != null) {
      host = pair;
      host.setParentBranch(this);
    }
  }

  public NameValuePair getPort() {
    return port;
  }

  public void setPort(NameValuePair pair) {
    if (pair != null) {
      port = pair;
      port.setParentBranch(this);
    }
  }

  public NameValuePair getQueueManager() {
    return manager;
  }

  public void setQueueManager(NameValuePair pair) {
    if (pair != null) {
      manager = pair;
      manager.setParentBranch(this);
    }
  }

  public NameValuePair getPutQueue() {
    return putQueue;
  }

  public void setPutQueue(NameValuePair pair) {
    if (pair != null) {
      putQueue = pair;
      putQueue.setParentBranch(this);
    }
  }

  public NameValuePair getGetQueue() {
    return getQueue;
  }

  public void setGetQueue(NameValuePair pair) {
    if (pair != null) {
      getQueue = pair;
      getQueue.setParentBranch(this);
    }
  }

  public NameValuePair getMessageID() {
    return messageID;
  }

  public void setMessageID(NameValuePair pair) {
    if (pair != null) {
      messageID = pair;
      messageID.setParentBranch(this);
    }
  }

  public NameValuePair getPutManagerId() {
    return putManagerId;
  }

  public NameValuePair getGetManagerId() {
    return getManagerId;
  }

  public void setListenOnly(boolean listenOnly) {
    this.listenOnly = listenOnly;
  }

  public boolean isListenOnly() {
    return listenOnly;
  }

  /**
   * Builds the AWT editing component for these settings.
   */
  public java.awt.Component createControl(Branch parent) {
    return new MQConnectionPropertiesControl(this, parent);
  }

  public boolean isUsingDataSource(Set<String> columns) {
    // Returns true if any of the ten parts (authentication plus nine pairs) uses one of the given
    // columns.
    if (authentication.isUsingDataSource(columns) || channel.isUsingDataSource(columns) || host.isUsingDataSource(columns)
      || port.isUsingDataSource(columns)
      || manager.isUsingDataSource(columns) || putQueue.isUsingDataSource(columns) || getQueue.isUsingDataSource(columns)
      || messageID.isUsingDataSource(columns) || putManagerId.isUsingDataSource(columns) || getManagerId.isUsingDataSource(columns)) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isReady() {
    // Port, the manager IDs and authentication are not checked; all six listed pairs must report
    // ready.
    if (channel.isReady() && host.isReady() && manager.isReady() && putQueue.isReady() && messageID.isReady()
      && getQueue.isReady()) {
      return true;
    }
    return false;
  }

  /**
   * The wrapper holds a start marker, an int version of 1 or 2, and a class name. The class is
   * instantiated by reflection through its public no-argument constructor. InstantiationException
   * and IllegalAccessException are rethrown as IOException carrying only the message, while
   * ClassNotFoundException propagates.
   */
  public static MQConnectionProperties readFrom2(SerializationInput in, Branch parent) throws java.io.IOException,
      ClassNotFoundException {
    in.startClass();

    int tempVersion = in.readIntVersion();

    if ((tempVersion != 1) && (tempVersion != 2)) {
      throw new UnsupportedVersion(tempVersion);
    }

    String name = in.readClassName();

    // In version 1 wrappers the stored name is read but discarded.
    if (tempVersion == 1) {
      name = NL_NEW_CLASS_NAME;
    }

    MQConnectionProperties mqConnectionProperties;

    try {
      mqConnectionProperties = (MQConnectionProperties) Class.forName(name).newInstance();
    }
    catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    // The parent is set before readExternal runs, matching what the Branch constructor would have
    // done.
    mqConnectionProperties._parentBranch = parent;
    mqConnectionProperties.readExternal(in);
    in.endClass();

    return mqConnectionProperties;
  }

  public void readExternal(SerializationInput in) throws java.io.IOException, ClassNotFoundException {
    // This byte version is separate from the int version in readFrom2's wrapper.
    int version = in.readByteVersion();

    if ((version <= VERSION) && (version >= 1)) {
      // Versions 1 and 2 carry no manager IDs in the stream, so fresh empty ones are created and
      // parented here.
      if (version < 3) {
        putManagerId = new NameValuePair(NL_PUT_MANAGER_ID, "");
        getManagerId = new NameValuePair(NL_GET_MANAGER_ID, "");
        putManagerId.setParentBranch(this);
        getManagerId.setParentBranch(this);
      }

      // The cases depend on fall-through. Version 3 reads the two manager IDs and then falls into
      // case 2 to read listenOnly. Version 1 reads neither, so listenOnly keeps its current value.
      switch (version) {
        case 1:
          break;

        // No break here: execution continues into case 2.
        case VERSION:
          putManagerId = NameValuePair.readFrom(in, this);
          getManagerId = NameValuePair.readFrom(in, this);

        case 2:
          listenOnly = in.readBoolean("listenOnly");
          break;

        default:
          throw new UnsupportedVersion(version);
      }

      // Every accepted version stores these seven pairs and the authentication in this order after
      // the version-specific prefix.
      channel = NameValuePair.readFrom(in, this);
      host = NameValuePair.readFrom(in, this);
      port = NameValuePair.readFrom(in, this);
      manager = NameValuePair.readFrom(in, this);
      putQueue = NameValuePair.readFrom(in, this);
      getQueue = NameValuePair.readFrom(in, this);
      messageID = NameValuePair.readFrom(in, this);
      // Authentication is read without a parent argument, unlike the pairs.
      authentication = Authentication.readFrom(in);

    }
    else {
      throw new UnsupportedVersion(version);
    }
  }

  public void writeExternal(SerializationOutput out) throws java.io.IOException {
    // The write order must mirror the version 3 read path: manager IDs, listenOnly, the seven
    // pairs, then authentication. Reordering any step would break reading of data already stored.
    out.writeByteVersion(VERSION);
    putManagerId.writeOn(out);
    getManagerId.writeOn(out);
    out.writeBoolean(listenOnly, "listenOnly");
    channel.writeOn(out);
    host.writeOn(out);
    port.writeOn(out);
    manager.writeOn(out);
    putQueue.writeOn(out);
    getQueue.writeOn(out);
    messageID.writeOn(out);
    authentication.writeOn(out);
  }
}
