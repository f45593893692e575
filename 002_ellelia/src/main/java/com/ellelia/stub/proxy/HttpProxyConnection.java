/*
 * Holds the settings of an HTTP or HTTPS proxy endpoint: listen and forward paths, protocol, key
 * and trust store details, certificate flags, NTLM credentials and a Kerberos service principal.
 * Host and port are kept by ProxyConnection. equals and hashCode cover all of these fields on top
 * of the base ones. writeExternal always writes the newest layout, newest fields first.
 * readExternal accepts versions 1 to 6 by falling through from the stream's version downward, so
 * an older stream leaves the newer fields at their current values.
 */
package com.ellelia.stub.proxy;

import com.ellelia.stub.StubConstants;
import com.ellelia.util.HashCodeUtil;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

public class HttpProxyConnection extends ProxyConnection {
	/**
	 * Current serialization layout. Adding a field means raising this, adding a case above the old
	 * top of the switch in readExternal, and writing the field before the older ones in
	 * writeExternal.
	 */
	private static final int VERSION = 6;
	/**
	 * Key and trust store type used by the shorter constructors.
	 */
	private static final String DEFAULT_STORE_TYPE = "JKS";

	private HttpProtocol protocol;
	private String listenPath;
	private String forwardPath;
	private String keystore;
	private String keystorePass;
	private String keystoreType;
	private String keystoreAlias;
	private String truststore;
	private String truststorePass;
	private String truststoreType;
	private boolean acceptSelfSigned;
	private boolean trustAll;
	private boolean ntlm;
	private String ntlmUsername;
	private String ntlmPassword;
	private String kerberosServicePrincipal;

	/**
	 * Plain HTTP to an empty host on port 9080, with empty paths.
	 */
	public HttpProxyConnection() {
		this("", "", HttpProtocol.HTTP, "", 9080);
	}

	/**
	 * Sets every store, credential and principal string to empty, both store types to JKS and all
	 * three flags to false.
	 */
	public HttpProxyConnection(String listenPath, String forwardPath, HttpProtocol protocol, String host, int port) {
		this(listenPath, forwardPath, protocol, host, port, "", "", DEFAULT_STORE_TYPE, "", "", "", DEFAULT_STORE_TYPE,
				false, false, false, "", "", "");
	}

	public HttpProxyConnection(String listenPath, String forwardPath, HttpProtocol protocol, String host, int port,
			String keystore, String keystorePass, String keystoreType, String keystoreAlias,
			String truststore, String truststorePass, String truststoreType,
			boolean acceptSelfSigned, boolean trustAll,
			boolean ntlm, String ntlmUsername, String ntlnPassword, String kerberosServicePrincipal) {
		// Host and port belong to ProxyConnection, whose equals, hashCode and serialization run
		// before this class's own parts.
		super(host, port);
		this.protocol = protocol;
		this.listenPath = listenPath;
		this.forwardPath = forwardPath;

		this.keystore = keystore;
		this.keystorePass = keystorePass;
		this.keystoreType = keystoreType;
		this.keystoreAlias = keystoreAlias;

		this.truststore = truststore;
		this.truststorePass = truststorePass;
		this.truststoreType = truststoreType;

		this.acceptSelfSigned = acceptSelfSigned;
		this.trustAll = trustAll;

		this.ntlm = ntlm;
		this.ntlmUsername = ntlmUsername;
		this.ntlmPassword = ntlnPassword;

		this.kerberosServicePrincipal = kerberosServicePrincipal;
	}
	
	public String getKerberosServicePrincipal() {
  		return kerberosServicePrincipal;
  	}
	
	public void setKerberosServicePrincipal(String kerberosServicePrincipal) {
  		this.kerberosServicePrincipal = kerberosServicePrincipal;
  	}
	
	public boolean useNtlm() {
		return ntlm;
	}
	
	public void setNtlm(boolean useNtlm) {
		this.ntlm = useNtlm;
	}	
	
	public String getNtlmUsername() {
		return ntlmUsername;
	}
	
	public void setNtlmUsername(String username) {
		this.ntlmUsername = username;
	}

	public String getNtlmPassword() {
		return ntlmPassword;
	}

	public void setNtlmPassword(String password) {
		this.ntlmPassword = password;
	}
	
	public String getListenPath() {
		return listenPath;
	}

	public void setListenPath(String listenPath) {
		this.listenPath = listenPath;
	}

	public String getForwardPath() {
		return forwardPath;
	}

	public void setForwardPath(String forwardPath) {
		this.forwardPath = forwardPath;
	}

	public HttpProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(HttpProtocol protocol) {
		this.protocol = protocol;
	}

	public String getKeystore() {
		return keystore;
	}

	public void setKeystore(String keystore) {
		this.keystore = keystore;
	}

	public String getKeystorePass() {
		return keystorePass;
	}

	public void setKeystorePass(String keystorePass) {
		this.keystorePass = keystorePass;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public void setKeystoreType(String ketstoreType) {
		this.keystoreType = ketstoreType;
	}

	public String getTruststore() {
		return truststore;
	}

	public void setTruststore(String truststore) {
		this.truststore = truststore;
	}

	public String getTruststoreType() {
		return truststoreType;
	}

	public void setTruststoreType(String truststoreType) {
		this.truststoreType = truststoreType;
	}

	public String getTruststorePass() {
		return truststorePass;
	}

	public void setTruststorePass(String truststorePass) {
		this.truststorePass = truststorePass;
	}

	public boolean acceptsSelfSigned() {
		return acceptSelfSigned;
	}

	public void setAcceptSelfSigned(boolean acceptSelfSigned) {
		this.acceptSelfSigned = acceptSelfSigned;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public void setKeystoreAlias(String keystoreAlias) {
		this.keystoreAlias = keystoreAlias;
	}

	public boolean isTrustAll() {
		return trustAll;
	}

	public void setTrustAll(boolean trustAll) {
		this.trustAll = trustAll;
	}

	public String toString() {
		// The port is left out when it is 0 or below or 80. On host h, port 9080 gives "h:9080"
		// and port 80 gives "h".
		String port = (getPort() <= 0) || (getPort() == 80) ? "" : (":" + getPort());
		// The listen path and host text are filled into the "connection.http" entry of
		// StubConstants.
		return StubConstants.get("connection.http", listenPath, getHost() + port);
	}

	public boolean equals(Object obj) {
		boolean ret = super.equals(obj);

		// Runs only after the base comparison passes. Strings go through StringUtil.equals;
		// protocol is compared by identity, which is exact for enum constants.
		if (ret && obj instanceof HttpProxyConnection) {
			HttpProxyConnection other = (HttpProxyConnection) obj;

			ret = StringUtil.equals(listenPath, other.listenPath) && StringUtil.equals(forwardPath, other.forwardPath)
					&& protocol == other.protocol && StringUtil.equals(keystore, other.keystore)
					&& StringUtil.equals(keystorePass, other.keystorePass)
					&& StringUtil.equals(keystoreType, other.keystoreType)
					&& StringUtil.equals(keystoreAlias, other.keystoreAlias)
					&& StringUtil.equals(truststore, other.truststore)
					&& StringUtil.equals(truststorePass, other.truststorePass)
					&& StringUtil.equals(truststoreType, other.truststoreType)
					&& acceptSelfSigned == other.acceptSelfSigned
					&& trustAll == other.trustAll
					&& ntlm == other.ntlm
					&& StringUtil.equals(ntlmUsername, other.ntlmUsername)
					&& StringUtil.equals(ntlmPassword, other.ntlmPassword)
					&& StringUtil.equals(kerberosServicePrincipal, other.kerberosServicePrincipal);
		}

		return ret;
	}

	public int hashCode() {
		// Uses the same fields as equals, so connections that compare equal hash alike.
		return HashCodeUtil.hash(super.hashCode(), listenPath, forwardPath, protocol, keystore, keystorePass,
				keystoreType, keystoreAlias, truststore, truststorePass, truststoreType,
				acceptSelfSigned, trustAll,
				ntlm, ntlmUsername, ntlmPassword, kerberosServicePrincipal);
	}

	public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
		int version = in.readByteVersion();
		// Version 0, or anything above VERSION, is refused before any field is read.
		if (version > VERSION || version < 1) {
			throw new UnsupportedVersion(version);
		}

		// The base fields come right after the version byte, the same order writeExternal uses.
		super.readExternal(in);
		
		// newer versions fall through to read the fields of older ones
		switch (version) {
		// A version 4 stream enters at case 4: it reads keystoreAlias and trustAll, then the
		// version 3 fields and protocol. kerberosServicePrincipal and the NTLM fields keep their
		// current values.
		case VERSION:
			kerberosServicePrincipal = in.readString("kerberosServicePrincipal", "");
		case 5:
			ntlm = in.readBoolean("ntlm", false);
			ntlmUsername = in.readString("ntlmUsername", "");
			// Passwords must be read with readEncryptedString because writeExternal writes them
			// with writeEncryptedString.
			ntlmPassword = in.readEncryptedString("ntlmPassword", "");
		case 4:
			keystoreAlias = in.readString("keystoreAlias", "");
			trustAll = in.readBoolean("trustAll", false);
		case 3:
			keystore = in.readString("keystore", "");
			keystorePass = in.readEncryptedString("keystorePass", "");
			keystoreType = in.readString("keystoreType", "");
			truststore = in.readString("truststore", "");
			truststorePass = in.readEncryptedString("truststorePass", "");
			truststoreType = in.readString("truststoreType", "");
			acceptSelfSigned = in.readBoolean("acceptSelfSigned", false);
		case 2:
			// Enum.valueOf throws IllegalArgumentException for text that is not a constant name.
			// The stored text comes from toString, and the default is the name of HTTP.
			protocol = HttpProtocol.valueOf(in.readString("protocol", HttpProtocol.HTTP.toString()));
		// Version 1 streams carry only the two paths read after the switch.
		case 1:
		}

		// The paths sit outside the switch because every version stores them last.
		listenPath = in.readString("listenPath", "");
		forwardPath = in.readString("forwardPath", "");
	}

	public void writeExternal(SerializationOutput out) throws IOException {
		// Always stamps VERSION, so every field is written whatever version the object was read
		// from.
		out.writeByteVersion(VERSION);
		super.writeExternal(out);

		// Writes go newest field first, so that readExternal, falling from case VERSION down to
		// case 2, meets them in the same order.
		out.writeString(kerberosServicePrincipal, "kerberosServicePrincipal", "");
		
		out.writeBoolean(ntlm, "ntlm", false);
        out.writeString(ntlmUsername, "ntlmUsername", "");
        out.writeEncryptedString(ntlmPassword, "ntlmPassword", "");
		
		out.writeString(keystoreAlias, "keystoreAlias", "");
		out.writeBoolean(trustAll, "trustAll", false);

		out.writeString(keystore, "keystore", "");
		out.writeEncryptedString(keystorePass, "keystorePass", "");
		out.writeString(keystoreType, "keystoreType", "");
		out.writeString(truststore, "truststore", "");
		out.writeEncryptedString(truststorePass, "truststorePass", "");
		out.writeString(truststoreType, "truststoreType", "");
		out.writeBoolean(acceptSelfSigned, "acceptSelfSigned", false);
		// protocol must not be null here, since toString is called on it.
		out.writeString(protocol.toString(), "protocol", HttpProtocol.HTTP.toString());
		out.writeString(listenPath, "listenPath", "");
		out.writeString(forwardPath, "forwardPath", "");
	}

}
