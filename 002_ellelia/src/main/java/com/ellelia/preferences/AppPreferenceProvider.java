package com.ellelia.preferences;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.DefaultCustomObjectOwner;
import com.ellelia.util.ProgressMonitor;

/**
 * Manages all the application wide preferences
 */ 
public class AppPreferenceProvider {

	/**
	 * Every static getter delegates to whichever provider is current at the time of the call. A
	 * sub-provider returned earlier stays the old object after setProvider.
	 */
	private static PreferenceProvider provider = new DefaultPreferenceProvider();

	public static PreferenceProvider getProvider() {
		return provider;
	}

	/**
	 * newProvider must not be null, because every static method here dereferences it.
	 */
	public static void setProvider(PreferenceProvider newProvider) {
		provider = newProvider;		
	}

	/**
	 * @return time for testing timeout
	 */
	public static long getDefaultTimeout() {
		return provider.getDefaultTimeout();
	}
	
	public static String getGrsGeneralProject() {
		return provider.getGrsGeneralProject();
	}
	
	/**
	 * 
	 * @return the SMTP host
	 */
	public static String getSMTPHost() {
		return provider.getSMTPHost();
	}
	
	/**
 	 * Returns the preferences provider for browser testing.
	 * @return Returns the provider.
	 */
	public static BrowserTestingPreferenceProvider getBrowserTestingPreferenceProvider() {
		return provider.getBrowserTestingPreferenceProvider();
	}
	
	public static SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider() {
		return provider.getSystemPropertiesPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for TCM.
	 * @return Returns the provider.
	 */
	public static TCMPreferenceProvider getTCMPreferenceProvider() {
		return provider.getTCMPreferenceProvider();
	}

	/**
	 * Returns the scripting preference provider
	 * @return Returns the provider.
	 */
	public static ScriptingPreferenceProvider getScriptingPreferenceProvider() {
		return provider.getScriptingPreferenceProvider();
	}

	public static BeautifyPreferenceProvider getBeautifyPreferenceProvider() {
		return provider.getBeautifyPreferenceProvider();
	}
	
	public static ShowDialogPreferenceProvider getShowDialogPreferenceProvider(){
		return provider.getShowDialogPreferenceProvider();
	}
	
	public static MiscPreferenceProvider getMiscPreferenceProvider(){
		return provider.getMiscPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for testing scanning.
	 * @return Returns the scanningPreferenceProvider
	 */
	public static ScanningPreferenceProvider getScanningPreferenceProvider() {
		return provider.getScanningPreferenceProvider();
	}

	
	/**
	 * Returns the preferences provider for testing security.
	 * @return Returns the securityPreferenceProvider
	 */
	public static SecurityPreferenceProvider getSecurityPreferenceProvider() {
		return provider.getSecurityPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for the Server.
	 * @return Returns the serverPreferenceProvider
	 */
	public static ServerPreferenceProvider getServerPreferenceProvider() {
		return provider.getServerPreferenceProvider();
	}
	
	public static WsdlPreferenceProvider getWsdlPreferenceProvider() {
		return provider.getWsdlPreferenceProvider();
	}
	
	/**
	 * Returns the BASE location.
	 * @return Returns the BaseLocation.
	 */
	public static BaseLocation getBaseLocation() {
		return provider.getBaseLocation();
	}
   
	/**
	 * Returns the Schema History preferences provider.
	 */
   public static SchemaHistoryPreferenceProvider getSchemaHistoryPreferenceProvider() {
	   return provider.getSchemaHistoryPreferenceProvider();
   }
   
	/**
	 * Returns the preferences provider for testing schemas.
	 * @return Returns the schemaPreferenceProvider
	 */
	public static SchemaPreferenceProvider getSchemaPreferenceProvider() {
		return provider.getSchemaPreferenceProvider();
	}

	/**
	 * Copies the preferences of the given provider into the current one and applies them.
	 * 
	 * @param sourceProvider
	 * @param progressMonitor
	 */
	public static void importPreferences(PreferenceProvider sourceProvider, ProgressMonitor progressMonitor) {
		
		// progressMonitor must not be null. Values are copied into the current provider first, so
		// that apply() below acts on the imported values.
		progressMonitor.setTaskName(PreferencesConstants.get("importing.preferences"));
			PreferenceProviderUtil.copyPreferences(sourceProvider, provider, progressMonitor);
		progressMonitor.setTaskName(PreferencesConstants.get("initializing.preferences"));
		// Runs after the copy. Without it the imported values would sit in the provider without
		// being applied.
		provider.apply();
	}
	/**
	 * Returns the preferences provider for soapclient
	 * @return Returns the SOAPClientPreferencesProvider
	 */
	public static SOAPClientPreferenceProvider getSOAPClientPreferenceProvider() {
		return provider.getSOAPClientPreferenceProvider();
	}
	
	public static DefaultCustomObjectOwner getDefaultCustomObjectOwner() {
		return provider.getDefaultCustomObjectOwner();
	}
	
	/**
	 * Returns the preferences provider for the UDDI Registries
	 * @return Returns the uddiRegistryPreferencesProvider
	 * @see UDDIPreferenceProvider
	 */
	public static UDDIPreferenceProvider getUDDIPreferenceProvider() {
		return provider.getUDDIPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for the product updates
	 */
	public static UpdatesPreferenceProvider getUpdatesPreferenceProvider(){
		return provider.getUpdatesPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for the proxy
	 */
	public static ProxyPreferenceProvider getProxyPreferenceProvider(){
		return provider.getProxyPreferenceProvider();
	}
	
	/**
	 * @return DictionaryPreferencesProvider
	 */
	public static DictionaryPreferenceProvider getDictionaryPreferenceProvider() {
		return provider.getDictionaryPreferenceProvider();
	}

	
	public static WebLocalePreferenceProvider getWebLocalePreferenceProvider() {
		return provider.getWebLocalePreferenceProvider();
	}
	/**
	 * Returns the preferences provider for the MIME
	 * @return Returns the MIMEPreferencesProvider.
	 * @see MIMEPreferenceProvider
	 */
	public static MIMEPreferenceProvider getMIMEPreferenceProvider() {
		return provider.getMIMEPreferenceProvider();
	}

	public static SOARegistryPreferenceProvider getSOARegistryPreferenceProvider() {
		return provider.getSOARegistryPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for reports.
	 * @return Returns ReportPreferenceProvider.
	 * @see ReportPreferenceProvider
	 */
	public static ReportPreferenceProvider getReportPreferenceProvider() {
		return provider.getReportPreferenceProvider();
	}
	
	/**
	 * Returns the preferences provider for XML testing.
	 * @return Returns XMLPreferenceProvider.
	 * @see XMLPreferenceProvider
	 */
	public static XMLPreferenceProvider getXMLPreferenceProvider(){
		return provider.getXMLPreferenceProvider();
	}
	
   /**
    * The name differs from the provider method it delegates to; search for both when renaming.
    */
   public static JDBCDriversPreferenceProvider getJDBCPreferenceProvider(){
      return provider.getJDBCDriversPreferenceProvider();
   }

	public static XmlConversionPreferenceProvider getXmlConversionPreferenceProvider() {
		return provider.getXmlConversionPreferenceProvider();
	}
		
	public static RepositoryPreferenceProvider getRepositoryPreferenceProvider() {
		return provider.getRepositoryPreferenceProvider();
	}
	
	/**
	 * Applies the current provider's values as they stand; nothing is copied first.
	 */
	public static void apply() {
		provider.apply();
	}
	

}
