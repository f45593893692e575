/*
 * Holds the settings for an HTTP recording proxy, which listens on a proxy host and port and
 * forwards to a service host and port, and reads and writes them through a versioned serialized
 * form. The display methods build URL-like strings from the host, port and path fields. The scheme
 * in those strings comes from the deployable and SSL flags. isReady and isSSLReady check whether
 * the SSL flags and key store data fit together. readExternal and writeExternal must keep the same
 * field order, with older versions reading a shorter prefix of that order.
 */
package webtool.test.wizard.http;

import com.ellelia.net.ProxySettings;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xtest.common.SystemInfoUtil;

import java.io.IOException;

import webtool.security.KeyStoreData;

public class HTTPProxySettings extends ProxySettings {

    /**
     * Version byte written by writeExternal; readExternal accepts 1 through this value.
     */
    private static final int VERSION = 5;

	private static final String NL_WILD          = "/*";
	public static final String NL_PROTOCOL_HTTP = "HTTP";
	public static final String NL_HTTP = "http://";
	private static final String NL_HTTPS = "https://";
	private static final String NL_HTTP_UNKNOWN = "http(s)://";
	private static final String NL_PORT_SEPARATOR = ":";

	public static final int DEFAULT_PROXY_PORT = 9090;
	private static final int DEFAULT_SERVICE_PORT = 80;

	private int proxyPort = DEFAULT_PROXY_PORT;
	private String serviceHost;
	private int servicePort = DEFAULT_SERVICE_PORT;
    private boolean isServerSSL = false;
    private boolean isClientSSL = false;
    private KeyStoreData clientKeyStoreData;

    /**
     * The listen path and forward path are optional path prefixes shown after the host and port in
     * the display strings.
     */
    private String _listenPath = null;
    private String _forwardPath = null;
    private boolean _usingSSL = false;
    private String _proxyHost;
    private boolean useNTLM = false;
    private String ntlmUsername;
    private String ntlmPassword;
    private String kerberosServicePrincipal;
	
	/**
	 * The proxy host defaults to the local machine's host name, and the client key store starts as
	 * an empty KeyStoreData rather than null.
	 */
	public HTTPProxySettings() {
		super();
		this.clientKeyStoreData = new KeyStoreData();
		this._proxyHost = SystemInfoUtil.getHostName();
	}
	
	public String getProtocolString() {
		return NL_PROTOCOL_HTTP;
	}

	public String getServiceDisplayString() {
	    if (StringUtil.hasContent(_forwardPath)) {
	        String wild;
	        if (_forwardPath.endsWith("/")) {
                wild = "*";
            } else {
                wild = NL_WILD;
            }
	        return getServiceHostAndPortString() +
	                    (_forwardPath.startsWith("/") ? _forwardPath : "/" + _forwardPath) +
	                    wild;
	    }
	    return getServiceHostAndPortString() + NL_WILD;
	}

    public String getProxyDisplayString() {
        if (StringUtil.hasContent(_listenPath)) {
            String wild;
            if (_listenPath.endsWith("/")) {
                wild = "*";
            } else {
                wild = NL_WILD;
            }
            return getProxyHostAndPortString() +
                        (_listenPath.startsWith("/") ? _listenPath : "/" + _listenPath) +
                        wild;
        }
        return getProxyHostAndPortString() + NL_WILD;
    }
	
	/**
	 * When isDeployable() from ProxySettings is true, the scheme follows the usingSSL flag.
	 * Otherwise it is https if either the client or server SSL flag is set.
	 */
	private String getServiceHostAndPortString() {
	    String protocol;
	    if (isDeployable() && isUsingSSL()) {
	        protocol = NL_HTTPS;
	    } else if (isDeployable()) {
	        protocol = NL_HTTP;
	    } else {
	        protocol = getProtocol();
	    }
		return protocol +
				getServiceHost() +
				NL_PORT_SEPARATOR +
				Long.toString(getServicePort());
	}
	
    /**
     * In deployable mode the proxy side shows the literal "http(s)://" scheme; otherwise it uses
     * the same SSL-flag rule as the service side.
     */
    private String getProxyHostAndPortString() {
        String protocol;
        if (isDeployable()) {
            protocol = NL_HTTP_UNKNOWN;
        } else {
            protocol = getProtocol();
        }
        // The int port widens to long here, so the digits are the same as Integer.toString.
        return protocol + _proxyHost + NL_PORT_SEPARATOR
                + Long.toString(getProxyPort());
    }

	private String getProtocol() {
		return (isClientSSL() || isServerSSL()) ? HTTPProxySettings.NL_HTTPS : HTTPProxySettings.NL_HTTP;
	}
	
	public KeyStoreData getClientKeyStoreData() {
		return clientKeyStoreData;
	}
	
	public void setClientKeyStoreData(KeyStoreData clientKeyStoreData) {
		this.clientKeyStoreData = clientKeyStoreData;
	}

	public boolean isServerSSL() {
		return isServerSSL;
	}
	
	public void setIsServerSSL(boolean isServerSSL) {
		this.isServerSSL = isServerSSL;
	}
	
	public boolean isClientSSL() {
		return isClientSSL;
	}
	
	public void setIsClientSSL(boolean isClientSSL) {
		this.isClientSSL = isClientSSL;
	}
		
	public String getServiceHost() {
		return serviceHost;
	}
	
	public void setServiceHost(String serviceHost) {
		this.serviceHost = serviceHost;
	}
	
	public int getServicePort() {
		return servicePort;
	}
	
	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}
	
	public int getProxyPort() {
		return proxyPort;
	}
	
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * Requires SSL readiness and a service host with content, together with the port checks.
	 */
	public boolean isReady() {
		if( isSSLReady() &&
			StringUtil.hasContent(serviceHost) &&
			StringUtil.hasContent(Integer.toString(servicePort)) &&
			StringUtil.hasContent(Integer.toString(proxyPort)) ) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Traced by case: deployable gives true; client and server SSL both on need a key store that
	 * reports SSL-ready and a non-empty certificate alias; client SSL off gives true; client SSL
	 * on with server SSL off gives false.
	 */
	private boolean isSSLReady() {
		boolean result = false;
		if (isDeployable()) {
		    result = true;
		} else if (isClientSSL() && isServerSSL()) {
			boolean ready = (clientKeyStoreData != null && clientKeyStoreData.isSSLReady(null));
			if( ready ) {
				String alias = clientKeyStoreData.getCertificateAlias();
				result = ready && alias!= null && !alias.equals("");
			}
		} else if( !isClientSSL() ) {
			result = true;
		}
		return result;
	}

	/**
	 * Copies the service host, both ports, both SSL flags and the key store reference, so both
	 * objects then share one KeyStoreData. Paths, usingSSL, proxy host and authentication fields
	 * keep their current values.
	 */
	public void set(HTTPProxySettings settings) {
		this.serviceHost = settings.serviceHost;
		this.servicePort = settings.servicePort;
		this.proxyPort = settings.proxyPort;
		this.isClientSSL = settings.isClientSSL;
		this.isServerSSL = settings.isServerSSL;
		this.clientKeyStoreData = settings.clientKeyStoreData;
	}

	/**
	 * Compares the same six fields that set copies.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		if( obj instanceof HTTPProxySettings ) {
			HTTPProxySettings other = (HTTPProxySettings) obj;
			result = this.serviceHost.equals(other.serviceHost) &&
			  	  (this.servicePort == other.servicePort) &&
			  	  (this.proxyPort == other.proxyPort) &&
			  	  (this.isClientSSL == other.isClientSSL) &&
			  	  (this.isServerSSL == other.isServerSSL) &&
			  	  (this.clientKeyStoreData.equals(other.clientKeyStoreData));
		}
		return result;
	}

    public String getListenPath() {
        return _listenPath;
    }

    public void setListenPath(String listenPath) {
        _listenPath = listenPath;
    }

    public String getForwardPath() {
        return _forwardPath;
    }

    public void setForwardPath(String forwardPath) {
        _forwardPath = forwardPath;
    }

    public boolean isUsingSSL() {
        return _usingSSL;
    }

    public void setUsingSSL(boolean ssl) {
        _usingSSL = ssl;
    }


    /**
     * Reads and writes the same field as isServerSSL, so changing either flag changes the other.
     */
    public boolean isAcceptsSelfSigned() {
        return isServerSSL;
    }


    public void setAcceptsSelfSigned(boolean accepts) {
        isServerSSL = accepts;
    }

    /**
     * Reads and writes the same field as isClientSSL.
     */
    public boolean isTrustAll() {
        return isClientSSL;
    }

    public void setTrustAll(boolean trustAll) {
        isClientSSL = trustAll;
    }


    public void setProxyHost(String host) {
        this._proxyHost = host;
    }


    public String getProxyHost() {
        return _proxyHost;
    }


    public boolean isUseNTLM() {
        return useNTLM;
    }


    public void setUseNTLM(boolean useNTLM) {
        this.useNTLM = useNTLM;
    }


    public String getNtlmUsername() {
        return ntlmUsername;
    }


    public void setNtlmUsername(String ntlmUsername) {
        this.ntlmUsername = ntlmUsername;
    }


    public String getNtlmPassword() {
        return ntlmPassword;
    }


    public void setNtlmPassword(String ntlmPassword) {
        this.ntlmPassword = ntlmPassword;
    }


    public String getKerberosServicePrincipal() {
        return kerberosServicePrincipal;
    }


    public void setKerberosServicePrincipal(String kerberosServicePrincipal) {
        this.kerberosServicePrincipal = kerberosServicePrincipal;
    }



    /**
     * Stream order: version byte, then the superclass data for versions 4 and above, then a
     * fall-through chain where each newer version's fields come first, then service host and
     * ports. A version 4 stream reads the paths and usingSSL, then the key store and SSL flags,
     * and skips the NTLM block. Version 1 reads only host and ports.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        if( version > VERSION || version < 1 ) {
            throw new UnsupportedVersion( version );
        }

        // Versions 1 to 3 carry no superclass data, so the base fields keep their constructed
        // values.
        if( version > 3 ) {
            super.readExternal(in);
        }

        switch(version) {
        case 5: {
            useNTLM = in.readBoolean("useNtlm", false);
            ntlmUsername = in.readString("ntlmUsername", "");
            ntlmPassword = in.readString("ntlmPassword", "");
            kerberosServicePrincipal = in.readString("kerberosServicePrincipal", "");
        }   //fall
        case 4: {
            _listenPath = in.readString("listenPath","");
            _forwardPath = in.readString("forwardPath","");
            _usingSSL = in.readBoolean("usingSSL", false);
        }   //fall
        case 2:
        case 3:
            clientKeyStoreData = KeyStoreData.readFrom(in, null);
            isClientSSL = in.readBoolean("isClientSSL");
            isServerSSL = in.readBoolean("isServerSSL");
            break;
        case 1:
            break;
        default:
            throw new UnsupportedVersion(version);
        }

        serviceHost = in.readString("serviceHost");
        // From version 3 on, the ports may be absent and fall back to 80 and 9090; earlier streams
        // read them without defaults.
        if( version >= 3 ) {
            servicePort = in.readInt("servicePort", DEFAULT_SERVICE_PORT);
            proxyPort = in.readInt("proxyPort", DEFAULT_PROXY_PORT);
        } else {
            servicePort = in.readInt("servicePort");
            proxyPort = in.readInt("proxyPort");
        }
    }

    /**
     * Always writes the version 5 layout, in the exact order that the case 5 path of readExternal
     * reads it back.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.writeBoolean(useNTLM, "useNtlm");
        out.writeString(ntlmUsername, "ntlmUsername");
        out.writeString(ntlmPassword, "ntlmPassword");
        out.writeString(kerberosServicePrincipal, "kerberosServicePrincipal");

        out.writeString(_listenPath, "listenPath", "");
        out.writeString( _forwardPath, "forwardPath", "");
        out.writeBoolean( _usingSSL, "usingSSL", false);

        clientKeyStoreData.writeOn(out);
        out.writeBoolean(isClientSSL , "isClientSSL");
        out.writeBoolean(isServerSSL, "isServerSSL");
        out.writeString(serviceHost, "serviceHost");
        out.writeInt(servicePort, "servicePort", DEFAULT_SERVICE_PORT);
        out.writeInt(proxyPort, "proxyPort", DEFAULT_PROXY_PORT);
    }
}
