package webtool.messaging;

import com.ellelia.gui.AbstractApplyableConfiguration;
import com.ellelia.gui.ApplyableBooleanConfiguration;
import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.IReplaceableConstants;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SearchField;
import com.ellelia.util.Searchable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.data.NameValuePair;
import webtool.data.NameValueProperties;
import webtool.security.Authentication;
import webtool.security.AuthenticationUtil;
import webtool.security.ClientSideSSLProperties;
import webtool.security.KeyStoreData;
import webtool.security.KeyStoreDataProvider;
import webtool.security.oauth.OAuthConfiguration;
import webtool.tool.ApplyableResetExistingCookiesConfiguration;

/**
 * Common HTTP properties.
 */
public class CommonHTTPProperties 
implements RelocatableBranch, KeyStoreDataProvider, Searchable 
{

	/**
	 * The first item written is this version. readExternal accepts 1..VERSION, so a format change
	 * must raise this and add a read case.
	 */
	private static final int VERSION = 3;
	
	private static final String STR_COOKIES = WebtoolConstants.get("cookies2"); 
	private static final String STR_RESET_COOKIES_BEFORE_SEND = WebtoolConstants.get("reset.cookies.before.sending");
	protected static final String STR_MESSAGING_EXCHANGE_PATTERN = WebtoolConstants.get("message.exchange.pattern");
	private static final String STR_EXPECT_SYNC_RESPONSE = WebtoolConstants.get("expect.sync.response");
	// the user defined key-store
	private ClientSideSSLProperties _sslProp;
	// the HTTP headers/values
	private NameValueProperties _httpHeaders = new NameValueProperties();
	// HTTP Authentication header
	private Authentication _authentication; // user/password for HTTP Authentication
	// reset exisiting cookies before sending a new request
	private ApplyableResetExistingCookiesConfiguration _resetCookies;
	// HTTP Method
	protected HTTPMethod _method;

	/**
	 * The field initializer provides the default. Version 1 streams carry no OAuth data and keep
	 * this object.
	 */
	private OAuthConfiguration _oauthConfiguration = new OAuthConfiguration(this);

	/**
	 * The parent is not serialized. readFrom assigns it from its argument.
	 */
	private transient Branch _parentBranch;
	
	/**
	 * Constructor
	 */
	public CommonHTTPProperties() {
		// Passing nulls yields empty headers, a fresh Authentication, a new SSL configuration and
		// the GET method.
		this(null, null, null, null);
	}
	
	/**
	 * @see com.ellelia.util.Searchable#getSearchFieldNames()
	 */
	public static List<String> getSearchFieldNames() {
		
		List<String> names = new ArrayList<String>();
		
		names.addAll(Authentication.getSearchFieldNames());
		
		// HTTP Headers
		names.add(IReplaceableConstants.HTTP_HEADERS);
		
		return names;
	}
	
	/**
	 * @see com.ellelia.util.Searchable#getSearchFields()
	 */
	public List<SearchField> getSearchFields() {
		
		List<SearchField> fields = new ArrayList<SearchField>();
		
		// HTTP headers
		// Add the field names to the fields
		fields.addAll(_httpHeaders.getNameSearchFields(IReplaceableConstants.HTTP_HEADERS, IReplaceableConstants.HTTP_HEADER_NAME));  // http header name data
		fields.addAll(_httpHeaders.getValueSearchFields(IReplaceableConstants.HTTP_HEADERS, IReplaceableConstants.HTTP_HEADER_VALUE)); // http header value data
		
		// Add the authentication search fields
		if(_authentication != null) {
			
			fields.addAll(_authentication.getSearchFields());
		}
		return fields;
	}

	/**
	 * Constructor used directly.
	 * @param parent the parent branch
	 * @param headers the headers
	 * @param auth the authentication
	 * @param keyStoreDataName a key store data
	 */
	public CommonHTTPProperties(Branch parent, NameValueProperties headers, Authentication auth, String keyStoreDataName) {
		_parentBranch = parent;
		// create the ssl properties that will use the global settings
		_sslProp = new ClientSideSSLProperties(false, keyStoreDataName, this);
		_httpHeaders = headers;
		if (_httpHeaders == null) _httpHeaders = new NameValueProperties();
		_authentication = auth;
		if (_authentication == null) _authentication = new Authentication();
		// Reset cookies defaults to true. Its labels are applied separately by initResetCookies.
		_resetCookies = new ApplyableResetExistingCookiesConfiguration(true, _parentBranch);
		initResetCookies();
		_method = new HTTPMethod("GET");
	}
	/**
	 * initialize the reset the cookies object
	 */
	void initResetCookies() {
		_resetCookies.init(STR_COOKIES, STR_RESET_COOKIES_BEFORE_SEND);
	}
	void addMessageExchangeApplyableConfiguration(Vector<ApplyableConfiguration> applyable, int modes) {
		// get the transport properties branch to populate the message exchange pattern
		TransportProperties transportProperties = (TransportProperties)BranchUtil.getBranch(this, TransportProperties.class);
		if (transportProperties != null) {
			// add the message exchange pattern boolean configuration
			if ((modes & 0x4) == 0) {
				ApplyableBooleanConfiguration abc = transportProperties.getMessageExchangePattern();
				// The shared configuration object is relabelled every time this runs.
				abc.init(STR_MESSAGING_EXCHANGE_PATTERN, STR_EXPECT_SYNC_RESPONSE, null);
				applyable.add(abc);
			}
		} else {
			Logger.getLogger().warn("Branch not connected!");
		}
	}
	void addSecurityApplyableConfiguration(Vector<ApplyableConfiguration> applyable, int modes) {
		// add the ssl data
		if ((modes & 0x1000) == 0) {
			applyable.add(_sslProp);
		}
		if ((modes & 0x2000) == 0) {
			applyable.add(_authentication);
		}
		if ((modes & 0x80000) == 0) {
            // Even when not hidden, OAuth appears only if a MessagingClient ancestor allows it.
            if (showOAuthConfiguration()) {
                applyable.add(_oauthConfiguration);
            }
		}
	}
	/**
	 * add the applyable for the HTTP headers
	 * @param applyable List of configurations to update
	 * @param modes the HIDE/SHOW modes
	 */
	void addHTTPHeadersApplyableConfiguration(Vector<ApplyableConfiguration> applyable, int modes) {
		if ((modes & 0x20) == 0) {
			applyable.add(new HTTPHeadersApplyableConfiguration(_httpHeaders));
		}
	}
	/**
	 * Add the applyables for clearing a cookies
	 * @param applyable the List of applyables to update
	 * @param modes the HIDE/SHOW modes
	 */
	void addResetCookiesApplyableConfiguration(Vector<ApplyableConfiguration> applyable, int modes) {
		if ((modes & 0x800) == 0) {
			applyable.add(_resetCookies);
		}
	}
	/**
	 * reset cookies before send
	 * @return true if the cookies should be reset
	 */
	public boolean getResetCookies() {
		return _resetCookies.getValue();
	}
	/**
	 * set if the cookies should be reset
	 * @param resetCookies whether the cookies should be reset
	 */
	public void setResetCookies(ApplyableResetExistingCookiesConfiguration resetCookies) {
		// The object replaces the current one without initResetCookies being called, so its labels
		// are whatever the caller set.
		_resetCookies = resetCookies;
	}
	/**
	 * gets the parent branch of this node
	 * @return This Branch's parent branch
	 */
	public Branch getParentBranch()
	{
		return _parentBranch;
	}

	/**
	 * sets the parent branch of this node
	 * @param parentBranch New Parent Branch
	 */
	public void setParentBranch(Branch parentBranch)
	{
		_parentBranch = parentBranch;
	}
	/**
	 * get the authentication used for the authentication header
	 * @return the authentication used
	 */
	public Authentication getRuntimeAuthentication() {
		// check to see if the authentication is using the global settings
		if (_authentication != null && _authentication.shouldUseGlobal()) {
			// The global settings are substituted only at runtime. getAuthentication still returns
			// the local object.
			return AuthenticationUtil.getGlobalAuthentication();
		}
		return _authentication;
	}
	/**
	 * get the authentication used for the authentication header
	 * @return the authentication used
	 */
	public Authentication getAuthentication() {
		return _authentication;
	}
	/**
	 * Set the authentication values
	 * @param auth The authentication to copy from
	 */
	public void setAuthentication(Authentication auth) {
		// set the value of the applyable configuration
		_authentication.attemptSetValue(auth);
	}
	/**
	 * set the HTTP headers 
	 * @param httpHeaders The HTTP headers as a NameValueProperties object
	 */
	public void setHTTPHeaders(NameValueProperties httpHeaders) {
		_httpHeaders = httpHeaders;
		if (_httpHeaders == null) {
			_httpHeaders = new NameValueProperties();
		}
	}
	/**
	 * get the HTTP headers as a NameValueProperties object
	 * @return The HTTP headers as a NameValueProperties object
	 */
	public NameValueProperties getHTTPHeaders() {
		// A null header list is recreated here, so this getter never returns null.
		if (_httpHeaders == null) _httpHeaders = new NameValueProperties();
		return _httpHeaders;
	}
	/**
	 * see if any of the properties use necessary data from the data source
	 * @param columns The columns from the data source
	 * @return true if any property uses data from the data source
	 */
	public boolean isUsingDataSource(Set<String> columns) {
		// check the HTTP headers
		if (_httpHeaders != null) {
			Iterator<NameValuePair> iter = _httpHeaders.iterator();
			while (iter.hasNext()) {
				NameValuePair nvp = iter.next();
				if (nvp.getUseDataSource(columns)) return true;
			}
		}
		// check the authentication
		if (_authentication.isUsingDataSource(columns)) return true;
		
		return false;
	}
	/**
	 * Inform the parent that the key store data name has changed
	 * @param oldName The old name
	 * @param newName The new name
	 */
	public void keyStoreDataNameChanged(String oldName, String newName) {
		_sslProp.keyStoreDataNameChanged(oldName, newName);
	}
	/**
	 * Test to see if the data object name is used
	 * @param name The data. object name to test
	 */
	public boolean usesKeyStoreData(String name) {
		return _sslProp.usesKeyStoreData(name);
	}
	/**
	 * Add a key store data to the parent
	 * @param data The data object
	 */
	public void addKeyStoreData(KeyStoreData data) {
		_sslProp.addKeyStoreData(data);
	}
	/**
	 * Return a sorted set of all data names 
	 */
	public SortedSet<String> getKeyStoreDatas() {
		return _sslProp.getKeyStoreDatas();
	}
	/**
	 * Retrieve a data object with the passed name
	 * @param name The name of the object
	 */
	public KeyStoreData getKeyStoreData(String name) throws KeyStoreException {
		return _sslProp.getKeyStoreData(name);
	}
	/**
	 * Retrieve the key store data used by the SSL properties
	 */
	public KeyStoreData getKeyStoreData() throws KeyStoreException {
		return _sslProp.getKeyStoreData();
	}
	/**
	 * get the HTTP Method used 
	 * @return HTTPMethod used 
	 */
	public HTTPMethod getHTTPMethod() {
		return _method;
	}
	/**
	 * get the HTTP Method as a String
	 * @return The HTTP Method as a String
	 */
	public String getHTTPMethodString() {
		// use the 'method' object first to see if it 
		// contains a string when 'setHTTPMethod(String)' is used
		String ret = "";
		// Returns an empty string when no method is set.
		if (_method != null)
		{
			ret = _method.getMethod();
		}	
		return ret;
	}
	/**
	 * set the HTTP method from a member of the enumeration
	 * @param method The method used
	 */
	public void setHTTPMethod(HTTPMethod method)
	{
		_method = method;
	}
	/**
	 * set the HTTP method
	 * @param m The method used
	 */
	public void setHTTPMethod(String m)
	{
		// Mutates the existing HTTPMethod in place, so every holder of that object sees the new
		// method.
		if (_method != null)
		{
			_method.setMethod(m);
		}
		else
		{
			_method = new HTTPMethod(m);
		}
	}
	/**
	 * sets the client-side ssl properties
	 * @param s the ClientSideSSLProperties object
	 */
	public void setSSLProperties(ClientSideSSLProperties s) {
		_sslProp = s;
	}
	/**
	 * gets the client-side ssl properties object
	 * @return the ClientSideSSLProperties object
	 */
	public ClientSideSSLProperties getSSLProperties() {
		return _sslProp;
	}

    public OAuthConfiguration getOAuthConfiguration() {
        return _oauthConfiguration;
    }
	
    private boolean showOAuthConfiguration() {
        boolean ret = false;
        MessagingClient parent = (MessagingClient)BranchUtil.getBranch(this, MessagingClient.class);
        if (parent != null) {
            ret = parent.canUseOAuth();
        }
        return ret;
    }

	// Externalized
	/**
	 * Reads this object based on the data in the stream.
	 * @param in The stream containing the serialized CommonHTTPProperties
	 */
	public static CommonHTTPProperties readFrom(SerializationInput in, Branch parent)
		throws java.io.IOException, ClassNotFoundException
	{
		// start reading the class
		in.startClass();
		// get the class name
		String className = in.readClassName();
		try
		{
			// The stored class name allows subclasses to be restored. The named class needs an
			// accessible no-argument constructor.
			CommonHTTPProperties rc = (CommonHTTPProperties)
				Class.forName(className).newInstance();
			// The parent is assigned before readExternal so the object is already attached while
			// its members are read.
			rc._parentBranch = parent;
			// call the object's external read
			rc.readExternal(in);
			// end reading this class
			in.endClass();
			return rc;
		}
		catch (InstantiationException e)
		{
			// Reflection failures surface as IOException carrying only the message. The original
			// cause is not attached.
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IOException(e.getMessage());
		}
	}
	/**
	 * Reads in the serialized stream
	 * @param in the SerializationInputStream
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Rejects streams newer than VERSION as well as invalid version numbers below 1.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}
		switch (version) {
		// Version 1 stored no OAuth data, so the default configuration is kept.
		case 1:
			break; // case 1
		case 3:
			_oauthConfiguration = OAuthConfiguration.readFrom(in, this);
			break;
		case 2:
			_oauthConfiguration = OAuthConfiguration.readFrom(in, this);
			break;
		default: // this should not happen
			throw new UnsupportedVersion(version);
		} // switch
		// get the method used
		_method = new HTTPMethod(in.readString("method"));
		// Versions before 3 stored a plain boolean configuration. Its value is copied into the
		// newer cookie configuration type.
		if (version < 3) {
			// older versions stored the reset cookies flag as a plain boolean configuration
			ApplyableBooleanConfiguration config = (ApplyableBooleanConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
			_resetCookies = new ApplyableResetExistingCookiesConfiguration(false, this);
			_resetCookies.setValue(config.getValue());
		} else {
			
			_resetCookies = (ApplyableResetExistingCookiesConfiguration)AbstractApplyableConfiguration.readFrom(in, this);
		}

		// get the current SSL properties
		_sslProp = ClientSideSSLProperties.readFrom(in, this);
		// get the HTTP headers
		_httpHeaders = NameValueProperties.readFrom(in, this);
		// get the HTTP Authentication 
		_authentication = Authentication.readFrom(in);
		// initialize the cookies reset applyable
		initResetCookies();		

	}
	/**
	 * Write the contents of the CommonHTTPProperties to the SerializableOutputStream
	 * @param out the OutputStream
	 */
	public void writeOn(SerializationOutput out) throws IOException {
		// begin the write
		out.startClass(this);
		// write the class name this is the implemented class
		out.writeClassName();
		// write the object's data
		writeExternal(out);
		// end the write
		out.endClass();
	}
	/**
	 * Writes the version number and the internals of the object
	 * @param out the stream to write to
	 * @throws IOException 
	 */
	protected void writeExternal(SerializationOutput out) throws IOException {
		// Always writes the current version, so files are written in the newest format regardless
		// of the version they were read from.
		out.writeByteVersion(VERSION);
		// write the oauth configuration
		_oauthConfiguration.writeOn(out);
		// write the method used
		out.writeString(_method.getMethod(), "method");
		// write the working reset cookies value 
		_resetCookies.writeOn(out);
		// write the SSL properties
		_sslProp.writeOn(out);
		// write the HTTP headers
		_httpHeaders.writeOn(out);
		// write the authentication
		_authentication.writeOn(out);
	}
}
