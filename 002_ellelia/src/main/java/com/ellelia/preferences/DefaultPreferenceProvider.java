/*
 * Acts as the root preference source, handing out one provider object per settings area. Each
 * getter creates its default implementation on first request, stores it in a static field and
 * returns that same object afterwards. Because the fields are static, every instance of this class
 * shares the same providers, so state set through one, such as a proxy port on the browser-testing
 * provider, is seen by all. A few getters return fixed values instead of providers, and apply does
 * nothing.
 */
package com.ellelia.preferences;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.DefaultCustomObjectOwner;

public class DefaultPreferenceProvider implements PreferenceProvider {

  /**
   * The provider holders all start as null and are filled only by their own getter. Before that
   * first call no instance exists.
   */
  private static BrowserTestingPreferenceProvider browserTestPrefsProvider = null;

  private static SystemPropertiesPreferenceProvider systemPropsProvider = null;

  private static TCMPreferenceProvider tcmPrefsProvider = null;

  private static ScriptingPreferenceProvider scriptingPrefsProvider = null;

  private static BeautifyPreferenceProvider beautifyPrefsProvider = null;

  private static ShowDialogPreferenceProvider showDialogsPrefsProvider = null;

  private static MiscPreferenceProvider miscPrefsProvider = null;

  private static ScanningPreferenceProvider scanningPreferencesProvider = null;

  private static SecurityPreferenceProvider securityPreferenceProvider = null;

  private static ServerPreferenceProvider serverPreferenceProvider = null;

  private static WsdlPreferenceProvider wsdlPreferenceProvider = null;

  private static SchemaHistoryPreferenceProvider schemaHistoryPreferenceProvider = null;

  private static SchemaPreferenceProvider schemaPreferenceProvider = null;

  private static SOAPClientPreferenceProvider soapClientPreferenceProvider = null;

  /**
   * Cached like the preference providers, although DefaultDefaultCustomObjectOwner itself reads
   * through AppPreferenceProvider rather than through these fields.
   */
  private static DefaultCustomObjectOwner defaultCustomObjectOwner = null;

  private static UDDIPreferenceProvider uddiPreferenceProvider = null;

  private static UpdatesPreferenceProvider updatesPreferenceProvider = null;

  private static ProxyPreferenceProvider proxyPreferenceProvider = null;

  private static DictionaryPreferenceProvider dictionaryPreferenceProvider = null;

  private static WebLocalePreferenceProvider webLocalePreferenceProvider = null;

  private static MIMEPreferenceProvider mimePreferenceProvider = null;

  private static SOARegistryPreferenceProvider soaRegistryPreferenceProvider = null;

  private static ReportPreferenceProvider reportPreferenceProvider = null;

  private static XMLPreferenceProvider xmlPreferenceProvider = null;

  private static JDBCDriversPreferenceProvider jdbcDriversPreferenceProvider = null;

  private static XmlConversionPreferenceProvider xmlConversionPreferenceProvider = null;

  private static RepositoryPreferenceProvider repositoryPreferenceProvider = null;

  
  /**
   * Returns 30000 on every call; this class has no setter for it.
   */
  @Override
  public long getDefaultTimeout() {
    return 30000;
  }

  /**
   * Returns an empty string, which getSMTPHost also does, rather than null, so callers get a
   * non-null value even though no project or host is configured.
   */
  @Override
  public String getGrsGeneralProject() {
    return "";
  }

  @Override
  public String getSMTPHost() {
    return "";
  }
  /**
   * Lazy creation: the first call builds a DefaultBrowserTestingPreferenceProvider, and later
   * calls return that object with its fields as last set. For example, after
   * setDefaultProxyPort(8080) on the returned object, a later call here, even through another
   * instance of this class, reports 8080 rather than 55555.
   */
  @Override
  public BrowserTestingPreferenceProvider getBrowserTestingPreferenceProvider() {
    // The check and the assignment are two separate steps with no lock around them, as in every
    // getter below.
    if (DefaultPreferenceProvider.browserTestPrefsProvider == null) {
      DefaultPreferenceProvider.browserTestPrefsProvider = new DefaultBrowserTestingPreferenceProvider();
    }
    return DefaultPreferenceProvider.browserTestPrefsProvider;
  }

  @Override
  public SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider() {
    if (DefaultPreferenceProvider.systemPropsProvider == null) {
      DefaultPreferenceProvider.systemPropsProvider = new DefaultSystemPropertiesPreferenceProvider();
    }
    return DefaultPreferenceProvider.systemPropsProvider;
  }

  @Override
  public TCMPreferenceProvider getTCMPreferenceProvider() {
    if (DefaultPreferenceProvider.tcmPrefsProvider == null) {
      DefaultPreferenceProvider.tcmPrefsProvider = new DefaultTCMPreferenceProvider();
    }
    return DefaultPreferenceProvider.tcmPrefsProvider;
  }

  @Override
  public ScriptingPreferenceProvider getScriptingPreferenceProvider() {
    if (DefaultPreferenceProvider.scriptingPrefsProvider == null) {
      DefaultPreferenceProvider.scriptingPrefsProvider = new DefaultScriptingPreferenceProvider();
    }
    return DefaultPreferenceProvider.scriptingPrefsProvider;
  }

  @Override
  public BeautifyPreferenceProvider getBeautifyPreferenceProvider() {
    if (DefaultPreferenceProvider.beautifyPrefsProvider == null) {
      DefaultPreferenceProvider.beautifyPrefsProvider = new DefaultBeautifyPreferenceProvider();
    }
    return DefaultPreferenceProvider.beautifyPrefsProvider;
  }

  @Override
  public ShowDialogPreferenceProvider getShowDialogPreferenceProvider() {
    if (DefaultPreferenceProvider.showDialogsPrefsProvider == null) {
      DefaultPreferenceProvider.showDialogsPrefsProvider = new DefaultShowDialogPreferenceProvider();
    }
    return DefaultPreferenceProvider.showDialogsPrefsProvider;
  }

  /**
   * The misc provider stores nothing, so caching it saves only the allocation: reads still return
   * its fixed values.
   */
  @Override
  public MiscPreferenceProvider getMiscPreferenceProvider() {
    if (DefaultPreferenceProvider.miscPrefsProvider == null) {
      DefaultPreferenceProvider.miscPrefsProvider = new DefaultMiscPreferenceProvider();
    }
    return DefaultPreferenceProvider.miscPrefsProvider;
  }

  @Override
  public ScanningPreferenceProvider getScanningPreferenceProvider() {
    if (DefaultPreferenceProvider.scanningPreferencesProvider == null) {
      DefaultPreferenceProvider.scanningPreferencesProvider = new DefaultScanningPreferenceProvider();
    }
    return DefaultPreferenceProvider.scanningPreferencesProvider;
  }

  @Override
  public SecurityPreferenceProvider getSecurityPreferenceProvider() {
    if (DefaultPreferenceProvider.securityPreferenceProvider == null) {
      DefaultPreferenceProvider.securityPreferenceProvider = new DefaultSecurityPreferenceProvider();
    }
    return DefaultPreferenceProvider.securityPreferenceProvider;
  }

  @Override
  public ServerPreferenceProvider getServerPreferenceProvider() {
    if (DefaultPreferenceProvider.serverPreferenceProvider == null) {
      DefaultPreferenceProvider.serverPreferenceProvider = new DefaultServerPreferenceProvider();
    }
    return DefaultPreferenceProvider.serverPreferenceProvider;
  }

  @Override
  public WsdlPreferenceProvider getWsdlPreferenceProvider() {
    if (DefaultPreferenceProvider.wsdlPreferenceProvider == null) {
      DefaultPreferenceProvider.wsdlPreferenceProvider = new DefaultWsdlPreferenceProvider();
    }
    return DefaultPreferenceProvider.wsdlPreferenceProvider;
  }

  /**
   * Returns null and caches nothing, unlike the provider getters around it.
   */
  @Override
  public BaseLocation getBaseLocation() {
    return null;
  }

  @Override
  public SchemaHistoryPreferenceProvider getSchemaHistoryPreferenceProvider() {
    if (DefaultPreferenceProvider.schemaHistoryPreferenceProvider == null) {
      DefaultPreferenceProvider.schemaHistoryPreferenceProvider = new DefaultSchemaHistoryPreferenceProvider();
    }
    return DefaultPreferenceProvider.schemaHistoryPreferenceProvider;
  }

  @Override
  public SchemaPreferenceProvider getSchemaPreferenceProvider() {
    if (DefaultPreferenceProvider.schemaPreferenceProvider == null) {
      DefaultPreferenceProvider.schemaPreferenceProvider = new DefaultSchemaPreferenceProvider();
    }
    return DefaultPreferenceProvider.schemaPreferenceProvider;
  }

  /**
   * DefaultDefaultCustomObjectOwner sends its lookups to a SOAP client provider obtained through
   * AppPreferenceProvider, not directly through this getter.
   */
  @Override
  public SOAPClientPreferenceProvider getSOAPClientPreferenceProvider() {
    if (DefaultPreferenceProvider.soapClientPreferenceProvider == null) {
      DefaultPreferenceProvider.soapClientPreferenceProvider = new DefaultSOAPClientPreferenceProvider();
    }
    return DefaultPreferenceProvider.soapClientPreferenceProvider;
  }

  /**
   * The owner object is cached too, so each caller receives the same instance after the first
   * call.
   */
  @Override
  public DefaultCustomObjectOwner getDefaultCustomObjectOwner() {
    if (DefaultPreferenceProvider.defaultCustomObjectOwner == null) {
      DefaultPreferenceProvider.defaultCustomObjectOwner = new DefaultDefaultCustomObjectOwner();
    }
    return DefaultPreferenceProvider.defaultCustomObjectOwner;
  }

  @Override
  public UDDIPreferenceProvider getUDDIPreferenceProvider() {
    if (DefaultPreferenceProvider.uddiPreferenceProvider == null) {
      DefaultPreferenceProvider.uddiPreferenceProvider = new DefaultUDDIPreferenceProvider();
    }
    return DefaultPreferenceProvider.uddiPreferenceProvider;
  }

  @Override
  public UpdatesPreferenceProvider getUpdatesPreferenceProvider() {
    if (DefaultPreferenceProvider.updatesPreferenceProvider == null) {
      DefaultPreferenceProvider.updatesPreferenceProvider = new DefaultUpdatesPreferenceProvider();
    }
    return DefaultPreferenceProvider.updatesPreferenceProvider;
  }

  @Override
  public ProxyPreferenceProvider getProxyPreferenceProvider() {
    if (DefaultPreferenceProvider.proxyPreferenceProvider == null) {
      DefaultPreferenceProvider.proxyPreferenceProvider = new DefaultProxyPreferenceProvider();
    }
    return DefaultPreferenceProvider.proxyPreferenceProvider;
  }

  /**
   * Only the dictionary provider is cached. Its getUserDictionary still builds a new object on
   * each call, so user-dictionary objects are not shared.
   */
  @Override
  public DictionaryPreferenceProvider getDictionaryPreferenceProvider() {
    if (DefaultPreferenceProvider.dictionaryPreferenceProvider == null) {
      DefaultPreferenceProvider.dictionaryPreferenceProvider = new DefaultDictionaryPreferenceProvider();
    }
    return DefaultPreferenceProvider.dictionaryPreferenceProvider;
  }

  @Override
  public WebLocalePreferenceProvider getWebLocalePreferenceProvider() {
    if (DefaultPreferenceProvider.webLocalePreferenceProvider == null) {
      DefaultPreferenceProvider.webLocalePreferenceProvider = new DefaultWebLocalePreferenceProvider();
    }
    return DefaultPreferenceProvider.webLocalePreferenceProvider;
  }

  /**
   * Caching an instance of DefaultMIMEPreferenceProvider does not preserve MIME types, because its
   * setTypes discards them and getTypes returns a new empty Vector each time.
   */
  @Override
  public MIMEPreferenceProvider getMIMEPreferenceProvider() {
    if (DefaultPreferenceProvider.mimePreferenceProvider == null) {
      DefaultPreferenceProvider.mimePreferenceProvider = new DefaultMIMEPreferenceProvider();
    }
    return DefaultPreferenceProvider.mimePreferenceProvider;
  }

  @Override
  public SOARegistryPreferenceProvider getSOARegistryPreferenceProvider() {
    if (DefaultPreferenceProvider.soaRegistryPreferenceProvider == null) {
      DefaultPreferenceProvider.soaRegistryPreferenceProvider = new DefaultSOARegistryPreferenceProvider();
    }
    return DefaultPreferenceProvider.soaRegistryPreferenceProvider;
  }

  @Override
  public ReportPreferenceProvider getReportPreferenceProvider() {
    if (DefaultPreferenceProvider.reportPreferenceProvider == null) {
      DefaultPreferenceProvider.reportPreferenceProvider = new DefaultReportPreferenceProvider();
    }
    return DefaultPreferenceProvider.reportPreferenceProvider;
  }

  @Override
  public XMLPreferenceProvider getXMLPreferenceProvider() {
    if (DefaultPreferenceProvider.xmlPreferenceProvider == null) {
      DefaultPreferenceProvider.xmlPreferenceProvider = new DefaultXMLPreferenceProvider();
    }
    return DefaultPreferenceProvider.xmlPreferenceProvider;
  }

  @Override
  public JDBCDriversPreferenceProvider getJDBCDriversPreferenceProvider() {
    if (DefaultPreferenceProvider.jdbcDriversPreferenceProvider == null) {
      DefaultPreferenceProvider.jdbcDriversPreferenceProvider = new DefaultJDBCDriversPreferenceProvider();
    }
    return DefaultPreferenceProvider.jdbcDriversPreferenceProvider;
  }

  @Override
  public XmlConversionPreferenceProvider getXmlConversionPreferenceProvider() {
    if (DefaultPreferenceProvider.xmlConversionPreferenceProvider == null) {
      DefaultPreferenceProvider.xmlConversionPreferenceProvider = new DefaultXmlConversionPreferenceProvider();
    }
    return DefaultPreferenceProvider.xmlConversionPreferenceProvider;
  }

  /**
   * Does nothing, so calling it neither saves nor pushes out the settings held by the cached
   * providers.
   */
  @Override
  public void apply() {
  }

  /**
   * Follows the same create-on-first-call pattern as the other providers; the repository provider
   * is built only when this method is first called.
   */
  @Override
  public RepositoryPreferenceProvider getRepositoryPreferenceProvider() {
    if (DefaultPreferenceProvider.repositoryPreferenceProvider == null) {
      DefaultPreferenceProvider.repositoryPreferenceProvider = new DefaultRepositoryPreferenceProvider();
    }
    return DefaultPreferenceProvider.repositoryPreferenceProvider;
  }
}
