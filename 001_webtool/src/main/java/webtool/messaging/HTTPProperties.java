/*
 * Holds the HTTP transport settings: separate keep-alive flags for HTTP10 and HTTP11, a chunking
 * flag and the active protocol. Headers, authentication, SSL keystore, HTTP method, cookie reset
 * and OAuth are delegated to one CommonHTTPProperties object, which this class owns and reparents
 * to itself. The same state feeds three outputs: the list of editable configurations for the
 * settings UI, a versioned binary form (readExternal still accepts versions 1 through 12), and an
 * XML Configuration element. Each flag object needs its init call after it is created or replaced,
 * or it has no labels.
 */
package webtool.messaging;

import com.ellelia.file.FileUtil;
import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.SearchField;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.IOException;
import java.io.Writer;
import java.security.KeyStoreException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import webtool.app.SOAPConstantsInterface;
import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.environment.StaticVariableResolverUtil;
import webtool.security.Authentication;
import webtool.security.ClientSideSSLProperties;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataProvider;
import webtool.security.oauth.OAuthConfiguration;
import webtool.tool.ApplyableResetExistingCookiesConfiguration;

public class HTTPProperties extends ProtocolProperties implements SOAPConstantsInterface, KeyStoreDataProvider
{ 
  /**
   * Written as the first byte by writeExternal. readExternal rejects any stored version above this
   * value or below 1. Raise it whenever the write order changes, and add a matching case at the
   * top of the read switch.
   */
  private static final int VERSION = 12;
  
  protected static final String STR_CONNECTION_SETTINGS = WebtoolConstants.get("connection.settings");
  
  private static final String STR_KEEP_ALIVE = WebtoolConstants.get("keep.alive.connection"); 
  private static final String STR_CLOSE_CONNECTION = WebtoolConstants.get("close.connection");
    
  private static final String STR_DEFAULT = WebtoolConstants.get("default4");

  protected static final String STR_MESSAGING_EXCHANGE_PATTERN=WebtoolConstants.get("message.exchange.pattern");
  protected static final String STR_HTTP_CHUNKING=WebtoolConstants.get("http.chunking");
  protected static final String STR_SECURITY = WebtoolConstants.get("security");
    
  private static final String NL_ENDPOINT = "endpoint";
  private static final String NL_AUTHENTICATION = "authentication";
  private static final String NL_CHUNKING = "chunking";
  private static final String NL_CLIENT_SIDE_SSL = "clientSideSSLKeyStore";
  private static final String NL_CLOSE_CONNECTION = "Close Connection";
  private static final String NL_KEEP_ALIVE = "Keep Alive";
  private static final String NL_CONNECTION = "connection";
  
  /**
   * The two keep-alive flags are stored independently, and getKeepAlive picks one by _protocol.
   * The HTTP10 flag always starts false; the HTTP11 flag starts from the constructor argument.
   */
  private ApplyableBooleanConfiguration keepAlive1_0;
  private ApplyableBooleanConfiguration keepAlive1_1;
  private ApplyableBooleanConfiguration useChunking;
  private CommonHTTPProperties _commonProperties;
  /**
   * This initial value is replaced by the full constructor, so it only shows before the
   * constructor body runs.
   */
  private Protocol _protocol=Protocol.HTTP10;
  
  public HTTPProperties()
  {
    this(null, Protocol.HTTP10);
  }

  public HTTPProperties(Branch parent, Protocol protocol)
  {
    // Defaults to HTTP11 keep-alive on, with no headers, authentication or key name given to the
    // common settings.
    this(parent, true, null, null, null, protocol);
  }

  public HTTPProperties(Branch parent, boolean keepAlive, NameValueProperties headers, Authentication auth,
    String keyName, Protocol protocol)
  {
    super(parent);
    // Passes this object so the common settings are parented to it. It is built before the flags,
    // which are independent of it.
    _commonProperties=new CommonHTTPProperties(this, headers, auth, keyName);
    keepAlive1_0=new ApplyableBooleanConfiguration(false);
    // Each init call sets the labels for its flag object. It must run again whenever the object is
    // replaced, as readExternal does.
    initKeepAlive1_0();
    keepAlive1_1=new ApplyableBooleanConfiguration(keepAlive);
    initKeepAlive1_1();
    useChunking=new ApplyableBooleanConfiguration(false);
    initUseChunking();
    _protocol=protocol;
  }
    
  /**
   * The modes bits select the entries, and they are returned in the order added. With modes 0:
   * message exchange, the HTTP11 keep-alive flag (if allowed), chunking, a security group (if
   * any), headers, reset cookies. With 0x10 set, the HTTP10 keep-alive flag replaces the HTTP11
   * flag and chunking. With 0x400 set, none of the connection flags are added.
   */
  public Vector<ApplyableConfiguration> getApplyableConfigurations(final int modes)
  {
    Vector<ApplyableConfiguration> ret=new Vector<ApplyableConfiguration>();
    _commonProperties.addMessageExchangeApplyableConfiguration(ret, modes);
    if((modes&0x400)==0)
    {
      boolean includeKeepAlive=canIncludeKeepAlive();
      if ((modes&0x10)==0)
      {
        if(includeKeepAlive) ret.add(keepAlive1_1);
        ret.add(useChunking);
      }
      else if(includeKeepAlive) ret.add(keepAlive1_0);
    }
    Vector<ApplyableConfiguration> securityConfigs=new Vector<ApplyableConfiguration>();
    _commonProperties.addSecurityApplyableConfiguration(securityConfigs, modes);
    // Security entries are wrapped in one group, and the group is added only when at least one
    // entry exists.
    if(securityConfigs.size()>0)
      ret.add(new SecurityApplyableConfigurationGroup(securityConfigs));
    _commonProperties.addHTTPHeadersApplyableConfiguration(ret, modes);
    _commonProperties.addResetCookiesApplyableConfiguration(ret, modes);
    return ret;
  }

  public boolean getResetCookies()
  {
    return _commonProperties.getResetCookies();
  }

  public final HTTPPropertiesPanel createControl(final int modes,
    final Branch parent)
  {
    return new HTTPPropertiesPanel(this, parent, modes);
  }

  /**
   * Any protocol other than HTTP11, including HTTP10, reads the HTTP10 flag.
   */
  public boolean getKeepAlive()
  {
    if (_protocol==Protocol.HTTP11) return keepAlive1_1.getValue();
    return keepAlive1_0.getValue();
  }
  
  /**
   * Uses the protocol argument rather than _protocol, so this can set the flag of a protocol that
   * is not currently active.
   */
  public void setKeepAlive(Protocol protocol, boolean keepAlive)
  {
    if(protocol==Protocol.HTTP11) keepAlive1_1.setValue(keepAlive);
    else keepAlive1_0.setValue(keepAlive);
  }

  public boolean getUseChunking()
  {
    return useChunking.getValue();
  }

  public void setUseChunking(boolean enabled)
  {
    useChunking.setValue(enabled);
  }

  public Authentication getRuntimeAuthentication()
  {
    return _commonProperties.getRuntimeAuthentication();
  }
  
  public Authentication getAuthentication()
  {
    return _commonProperties.getAuthentication();
  }
  
  public void setAuthentication(Authentication auth)
  {
    _commonProperties.setAuthentication(auth);
  }
  
  public void setHTTPHeaders(final NameValueProperties props)
  {
    _commonProperties.setHTTPHeaders(props);
  }

  public NameValueProperties getHTTPHeaders()
  {
    return _commonProperties.getHTTPHeaders();
  }
  
  public boolean isUsingDataSource(Set<String> columns)
  {
    return _commonProperties.isUsingDataSource(columns);
  }
  
  public void keyStoreDataNameChanged(String oldName, String newName)
  {
    _commonProperties.keyStoreDataNameChanged(oldName, newName);
  }
  
  public boolean usesKeyStoreData(String name)
  {
    return _commonProperties.usesKeyStoreData(name);
  }
  
  public void addKeyStoreData(KeyStoreData data)
  {
    _commonProperties.addKeyStoreData(data);
  }
  
  public SortedSet<String> getKeyStoreDatas()
  {
    return _commonProperties.getKeyStoreDatas();
  }
  
  public KeyStoreData getKeyStoreData(String name) throws KeyStoreException
  {
    return _commonProperties.getKeyStoreData(name);
  }
  
  public KeyStoreData getKeyStoreData() throws KeyStoreException
  {
    return _commonProperties.getKeyStoreData();
  }
  
  public HTTPMethod getHTTPMethod()
  {
    return _commonProperties.getHTTPMethod();
  }
  
  public String getHTTPMethodString()
  {
    return _commonProperties.getHTTPMethodString();
  }
  
  public void setHTTPMethod(HTTPMethod method)
  {
    _commonProperties.setHTTPMethod(method);
  }
  
  public void setHTTPMethod(String method)
  {
    _commonProperties.setHTTPMethod(method);
  }
  
  /**
   * This class always returns null here, whatever the name or context.
   */
  public String getHeader(String name, IBatchContext context) {
    return null;
  }
  
  /**
   * The write order must match the case 12 read order: common settings, protocol type int,
   * chunking, HTTP10 keep-alive, HTTP11 keep-alive.
   */
  protected void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    _commonProperties.writeOn(out);
    out.writeInt(_protocol.getType(), "protocol");
    useChunking.writeOn(out);
    keepAlive1_0.writeOn(out);    
    keepAlive1_1.writeOn(out);
  }

  protected void readExternal(SerializationInput in) throws IOException,
    ClassNotFoundException
  {
    ClientSideSSLProperties sslProp;
    String keyStoreDataName;
    NameValueProperties httpHeaders;
    int version=in.readByteVersion();
    if(version>VERSION || version<1) throw new UnsupportedVersion(version);
    boolean oldResetCookies=false;
    boolean useClientKeystore = false;
    keyStoreDataName = null;
    boolean oldKeepAlive1_0 = false;
    boolean oldKeepAlive1_1 = false;
    boolean oldUseChunking = false;
    Authentication authentication = null;
    HTTPMethod method=null;
    ApplyableResetExistingCookiesConfiguration resetCookies=null;
    sslProp = null;
    httpHeaders = null;
    // The cases fall through on purpose. Reading starts at the stored version's case and runs
    // down, and each case reads, in stream order, the fields that version wrote. The version<N
    // guards skip fields that newer formats dropped or moved. Example for version 9: both
    // keep-alive flags, then the cookie flag, SSL properties, the old chunking boolean and the
    // headers; the later blocks add the authentication.
    switch(version)
    {
      case 12:
        _commonProperties=CommonHTTPProperties.readFrom(in, this);
        int protocol=in.readInt("protocol");
        _protocol=Protocol.toProtocol(protocol);
      case 11:
        // Only version 11 streams store the method string here. Version 12 keeps the method inside
        // the common settings.
        if(version<12) method = new HTTPMethod(in.readString("method"));
      case 10:
        useChunking=(ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
      case 9:
        keepAlive1_0 = (ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
        keepAlive1_1 = (ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
      case 8:
        if(version<12)
        {
          // Version 8 to 11 streams stored cookie reset as a plain boolean configuration. It is
          // converted into the dedicated cookie-reset type, carrying over only its value.
          ApplyableBooleanConfiguration config=(ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
          resetCookies=new ApplyableResetExistingCookiesConfiguration(false, this);
          resetCookies.setValue(config.getValue());
        }
      case 7:
        if(version<12) sslProp = ClientSideSSLProperties.readFrom(in, this);
      case 6:
        if (version < 8) oldResetCookies = in.readBoolean("oldResetCookies");
      case 5:
        if (version < 10) oldUseChunking = in.readBoolean("oldUseChunking");
      case 4:
        if (version < 7) useClientKeystore = in.readBoolean("useClientKeystore");
      case 3:
        if(version < 9 )oldKeepAlive1_0 = in.readBoolean("oldKeepAlive1_0");
      case 2:
        if(version<12) httpHeaders=NameValueProperties.readFrom(in, this);
      case 1:
        break;
        default: throw new UnsupportedVersion(version);
    }
    
    // These fields of old formats follow the switch block in the stream, so they are read after
    // it, in this order.
    if (version < 7) keyStoreDataName = FileUtil.readUTF(in,"keyStoreDataName");
    if(version<12) authentication = Authentication.readFrom(in);
    // Version 1 stored headers as a count followed by that many pairs. A count of 0 or less leaves
    // httpHeaders null.
    if(version<2)
    {
      int size=in.readInt("httpHeadersSize");
      if(size>0)
      {
        Vector<NameValuePair> v=new Vector<NameValuePair>();
        for(int i=0;i<size;++i)
        {
          NameValuePair httpHeader = NameValuePair.readFrom(in, this);
          v.add(httpHeader);
        }
        httpHeaders=new NameValueProperties(v);
      }
    }
    if(version < 9) oldKeepAlive1_1 = in.readBoolean("oldKeepAlive1_1");
    // Before version 7, the SSL settings were a separate flag and keystore name, and they are
    // rebuilt into one object here.
    if (version < 7) sslProp = new ClientSideSSLProperties(useClientKeystore, keyStoreDataName, this);
    if (version < 8) resetCookies=new ApplyableResetExistingCookiesConfiguration(oldResetCookies, _parentBranch);
    if(version>10 && version<12) _commonProperties.setHTTPMethod(method);
    // For versions below 12 the common settings were not in the stream, so the old-format values
    // collected above are pushed into the existing _commonProperties before its cookie reset is
    // initialised.
    if(version<12)
    {
      _commonProperties.setResetCookies(resetCookies);
      _commonProperties.setSSLProperties(sslProp);
      _commonProperties.setHTTPHeaders(httpHeaders);
      _commonProperties.setAuthentication(authentication);
      _commonProperties.initResetCookies();
    }
    // Before version 9 the keep-alive flags were plain booleans, so they are wrapped in new
    // configuration objects.
    if(version < 9)
    {
      keepAlive1_0 = new ApplyableBooleanConfiguration(oldKeepAlive1_0);
      keepAlive1_1 = new ApplyableBooleanConfiguration(oldKeepAlive1_1);
    }
    // Runs for every version, because the flag objects now held were either read from the stream
    // or newly built, and all of them need their labels.
    initKeepAlive1_0();
    initKeepAlive1_1();
    if (version < 10) useChunking = new ApplyableBooleanConfiguration(oldUseChunking);
    initUseChunking();
  }

  public ClientSideSSLProperties getSSLProperties()
  {
    return _commonProperties.getSSLProperties();
  }
  
  /**
   * For HTTP10, close connection is labelled as the default, matching the false initial value set
   * in the constructor.
   */
  private void initKeepAlive1_0()
  {
    keepAlive1_0.init(STR_CONNECTION_SETTINGS, STR_KEEP_ALIVE,
      STR_CLOSE_CONNECTION + " " + STR_DEFAULT);
  }

  private void initKeepAlive1_1()
  {
    // For HTTP11, keep alive is labelled as the default, matching the true value passed by the
    // two-argument constructor.
    keepAlive1_1.init(STR_CONNECTION_SETTINGS, STR_KEEP_ALIVE + " "
      + STR_DEFAULT, STR_CLOSE_CONNECTION);
  }

  private void initUseChunking()
  {
    useChunking.init(STR_HTTP_CHUNKING,STR_HTTP_CHUNKING,null);
  }
  
  /**
   * The attributes come from several sources. The endpoint has its variables resolved and is
   * omitted when null or blank. The authentication label is written only when authentication is in
   * use. The keystore name is written only when a client keystore is used. The connection
   * attribute comes from a parent TransportProperties, not from this object's flags. A Headers
   * element is written only if at least one header exists. This assumes the SSL properties and
   * headers are non-null.
   */
  public void writeXML(Writer out) throws IOException
  {
    out.write("<Configuration");
    String endPoint = StaticVariableResolverUtil.resolve(getEndpointAsString(), false, this);
    if (endPoint!=null && endPoint.trim().length()!=0) out.write(XMLUtil.getAttribute(NL_ENDPOINT, endPoint));
    out.write(XMLUtil.getAttribute(NL_CHUNKING,this.useChunking.getValue()));
    Authentication runTimeAuth = getRuntimeAuthentication();
    if (runTimeAuth!= null && runTimeAuth.getUseAuth())
    {
      out.write(XMLUtil.getAttribute(NL_AUTHENTICATION,runTimeAuth.getAuthLabel()));
    }
    if(_commonProperties.getSSLProperties().getUseClientKeystore())
    {
      out.write(XMLUtil.getAttribute(NL_CLIENT_SIDE_SSL,_commonProperties.getSSLProperties().getKeyStoreDataName()));
    }
    if (_parentBranch instanceof TransportProperties)
    {
      TransportProperties transportProperties = (TransportProperties) _parentBranch;
      boolean keepAlive = transportProperties.getKeepAlive();
      if (keepAlive)
      {
        out.write(XMLUtil.getAttribute(NL_CONNECTION,NL_KEEP_ALIVE));
      }
      else
      {
        out.write(XMLUtil.getAttribute(NL_CONNECTION,NL_CLOSE_CONNECTION));
      }
    }
    writeConfigurationAttributes(out);
    out.write(">");
    Iterator<NameValuePair> it=_commonProperties.getHTTPHeaders().iterator();
    if(it.hasNext())
    {
      out.write("<Headers>");
      while(it.hasNext())
      {
        NameValuePair pair=it.next();
        out.write("<Header");
        out.write(XMLUtil.getAttribute("name", pair.getName()));
        out.write(">");
        // Writes the stubbed form of each header value, converted with XMLUtil.toXML.
        out.write(XMLUtil.toXML(pair.getStubbedValue(), true));
        out.write("</Header>");
      }
      out.write("</Headers>");
    }
    out.write("</Configuration>");
  }

  /**
   * Returns null here, so the endpoint attribute is left out unless a subclass overrides this.
   */
  protected String getEndpointAsString()
  {
    return null;
  }
  
  /**
   * Instances of sub-classes can write any further attributes in this method
   */
  public void writeConfigurationAttributes(Writer out) throws IOException
  {
    //No-op
  }

  public CommonHTTPProperties getCommonHTTPProperties()
  {
    return _commonProperties;
  }

  /**
   * Reparents the given settings to this object so that they refer back to it rather than to their
   * previous owner.
   */
  public void setCommonHTTPProperties(CommonHTTPProperties commonProperties)
  {
    _commonProperties=commonProperties;
    _commonProperties.setParentBranch(this);
  }  
  
  public boolean isReady()
  {
    return true;
  }

  public Protocol getProtocol()
  {
    return _protocol;
  }

  public final HTTPProperties copy(Protocol protocol)
  {
    HTTPProperties copy=null;
    try
    {
      // On failure, the fallback builds a fresh instance. It hands it a separate copy of this
      // object's _commonProperties, which is then reparented to the copy; if that copy fails too,
      // the copy shares this object's _commonProperties so no settings are lost.
      copy=(HTTPProperties)CopyUtil.copy(this);
    }
    catch (CopyFailedException e)
    {
      // Uses the overridable factory, so subclasses get a fallback copy of their own type.
      copy=createHTTPProperties(protocol);
      try
      {
        copy.setCommonHTTPProperties((CommonHTTPProperties)CopyUtil.copy(_commonProperties));
      }
      catch (CopyFailedException e2)
      {
        copy.setCommonHTTPProperties(_commonProperties);
      }
    }
    // Whichever path produced the copy, its protocol is set to the argument, not to this object's
    // protocol.
    copy._protocol = protocol;
    return copy;
  }
  
  /**
   * Builds a fresh instance under the same parent with default settings. Subclasses override it so
   * that copy falls back to their own type.
   */
  protected HTTPProperties createHTTPProperties(Protocol protocol)
  {
    return new HTTPProperties(_parentBranch, protocol);
  }

  public OAuthConfiguration getOAuthConfiguration()
  {
    return _commonProperties.getOAuthConfiguration();
  }

  /**
   * Keep-alive is allowed when no MessagingClient is found among the ancestors; otherwise the
   * nearest client decides.
   */
  private boolean canIncludeKeepAlive()
  {
    boolean ret=true;
    MessagingClient mc=(MessagingClient)BranchUtil.getBranch(this, MessagingClient.class);
    if(mc!=null) ret=mc.canUseKeepAlive();
    return ret;
  }

  /**
   * Delegates to a static method, so the names do not depend on this instance's settings.
   */
  public List<String> getSearchFieldNames()
  {
    return CommonHTTPProperties.getSearchFieldNames();
  }

  public List<SearchField> getSearchFields()
  {
    return _commonProperties.getSearchFields();
  }
}
