/*
 * Declares access to the preference groups. Besides what BaseLocationProvider adds, it exposes
 * three general values (a default timeout, a project name string and an SMTP host) and one getter
 * per preference area, from browser testing through repositories.
 */
package com.ellelia.preferences;

import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.DefaultCustomObjectOwner;

public interface PreferenceProvider extends BaseLocationProvider 
{
	/**
	 * This interface does not state the unit of the timeout.
	 */
	public long getDefaultTimeout();
	public String getGrsGeneralProject();
	public String getSMTPHost();
	
	public BrowserTestingPreferenceProvider getBrowserTestingPreferenceProvider();
	public SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider();
	public TCMPreferenceProvider getTCMPreferenceProvider();
	public ScriptingPreferenceProvider getScriptingPreferenceProvider();
	public BeautifyPreferenceProvider getBeautifyPreferenceProvider();
	public ShowDialogPreferenceProvider getShowDialogPreferenceProvider();
	public MiscPreferenceProvider getMiscPreferenceProvider();
	public ScanningPreferenceProvider getScanningPreferenceProvider();
	public SecurityPreferenceProvider getSecurityPreferenceProvider();
	public ServerPreferenceProvider getServerPreferenceProvider();
	public WsdlPreferenceProvider getWsdlPreferenceProvider();
	public SchemaHistoryPreferenceProvider getSchemaHistoryPreferenceProvider();
	public SchemaPreferenceProvider getSchemaPreferenceProvider();
	public SOAPClientPreferenceProvider getSOAPClientPreferenceProvider();
	/**
	 * Unlike the entries around it, this returns a DefaultCustomObjectOwner from the util package
	 * rather than a preference provider type.
	 */
	public DefaultCustomObjectOwner getDefaultCustomObjectOwner();
	public UDDIPreferenceProvider getUDDIPreferenceProvider();
	public UpdatesPreferenceProvider getUpdatesPreferenceProvider();
	public ProxyPreferenceProvider getProxyPreferenceProvider();
	public DictionaryPreferenceProvider getDictionaryPreferenceProvider();
	public WebLocalePreferenceProvider getWebLocalePreferenceProvider();
	public MIMEPreferenceProvider getMIMEPreferenceProvider();
	public SOARegistryPreferenceProvider getSOARegistryPreferenceProvider();
	public ReportPreferenceProvider getReportPreferenceProvider();
	public XMLPreferenceProvider getXMLPreferenceProvider();
	public JDBCDriversPreferenceProvider getJDBCDriversPreferenceProvider();
	public XmlConversionPreferenceProvider getXmlConversionPreferenceProvider();
	public RepositoryPreferenceProvider getRepositoryPreferenceProvider();

	/**
	 * It takes no arguments and returns nothing, so whatever applying the settings does happens
	 * inside the implementation.
	 */
	public void apply();

}
