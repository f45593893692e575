package com.ellelia.preferences;

import com.ellelia.util.RelativeLocation;

public interface SecurityPreferenceProvider {

	/**
	 * All certificates are trusted by default. The Java cacerts file and the client keystore are
	 * not used unless enabled.
	 */
	public static final boolean DEFAULT_TRUST_ALL_CERTIFICATES = true;
	public static final boolean DEFAULT_USE_JAVA_CACERTS = false;
	public static final boolean DEFAULT_USE_CLIENT_KEYSTORE = false;
	public static final boolean DEFAULT_USE_NTLM_V1 = false;
	/**
	 * The Kerberos realm and KDC server default to empty strings, the same value that copying
	 * writes when the source is null.
	 */
	public static final String DEFAULT_KERBEROS_REALM = "";
	public static final String DEFAULT_KDC_SERVER = "";
	
	void setTrustAllCerts(boolean trustAllCerts);
	boolean getTrustAllCerts();
	void setUseJavaCacerts(boolean useJavaCacerts);
	boolean getUseJavaCacerts();
	/**
	 * Sets both SSL trust flags in a single call.
	 */
	void setSSLPreferences(boolean trustAll, boolean useJavaCaCerts);
	boolean getUseClientKeystore();
	void setUseClientKeystore(boolean useClientKeystore);

	KeyStoreDataPreferenceProvider getKeyStoreDataPreferenceProvider();
	AuthenticationPreferenceProvider getAuthenticationPreferenceProvider();

	String getKerberosRealm();
	void setKerberosRealm(final String pKerberosRealm);
	
	String getKDCEndpoint();
	void setKDCEndpoint(final String pKDCEndpoint);

	/**
	 * The MQ specific trust store
	 * 
	 * @return The trust store relative location for MQ SSL
	 */
	RelativeLocation getMQTrustStore();
	/**
	 * When the source value is null, copying does not call this, so the destination keeps its
	 * current trust store.
	 */
	void setMQTrustStore(final RelativeLocation pTrustStore);
	
	/**
	 * The MQ specific key store 
	 * 
	 * @return The key store relative location for MQ SSL
	 */
	RelativeLocation getMQKeyStore();
	/**
	 * Like the trust store, this is skipped during copying when the source value is null.
	 */
	void setMQKeyStore(final RelativeLocation pKeyStore);
	
	/**
	 * The specific password for MQ SSL keystores
	 * 
	 * @return The password as string for MQSSL
	 */
	String getMQKeyStorePassword();
	void setMQKeyStorePassword(final String pMQKeyStorePassword);
	
	boolean getUseNTLMv1();
	void setUseNTLMv1(final boolean useNTLMv1);
}
