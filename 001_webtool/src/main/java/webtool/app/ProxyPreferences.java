package webtool.app;

import com.ellelia.app.BooleanSetting;
import com.ellelia.app.StringSetting;
import com.ellelia.preferences.ProxyPreferenceProvider;
import com.ellelia.proxy.ProxySpecifics;
import com.ellelia.proxy.ProxySpecificsProvider;
import com.ellelia.proxy.SystemProxySettings;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.util.LoadTestStatusIndicator;

/**
 *  Proxy preferences of the application, backed by settings of the
 *  webtool preferences.
 */
public class ProxyPreferences
		implements ProxyPreferenceProvider, ProxySpecificsProvider, Branch {

	/**
	 * writeOn writes this as the outer int version, but readFrom accepts only the literal 1.
	 * Raising this alone makes every newly written stream fail to read.
	 */
	private static final int VERSION = 1;
	/**
	 * Not part of the serialized body. The constructor sets it to the preferences the settings
	 * were created in, and readFrom sets it after reading.
	 */
	private transient Branch parentBranch;

	private static final String NL_OS_NAME = "os.name";
	private static final String NL_GET_SYSTEM_PROXY_SETTING = "getSystemProxySetting";
	private static final String NL_GET_USE_PROXY_SETTING = "getUseProxySetting";
	private static final String NL_GET_USE_PROXY_AUTO_CONFIG_SETTING = "getUseProxyAutoConfigSetting";
	private static final String NL_GET_PROXY_AUTO_CONFIG_URLSETTING = "getProxyAutoConfigURLSetting";
	private static final String NL_GET_USE_PROXY_AUTHENTICATION_SETTING = "getUseProxyAuthenticationSetting";
	private static final String NL_GET_USE_SAME_PROXY_SETTINGS_SETTING = "getUseSameProxySettingsSetting";
	private static final String NL_GET_PROXY_USER_ID_SETTING = "getProxyUserIdSetting";
	private static final String NL_GET_PROXY_PASSWD_SETTING = "getProxyPasswdSetting";
	private static final String NL_GET_PROXY_OVERRIDE_SETTING = "getProxyOverrideSetting";
	private static final String WINDOWS = WebtoolConstants.get( "windows" );


	private BooleanSetting systemProxy;
	private BooleanSetting useProxy;
	private BooleanSetting useProxyAutoConfig;
	private StringSetting proxyAutoConfigURL;
	private BooleanSetting useProxyAuthentication;
	private BooleanSetting useSameProxySettings;
	private StringSetting proxyUserId;
	private StringSetting proxyPasswd;
	private StringSetting proxyOverride;
	/**
	 * The six host and port strings are plain fields rather than settings, so they persist only
	 * through writeExternal and readExternal.
	 */
	private String httpProxyHost;
	private String httpProxyPort;
	private String httpsProxyHost;
	private String httpsProxyPort;
	private String ftpProxyHost;
	private String ftpProxyPort;


	/**
	 *  Constructor for the ProxyPreferences object
	 */
	public ProxyPreferences() {
		this( WebtoolApp.getWebtoolAppPreferences() );
	}


	/**
	 *  Constructor for the ProxyPreferences object
	 *
	 *@param  webtoolPrefs  the preferences the settings are created in
	 */
	public ProxyPreferences( WebtoolPreferences webtoolPrefs ) {
		// With null preferences every setting field stays null, and only the host and port strings
		// below get values.
		parentBranch = webtoolPrefs;
		if ( webtoolPrefs != null ) {
			systemProxy = webtoolPrefs.createBooleanSetting( NL_GET_SYSTEM_PROXY_SETTING, true );
			useProxy = webtoolPrefs.createBooleanSetting( NL_GET_USE_PROXY_SETTING, false );
			useProxyAutoConfig = webtoolPrefs.createBooleanSetting( NL_GET_USE_PROXY_AUTO_CONFIG_SETTING, false );
			proxyAutoConfigURL = webtoolPrefs.createStringSetting( NL_GET_PROXY_AUTO_CONFIG_URLSETTING, "" );
			useProxyAuthentication = webtoolPrefs.createBooleanSetting( NL_GET_USE_PROXY_AUTHENTICATION_SETTING, false );
			useSameProxySettings = webtoolPrefs.createBooleanSetting( NL_GET_USE_SAME_PROXY_SETTINGS_SETTING, true );
			proxyUserId = webtoolPrefs.createStringSetting( NL_GET_PROXY_USER_ID_SETTING, "" );
			proxyPasswd = webtoolPrefs.createStringSetting( NL_GET_PROXY_PASSWD_SETTING, "" );
			proxyOverride = webtoolPrefs.createStringSetting( NL_GET_PROXY_OVERRIDE_SETTING, "" );
		}
		else {
			AppLogger.firewall( "null webtoolPrefs" );
		}
		httpProxyHost = "";
		httpProxyPort = "";
		httpsProxyHost = "";
		httpsProxyPort = "";
		ftpProxyHost = "";
		ftpProxyPort = "";
		// Outside the WINDOWS prefix of os.name, following the system proxy is switched off
		// regardless of the stored value. getProxySpecifics then always takes the manual branch.
		if ( !System.getProperty( NL_OS_NAME, "" ).startsWith( WINDOWS ) ) {
			if ( systemProxy == null ) {
				AppLogger.firewall( "null systemProxy" );
			}
			else {
				systemProxy.forceValue( false );
			}
		}
	}


	/**
	 *  Gets the ProxySpecifics attribute of the ProxyPreferences object
	 *
	 *@return    The ProxySpecifics value
	 */
	public ProxySpecifics getProxySpecifics() {
		// Builds the proxy details either from the system settings or from the stored manual
		// settings, depending on systemProxy. Returns null when the chosen source has no proxy
		// enabled. The result comes from ProxySpecifics.getInstance() and is filled in place, so
		// each path sets the auto config URL explicitly, to null when it is not used.
		ProxySpecifics ps = ProxySpecifics.getInstance();
		if ( systemProxy.getValue() ) {
			SystemProxySettings sysProxy = SystemProxySettings.getInstance();
			// The system settings are re-read only when no load test is running. During a load
			// test the values from the last read are used.
			if ( !LoadTestStatusIndicator.isLoadTesting() ) {
				sysProxy.updateSystemProxySettings();
			}
			if ( !sysProxy.getUseProxy() ) {
				return null;
			}
			// Credentials are applied before the auto config check, so an auto config result
			// carries them too.
			setSpecificAuthentication( ps );
			// A non-null system auto config URL takes precedence, and the hosts, ports and
			// override are then not written.
			if ( sysProxy.getAutoConfigURL() != null ) {
				ps.setProxyAutoConfigURL( sysProxy.getAutoConfigURL() );
				return ps;
			}
			ps.setProxyAutoConfigURL( null );
			ps.setHttpProxyHost( sysProxy.getHttpHost() );
			ps.setHttpProxyPort( sysProxy.getHttpPort() );
			ps.setProxyOverride( sysProxy.getOverride() );
			// With same settings, HTTPS and FTP reuse the HTTP host and port. For example, HTTP
			// proxy:8080 gives proxy:8080 for all three.
			if ( sysProxy.getUseSameSettings() ) {
				ps.setHttpsProxyHost( sysProxy.getHttpHost() );
				ps.setHttpsProxyPort( sysProxy.getHttpPort() );
				ps.setFtpProxyHost( sysProxy.getHttpHost() );
				ps.setFtpProxyPort( sysProxy.getHttpPort() );
			}
			else {
				ps.setHttpsProxyHost( sysProxy.getHttpsHost() );
				ps.setHttpsProxyPort( sysProxy.getHttpsPort() );
				ps.setFtpProxyHost( sysProxy.getFtpHost() );
				ps.setFtpProxyPort( sysProxy.getFtpPort() );
			}
		}
		else {
			if ( !getUseProxy().getValue() ) {
				return null;
			}
			setSpecificAuthentication( ps );
			// systemProxy is false in this branch, so this call only reads the stored flag and
			// never overwrites the stored URL.
			if ( useProxyAutoConfig() ) {
				ps.setProxyAutoConfigURL( getProxyAutoConfigURL().getValue() );
				return ps;
			}
			ps.setProxyAutoConfigURL( null );
			ps.setHttpProxyHost( getHttpProxyHost() );
			ps.setHttpProxyPort( getHttpProxyPort() );
			ps.setProxyOverride( getProxyOverride().getValue() );
			if ( getUseSameProxySettings().getValue() ) {
				// These values are read back from ps, which was just set from the HTTP fields, so
				// this equals copying the HTTP host and port.
				ps.setHttpsProxyHost( ps.getHttpProxyHost() );
				ps.setHttpsProxyPort( ps.getHttpProxyPort() );
				ps.setFtpProxyHost( ps.getHttpProxyHost() );
				ps.setFtpProxyPort( ps.getHttpProxyPort() );
			}
			else {
				ps.setHttpsProxyHost( getHttpsProxyHost() );
				ps.setHttpsProxyPort( getHttpsProxyPort() );
				ps.setFtpProxyHost( getFtpProxyHost() );
				ps.setFtpProxyPort( getFtpProxyPort() );
			}
		}
		return ps;
	}


	/**
	 *  Sets the SpecificAuthentication attribute of the ProxyPreferences object
	 *
	 *@param  ps  The new SpecificAuthentication value
	 */
	private void setSpecificAuthentication( ProxySpecifics ps ) {
		// When authentication is off, the user id and password on ps are set to null.
		if ( getUseProxyAuthentication().getValue() ) {
			ps.setUseProxyAuthentication( true );
			ps.setProxyUserId( getProxyUserId().getValue() );
			ps.setProxyPassword( getProxyPasswd().getValue() );
		}
		else {
			ps.setUseProxyAuthentication( false );
			ps.setProxyUserId( null );
			ps.setProxyPassword( null );
		}
	}


	/**
	 *  Gets the UseProxyAutoConfig attribute of the ProxyPreferences object
	 *
	 *@return    The UseProxyAutoConfig value
	 */
	public final boolean useProxyAutoConfig() {
		// This call has a side effect. While the system proxy is used, it overwrites the stored
		// auto config URL and its flag with the current system values. For example, a system URL
		// of null sets the flag to false. The system settings are not re-read here.
		if ( getSystemProxy().getValue() ) {
			getProxyAutoConfigURL().forceValue( SystemProxySettings.getInstance().getAutoConfigURL() );
			getUseProxyAutoConfig().forceValue( getProxyAutoConfigURL().getValue() != null );
		}
		return getUseProxyAutoConfig().getValue();
	}


	/**
	 *  Reads a ProxyPreferences object from a SerializationInput
	 *
	 *@param  in                   the SerializationInput
	 *@param  parent               the parent branch
	 *@return                      object read from SerializationInput
	 *@exception  IOException           on exception
	 *@exception  ClassNotFoundException  on missing class
	 */
	public static ProxyPreferences readFrom( SerializationInput in, Branch parent )
			throws IOException, ClassNotFoundException {
		// The layout read here must match writeOn: class start, int version, class name, the
		// readExternal body, then class end.
		in.startClass();
		int tVer = in.readIntVersion();
		if ( tVer != 1 ) {
			throw new UnsupportedVersion( tVer );
		}
		// The concrete class is taken from the stream and built with its public no-argument
		// constructor. That constructor creates the settings in the application preferences, which
		// readExternal needs because it calls readValue on each existing setting. A
		// ClassNotFoundException from forName passes through unchanged.
		String name = in.readClassName();
		ProxyPreferences preferences;
		try {
			Class preferencesClass = Class.forName( name );
			preferences = (ProxyPreferences)preferencesClass.newInstance();
		}
		catch ( InstantiationException e ) {
			// Only the message is kept and the cause is dropped.
			throw new IOException( e.getMessage() );
		}
		catch ( IllegalAccessException e ) {
			throw new IOException( e.getMessage() );
		}
		preferences.readExternal( in );
		in.endClass();
		// Set only after reading, because parentBranch is transient and the no-argument
		// constructor sets it to the application preferences.
		preferences.parentBranch = parent;
		return preferences;
	}


	/**
	 *  Reads a ProxyPreferences object from a SerializationInput
	 *
	 *@param  in                   the SerializationInput
	 *@exception  IOException           on exception
	 *@exception  ClassNotFoundException  on missing class
	 */
	protected void readExternal( SerializationInput in )
			throws IOException, ClassNotFoundException {
		// This inner body version is independent of the outer int version, and only 1 is accepted.
		byte version = in.readByteVersion();
		if ( version < 1 || version > 1 ) {
			throw new UnsupportedVersion( version );
		}
		switch ( version ) {
			case 1:
				// The order must match writeExternal exactly, including useSameProxySettings
				// coming after proxyOverride rather than in declaration order. readValue returns
				// the setting to keep, so each field is reassigned.
				systemProxy = systemProxy.readValue( in );
				useProxy = useProxy.readValue( in );
				useProxyAutoConfig = useProxyAutoConfig.readValue( in );
				proxyAutoConfigURL = proxyAutoConfigURL.readValue( in );
				useProxyAuthentication = useProxyAuthentication.readValue( in );
				proxyUserId = proxyUserId.readValue( in );
				proxyPasswd = proxyPasswd.readValue( in );
				proxyOverride = proxyOverride.readValue( in );
				useSameProxySettings = useSameProxySettings.readValue( in );
				// The field names passed to readUTF must equal those passed to writeUTF.
				httpProxyHost = in.readUTF( "httpProxyHost" );
				httpProxyPort = in.readUTF( "httpProxyPort" );
				httpsProxyHost = in.readUTF( "httpsProxyHost" );
				httpsProxyPort = in.readUTF( "httpsProxyPort" );
				ftpProxyHost = in.readUTF( "ftpProxyHost" );
				ftpProxyPort = in.readUTF( "ftpProxyPort" );
				break;
		}
	}


	/**
	 *  Writes a ProxyPreferences object to a SerializationOutput
	 *
	 *@param  out                    the SerializationOutput
	 *@exception  IOException             on exception
	 */
	public void writeOn( SerializationOutput out )
			throws IOException {
		// Writes the outer wrapper that readFrom expects, and the class name lets readFrom
		// recreate a subclass.
		out.startClass( this );
		out.writeIntVersion( VERSION );
		out.writeClassName();
		writeExternal( out );
		out.endClass();
	}


	/**
	 *  Writes a ProxyPreferences object to a SerializationOutput
	 *
	 *@param  out                    the SerializationOutput
	 *@exception  IOException             on exception
	 */
	protected void writeExternal( SerializationOutput out )
			throws IOException {
		// readExternal rejects any body version but 1, so a new layout also needs a new case
		// there.
		out.writeByteVersion( 1 );
		// Nine settings are written in this order, followed by six host and port strings, and
		// readExternal reads them in the same order.
		systemProxy.writeOn( out );
		useProxy.writeOn( out );
		useProxyAutoConfig.writeOn( out );
		proxyAutoConfigURL.writeOn( out );
		useProxyAuthentication.writeOn( out );
		proxyUserId.writeOn( out );
		proxyPasswd.writeOn( out );
		proxyOverride.writeOn( out );
		useSameProxySettings.writeOn( out );
		out.writeUTF( httpProxyHost, "httpProxyHost" );
		out.writeUTF( httpProxyPort, "httpProxyPort" );
		out.writeUTF( httpsProxyHost, "httpsProxyHost" );
		out.writeUTF( httpsProxyPort, "httpsProxyPort" );
		out.writeUTF( ftpProxyHost, "ftpProxyHost" );
		out.writeUTF( ftpProxyPort, "ftpProxyPort" );
	}


	/**
	 *  Gets the parentBranch attribute of the ProxyPreferences object
	 *
	 *@return    The parentBranch value
	 */
	@Override
	public Branch getParentBranch() {
		return parentBranch;
	}


	/**
	 *  Gets the ftpProxyHost attribute of the ProxyPreferences object
	 *
	 *@return    The ftpProxyHost value
	 */
	public String getFtpProxyHost() {
		return ftpProxyHost;
	}


	/**
	 *  Sets the ftpProxyHost attribute of the ProxyPreferences object
	 *
	 *@param  ftpProxyHost  The new ftpProxyHost value
	 */
	public void setFtpProxyHost( String ftpProxyHost ) {
		this.ftpProxyHost = ftpProxyHost;
	}


	/**
	 *  Gets the ftpProxyPort attribute of the ProxyPreferences object
	 *
	 *@return    The ftpProxyPort value
	 */
	public String getFtpProxyPort() {
		return ftpProxyPort;
	}


	/**
	 *  Sets the ftpProxyPort attribute of the ProxyPreferences object
	 *
	 *@param  ftpProxyPort  The new ftpProxyPort value
	 */
	public void setFtpProxyPort( String ftpProxyPort ) {
		this.ftpProxyPort = ftpProxyPort;
	}


	/**
	 *  Gets the httpProxyHost attribute of the ProxyPreferences object
	 *
	 *@return    The httpProxyHost value
	 */
	public String getHttpProxyHost() {
		return httpProxyHost;
	}


	/**
	 *  Sets the httpProxyHost attribute of the ProxyPreferences object
	 *
	 *@param  httpProxyHost  The new httpProxyHost value
	 */
	public void setHttpProxyHost( String httpProxyHost ) {
		this.httpProxyHost = httpProxyHost;
	}


	/**
	 *  Gets the httpProxyPort attribute of the ProxyPreferences object
	 *
	 *@return    The httpProxyPort value
	 */
	public String getHttpProxyPort() {
		return httpProxyPort;
	}


	/**
	 *  Sets the httpProxyPort attribute of the ProxyPreferences object
	 *
	 *@param  httpProxyPort  The new httpProxyPort value
	 */
	public void setHttpProxyPort( String httpProxyPort ) {
		this.httpProxyPort = httpProxyPort;
	}


	/**
	 *  Gets the httpsProxyHost attribute of the ProxyPreferences object
	 *
	 *@return    The httpsProxyHost value
	 */
	public String getHttpsProxyHost() {
		return httpsProxyHost;
	}


	/**
	 *  Sets the httpsProxyHost attribute of the ProxyPreferences object
	 *
	 *@param  httpsProxyHost  The new httpsProxyHost value
	 */
	public void setHttpsProxyHost( String httpsProxyHost ) {
		this.httpsProxyHost = httpsProxyHost;
	}


	/**
	 *  Gets the httpsProxyPort attribute of the ProxyPreferences object
	 *
	 *@return    The httpsProxyPort value
	 */
	public String getHttpsProxyPort() {
		return httpsProxyPort;
	}


	/**
	 *  Sets the httpsProxyPort attribute of the ProxyPreferences object
	 *
	 *@param  httpsProxyPort  The new httpsProxyPort value
	 */
	public void setHttpsProxyPort( String httpsProxyPort ) {
		this.httpsProxyPort = httpsProxyPort;
	}


	/**
	 *  Sets the ProxyAutoConfigURL attribute of the ProxyPreferences object
	 *
	 *@param  proxyAutoConfigURL  The new ProxyAutoConfigURL value
	 */
	public void setProxyAutoConfigURL( String proxyAutoConfigURL ) {
		// Changes the value of the current setting object rather than replacing it. A bare null
		// argument does not compile here, because it matches both this overload and the
		// StringSetting one.
		this.proxyAutoConfigURL.setValue( proxyAutoConfigURL );
	}


	/**
	 *  Sets the ProxyOverride attribute of the ProxyPreferences object
	 *
	 *@param  proxyOverride  The new ProxyOverride value
	 */
	public void setProxyOverride( String proxyOverride ) {
		this.proxyOverride.setValue( proxyOverride );
	}


	/**
	 *  Sets the ProxyPasswd attribute of the ProxyPreferences object
	 *
	 *@param  proxyPasswd  The new ProxyPasswd value
	 */
	@Override
	public void setProxyPasswd( String proxyPasswd ) {
		this.proxyPasswd.setValue( proxyPasswd );
	}


	/**
	 *  Sets the ProxyUserId attribute of the ProxyPreferences object
	 *
	 *@param  proxyUserId  The new ProxyUserId value
	 */
	@Override
	public void setProxyUserId( String proxyUserId ) {
		this.proxyUserId.setValue( proxyUserId );
	}


	/**
	 *  Sets the SystemProxy attribute of the ProxyPreferences object
	 *
	 *@param  systemProxy  The new SystemProxy value
	 */
	public void setSystemProxy( boolean systemProxy ) {
		this.systemProxy.setValue( systemProxy );
	}


	/**
	 *  Sets the UseProxy attribute of the ProxyPreferences object
	 *
	 *@param  useProxy  The new UseProxy value
	 */
	@Override
	public void setUseProxy( boolean useProxy ) {
		this.useProxy.setValue( useProxy );
	}


	/**
	 *  Sets the UseProxyAuthentication attribute of the ProxyPreferences object
	 *
	 *@param  useProxyAuthentication  The new UseProxyAuthentication value
	 */
	@Override
	public void setUseProxyAuthentication( boolean useProxyAuthentication ) {
		this.useProxyAuthentication.setValue( useProxyAuthentication );
	}


	/**
	 *  Sets the UseProxyAutoConfig attribute of the ProxyPreferences object
	 *
	 *@param  useProxyAutoConfig  The new UseProxyAutoConfig value
	 */
	@Override
	public void setUseProxyAutoConfig( boolean useProxyAutoConfig ) {
		this.useProxyAutoConfig.setValue( useProxyAutoConfig );
	}


	/**
	 *  Sets the UseSameProxySettings attribute of the ProxyPreferences object
	 *
	 *@param  useSameProxySettings  The new UseSameProxySettings value
	 */
	@Override
	public void setUseSameProxySettings( boolean useSameProxySettings ) {
		this.useSameProxySettings.setValue( useSameProxySettings );
	}


	/**
	 *  Sets the ProxyAutoConfigURL attribute of the ProxyPreferences object
	 *
	 *@param  proxyAutoConfigURL  The new ProxyAutoConfigURL value
	 */
	public void setProxyAutoConfigURL( StringSetting proxyAutoConfigURL ) {
		// The setting overloads replace the setting object itself but ignore null, keeping the
		// current one.
		if ( proxyAutoConfigURL != null ) {
			this.proxyAutoConfigURL = proxyAutoConfigURL;
		}
	}


	/**
	 *  Sets the ProxyOverride attribute of the ProxyPreferences object
	 *
	 *@param  proxyOverride  The new ProxyOverride value
	 */
	public void setProxyOverride( StringSetting proxyOverride ) {
		if ( proxyOverride != null ) {
			this.proxyOverride = proxyOverride;
		}
	}


	/**
	 *  Sets the ProxyPasswd attribute of the ProxyPreferences object
	 *
	 *@param  proxyPasswd  The new ProxyPasswd value
	 */
	public void setProxyPasswd( StringSetting proxyPasswd ) {
		if ( proxyPasswd != null ) {
			this.proxyPasswd = proxyPasswd;
		}
	}


	/**
	 *  Sets the ProxyUserId attribute of the ProxyPreferences object
	 *
	 *@param  proxyUserId  The new ProxyUserId value
	 */
	public void setProxyUserId( StringSetting proxyUserId ) {
		if ( proxyUserId != null ) {
			this.proxyUserId = proxyUserId;
		}
	}


	/**
	 *  Sets the SystemProxy attribute of the ProxyPreferences object
	 *
	 *@param  systemProxy  The new SystemProxy value
	 */
	public void setSystemProxy( BooleanSetting systemProxy ) {
		if ( systemProxy != null ) {
			this.systemProxy = systemProxy;
		}
	}


	/**
	 *  Sets the UseProxy attribute of the ProxyPreferences object
	 *
	 *@param  useProxy  The new UseProxy value
	 */
	public void setUseProxy( BooleanSetting useProxy ) {
		if ( useProxy != null ) {
			this.useProxy = useProxy;
		}
	}


	/**
	 *  Sets the UseProxyAuthentication attribute of the ProxyPreferences object
	 *
	 *@param  useProxyAuthentication  The new UseProxyAuthentication value
	 */
	public void setUseProxyAuthentication( BooleanSetting useProxyAuthentication ) {
		if ( useProxyAuthentication != null ) {
			this.useProxyAuthentication = useProxyAuthentication;
		}
	}


	/**
	 *  Sets the UseProxyAutoConfig attribute of the ProxyPreferences object
	 *
	 *@param  useProxyAutoConfig  The new UseProxyAutoConfig value
	 */
	public void setUseProxyAutoConfig( BooleanSetting useProxyAutoConfig ) {
		if ( useProxyAutoConfig != null ) {
			this.useProxyAutoConfig = useProxyAutoConfig;
		}
	}


	/**
	 *  Sets the UseSameProxySettings attribute of the ProxyPreferences object
	 *
	 *@param  useSameProxySettings  The new UseSameProxySettings value
	 */
	public void setUseSameProxySettings( BooleanSetting useSameProxySettings ) {
		if ( useSameProxySettings != null ) {
			this.useSameProxySettings = useSameProxySettings;
		}
	}


	/**
	 *  Gets the proxyAutoConfigURL attribute of the ProxyPreferences object
	 *
	 *@return    The proxyAutoConfigURL value
	 */
	public StringSetting getProxyAutoConfigURL() {
		return this.proxyAutoConfigURL;
	}


	/**
	 *  Gets the proxyOverride attribute of the ProxyPreferences object
	 *
	 *@return    The proxyOverride value
	 */
	public StringSetting getProxyOverride() {
		return this.proxyOverride;
	}


	/**
	 *  Gets the proxyPasswd attribute of the ProxyPreferences object
	 *
	 *@return    The proxyPasswd value
	 */
	public StringSetting getProxyPasswd() {
		return this.proxyPasswd;
	}


	/**
	 *  Gets the proxyUserId attribute of the ProxyPreferences object
	 *
	 *@return    The proxyUserId value
	 */
	public StringSetting getProxyUserId() {
		return this.proxyUserId;
	}


	/**
	 *  Gets the systemProxy attribute of the ProxyPreferences object
	 *
	 *@return    The systemProxy value
	 */
	public BooleanSetting getSystemProxy() {
		return this.systemProxy;
	}


	/**
	 *  Gets the useProxy attribute of the ProxyPreferences object
	 *
	 *@return    The useProxy value
	 */
	public BooleanSetting getUseProxy() {
		return this.useProxy;
	}


	/**
	 *  Gets the useProxyAuthentication attribute of the ProxyPreferences object
	 *
	 *@return    The useProxyAuthentication value
	 */
	public BooleanSetting getUseProxyAuthentication() {
		return this.useProxyAuthentication;
	}


	/**
	 *  Gets the useProxyAutoConfig attribute of the ProxyPreferences object
	 *
	 *@return    The useProxyAutoConfig value
	 */
	public BooleanSetting getUseProxyAutoConfig() {
		return this.useProxyAutoConfig;
	}


	/**
	 *  Gets the useSameProxySettings attribute of the ProxyPreferences object
	 *
	 *@return    The useSameProxySettings value
	 */
	public BooleanSetting getUseSameProxySettings() {
		return this.useSameProxySettings;
	}


	/**
	 *  Sets the proxy hosts and ports of the ProxyPreferences object
	 *
	 *@param  httph  The new http proxy host
	 *@param  httpp  The new http proxy port
	 *@param  httpsh The new https proxy host
	 *@param  httpsp The new https proxy port
	 *@param  ftph   The new ftp proxy host
	 *@param  ftpp   The new ftp proxy port
	 */
	@Override
	public void setProxyConfiguration( final String httph, final String httpp, final String httpsh, final String httpsp, final String ftph, final String ftpp ) {
		// There is no null check, so each value is stored as given and passed to ProxySpecifics by
		// getProxySpecifics.
		this.httpProxyHost = httph;
		this.httpProxyPort = httpp;
		this.httpsProxyHost = httpsh;
		this.httpsProxyPort = httpsp;
		this.ftpProxyHost = ftph;
		this.ftpProxyPort = ftpp;
	}


	/**
	 *  Gets the proxyAutoConfigURLValue attribute of the ProxyPreferences object
	 *
	 *@return    The proxyAutoConfigURLValue value
	 */
	public String getProxyAutoConfigURLValue() {
		return proxyAutoConfigURL.getValue();
	}


	/**
	 *  Gets the proxyOverrideValue attribute of the ProxyPreferences object
	 *
	 *@return    The proxyOverrideValue value
	 */
	public String getProxyOverrideValue() {
		return proxyOverride.getValue();
	}


	/**
	 *  Gets the proxyPasswdValue attribute of the ProxyPreferences object
	 *
	 *@return    The proxyPasswdValue value
	 */
	public String getProxyPasswdValue() {
		return proxyPasswd.getValue();
	}


	/**
	 *  Gets the proxyUserIdValue attribute of the ProxyPreferences object
	 *
	 *@return    The proxyUserIdValue value
	 */
	public String getProxyUserIdValue() {
		return proxyUserId.getValue();
	}


	/**
	 *  Gets the systemProxyValue attribute of the ProxyPreferences object
	 *
	 *@return    The systemProxyValue value
	 */
	public boolean getSystemProxyValue() {
		return systemProxy.getValue();
	}


	/**
	 *  Gets the useProxyAuthenticationValue attribute of the ProxyPreferences object
	 *
	 *@return    The useProxyAuthenticationValue value
	 */
	public boolean getUseProxyAuthenticationValue() {
		return useProxyAuthentication.getValue();
	}


	/**
	 *  Gets the useProxyAutoConfigValue attribute of the ProxyPreferences object
	 *
	 *@return    The useProxyAutoConfigValue value
	 */
	public boolean getUseProxyAutoConfigValue() {
		return useProxyAutoConfig.getValue();
	}


	/**
	 *  Gets the useProxyValue attribute of the ProxyPreferences object
	 *
	 *@return    The useProxyValue value
	 */
	public boolean getUseProxyValue() {
		return useProxy.getValue();
	}


	/**
	 *  Gets the useSameProxySettingsValue attribute of the ProxyPreferences object
	 *
	 *@return    The useSameProxySettingsValue value
	 */
	public boolean getUseSameProxySettingsValue() {
		return useSameProxySettings.getValue();
	}

}
