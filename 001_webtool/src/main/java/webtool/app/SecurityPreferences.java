/*
 * Holds the security settings: SSL trust mode, client key store, authentication, Kerberos KDC and
 * realm, MQ trust and key stores with their password, and the NTLMv1 flag. Key store data and
 * authentication objects are created lazily on first access. Changing the SSL settings through
 * setSSLPreferences also pushes them to SSLUtil. writeOn writes an outer int version 1 and the
 * concrete class name, then writeExternal writes byte version 7 and the fields in a fixed order.
 * readFrom rebuilds the named class and readExternal reads the same order, so the two lists must
 * change together.
 */
package webtool.app;

import com.ellelia.preferences.AuthenticationPreferenceProvider;
import com.ellelia.preferences.KeyStoreDataPreferenceProvider;
import com.ellelia.preferences.SecurityPreferenceProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.security.Authentication;
import webtool.security.KeyStoreData;
import webtool.security.SSLUtil;

/**
 * @see com.ellelia.preferences.SecurityPreferenceProvider
 */
public class SecurityPreferences implements SecurityPreferenceProvider, Branch {
	private static final String NL_CLIENT_CERTIFICATE = "Client Certificate";
	
    private static final String STR_INCOMPATIBLE_CACERTS = WebtoolConstants.get("incompatible.cacerts");

    /**
     * Inner byte version written by writeExternal; readExternal rejects anything above it, so a
     * new field needs a higher value and a new case at the top of the switch.
     */
    private static final int VERSION = 7;
    
    /**
     * Defaults match the fallback values passed to readBoolean for trustAllCerts and
     * useJavaCacerts, so an instance read from an old stream agrees with a freshly built one.
     */
    private boolean trustAllCerts = true;
    private boolean useJavaCacerts = false;

    private boolean useClientKeystore = false;
    private KeyStoreData ksd;
    private Authentication authentication;
    private String kdcEndpoint = "";
    private String kerberosRealm = "";
    private RelativeLocation mqTrustStore;
    private RelativeLocation mqKeyStore;
    private String mqKeyStorePassword = "";
    private boolean useNTLMv1 = false;
    
    /**
     * Transient and not written by writeExternal; readFrom sets it from the caller's parent
     * instead.
     */
    private transient Branch parentBranch;
    
    public Branch getParentBranch()
    {
    	return parentBranch;
    }
    
    public void setParentBranch(Branch parent)
    {
    	parentBranch = parent;
    }

    public void setUseJavaCacerts(boolean javaCacerts) {
        useJavaCacerts = javaCacerts;
    }

    /**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getUseJavaCacerts()
     */
    public boolean getUseJavaCacerts() {
        return useJavaCacerts;
    }

    public void setTrustAllCerts(boolean trustAll) {
        trustAllCerts = trustAll;
    }

    /**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getTrustAllCerts()
     */
    public boolean getTrustAllCerts() {
        return trustAllCerts;
    }

    /**
     * Applies the SSL settings; trusting all certificates and using the Java cacerts
     * cannot be combined.
     */
    public void setSSLPreferences(boolean trustAll, boolean javaCacerts) {
        // Trusting every certificate and using the Java cacerts are mutually exclusive; the
        // conflict is only logged, and the stored values and SSL properties stay as they were.
        if (trustAll && javaCacerts) {
            AppLogger.firewall(STR_INCOMPATIBLE_CACERTS);
            return;
        }

        // Skips SSLUtil when nothing changes, so repeated calls with the current values have no
        // effect.
        if (javaCacerts == getUseJavaCacerts() && trustAll == getTrustAllCerts()) {
            return;
        }
        // Both fields are updated before SSLUtil is called, so the getters already report the new
        // mode while the properties are being applied.
        setTrustAllCerts(trustAll);
        setUseJavaCacerts(javaCacerts);
        
        SSLUtil.setSSLProperties(trustAll, javaCacerts);
    }

	/**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getKeyStoreDataPreferenceProvider()
     */
    public KeyStoreDataPreferenceProvider getKeyStoreDataPreferenceProvider() {
        return getKeyStoreData();
    }

    public KeyStoreData getKeyStoreData() {
        // Created lazily with the client-certificate label; callers never receive null, though
        // serialization writes it only once it exists.
        if (ksd == null) {
            ksd = new KeyStoreData(NL_CLIENT_CERTIFICATE);
        }
        return ksd;
    }

    /**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getUseClientKeystore()
     */
    public boolean getUseClientKeystore() {
        return useClientKeystore;
    }

    public void setUseClientKeystore(boolean arg) {
        this.useClientKeystore = arg;
    }
    
	/**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getAuthenticationPreferenceProvider()
     */
    public AuthenticationPreferenceProvider getAuthenticationPreferenceProvider() {
        return getAuthentication();
    }
    
    public Authentication getAuthentication() {
        // Lazily created like the key store data, so it is written by writeExternal only after
        // something has asked for it.
        if (authentication == null) {
            authentication = new Authentication();
        }
        return authentication;
    }

    /**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getKDCEndpoint()
     */
    public String getKDCEndpoint() {
        return kdcEndpoint;
    }

    /**
     * Sets the KDC endpoint.
     */
    public void setKDCEndpoint(String kdcEndpoint) {
        this.kdcEndpoint = kdcEndpoint;
    }

    /**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getKerberosRealm()
     */
    public String getKerberosRealm() {
        return kerberosRealm;
    }

    /**
     * Sets the Kerberos realm.
     */
    public void setKerberosRealm(String kerberosRealm) {
        this.kerberosRealm = kerberosRealm;
    }

    /**
     * Returns the location of the MQ SSL trust store.
     */
    public RelativeLocation getMQTrustStore() {
        return mqTrustStore;
    }
    
    /**
     * Sets the location of the MQ SSL trust store.
     */
    public void setMQTrustStore(RelativeLocation trustStore) {
        this.mqTrustStore = trustStore;
    }

    /**
     * Returns the location of the MQ SSL key store.
     */
    public RelativeLocation getMQKeyStore() {
        return mqKeyStore;
    }
    
    /**
     * Sets the location of the MQ SSL key store.
     */
    public void setMQKeyStore(RelativeLocation keyStore) {
        this.mqKeyStore = keyStore;
    }

    /**
     * Returns the MQ key store password.
     */
    public String getMQKeyStorePassword() {
        return mqKeyStorePassword;
    }

    /**
     * Sets the MQ key store password.
     */
    public void setMQKeyStorePassword(String mqKeyStorePassword) {
        this.mqKeyStorePassword = mqKeyStorePassword;
    }
    
    /**
     * @see com.ellelia.preferences.SecurityPreferenceProvider#getUseNTLMv1()
     */
    public boolean getUseNTLMv1() {
        return useNTLMv1;
    }

    /**
     * Sets whether or not to use NTLMv1.
     */
    public void setUseNTLMv1(boolean useNTLMv1) {
        this.useNTLMv1 = useNTLMv1;
    }

    /**
     * The outer int version is fixed at 1 and is separate from the inner byte VERSION handled by
     * readExternal.
     */
    public static SecurityPreferences readFrom(SerializationInput in, Branch parent) throws IOException, ClassNotFoundException {
        in.startClass();
        int tver = in.readIntVersion();
        if (tver != 1)
            throw new UnsupportedVersion(tver);

        // Instantiate the class that was written, so subclasses are restored as their own type
        String name = in.readClassName();
        SecurityPreferences securityPreferences;
		try {
			// An unknown class name propagates as ClassNotFoundException, while instantiation and
			// access failures become an IOException carrying only the message; the named class
			// needs an accessible no-argument constructor.
			Class securityPreferencesClass = Class.forName(name);
			securityPreferences = (SecurityPreferences) securityPreferencesClass.newInstance();
		}
		catch (InstantiationException e) {
			throw new IOException(e.getMessage());
		}
		catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		}
        // Assigned before readExternal, so the parent is already in place when nested readers
        // receive this instance.
        securityPreferences.parentBranch = parent;
        securityPreferences.readExternal(in);
        in.endClass();
        return securityPreferences;
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        byte version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        // Cases fall through: newer versions read their extra fields first
        switch (version) {
        case 7:
            useNTLMv1 = in.readBoolean("useNTLMv1", false);
        case 6:
            // From version 6 on the password is read encrypted and ahead of the MQ store
            // locations.
            mqKeyStorePassword = in.readEncryptedString("mqKeyStorePassword");
        case 5:
        	if (in.readBoolean("mqTrustStore")) {
        		mqTrustStore = RelativeLocation.readFrom(in, this);
        	}
        	if (in.readBoolean("mqKeyStore")) {
        		mqKeyStore = RelativeLocation.readFrom(in, this);
        	}
            // Version 5 streams stored the password as plain UTF after the store locations, so
            // only that version reads it here; versions 6 and 7 already read it above.
            if (version == 5) {
            	mqKeyStorePassword = in.readUTF("mqKeyStorePassword");
            }
        case 4:
            kdcEndpoint = in.readUTF("kdcEndpoint");
            kerberosRealm = in.readUTF("kerberosRealm");
        case 3:
            if (in.readBoolean("authentication")) {
                authentication = Authentication.readFrom(in);
            }
        case 2:
            if (in.readBoolean("keyStoreData")) {
                ksd = KeyStoreData.readFrom(in, this);
            }
            useClientKeystore = in.readBoolean("useClientKeystore", false);
        case 1:
            trustAllCerts = in.readBoolean("trustAllCerts", true);
            useJavaCacerts = in.readBoolean("useJavaCacerts", false);
        }
    }

    public void writeOn(SerializationOutput out) throws IOException {
        out.startClass(this);

        out.writeIntVersion(1);
        out.writeClassName();
        writeExternal(out);

        out.endClass();
    }

    protected void writeExternal(SerializationOutput out) throws IOException {
        // Fields are written newest first, matching the fall-through order of readExternal for
        // version 7.
        out.writeByteVersion(VERSION);
        out.writeBoolean(useNTLMv1, "useNTLMv1", false);
        out.writeEncryptedString(mqKeyStorePassword, "mqKeyStorePassword");
        // Each optional object is preceded by a presence flag, which readExternal checks before
        // calling the matching readFrom.
        out.writeBoolean(mqTrustStore != null, "mqTrustStore");
        if (mqTrustStore != null) {
            mqTrustStore.writeOn(out);
        }
        out.writeBoolean(mqKeyStore != null, "mqKeyStore");
        if (mqKeyStore != null) {
            mqKeyStore.writeOn(out);
        }
        out.writeUTF(kdcEndpoint, "kdcEndpoint");
        out.writeUTF(kerberosRealm, "kerberosRealm");
        // Writing from the fields and not through the lazy getters keeps absent objects absent in
        // the stream.
        boolean present = authentication != null;
        out.writeBoolean(present, "authentication");
        if (present) {
            authentication.writeOn(out);
        }
        present = ksd != null;
        out.writeBoolean(present, "keyStoreData");
        if (present) {
            ksd.writeOn(out);
        }
        out.writeBoolean(useClientKeystore, "useClientKeystore", false);
        out.writeBoolean(trustAllCerts, "trustAllCerts", true);
        out.writeBoolean(useJavaCacerts, "useJavaCacerts", false);
    }
}
