package webtool.messaging;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.scripting.ScriptingInput;
import com.ellelia.tool.Tool;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.SearchField;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import webtool.app.SOAPConstantsInterface;
import webtool.security.Authentication;

/**
 * A class that encapsulate, store and restore properties needed for transports
 */
public final class TransportProperties
                  implements  com.ellelia.util.ParasoftExternalizable,
                              com.ellelia.util.RelocatableBranch, com.ellelia.util.Searchable,
                              SOAPConstantsInterface
{
  //
  //CONSTANTS
  //
  /** Internal class version */
  private static final int VERSION                   = 11;
  /* Non-Localizable XML strings generated in writeXML() */
  /** first part of Transport tag */
  private static final String NL_TRANSPORT_TAG1      = "<Transport";
  /** type is an argument of Transport tag */
  private static final String NL_TYPE          = "type";
  /** last part of Transport*/
  private static final String NL_TRANSPORT_TAG2      = "</Transport>";
  /**
   * There are no restrictions placed on which transports can be used
   */
  public static final int ALLOW_ALL = 0x0;
  /**
   * JMS transport should not be available
   */
  public static final int NO_JMS = 0x1;
  /**
   * HTTPS-POST-GET transport should be not be available
   */
  public static final int NO_POST_GET = 0x2;
  /**
   * One Way message exchange patterns should not be available.
   */
  public static final int NO_MESSAGE_EXCHANGE_PATTERN = 0x4;
  /**
   * Full GUI should be enabled
   */
  public static final int ENABLE_GUI = 0x8;
  /**
   * HTTP/1.0 as a choice should be allowed
   */
  public static final int SHOW_HTTP1_0 = 0x10;
  /**
   * HTTP Headers should not be displayed
   */
  public static final int NO_HTTP_HEADERS = 0x20;
  /**
   * MQ should not be used
   */
  public static final int NO_MQ = 0x40;
  /**
   * RMI should not be used
   */
  public static final int NO_RMI = 0x80;
  /**
   * SMTP should not be used
   */
  public static final int NO_SMTP = 0x100;
  /**
   * TIBCO should not be used
   */
  public static final int NO_TIBCO = 0x200;
  /**
   * General HTTP GUI From HTTP Properties should be turned off.
   */
  public static final int NO_HTTP_GENERAL = 0x400;
  /**
   * HTTP Cookie forwarding controls should be turned off.
   */
  public static final int NO_HTTP_COOKIES = 0x800;
  /**
   * General HTTP SSL GUI From HTTP Properties should be turned off.
   */
  public static final int NO_HTTP_SSL = 0x1000;
  /**
   * General HTTP Client Authentication GUI From HTTP Properties should be
   * turned off.
   */
  public static final int NO_HTTP_AUTH = 0x2000;
  /**
   * Stub mode flag.
   */
  public static final int STUB_MODE = 0x4000;
  /**
   * NET WCF TCP should not be used.
   */
  public static final int NO_NET_WCF_TCP = 0x8000;
  /**
   * NET WCF HTTP should not be used.
   */
  public static final int NO_NET_WCF_HTTP = 0x10000;
  
  /**
   * SonicMQ should not be used.
   */
  public static final int NO_SONICMQ = 0x20000;
  
  /**
   * None transport should not be used.
   */
  public static final int NO_NONE_TRANSPORT = 0x40000;
  
  /**
   * OAuth should not be used.
   */
  public static final int NO_OAUTH = 0x80000;
    /**
   * A constant indicating that connections should never timeout.
   */
  public static final int INFINITE_TIMEOUT = 0;
//
//IMPLEMENTATION
//
  /**
   * Whether message exchange pattern is one way or request response
   */
  private ApplyableBooleanConfiguration messageExchangePattern;
  /** Manages the currently selected transport and associated properties. */
  private ProtocolPropertiesManager manager = new ProtocolPropertiesManager(this);
  /** The parent of this branch */
  private transient com.ellelia.util.Branch parentBranch;
  // Public Methods
  /**
   * No-arg constructor that creates one-way as false and defaults all other
   * values.
   */
  public TransportProperties()
  {
    // Readers use this no-arg constructor, so it must stay public.
    this(null);
  }
  /**
   * One-arg constructor that creates default transport properties using a
   * given parent.
   *
   * @param parent  a parent or null if there is no parent
   */
  public TransportProperties(com.ellelia.util.Branch parent)
  {
    this(parent, false);
  }
  /**
   * Two-arg constructor that creates default transport properties using a
   * given parent.
   *
   * @param parent  a parent or null if there is no parent
   * @param oneWay  true for one-way
   */
  public TransportProperties(com.ellelia.util.Branch parent, boolean oneWay)
  {
    // The default transport comes from the SOAP client preferences.
    this(parent, oneWay, Protocol.toProtocol(AppPreferenceProvider.getSOAPClientPreferenceProvider().getTransport()));
  }
  /**
   * Three-arg constructor that creates default transport properties using a
   * given parent.
   *
   * @param parent  a parent or null if there is no parent
   * @param oneWay  true for one-way
   * @param transport the default transport
   */
  public TransportProperties(com.ellelia.util.Branch parent, boolean oneWay, Protocol transport)
  {
    // The parent is stored first; the transport is selected last, once the exchange pattern
    // exists.
    super();
    // set parent
    this.parentBranch = parent;

    // set message type
    this.messageExchangePattern = new ApplyableBooleanConfiguration(oneWay,true);

    // setTransport creates the correct Properties
    this.setTransport(transport);
  }
  


  /**
   * Every setter below hands its properties to the same manager. The typed getters cast what the
   * manager holds for their protocol.
   */
  public void setProtocolProperties(ProtocolProperties protocolProperties)
  {
     manager.setProtocolProperties(protocolProperties);
  }
  public ProtocolProperties getProtocolProperties(Protocol protocol) { 
    return manager.getProtocolProperties(protocol);
  }
  public void setJNDIProperties(JNDIProperties jndiProperties)
  {
    manager.setProtocolProperties(jndiProperties);
  }
  public JNDIProperties getJNDIProperties()
  {

    return (JNDIProperties)manager.getProtocolProperties(Protocol.JMS);
  }


 public void setSonicMQJNDIProperties(SonicMQJNDIProperties sonicMQJNDIProperties)
 {
   manager.setProtocolProperties(sonicMQJNDIProperties);
  }
 public SonicMQJNDIProperties getSonicMQJNDIProperties()
 {
   return (SonicMQJNDIProperties)manager.getProtocolProperties(Protocol.SONICMQ);
 }

  public void setMQProperties(MQProperties mqProperties) {
    manager.setProtocolProperties(mqProperties);
  }
 /**
  * The getters for WebSphere MQ and the others below cast without checking. The value the manager
  * returns for the protocol must be of that class.
  */
 public MQProperties getMQProperties()
 {
   return (MQProperties)manager.getProtocolProperties(Protocol.WEBSPHEREMQ);
 }

  public void setSMTPProperties(SMTPConnectionProperties smtpProperties)
  {
    manager.setProtocolProperties(smtpProperties);
  }
 public SMTPConnectionProperties getSMTPProperties()
 {
   return (SMTPConnectionProperties)manager.getProtocolProperties(Protocol.SMTP);
 }

  public void setTIBCOProperties(TIBCOProperties tibcoProperties)
  {
    manager.setProtocolProperties(tibcoProperties);
  }
 public TIBCOProperties getTIBCOProperties()
 {
   return (TIBCOProperties)manager.getProtocolProperties(Protocol.TIBCO);
 }

  public void setRMIProperties(RMIProperties rmiProperties)
  {
    manager.setProtocolProperties(rmiProperties);
  }
 public RMIProperties getRMIProperties()
 {
   return (RMIProperties)manager.getProtocolProperties(Protocol.RMI);
 }
 
 public void setWcfTcpProperties(WcfProperties wcfTcpProperties)
 {
   manager.setProtocolProperties(wcfTcpProperties);
 }
public WcfProperties getWcfTcpProperties()
{
  return (WcfProperties)manager.getProtocolProperties(Protocol.NETWCFTCP);
}

public void setWcfHttpProperties(WcfProperties wcfHttpProperties)
{
  manager.setProtocolProperties(wcfHttpProperties);
}
public WcfProperties getWcfHttpProperties()
{
  return (WcfProperties)manager.getProtocolProperties(Protocol.NETWCFHTTP);
}

public void setNoneTransportProperties(NoneTransportProperties noneTransportProperties) {
  manager.setProtocolProperties(noneTransportProperties);
}
public NoneTransportProperties getNoneTransportProperties() {
  return (NoneTransportProperties)manager.getProtocolProperties(Protocol.NONETRANSPORT);
}
public CustomTransportProperties getCustomTransportProperties() {
  return (CustomTransportProperties)manager.getProtocolProperties(Protocol.CUSTOMTRANSPORT);
}
public HTTPProperties getHTTP10Properties() 
{
  return (HTTPProperties)manager.getProtocolProperties(Protocol.HTTP10);
}
public HTTPProperties getHTTP11Properties() 
{
  return (HTTPProperties)manager.getProtocolProperties(Protocol.HTTP11);
}
/**
 * Builds a new wrapper over both HTTP property sets on each call.
 */
public HTTPPropertiesSynchronized getHTTPPropertiesSynchronized(Protocol protocol) {
  return new HTTPPropertiesSynchronized(protocol,getHTTP10Properties(),getHTTP11Properties());
}

/**
 * Every transport other than HTTP 1.1 reports the HTTP 1.0 keep-alive value.
 */
public boolean getKeepAlive() 
{
  if(isHTTP11Transport()) {
    return getHTTP11Properties().getKeepAlive();
  } else {
    return getHTTP10Properties().getKeepAlive();
  }
}
/**
 * Protocols other than the two HTTP versions are ignored.
 */
public void setKeepAlive(Protocol protocol, boolean keepAlive) {
  if(protocol == Protocol.HTTP10) {
    getHTTP10Properties().setKeepAlive(protocol,keepAlive);
  } else if(protocol == Protocol.HTTP11) {
    getHTTP11Properties().setKeepAlive(protocol,keepAlive); 
  }
}
/**
 * Chunking is only reported for HTTP 1.1; every other transport returns false.
 */
public boolean getUseChunking() {
  if(isHTTP11Transport()) {
    if(getHTTP11Properties().getUseChunking()) {
      return true;
    }
  }
  return false;
}
/**
 * Has no effect unless HTTP 1.1 is the selected transport.
 */
public void setUseChunking(boolean chunked) {
  if(isHTTP11Transport()) {
    getHTTP11Properties().setUseChunking(chunked);
  } 
}
/**
 * Every transport other than HTTP 1.0 returns the HTTP 1.1 method.
 */
public String getHTTPMethod() 
{
  if(getTransport() == Protocol.HTTP10) {
    return  getHTTP10Properties().getHTTPMethodString();
  } else {
    return  getHTTP11Properties().getHTTPMethodString();
  }
}
public ProtocolProperties getSelectedProtocolProperties() {
  return manager.getSelectedProtocolProperties();
}

/**
 * Returns an empty string when no protocol properties are selected. writeXML then writes an empty
 * type attribute.
 */
public String getTransportAsString()
{
  ProtocolProperties props = getSelectedProtocolProperties();
  if(props != null) {
    return props.getTransportAsString();
  }
  return "";
}
/**
 * Any other string, including null, logs a warning and falls back to HTTP 1.0.
 */
public static Protocol  getStringAsTransport(String transport)
{
  if("HTTP 1.0".equals(transport)) {
    return Protocol.HTTP10;
  } else if("HTTP 1.1".equals(transport)) {
    return Protocol.HTTP11;
  } else if("JMS".equals(transport)) {
    return Protocol.JMS;
  } else if("SonicMQ".equals(transport)) {
    return Protocol.SONICMQ;
  } else if("WebSphere MQ".equals(transport)) {
    return Protocol.WEBSPHEREMQ;
  } else if("TIBCO".equals(transport)) {
    return Protocol.TIBCO;
  } else if("RMI".equals(transport)) {
    return Protocol.RMI;
  } else if("SMTP".equals(transport)) {
    return Protocol.SMTP;
  } else if(".NET WCF TCP".equals(transport)) {
    return Protocol.NETWCFTCP;
  } else if(".NET WCF HTTP".equals(transport)) {
    return Protocol.NETWCFHTTP;
  } 
  Logger.getLogger().warn("unkown transport: " + transport);
  return Protocol.HTTP10;  
}

// Getter/Setter methods
/**
 * Gets the transport type.
 *
 * @return the selected transport
 */
public Protocol getTransport()
{
  // The manager holds the selected protocol; every is...Transport test reads it from there.
  return manager.getSelectedProtocol();
}
/**
 * Sets the transport type.
 *
 * @param aTransport the transport type
 */
public void setTransport(Protocol aTransport)
{
  manager.setSelectedProtocol(aTransport);
}
public boolean isHTTP10Transport()
{
  if(this.getTransport() == Protocol.HTTP10) {
    return true;
  }
  return false;
}
public boolean isHTTP11Transport()
{
  if(this.getTransport() == Protocol.HTTP11) {
    return true;
  }
  return false;
}
public boolean isHTTPTransport()
{
  if(isHTTP10Transport() || isHTTP11Transport()) {
    return true;
  }
  return false;
}
 /**
  * Non-HTTP transports also return the HTTP 1.0 set.
  */
 public HTTPProperties getSelectedHTTPProperties() 
 {
   if(isHTTP11Transport()) {
     return getHTTP11Properties();
   } else {
     return getHTTP10Properties();
   }
 }
  public boolean isJMSTransport()
  {
    if(this.getTransport() == Protocol.JMS) {
      return true;
    }
    return false;
  }


  public boolean isSonicMQTransport()
  {
    if(this.getTransport() == Protocol.SONICMQ) {
      return true;
     }
     return false;
   }
 public boolean isMQTransport() 
 {
   if(this.getTransport() == Protocol.WEBSPHEREMQ) {
     return true;
   }
   return false;
 }
 
 public boolean isWcfTcpTransport() {
   if(this.getTransport() == Protocol.NETWCFTCP) {
     return true;
   }
   return false;
 }
 
 public boolean isWcfHttpTransport() {
   if(this.getTransport() == Protocol.NETWCFHTTP) {
     return true;
   }
   return false;
 }
 
 public boolean isRMITransport() 
 {
   if(this.getTransport() == Protocol.RMI) {
     return true;
   }
   return false;
 }
 public boolean isSMTPTransport() 
 {
   if(this.getTransport() == Protocol.SMTP) {
     return true;
   }
   return false;
 }
 public boolean isTIBCOTransport() 
 {
   if(this.getTransport() == Protocol.TIBCO) {
     return true;
   }
   return false;
 }
 
 public boolean isNoneTransport()
 {
   if(this.getTransport() == Protocol.NONETRANSPORT) {
     return true;
   }
   return false;
 }
 
 /**
  * Gets one-way attribute.
  *
  * @return true if one-way (no response expected)
  */
 public boolean getOneWay()
 {
   // True means one-way, so no response is expected.
   return messageExchangePattern.getValue();
 }
 /**
  * Sets one-way attribute.
  *
  * @param aBool true if one-way, false otherwise.
  */
 public void setOneWay(boolean aBool)
 {
   messageExchangePattern.setValue(aBool);
 }

 /**
  * Returns the authentication for the current transport.
  */
 public Authentication getAuthentication() {
   // Queue transports return their connection authentication. Every other transport not listed
   // here falls back to the HTTP 1.0 runtime authentication.
   if(isJMSTransport()) {
     return getJNDIProperties().getJMSConnectionProperties().getAuthentication();
   } else if(isMQTransport()){
       return getMQProperties().getMQConnectionProperties().getAuthentication();
   } else if(isSonicMQTransport()) {
     return getSonicMQJNDIProperties().getJMSConnectionProperties().getAuthentication();
   } else if(isHTTP11Transport()) {
     return getHTTP11Properties().getRuntimeAuthentication();
   } else {
     return getHTTP10Properties().getRuntimeAuthentication();
   }
 }

 /**
  * Sets the authentication on the HTTP 1.0 properties if that transport is
  * selected, otherwise on the HTTP 1.1 properties.
  */
 public void setAuthentication(Authentication auth) {
   // Any transport other than HTTP 1.0, JMS included, writes to the HTTP 1.1 properties.
   if(this.getTransport() == Protocol.HTTP10) {
     getHTTP10Properties().setAuthentication(auth);
   } else {
     getHTTP11Properties().setAuthentication(auth);
   }
 }
 /**
  * Whether the selected protocol properties use a data source for the given columns.
  */
 public boolean isUsingDataSource(Set<String> types) {
   // Returns false when no protocol properties are selected.
   if(getSelectedProtocolProperties() != null) {
     ProtocolProperties protocolProps = getSelectedProtocolProperties();
     if(protocolProps != null) {
       return protocolProps.isUsingDataSource(types);
    } 
   }
   return false;
 }
  /**
   * Returns the parent branch.
   *
   * @return the parent
   */
  public com.ellelia.util.Branch getParentBranch()
  {
    return parentBranch;
  }
  /**
   * Sets the parent of this branch. The parent defines the relative path.
   *
   * @param parent the parent
   */
  public void setParentBranch(com.ellelia.util.Branch parent)
  {
    // The parent is transient and never written out. It is restored through readFrom's parent
    // argument or through this setter.
    parentBranch = parent;
  }
  /**
   * Reads the class name from the stream and builds it through the no-arg constructor, which first
   * selects the transport from the SOAP client preferences; readExternal then overwrites that
   * state. The parent is set before reading so it is already present while fields load.
   */
  public static TransportProperties readFrom(com.ellelia.util.SerializationInput in,
                            com.ellelia.util.Branch parent) throws IOException, ClassNotFoundException {
    in.startClass(); // start TransportProperties
    String classname = in.readClassName();
    try {
      TransportProperties result = (TransportProperties) Class.forName(classname).newInstance();
      result.setParentBranch(parent);
      result.readExternal(in);
      in.endClass(); // end TransportProperties
      return result;
    }
    catch (InstantiationException ex) {
      // Instantiation failures surface as IOException; ClassNotFoundException passes through
      // unchanged.
      throw new IOException(ex.getMessage());
    }
    catch (IllegalAccessException ex) {
      throw new IOException(ex.getMessage());
    }
  }
  /**
   * The layout written here (class start, class name, fields, class end) must match what readFrom
   * consumes.
   */
  public void writeOn(com.ellelia.util.SerializationOutput out) throws IOException {
    out.startClass(this); // start TransportProperties
    out.writeClassName();
    this.writeExternal(out);
    out.endClass(); // end TransportProperties
  }
  // ParasoftExternalizable Interface
  public void readExternal(com.ellelia.util.SerializationInput in) throws IOException, ClassNotFoundException {
    // Only versions 1 through 11 are read; a zero, negative or newer byte version fails here
    // before any field is consumed.
    int aVersion = in.readByteVersion();
    if ( !(aVersion <= VERSION && aVersion >= 1) ) {
      throw new UnsupportedVersion(aVersion);
    }
    boolean oldOneWay = false;
    NoneTransportProperties noneTransportProperties = null;
    SonicMQJNDIProperties sonicMQJNDIProperties = null;
    WcfProperties wcfHttpProperties = null;
    WcfProperties wcfTcpProperties = null;
    RMIProperties rmiProperties = null;
    TIBCOProperties tibcoProperties = null;
    SMTPConnectionProperties smtpProperties = null;
    MQProperties mqProperties = null;
    HTTPProperties httpProperties10 = null;
    JNDIProperties jndiProperties = null;
    // Versions before 11 stored the newest fields first; each case falls
    // through to read the fields of the next older version.
    switch (aVersion) {
      case 10:
        noneTransportProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldNone(in,this);
      case 9:
        sonicMQJNDIProperties = (SonicMQJNDIProperties) UDeprecatedProtocolPropertiesReadFrom.readFromOldJNDI(in,this);
      case 8:
        wcfHttpProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldWCF(in,this);
        // The same reader serves both WCF variants, so the protocol is set afterwards to tell the
        // two properties apart.
        wcfHttpProperties.setProtocol(Protocol.NETWCFHTTP);
      case 7:
        wcfTcpProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldWCF(in,this);
        wcfTcpProperties.setProtocol(Protocol.NETWCFTCP);
      case 6:
        messageExchangePattern = (ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in,this);
      case 5:
        rmiProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldRMI(in,this);
      case 4:
        tibcoProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldTIBCO(in,this);
      case 3:
        smtpProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldSMTP(in,this);
      case 2:
        mqProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldMQ(in,this);
      case 1:
        // Only versions 1 to 5 store one-way as a plain boolean; versions 6 to 10 read it at case
        // 6 as a configuration.
        if ((aVersion) < 6)
        {
          oldOneWay = in.readBoolean("oldOneWay");
        }
        int transport = in.readInt("transport");
        // This selects the transport in the manager built by the constructor; that manager is
        // refilled below with the fields read here.
        this.setTransport(Protocol.toProtocol(transport));
        httpProperties10 = UDeprecatedProtocolPropertiesReadFrom.readFromOldHTTP(in,this);
        jndiProperties = UDeprecatedProtocolPropertiesReadFrom.readFromOldJNDI(in,this);
        break;
      // Version 11 sits after the old chain so it never falls into it. It holds only the manager
      // and the exchange pattern, which is the format writeExternal writes.
      case 11:
        manager = ProtocolPropertiesManager.readFrom(in, this);
        messageExchangePattern = (ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in,this);
        break;
      default: {
        throw new UnsupportedVersion(aVersion);
      }
    }
    // Replaces the default configuration from the constructor with the value read from an old
    // stream.
    if ((aVersion) < 6)
    {
      messageExchangePattern = new ApplyableBooleanConfiguration(oldOneWay, true);
    }
    // Old formats have no manager block, so every property read above is handed to the manager.
    // Fields that a version lacks are still null here.
    if (aVersion < VERSION) {
      manager.setProtocolProperties(jndiProperties);
      manager.setProtocolProperties(httpProperties10);
      manager.setProtocolProperties(mqProperties);
      manager.setProtocolProperties(smtpProperties);
      manager.setProtocolProperties(tibcoProperties);
      manager.setProtocolProperties(rmiProperties);
      manager.setProtocolProperties(wcfTcpProperties);
      manager.setProtocolProperties(wcfHttpProperties);
      manager.setProtocolProperties(sonicMQJNDIProperties);
      manager.setProtocolProperties(noneTransportProperties);

      // Old formats kept a single set of HTTP properties, so HTTP 1.1 starts as a copy of the HTTP
      // 1.0 set.
      HTTPProperties httpProperties11 = httpProperties10.copy(Protocol.HTTP11);
      manager.setProtocolProperties(httpProperties11);
    }
  }
  public void writeExternal(com.ellelia.util.SerializationOutput out) throws IOException {
    // Always writes the version 11 layout; older layouts are only ever read.
    out.writeByteVersion(VERSION);
    manager.writeOn(out);
    messageExchangePattern.writeOn(out);
  }


    /**
     * Provides access to the messageExchangePattern value.
     */
    public ApplyableBooleanConfiguration getMessageExchangePattern() {
      return messageExchangePattern;
    }
    /**
     * Forwards only when the parent is a Tool; otherwise this does nothing.
     */
    public void updateEnableStatus(boolean enable) {
      if(parentBranch instanceof Tool) {
        ((Tool)parentBranch).updateEnableStatus(enable);
      }
    }

    /**
     * Only JMS is checked here; SonicMQ always gives false.
     */
    public boolean isObjectMessageType() {
      if(getTransport() == Protocol.JMS) {
        if(this.getJNDIProperties().isObjectMessageType()) {
          return true;
         }
      }
      return false;
    }
    public boolean isMapMessageType() {
      if(getTransport() == Protocol.JMS) {
        if(this.getJNDIProperties().isMapMessageType()) {
          return true;
         }
      }
      return false;
    }
  /**
   *
   * @param out a stream interface where the xml will be written
   * @throws IOException
   */
  public void writeXML(Writer out) throws IOException {
    // The element is always closed, even when no protocol properties are written inside it.
    out.write(NL_TRANSPORT_TAG1);
    out.write( XMLUtil.getAttribute(NL_TYPE, this.getTransportAsString()));
    out.write(">");
    ProtocolProperties protocol = getSelectedProtocolProperties();
    if(protocol != null) {
      protocol.writeXML(out);
    }
    out.write(NL_TRANSPORT_TAG2);
  }

  /**
   * Returns null unless WebSphere MQ is selected.
   */
  public ScriptingInput getMQScriptingInput() {
    ScriptingInput sInput = null;
    if(this.isMQTransport()) {
      sInput = getMQProperties().getScriptingInput();
    }
    return sInput;
  }
  /**
   * Gets the names of the search fields for the given protocols.
   */
  public List<String> getSearchFieldNames(Set<Protocol> protocols){
    List<String> names = new ArrayList<String>();
    ProtocolProperties props = null;
    for(Protocol p : protocols) {
      props = manager.getProtocolProperties(p);
      if(props != null) {
        names.addAll(props.getSearchFieldNames());
      }
    }
    names.add(IReplaceableConstants.MQ_SCRIPTING_HOOK);
    return names;
  }

  public List<SearchField> getSearchFields(){
    List<SearchField> fields = new ArrayList<SearchField>();
    ProtocolProperties selectedProps = this.getSelectedProtocolProperties();
    if(selectedProps != null) {
      fields.addAll(selectedProps.getSearchFields());
    }
    // The hook field is added only when MQ is selected. It reads and writes the live script text,
    // not a snapshot.
    final ScriptingInput scriptInput = this.getMQScriptingInput();
    if(scriptInput != null) {
      SearchField sField = new SearchField(IReplaceableConstants.MQ_SCRIPTING_HOOK) {
        public String getValue() {
          return scriptInput.getText();
        }

        public void setValue(String s) {
          scriptInput.setText(s);
        }
      };
    fields.add(sField);
    }

    return fields;
  }
}
