/*
 * Holds every setting of one IBM MQ branch as applyable configuration objects: connection data,
 * RFH2 header folders, put, get, open and report option words, misc put and get options, queue
 * manager, SSL and the user method. The constructor builds defaults, getApplyableConfigurations
 * arranges them into the editing panel tree, and the getters read single current values out of
 * those objects. readExternal and writeExternal persist the whole set in one fixed order under a
 * version byte. The listenOnly flag decides which panels are shown and is handed on to the
 * connection properties.
 */
package webtool.messaging;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.ApplyableIntConfiguration;
import com.ellelia.scripting.ExpectedArgs;
import com.ellelia.scripting.ExpectedArgsProvider;
import com.ellelia.scripting.ScriptedUserCode;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.scripting.UserCode;
import com.ellelia.scripting.UserMethod;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.gui.ApplyableMethodConfiguration;
import webtool.messaging.mq.ApplyableGMOConfiguration;
import webtool.messaging.mq.ApplyableJmsFolderConfiguration;
import webtool.messaging.mq.ApplyableMDReportConfiguration;
import webtool.messaging.mq.ApplyableMQQueueManagerPropertiesConfiguration;
import webtool.messaging.mq.ApplyableMQRFH2Configuration;
import webtool.messaging.mq.ApplyableMQRFH2FieldsConfiguration;
import webtool.messaging.mq.ApplyableMQRFH2MiscOptionsConfiguration;
import webtool.messaging.mq.ApplyableMQSSLConfiguration;
import webtool.messaging.mq.ApplyableMcdFolderConfiguration;
import webtool.messaging.mq.ApplyableMiscGMConfiguration;
import webtool.messaging.mq.ApplyableMiscPMConfiguration;
import webtool.messaging.mq.ApplyableOOGetConfiguration;
import webtool.messaging.mq.ApplyableOOPutConfiguration;
import webtool.messaging.mq.ApplyablePMOConfiguration;
import webtool.messaging.mq.ApplyablePscFolderConfiguration;
import webtool.messaging.mq.ApplyableQueueManagerConfiguration;
import webtool.messaging.mq.ApplyableUsrFolderConfiguration;
import webtool.messaging.mq.GMOMatchConfiguration;
import webtool.messaging.mq.MQScriptingHookExpectedArgs;
import webtool.messaging.mq.RFH2HeaderContainer;

/**
 * Data about IBMMQ Connection.
 */
public class MQProperties extends ProtocolProperties implements ExpectedArgsProvider, RFH2HeaderContainer {

  /**
   * Format version written by writeExternal; readExternal accepts 1 through this value, and any
   * change to the written layout needs a new case at the top of its switch.
   */
  private static final int VERSION = 13;
  /**
   * Only set through setUseSync and stored as the last field of every version; no panel here edits
   * it.
   */
  private boolean useSync;
  /**
   * Replaced as a whole by readExternal or setMQConnectionProperties; the setter reparents it and
   * copies listenOnly, while readExternal copies listenOnly only for version 8 and later.
   */
  private MQConnectionProperties connProperties;
  /**
   * This field and the four folder fields below are RFH2 header parts; they are grouped into one
   * full RFH2 panel only for a sending branch under a TransportProperties parent.
   */
  private ApplyableMQRFH2FieldsConfiguration mqrfh2fields;
  private ApplyableMcdFolderConfiguration mcd;
  private ApplyablePscFolderConfiguration psc;
  private ApplyableUsrFolderConfiguration usr;
  private ApplyableJmsFolderConfiguration jms;
  private ApplyableMQRFH2MiscOptionsConfiguration mqrfh2opts;
  /**
   * Option words each built as a specialised subclass but declared as ApplyableIntConfiguration,
   * so readExternal casts them alike and the getters read them with getInt.
   */
  private ApplyableIntConfiguration mqpmoOptions;
  private ApplyableIntConfiguration mqooPutOptions;
  private ApplyableIntConfiguration mqgmoOptions;
  private ApplyableIntConfiguration mqooGetOpenOptions;
  private ApplyableIntConfiguration mqgmoMatchOptions;
  private ApplyableIntConfiguration mqcnoOptions;
  private ApplyableIntConfiguration mqroReport;
  /**
   * Source of the expiry, correlation ID, reply-to, identity, sequence, format and message type
   * values returned by the put-side getters.
   */
  private ApplyableMiscPMConfiguration mqpmMiscOptions;
  /**
   * Source of the wait interval and the correlation matching values used on the get side.
   */
  private ApplyableMiscGMConfiguration mqgmMiscOptions;
  private ApplyableMQQueueManagerPropertiesConfiguration mqQueueManagerProperties;
  private ApplyableMQSSLConfiguration mqSSLOptions;
  /**
   * User method configuration; getScriptingInput looks into it, and files before version 5 fill it
   * from a separate record read after the switch.
   */
  private ApplyableMethodConfiguration method;

  /** String constants */
  private static final String STR_MESSAGING_EXCHANGE_PATTERN =
    WebtoolConstants.get("message.exchange.pattern");
  /**
   * Passed with STR_MESSAGING_EXCHANGE_PATTERN to init on the parent's exchange pattern checkbox
   * in getApplyableConfigurations.
   */
  private static final String STR_EXPECT_SYNC_RESPONSE =
    WebtoolConstants.get("expect.sync.response");
  /**
   * When true the branch only receives: the put panel and the exchange pattern checkbox are left
   * out, and the RFH2 panel is reduced to its misc options.
   */
  private boolean listenOnly = false;

  /**
   * Fixed element written by writeXML whatever the current settings are.
   */
  private static final String NL_CONFIGURATION = "<Configuration/>";
  
  /**
   * Stored only since version 13; older files leave it at this initial 1.
   */
  private int workerCount = 1;

 /**
  * no arg constructor
  */
  public MQProperties() {
    // Builds a sending-mode instance with no parent branch.
    this(null);
  }

  /**
   * Constructor for this channel.
   * @param parentBranch parent branch.
   */
  public MQProperties(Branch parentBranch) {
    this(parentBranch, false);
  }
  /**
   * Builds default instances of every part; eleven of the nineteen receive this object as owner,
   * and the connection properties take listenOnly from the parameter.
   */
  public MQProperties(Branch parentBranch, boolean listenOnly) {
    super(parentBranch);
    this.connProperties = new MQConnectionProperties(this, listenOnly);
    this.mqrfh2fields = new ApplyableMQRFH2FieldsConfiguration(this);
    this.mcd = new ApplyableMcdFolderConfiguration(this);
    this.psc = new ApplyablePscFolderConfiguration(this);
    this.usr = new ApplyableUsrFolderConfiguration(this);
    this.jms = new ApplyableJmsFolderConfiguration(this);
    this.mqrfh2opts = new ApplyableMQRFH2MiscOptionsConfiguration();
    this.method = new ApplyableMethodConfiguration(this);
    this.mqpmoOptions = new ApplyablePMOConfiguration();
    this.mqooPutOptions = new ApplyableOOPutConfiguration();
    this.mqgmoOptions = new ApplyableGMOConfiguration();
    this.mqgmoMatchOptions = new GMOMatchConfiguration();
    this.mqooGetOpenOptions = new ApplyableOOGetConfiguration();
    this.mqcnoOptions = new ApplyableQueueManagerConfiguration();
    this.mqroReport = new ApplyableMDReportConfiguration();
    this.mqpmMiscOptions = new ApplyableMiscPMConfiguration(this);
    this.mqgmMiscOptions = new ApplyableMiscGMConfiguration(this);
    this.mqQueueManagerProperties = new ApplyableMQQueueManagerPropertiesConfiguration(this);
    this.mqSSLOptions = new ApplyableMQSSLConfiguration(this);
    // Assigned last; the steps above use the parameter, so none of them reads this field's initial
    // false.
    this.listenOnly = listenOnly;
  }

  /**
   * The list is rebuilt on every call, so each panel gets fresh wrapper objects while the
   * configuration objects inside them are shared with this instance.
   */
  public JComponent createControl(final Branch parent) {
    return new ApplyableConfigurationPanel(getApplyableConfigurations(), parent);
  }

  /**
   * Order of entries is the order of panels shown.
   */
  public Vector<ApplyableConfiguration> getApplyableConfigurations() {
    Vector ret = new Vector();
    ret.add(connProperties);
    // The checkbox belongs to the parent TransportProperties and is re-initialised with this
    // class's labels on each call.
    if (_parentBranch instanceof TransportProperties && !listenOnly) {
      ApplyableBooleanConfiguration abc =
        ((TransportProperties) _parentBranch).getMessageExchangePattern();

      abc.init(STR_MESSAGING_EXCHANGE_PATTERN, STR_EXPECT_SYNC_RESPONSE, null);
      ret.add(abc);

      ret.add(new ApplyableMQRFH2Configuration(mqrfh2fields, mcd, psc, usr, jms, mqrfh2opts));
    } else if (_parentBranch == null) {
      AppLogger.firewall("Branch not connected!");
    }

    // A listening branch still edits RFH2 misc options, passed without the header field and folder
    // parts.
    if (listenOnly) {
      ret.add(new ApplyableMQRFH2Configuration(null, null, null, null, null, mqrfh2opts));
    }

    if (!listenOnly) {
      ret.add(new MQPutMessagesConfiguration(
        mqpmoOptions, mqooPutOptions, mqroReport, mqpmMiscOptions));
    }
    // Get settings appear in both modes.
    ret.add(new MQGetMessagesConfiguration(
      mqgmoOptions, mqgmoMatchOptions, mqooGetOpenOptions, mqgmMiscOptions));

    ret.add(mqcnoOptions);
    ret.add(mqQueueManagerProperties);
    ret.add(mqSSLOptions);
    ret.add(method);

    // Example: listenOnly true yields seven entries (connection, reduced RFH2, get, cno, queue
    // manager, SSL, method); a sending branch under TransportProperties yields nine, adding the
    // checkbox, full RFH2 and put panels.
    return ret;
  }

  /**
   * getMQConnectionProperties
   *
   * @return MQConnectionProperties
   */
  public MQConnectionProperties getMQConnectionProperties() {
    return connProperties;
  }

  /**
   * setMQConnectionProperties
   *
   * @param props MQConnectionProperties
   */
  public void setMQConnectionProperties(MQConnectionProperties props) {
    // A null argument throws NullPointerException on the reparenting call, after the field has
    // already been replaced.
    connProperties = props;
    connProperties.setParentBranch(this);
    connProperties.setListenOnly(listenOnly);
  }

  /**
   * getUseSync
   *
   * @return boolean
   */
  public boolean getUseSync() {
    return useSync;
  }

  /**
   * setUseSync
   *
   * @param value boolean
   */
  public void setUseSync(boolean value) {
    useSync = value;
  }

  /**
   * getUserMethod
   *
   * @return UserMethod
   */
  public UserMethod getUserMethod() {
    // May be null when no method is configured, which getScriptingInput checks.
    return method.getMethod();
  }

  /**
   * getMqcnoOptions
   *
   * @return int
   */
  public int getMqcnoOptions() {
    // Each option getter reads the current int of its configuration at call time, so panel edits
    // show without any copy step.
    return mqcnoOptions.getInt();
  }

  /**
   * getMqgmoMatchOptions
   *
   * @return int
   */
  public int getMqgmoMatchOptions() {
    return mqgmoMatchOptions.getInt();
  }

  /**
   * getMqgmoOptions
   *
   * @return int
   */
  public int getMqgmoOptions() {
    return mqgmoOptions.getInt();
  }

  /**
   * getMqooGetOpenOptions
   *
   * @return int
   */
  public int getMqooGetOpenOptions() {
    return mqooGetOpenOptions.getInt();
  }

  /**
   * getMqooPutOpenOptions
   *
   * @return int
   */
  public int getMqooPutOpenOptions() {
    return mqooPutOptions.getInt();
  }

  /**
   * getMqpmoOptions
   *
   * @return int
   */
  public int getMqpmoOptions() {
    return mqpmoOptions.getInt();
  }

  /**
   * getMqroReport
   *
   * @return int
   */
  public int getMqroReport() {
    return mqroReport.getInt();
  }

  /**
   * getExpiry
   *
   * @return NameValuePair
   */
  public NameValuePair getExpiry() {
    // The put-side getters all delegate to mqpmMiscOptions and return its NameValuePair objects
    // directly.
    return mqpmMiscOptions.getExpiry();
  }

  /**
   * getCorrelationID
   *
   * @return NameValuePair
   */
  public NameValuePair getCorrelationID() {
    return mqpmMiscOptions.getCorrelationID();
  }

  /**
   * getWaitInterval
   *
   * @return NameValuePair
   */
  public NameValuePair getWaitInterval() {
    // Get-side values come from mqgmMiscOptions.
    return mqgmMiscOptions.getWaitInterval();
  }

  /**
   * getMatchRespCorrelIdToReqMsgId
   *
   * @return boolean
   */
  public boolean getMatchRespCorrelIdToReqMsgId() {
    // Flag from the get-side misc options, read at call time.
    return mqgmMiscOptions.getMatchRespCorrelIdToReqMsgId();
  }

  /**
   * getMatchCorrelationID
   *
   * @return NameValuePair
   */
  public NameValuePair getMatchCorrelationID() {
    // Correlation ID used for matching on get, separate from getCorrelationID, which reads the put
    // options.
    return mqgmMiscOptions.getCorrelationID();
  }

  /**
   * getApplicationOriginData
   *
   * @return NameValuePair
   */
  public NameValuePair getApplicationOriginData() {
    return mqpmMiscOptions.getApplicationOriginData();
  }

  /**
   * getMessageSequenceNumber
   *
   * @return NameValuePair
   */
  public NameValuePair getMessageSequenceNumber() {
    return mqpmMiscOptions.getMessageSequenceNumber();
  }

  /**
   * getPutApplicationName
   *
   * @return NameValuePair
   */
  public NameValuePair getPutApplicationName() {
    return mqpmMiscOptions.getPutApplicationName();
  }

  /**
   * getApplicationIdData
   *
   * @return NameValuePair
   */
  public NameValuePair getApplicationIdData() {
    return mqpmMiscOptions.getApplicationIdData();
  }

  /**
   * getReplyToQueueName
   *
   * @return NameValuePair
   */
  public NameValuePair getReplyToQueueName() {
    return mqpmMiscOptions.getReplyToQueueName();
  }

  /**
   * getReplyToQueueManagerName
   *
   * @return NameValuePair
   */
  public NameValuePair getReplyToQueueManagerName() {
    return mqpmMiscOptions.getReplyToQueueManagerName();
  }

  /**
   * getUserId
   *
   * @return NameValuePair
   */
  public NameValuePair getUserId() {
    return mqpmMiscOptions.getUserId();
  }

  /**
   * getSSLCipherSuite
   *
   * @return NameValuePair
   */
  public NameValuePair getSSLCipherSuite() {
    // Both SSL values come from mqSSLOptions.
    return mqSSLOptions.getCipherSuite();
  }

  /**
   * getSSLPeerName
   * 
* @return NameValuePair
   */
  public NameValuePair getSSLPeerName() {
    return mqSSLOptions.getPeerName();
  }

  /**
   * getCCSID
   *
   * @return NameValuePair
   */
  public NameValuePair getCCSID() {
    // Read from the queue manager properties part.
    return mqQueueManagerProperties.getCCSID();
  }
  
  /**
   * getMQRFH2FieldsConfiguration
   *
   * @return ApplyableMQRFH2FieldsConfiguration
   */
  public ApplyableMQRFH2FieldsConfiguration getMQRFH2FieldsConfiguration() {
    return mqrfh2fields;
  }

  /**
   * getMcdFolderConfiguration
   *
   * @return ApplyableMcdFolderConfiguration
   */
  public ApplyableMcdFolderConfiguration getMcdFolderConfiguration() {
    return mcd;
  }

  /**
   * getPscFolderConfiguration
   *
   * @return ApplyablePscFolderConfiguration
   */
  public ApplyablePscFolderConfiguration getPscFolderConfiguration() {
    return psc;
  }

  /**
   * getUsrFolderConfiguration
   *
   * @return ApplyableUsrFolderConfiguration
   */
  public ApplyableUsrFolderConfiguration getUsrFolderConfiguration() {
    return usr;
  }

  /**
   * getJmsFolderConfiguration
   *
   * @return ApplyableJmsFolderConfiguration
   */
  public ApplyableJmsFolderConfiguration getJmsFolderConfiguration() {
    return jms;
  }

  /**
   * getMQRFH2MiscOptionsConfiguration
   *
   * @return ApplyableMQRFH2MiscOptionsConfiguration
   */
  public ApplyableMQRFH2MiscOptionsConfiguration getMQRFH2MiscOptionsConfiguration() {
    return mqrfh2opts;
  }

  /**
   * getTransformMessage
   *
   * @return boolean
   */
  public boolean getTransformMessage() {
    // Read from the RFH2 misc options, which both listening and sending modes show.
    return mqrfh2opts.getTransformMessage();
  }

  /**
   * Get message type.
   * 
* @return message type.
   */
  public MQMessageType getMessageType() {
    // Message type and format below both come from the put-side misc options.
    return mqpmMiscOptions.getMessageType();
  }
  
  /**
   * Get WebSphere MQ format code.
   * 
* @return format code.
   */
  public String getMQFMT() {
    return mqpmMiscOptions.getMQFMT();
  }
  
  /**
   * isUsingDataSource
   *
   * @param columns Set
   * @return boolean
   */
  public boolean isUsingDataSource(Set<String> columns) {
    // Asks each part in turn and stops at the first that reports using one of the columns;
    // mqrfh2opts and the option word and report configurations are not asked.
    return connProperties.isUsingDataSource(columns)
      || mqpmMiscOptions.isUsingDataSource(columns)
      || mqgmMiscOptions.isUsingDataSource(columns)
      || mqQueueManagerProperties.isUsingDataSource(columns)
      || mqSSLOptions.isUsingDataSource(columns)
      || mqrfh2fields.isUsingDataSource(columns)
      || mcd.isUsingDataSource(columns)
      || psc.isUsingDataSource(columns)
      || usr.isUsingDataSource(columns)
      || jms.isUsingDataSource(columns)
      || method.isUsingDataSource(columns);
  }
  public boolean isListenOnly() {
    return listenOnly;
  }

  /**
   * Changes only this field; the connection properties keep the flag they were last given, and the
   * change shows in panels built afterwards.
   */
  public void setListenOnly(boolean listenOnly) {
    this.listenOnly = listenOnly;
  }

  public int getWorkerCount() {
    return workerCount;
  }

  /**
   * Stored as given with no range check.
   */
  public void setWorkerCount(int workerCount) {
    this.workerCount = workerCount;
  }

  /**
   * Readiness depends only on the connection properties.
   */
  public boolean isReady() {
    return connProperties.isReady();
  }

  /**
   * The switch enters at the case for the stored version and falls through every lower case, so
   * fields are read newest first in the same order writeExternal writes them.
   */
  protected void readExternal(final SerializationInput in)
    throws IOException, ClassNotFoundException {
    // Versions outside 1 to VERSION are rejected before anything else is read.
    final int version = in.readByteVersion();
    if (version > VERSION || version < 1) {
      throw new UnsupportedVersion(version);
    }
    if (version < 1) {
      connProperties = new MQConnectionProperties(this, false);
    }
    switch (version) {
    // Example: a version 8 file enters at case 8, reads listenOnly, SSL, connection and the
    // version 5 block, skips the version<5 branches and ends with useSync; parts added in versions
    // 9 to 13 keep their constructor defaults.
    case VERSION:
      workerCount = in.readInt("workerCount", 1);
    case 12:
      mqrfh2fields =
        (ApplyableMQRFH2FieldsConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
    case 11:
      mqrfh2opts =
        (ApplyableMQRFH2MiscOptionsConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
    case 10:
      mcd =
        (ApplyableMcdFolderConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      psc =
        (ApplyablePscFolderConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      usr =
        (ApplyableUsrFolderConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      jms =
        (ApplyableJmsFolderConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
   //drop through
    case 9 :
      mqQueueManagerProperties = (ApplyableMQQueueManagerPropertiesConfiguration)
        AbstractApplyableConfiguration.readFrom(in, this);
    case 8:
      // listenOnly must be read before the connection properties below so it can be copied to
      // them.
      listenOnly = in.readBoolean("listenOnly");
      // drop through
    case 7:
      mqSSLOptions = (ApplyableMQSSLConfiguration)
        AbstractApplyableConfiguration.readFrom(in, this);
          // drop through
    case 6:
      connProperties = (MQConnectionProperties)
        AbstractApplyableConfiguration.readFrom(in, this);
      // Versions 6 and 7 store no listenOnly, so the freshly read connection keeps the flag stored
      // with it.
      if (version >= 8) {
        connProperties.setListenOnly(listenOnly);
      }
          // drop through
    case 5:
      // From version 5 on, the option words and the misc and method parts are stored as whole
      // objects, replacing the constructor defaults.
      mqpmoOptions =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqooPutOptions =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqgmoOptions =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqooGetOpenOptions =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqgmoMatchOptions =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqcnoOptions =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqroReport =
        (ApplyableIntConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqpmMiscOptions =
        (ApplyableMiscPMConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      mqgmMiscOptions =
        (ApplyableMiscGMConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
      method = (ApplyableMethodConfiguration) AbstractApplyableConfiguration.readFrom(in, this);
          // drop through
    case 4:
      // Older files hold these values as bare ints and pairs, written into the default objects the
      // constructor built, since the version 5 block did not run.
      if (version < 5) {
        mqgmMiscOptions.setWaitInterval(NameValuePair.readFrom(in, this));
      }
          // drop through
    case 3:
      // Example: a version 4 file reads the wait interval, then these values, then the case 2
      // option words and useSync; mqcnoOptions appears in both blocks, so the case 2 read is the
      // value kept.
      if (version < 5) {
        mqcnoOptions.setInt(in.readInt("mqcnoOptions"));
        mqroReport.setInt(in.readInt("mqroReport"));
        mqpmMiscOptions.setExpiry(NameValuePair.readFrom(in, this));
        mqpmMiscOptions.setMessageSequenceNumber(NameValuePair.readFrom(in, this));
        mqpmMiscOptions.setReplyToQueueManagerName(NameValuePair.readFrom(in, this));
        mqpmMiscOptions.setReplyToQueueName(NameValuePair.readFrom(in, this));
        mqpmMiscOptions.setPutApplicationName(NameValuePair.readFrom(in, this));
        mqpmMiscOptions.setApplicationOriginData(NameValuePair.readFrom(in, this));
        mqpmMiscOptions.setUserId(NameValuePair.readFrom(in, this));
      }
          // drop through
    case 2:
      if (version < 5) {
        mqpmoOptions.setInt(in.readInt("mqpmoOptions"));
        mqooPutOptions.setInt(in.readInt("mqooPutOptions"));
        mqgmoOptions.setInt(in.readInt("mqgmoOptions"));
        mqooGetOpenOptions.setInt(in.readInt("mqooGetOpenOptions"));
        mqgmoMatchOptions.setInt(in.readInt("mqgmoMatchOptions"));
        mqcnoOptions.setInt(in.readInt("mqcnoOptions"));
      }
          // drop through
    case 1:
      useSync = in.readBoolean("useSync");
      break;
    default:
      throw new UnsupportedVersion(version);
    } //switch
    // Before version 6 the connection data follows the switch in an older layout, read through
    // readFrom2.
    if (version < 6) {
      connProperties =
        MQConnectionProperties.readFrom2(in, this);
    }
    // The pre-version-5 user method is stored last and is set into the default method
    // configuration.
    if (version < 5) {
      // read the user method
      method.setMethod(UserMethod.readFrom(in, this.method));
    }
  } //readExternal

  /**
   * Always writes the newest layout; this order must match readExternal's fall-through from case
   * VERSION down to case 1, or every later field is read into the wrong part.
   */
  protected void writeExternal(final SerializationOutput out)
    throws IOException {
    out.writeByteVersion(VERSION);
    // Name and value 1 match the readInt call in readExternal.
    out.writeInt(workerCount, "workerCount", 1);
    mqrfh2fields.writeOn(out);
    mqrfh2opts.writeOn(out);
    mcd.writeOn(out);
    psc.writeOn(out);
    usr.writeOn(out);
    jms.writeOn(out);
    mqQueueManagerProperties.writeOn(out);
    out.writeBoolean(listenOnly, "listenOnly");
    mqSSLOptions.writeOn(out);
    connProperties.writeOn(out);
    mqpmoOptions.writeOn(out);
    mqooPutOptions.writeOn(out);
    mqgmoOptions.writeOn(out);
    mqooGetOpenOptions.writeOn(out);
    mqgmoMatchOptions.writeOn(out);
    mqcnoOptions.writeOn(out);
    mqroReport.writeOn(out);
    mqpmMiscOptions.writeOn(out);
    mqgmMiscOptions.writeOn(out);
    method.writeOn(out);
    out.writeBoolean(useSync, "useSync");
  }

  /**
   * Writes the same empty element whatever the settings are.
   */
  public void writeXML(final Writer out) throws IOException {
   out.write(NL_CONFIGURATION);
  }

  /**
   * Returns null unless the user method's code is a ScriptedUserCode, in which case its scripting
   * input is returned.
   */
  public ScriptingInput getScriptingInput() {
    ScriptingInput scriptInput = null;

    UserMethod userMethod = method.getMethod();
    if (userMethod != null) {
      UserCode userCode = userMethod.getUserCode();
      if (userCode != null) {
        if (userCode instanceof ScriptedUserCode) {
          scriptInput = ((ScriptedUserCode) userCode).getScriptingInput();
        }
      }
    }
    return scriptInput;
  }
  
  public ExpectedArgs getExpectedArgs () {
    // Comes from getInstance and does not depend on this object's state.
    return MQScriptingHookExpectedArgs.getInstance();
  }

  public Protocol getProtocol() {
    return Protocol.WEBSPHEREMQ;
  }

  /**
   * Get list of search field names.
   *
   * @return search field names.
   */
  public List<String> getSearchFieldNames() {
    // Names come from static methods of the part classes, so they do not depend on this instance;
    // the parts appear in the same order as in getSearchFields, and duplicates are kept.
    List<String> names = new ArrayList<String>();

    names.addAll(MQConnectionProperties.getSearchFieldNames());
    names.addAll(ApplyableMQRFH2FieldsConfiguration.getSearchFieldNames());
    names.addAll(ApplyableMcdFolderConfiguration.getSearchFieldNames());
    names.addAll(ApplyablePscFolderConfiguration.getSearchFieldNames());
    names.addAll(ApplyableUsrFolderConfiguration.getSearchFieldNames());
    names.addAll(ApplyableJmsFolderConfiguration.getSearchFieldNames());
    names.addAll(ApplyableMiscPMConfiguration.getSearchFieldNames());
    names.addAll(ApplyableMQQueueManagerPropertiesConfiguration.getSearchFieldNames());
    names.addAll(ApplyableMQSSLConfiguration.getSearchFieldNames());

    return names;
  }

  /**
   * Get list of search fields.
   *
   * @return search fields.
   */
  public List<SearchField> getSearchFields() {
    // Collects fields from the live parts of this instance in the same part order as
    // getSearchFieldNames.
    List<SearchField> fields = new ArrayList<SearchField>();

    fields.addAll(connProperties.getSearchFields());
    fields.addAll(mqrfh2fields.getSearchFields());
    fields.addAll(mcd.getSearchFields());
    fields.addAll(psc.getSearchFields());
    fields.addAll(usr.getSearchFields());
    fields.addAll(jms.getSearchFields());
    fields.addAll(mqpmMiscOptions.getSearchFields());
    fields.addAll(mqQueueManagerProperties.getSearchFields());
    fields.addAll(mqSSLOptions.getSearchFields());

    return fields;
  }

}
