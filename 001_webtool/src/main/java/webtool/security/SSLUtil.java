/*
 * Configures SSL for the whole JVM: it registers a JSSE provider, picks a trust store path, builds
 * an SSLSocketFactory from a key store and trust managers, and installs that factory and a
 * hostname verifier as the HTTPS defaults. setSSLProperties runs the steps in order: provider
 * registration, then setCacerts, which fixes the static trustStorePath and clears the cached
 * factory, then setSSLSocketFactories, which reads that path through getSocketFactory and
 * getTrustManagers. The trust-all choice passed in is held in trustAllCertsSetting only while the
 * factories are built; at other times isTrustAllCerts reads the preference. The public
 * getSocketFactory overloads can also be called on their own, but until setCacerts has set a path,
 * getTrustManagers logs a warning and returns null.
 */
package webtool.security;

import com.ellelia.file.FileUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.KeyStoreDataPreferenceProvider;
import com.ellelia.preferences.SecurityPreferenceProvider;
import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import webtool.app.WebtoolConstants;
import webtool.environment.StaticVariableResolver;
import webtool.environment.StaticVariableResolverUtil;

public class SSLUtil {
    /**
     * Message shown to the user when getProvider finds neither the Sun nor the IBM JSSE provider.
     */
    private static final String SSL_UNAVAILABLE = WebtoolConstants.get("ssl.unavailable");
    /**
     * getProvider tries these in order: the legacy Sun provider class by name, then the provider
     * registered as IBM_JSSE, then the one registered as SUN_JSSE.
     */
    private static final String IBM_JSSE = "IBMJSSE2"; //$NON-NLS-1$
    private static final String COM_SUN_NET2 = "com.sun.net.ssl.internal.ssl.Provider"; //$NON-NLS-1$
    private static final String SUN_JSSE = "SunJSSE"; //$NON-NLS-1$
    private static final String JKS = "JKS";
	private static final String USER_HOME = "user.home";
	private static final String KEYSTORE = ".keystore";
	private static final String JAVA_HOME = "java.home";
	private static final String LIB = "lib";
	private static final String SECURITY = "security";
	private static final String JSSECACERTS = "jssecacerts";
	private static final String CACERTS = "cacerts";
	private static final String CHANGEIT = "changeit";
    /**
     * getKeyManagers asks for SunX509 first and falls back to IbmX509 only on
     * NoSuchAlgorithmException.
     */
    private static final String SUNX509 = "SunX509";
    private static final String IBMX509 = "IbmX509";
    private static final String BC_PROVIDER = "BC";
    /**
     * Password for the JKS trust store at trustStorePath, used both for the cached cacerts factory
     * and when getTrustManagers loads the store.
     */
    private static final char[] TRUST_PASS = new String("changeit").toCharArray();

    /**
     * Captured the first time a verifier is set, before any replacement, so turning trust-all off
     * later restores the JVM's original verifier instead of the permissive one.
     */
    private static HostnameVerifier defaultVerifier = null;
    /**
     * Set only as the last step of setSSLProperties, so it stays false if an exception escapes an
     * earlier step.
     */
    private static boolean sslManagerLoaded = false;

    public static boolean isSslManagerLoaded() {
        return sslManagerLoaded;
    }

    /**
     * Must run before a PKCS12, BKS or UBER store is opened, because getKeyStoreInstance asks for
     * those by the "BC" provider name and KeyStore.getInstance throws NoSuchProviderException when
     * no provider of that name is registered. An already installed provider of that name is left
     * in place.
     */
    public static void addSecurityProviders() {
        // BouncyCastle provider.
        Provider newProvider = new BouncyCastleProvider();
        Provider oldProvider = Security.getProvider(newProvider.getName());
        //If there isn't one already installed, install this one.
        if (oldProvider == null)
            Security.addProvider(newProvider);
    }

    public static void setSSLProperties() {
        SecurityPreferenceProvider p = AppPreferenceProvider.getSecurityPreferenceProvider();
        setSSLProperties(p.getTrustAllCerts(), p.getUseJavaCacerts());
    }
    
    /**
     * Factories are built before the verifier is replaced, and both read the trust-all flag passed
     * here rather than the stored preference.
     */
    public static void setSSLProperties(boolean trustAllCerts, boolean useJavaCacerts) {
        Logger.getLogger().debug("initializing SSL properties");
        registerSSLHandlers();
        setCacerts(useJavaCacerts);
        // Overrides isTrustAllCerts while the factories are built; the finally block clears it so
        // later direct calls to getSocketFactory read the live preference again, even if building
        // throws.
        trustAllCertsSetting = Boolean.valueOf(trustAllCerts);
        try {
            setSSLSocketFactories();
        } finally {
            trustAllCertsSetting = null;
        }
        setHttpsHostnameVerifier(trustAllCerts);
        sslManagerLoaded = true;
    }

    private static void setHttpsHostnameVerifier(boolean trustAllCerts) {
        if (defaultVerifier == null)
            defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        if (trustAllCerts) {
            Logger.getLogger().debug("setting trust-all HTTPS hostname verifier");
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                // allow HTTPS connections regardless hostname
                public boolean verify(String urlHostname, String certHostname) {
                    return true;
                }

                // allow HTTPS connections regardless hostname
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } else {
            Logger.getLogger().debug("setting default HTTPS hostname verifier");
            HttpsURLConnection.setDefaultHostnameVerifier(defaultVerifier);
        }
    }

    /**
     * Registers the Sun or IBM SSL handler.
     */
    private static void registerSSLHandlers() {
        // Security.addProvider does nothing and returns -1 when a provider with that name is
        // already installed, so repeated setup calls do not add duplicates.
        Provider provider = getProvider();
        if (provider != null)
            Security.addProvider(provider);
    }

    private static Provider getProvider() {
        Provider provider = null;
        // The class-loading failure is kept and logged only if neither fallback lookup finds a
        // provider.
        Exception ex = null;
        try {
            Class<?> providerClass = Class.forName(COM_SUN_NET2);
            provider = (Provider) providerClass.newInstance();
        } catch (Exception e) {
            ex = e;
        }
        if (provider == null)
            provider = Security.getProvider(IBM_JSSE);
        // The Sun provider is registered under its name where its old class is gone (Java 9 on)
        if (provider == null)
            provider = Security.getProvider(SUN_JSSE);
        // no Sun provider, no IBM provider

        if (provider == null) {
            AppLogger.showMessage(SSL_UNAVAILABLE);
            if (ex != null)
                Logger.getLogger().warn(ex);
        }
        return provider;
    }

    /**
     * With useJavaCacerts the first existing file wins: the user's home .keystore, then
     * java.home/lib/security/jssecacerts, else that directory's cacerts. For example, with
     * java.home /opt/jre and neither of the first two present, the path is
     * /opt/jre/lib/security/cacerts. Otherwise the path is lib/cacerts under the canonical install
     * root. The early returns leave both trustStorePath and the cached factory unchanged.
     */
    private static void setCacerts(boolean useJavaCacerts) {
        String cacerts = null;
        String dir = null;

        // Determine cacerts location.
        if (useJavaCacerts) {
            // First check user home directory.
            String userDir = System.getProperty(USER_HOME);
            String userCacerts = userDir + File.separator + KEYSTORE;
            File userCacertsFile = new File(userCacerts);
            if (userCacertsFile.exists())
            {
                // Use user's cacerts file if exists.
                cacerts = userCacerts;
            }
            else
            {
                // Next, check if jssecacerts file exists.
                // If jssecacerts file exists, use it.
                dir = System.getProperty(JAVA_HOME);
                String cacertsDir = dir + File.separator + LIB + File.separator + SECURITY;
                String jsseCacerts = cacertsDir + File.separator + JSSECACERTS;
                File jsseCacertsFile = new File (jsseCacerts);
                if (jsseCacertsFile.exists())
                    cacerts = jsseCacerts;
                else
                    cacerts = cacertsDir + File.separator + CACERTS;
            }
        } else {
            File installDir = new File(ParaSystem.getInstallRoot());
            try {
                dir = installDir.getCanonicalPath();
            } catch (IOException ioe) {
                Logger.getLogger().warn(ioe);
                return;
            }

            if (dir == null)
                return;
            cacerts = dir + File.separator + LIB + File.separator + CACERTS;
        }
        trustStorePath = cacerts;
        // Drops the factory built for the previous path so the next getSocketFactory call rebuilds
        // it from the new one.
        cacertsSSLFactory = null;
    }
    
    /**
     * Written only by setCacerts and read by getSocketFactory and getTrustManagers; null until
     * setCacerts completes.
     */
    private static String trustStorePath;
    /**
     * Built lazily once per trustStorePath, so it keeps whatever trust-all state was in effect
     * when it was built until setCacerts clears it.
     */
    private static SSLSocketFactory cacertsSSLFactory;
    private static Boolean trustAllCertsSetting = null;

    private static boolean isTrustAllCerts() {
        if (trustAllCertsSetting != null)
            return trustAllCertsSetting.booleanValue();
        return AppPreferenceProvider.getSecurityPreferenceProvider().getTrustAllCerts();
    }

    /**
     * Initializes all SSLSocketFactories used in any SSL connections.
     */
    private static void setSSLSocketFactories() {
        // set global default SSLSocketFactory
        SSLSocketFactory sf = getSocketFactory();

        // getSocketFactory can return null when no trust store path is set, when the store file is
        // not found, or when loading the client key store fails with an IOException or the key
        // store data is not SSL-ready; the JVM default is used then.
        if (sf == null) {
            SocketFactory defaultSocketFactory = SSLSocketFactory.getDefault();
            if (defaultSocketFactory instanceof SSLSocketFactory) {
                Logger.getLogger().warn("using default SSLSocketFactory");
                sf = (SSLSocketFactory) defaultSocketFactory;
            }
        }

        if (sf != null) {
            Logger.getLogger().debug("javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(SSLSocketFactory)");
            // The same factory goes to both HttpsURLConnection and SSLProtocolSocketFactory, so
            // both connection paths share one SSL context.
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
            SSLProtocolSocketFactory.setSSLSocketFactory(sf);
        } else {
            Logger.getLogger().warn("Could not set SSLSocketFactory!");
        }
    }

    public static SSLSocketFactory getSocketFactory() {
        return getSocketFactory(null);
    }

    /**
     * The client key store from preferences wins when it is enabled and reports itself SSL-ready;
     * otherwise the cached trust store factory is used, and with neither, null is returned. A
     * non-null bc is passed on only to the client key store branch, where it resolves variables in
     * the store settings.
     */
    public static SSLSocketFactory getSocketFactory(IBatchContext bc) {
        SSLSocketFactory sf = null;
        SecurityPreferenceProvider p = AppPreferenceProvider.getSecurityPreferenceProvider();
        Logger.getLogger().debug(new StringBuilder("useClientKeystore: ").append(p.getUseClientKeystore()).toString());
        if (p.getKeyStoreDataPreferenceProvider() != null)
            Logger.getLogger().debug(new StringBuilder("isSSLReady: ").append(p.getKeyStoreDataPreferenceProvider().isSSLReady(null)).toString());
        // Readiness is checked here without a batch context; the overload checks it again with bc
        // and may still return null.
        if (p.getUseClientKeystore() && p.getKeyStoreDataPreferenceProvider() != null && p.getKeyStoreDataPreferenceProvider().isSSLReady(null)) {
            Logger.getLogger().debug("Using client keystore from preferences for SSLSocketFactory");
            try {
                sf = getSocketFactory(p.getKeyStoreDataPreferenceProvider(), bc);
            } catch (IOException e) {
                Logger.getLogger().warn(e);
            }
        } else if (trustStorePath != null) {
            Logger.getLogger().debug(new StringBuilder("Using default keystore for SSLSocketFactory: ").append(trustStorePath).toString());
            if (cacertsSSLFactory == null)
                cacertsSSLFactory = getSocketFactory(new File(trustStorePath), TRUST_PASS, JKS, null, isTrustAllCerts());
            sf = cacertsSSLFactory;
        } else {
            Logger.getLogger().warnTrace("No path to trust store!");
        }
        return sf;
    }

    /**
     * KeyStoreData instances resolve path, password, type and alias with the batch context. Other
     * providers resolve the password and alias through StaticVariableResolverUtil against the
     * store path. A null password becomes an empty char array. When no location resolves, a null
     * stream is passed on, and KeyStore.load with a null stream initializes an empty store for
     * standard types.
     */
    public static SSLSocketFactory getSocketFactory(KeyStoreDataPreferenceProvider keyStoreData, IBatchContext bc) throws IOException {
        SSLSocketFactory sf = null;
        boolean isKeyStoreData = keyStoreData instanceof KeyStoreData;
        if (keyStoreData.isSSLReady(bc)) {
	        RelativeLocation storePath = isKeyStoreData ? ((KeyStoreData)keyStoreData).getCertificateStorePath(bc) : keyStoreData.getCertificateStorePath();
	        InputStream storeStream = null;
	        try {
	            BaseLocation location = null;
	            if (storePath != null)
	                location = storePath.getFile(bc != null ? new BatchVariableResolver( bc ) : StaticVariableResolver.getInstance());
	            if (location != null) {
	                Logger.getLogger().debug(new StringBuilder("store location: ").append(location.toString()).toString());
	                storeStream = location.openInputStream();
	            }
	            String password = isKeyStoreData ? ((KeyStoreData)keyStoreData).getCertificateStorePassword(bc) : StaticVariableResolverUtil.resolve( keyStoreData.getCertificateStorePassword(), true , storePath);
	            if (password == null)
	                password = "";
	            Logger.getLogger().debug(new StringBuilder("store password len: ").append(password.length()).toString());
	            char[] pass = password.toCharArray();
	            String keyStoreType = isKeyStoreData ? ((KeyStoreData)keyStoreData).getCertificateStoreType(bc) : keyStoreData.getCertificateStoreType();
	            Logger.getLogger().debug(new StringBuilder("store type: ").append(keyStoreType).toString());
	            String alias = isKeyStoreData ? ((KeyStoreData)keyStoreData).getCertificateAlias(bc) : StaticVariableResolverUtil.resolve( keyStoreData.getCertificateAlias(), true, storePath);
	            Logger.getLogger().debug(new StringBuilder("store alias: ").append(alias).toString());
	            sf = getSocketFactory(storeStream, pass, keyStoreType, alias, isTrustAllCerts());
	        } finally {
	            // KeyStore.load reads the stream fully within getSocketFactory, so it can be
	            // closed once the factory exists, and it is closed even on failure.
	            FileUtil.close(storeStream);
	        }
        } else {
        	 Logger.getLogger().warn("Unexpected Incomplete KeyStoreData");
        }
        return sf;
    }

    /**
     * A missing file is logged and yields null, not the JVM default factory that the stream
     * overload falls back to.
     */
    public static SSLSocketFactory getSocketFactory(File file, char[] pass, String keyStoreType, String certificateAlias, boolean trustAllCerts) {
        SSLSocketFactory sf = null;
        InputStream storeStream = null;
        try {
            storeStream = new FileInputStream(file);
            sf = getSocketFactory(storeStream, pass, keyStoreType, certificateAlias, trustAllCerts);
        } catch (FileNotFoundException e) {
            Logger.getLogger().warn(e);
        }
        finally {
            FileUtil.close(storeStream);
        }
        return sf;
    }

    public final static String NL_SSL = "SSL";

    /**
     * Any of the listed checked exceptions, and ClassCastException, is logged and turned into a
     * fallback to HttpsURLConnection.getDefaultSSLSocketFactory, so this overload does not return
     * null for those. Other runtime exceptions propagate.
     */
    public static SSLSocketFactory getSocketFactory(InputStream in, char[] pass, String keyStoreType, String certificateAlias, boolean trustAllCerts) {
        SSLSocketFactory sf = null;
        try {
            SSLContext context = SSLContext.getInstance(NL_SSL);
            KeyStore ks = getKeyStore(in, keyStoreType, certificateAlias, pass);
            KeyManager[] keyManagers = getKeyManagers(ks, pass);
            TrustManager[] trustManagers = getTrustManagers(trustAllCerts);
            if (trustManagers != null) {
	            for (TrustManager tm : trustManagers) {
	            	Logger.getLogger().debug(new StringBuilder("using TrustManager: ").append(tm.getClass().getName()).toString());
	            }
            }
            // A null SecureRandom makes SSLContext.init use its default source; an explicit one is
            // created only in trust-all mode.
            SecureRandom random = trustAllCerts ? new SecureRandom() : null;        
            Logger.getLogger().debug("javax.net.ssl.SSLContext.init()");
            context.init(keyManagers, trustManagers, random);
            Logger.getLogger().debug("javax.net.ssl.SSLContext.getSocketFactory()");
            sf = context.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger().warn(e);
        } catch (KeyManagementException e) {
            Logger.getLogger().warn(e);
        } catch (KeyStoreException e) {
            Logger.getLogger().warn(e);
        } catch (IOException e) {
            Logger.getLogger().warn(e);
        } catch (CertificateException e) {
            Logger.getLogger().warn(e);
        } catch (UnrecoverableKeyException e) {
            Logger.getLogger().warn(e);
        } catch (NoSuchProviderException e) {
            Logger.getLogger().warn(e);
        } catch (ClassCastException e) {
            Logger.getLogger().warn(e);
        }
        if (sf != null)
            return sf;
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    public static KeyStore getKeyStore(InputStream in, String keyStoreType, String certificateAlias, char[] pass) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore ks = getKeyStoreInstance(keyStoreType);
        Logger.getLogger().debug("java.security.KeyStore.load()");
        ks.load(in, pass);
        // The alias filter runs after loading, so a named alias narrows the loaded store to that
        // one entry.
        return getKeyStoreForAlias( ks, certificateAlias );
    }

    /**
     * Changes ks in place. A blank alias keeps every entry; otherwise every other entry is deleted
     * so the key manager can only choose that key. For example, aliases a, b and c with alias b
     * leave only b, and an alias not in the store leaves it empty. Aliases are collected first and
     * deleted afterwards so the store is not changed while it is being enumerated.
     */
    public static KeyStore getKeyStoreForAlias(KeyStore ks, String certificateAlias) throws KeyStoreException
    {
        if ( !StringUtil.hasContent( certificateAlias ) ) {
            return ks;
        }
        
        Enumeration<String> aliases = ks.aliases();
        List<String> aliasesToRemove = new LinkedList<String>();
        while ( aliases.hasMoreElements() ) {
            String alias = aliases.nextElement();
            if ( !alias.equals( certificateAlias ) ) {
                aliasesToRemove.add(alias);
            }
        }
        for ( String anAlias : aliasesToRemove ) {
            ks.deleteEntry( anAlias );
        }
        return ks;
    }

    /**
     * The key password is the same one used to load the store, so keys protected with a different
     * password raise UnrecoverableKeyException.
     */
    public static KeyManager[] getKeyManagers(KeyStore ks, char[] pass) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        KeyManagerFactory kmf = null;
        Provider provider = getProvider();
        try {
            Logger.getLogger().debug(new StringBuilder("javax.net.ssl.KeyManagerFactory(").append(SUNX509).append(", ").append(provider.getName()).append(")").toString());
            kmf = KeyManagerFactory.getInstance(SUNX509, provider);
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger().debug(new StringBuilder("javax.net.ssl.KeyManagerFactory(").append(IBMX509).append(", ").append(provider.getName()).append(")").toString());
            kmf = KeyManagerFactory.getInstance(IBMX509, provider);
        }
        Logger.getLogger().debug("javax.net.ssl.KeyManagerFactory.init()");
        kmf.init(ks, pass);
        return kmf.getKeyManagers();
    }

    /**
     * Type names are matched case-sensitively, so for example "pkcs12" is not routed to
     * BouncyCastle and goes to the default KeyStore lookup instead.
     */
    public static KeyStore getKeyStoreInstance(String type) throws KeyStoreException, NoSuchProviderException {
        KeyStore ks;
        if ("PKCS12".equals(type) || "BKS".equals(type) || "UBER".equals(type)) {
            Logger.getLogger().debug(new StringBuilder("java.security.KeyStore.getInstance(").append(type).append(", ").append(BC_PROVIDER).append(")").toString());
            ks = KeyStore.getInstance(type, BC_PROVIDER);
        } else if ("PEM".equals(type)) {
            Logger.getLogger().debug("webtool.security.PEMKeyStore()");
            ks = new PEMKeyStore();
        } else {
            Logger.getLogger().debug(new StringBuilder("java.security.KeyStore.getInstance(").append(type).append(")").toString());
            ks = KeyStore.getInstance(type);
        }
        return ks;
    }
    
    /**
     * Trust-all returns a single X509TrustManagerImpl and never reads the trust store. Otherwise
     * the JKS store at trustStorePath is loaded with TRUST_PASS and wrapped by a
     * TrustManagerFactory of the platform default algorithm. With no path the result is null,
     * which SSLContext.init treats as a request for the installed default trust managers.
     */
    public static TrustManager[] getTrustManagers(boolean trustAllCerts) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException
    {
    	TrustManager[] ret = null;
        if(trustAllCerts){
            ret = new TrustManager[] { new X509TrustManagerImpl() };  
        }else if (trustStorePath != null) {
            Logger.getLogger().debug(new StringBuilder("trustStorePath: ").append(trustStorePath).toString());
	         ////Load up the cacerts file into a new KeyStore.
	         String fileName = trustStorePath;
	         char[] password = TRUST_PASS;
	         KeyStore trustStore  = getKeyStoreInstance(JKS);
	         InputStream trustStoreInputStream = null;
	         try {
	        	 trustStoreInputStream  = new FileInputStream(fileName);
	        	 trustStore.load(trustStoreInputStream, password);
	        } finally {
	        	FileUtil.close(trustStoreInputStream);
	        }
	         
	         ////Set up a TrustManagerFactory to use the KeyStore, and then get the array
	         ////of TrustManagers to pass into the SSLContext.
	         TrustManagerFactory trustmanagerfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	         // Initializing from this store makes the returned managers trust only the
	         // certificates loaded from that file.
	         trustmanagerfactory.init(trustStore);
	         ret = trustmanagerfactory.getTrustManagers();
        } else {
        	Logger.getLogger().warnTrace("No path to trust store!");
        }
        return ret;
    } 
}
