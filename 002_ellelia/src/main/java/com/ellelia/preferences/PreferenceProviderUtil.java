/*
 * Copies every preference category from one PreferenceProvider into another, posting a progress
 * label before most categories. copyPreferences runs the categories in a fixed order. For each one
 * it fetches the matching sub-provider from both sides and hands them to a per-category method,
 * which reads each value through a getter and writes it through the matching setter. Most of these
 * methods return without doing anything when either sub-provider is null. Null strings usually
 * become "" through getNonNullString, while some object values are written only when non-null, so
 * the destination keeps its old value. WSDL and schema histories and the schema location map are
 * merged into the destination instead of replaced.
 */
package com.ellelia.preferences;

import com.ellelia.util.GroupMap;
import com.ellelia.util.ProgressMonitor;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.VectorUtil;

import java.util.Iterator;
import java.util.Vector;

/**
 * Stateless holder of static copy helpers; none of the methods keeps data between calls, so they
 * can be called in any order or on their own.
 */
public class PreferenceProviderUtil {
	
	/**
	 * Copies the contents of the source PreferenceProvider to the destination 
	 * PreferenceProvider.
	 * @param src The source PreferenceProvider.
	 * @param dest The destination PreferenceProvider.
	 * @param monitor A ProgressMonitor to update with status.
	 * @see com.ellelia.util.ProgressMonitor
	 */
	public static void copyPreferences(PreferenceProvider src, PreferenceProvider dest, ProgressMonitor monitor) {
		// src, dest and monitor are all dereferenced without checks, so none may be null; each
		// subTask label is a PreferencesConstants key looked up just before its category is
		// copied.
		monitor.subTask(PreferencesConstants.get("importing.browser.testing.preferences"));
		copyBrowserTestingPreferences(src.getBrowserTestingPreferenceProvider(),dest.getBrowserTestingPreferenceProvider());
		monitor.subTask(PreferencesConstants.get("importing.system.properties.preferences"));
        copySystemPropertiesPreferences(src.getSystemPropertiesPreferenceProvider(), dest.getSystemPropertiesPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.tcm.preferences"));
        copyTCMPreferences(src.getTCMPreferenceProvider(), dest.getTCMPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.scripting.preferences"));
        copyScriptingPreferences(src.getScriptingPreferenceProvider(), dest.getScriptingPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.beautify.preferences"));
        copyBeautifyPreferences(src.getBeautifyPreferenceProvider(), dest.getBeautifyPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.misc.preferences"));
        copyMiscPreferences(src.getMiscPreferenceProvider(), dest.getMiscPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.scanning.preferences"));
        copyScanningPreferences(src.getScanningPreferenceProvider(), dest.getScanningPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.security.preferences"));
        copySecurityPreferences(src.getSecurityPreferenceProvider(), dest.getSecurityPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.soap.client.preferences"));
        copySoapClientPrefereces(src.getSOAPClientPreferenceProvider(), dest.getSOAPClientPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.server.preferences"));
        copyServerPreferences(src.getServerPreferenceProvider(), dest.getServerPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.wsdl.preferences"));
		copyWsdlPreferences(src.getWsdlPreferenceProvider(), dest.getWsdlPreferenceProvider());
		monitor.subTask(PreferencesConstants.get("importing.xml.schema.history.preferences"));
        copySchemaHistoryPreferences(src.getSchemaHistoryPreferenceProvider(),dest.getSchemaHistoryPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.xml.schema.locations.preferences"));
        copySchemaPreferences(src.getSchemaPreferenceProvider(),dest.getSchemaPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.uddi.preferences"));
		copyUDDIPreferences(src.getUDDIPreferenceProvider(), dest.getUDDIPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.proxy.preferences"));
		copyProxyPreferences(src.getProxyPreferenceProvider(),dest.getProxyPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.dictionary.preferences"));
		// Web locale settings are copied under the dictionary progress label, so the monitor shows
		// no separate step for them.
		copyWebLocalePreferenceProvider(src.getWebLocalePreferenceProvider(),dest.getWebLocalePreferenceProvider());
		copyDictionaryPreferences(src.getDictionaryPreferenceProvider(),dest.getDictionaryPreferenceProvider());
        monitor.subTask(PreferencesConstants.get("importing.mime.preferences"));
		copyMIMEPreferences(src.getMIMEPreferenceProvider(),dest.getMIMEPreferenceProvider());
		monitor.subTask(PreferencesConstants.get("importing.soa.registry.preferences"));
		copySOARegistryPreferences(src.getSOARegistryPreferenceProvider(), dest.getSOARegistryPreferenceProvider());
		monitor.subTask(PreferencesConstants.get("importing.structure.reports.preferences"));
		copyStructureReportsPreferences(src.getReportPreferenceProvider(), dest.getReportPreferenceProvider());
		// XML view settings are copied while the monitor still shows the structure reports label.
		copyXMLPreferences(src.getXMLPreferenceProvider(), dest.getXMLPreferenceProvider());
		monitor.subTask(PreferencesConstants.get("importing.jdbc.drivers.preferences"));
		copyJDBCPreferences(src.getJDBCDriversPreferenceProvider(), dest.getJDBCDriversPreferenceProvider());
		monitor.subTask(PreferencesConstants.get("importing.xml.conversion.preferences"));
		copyXmlConversionPreferences(src.getXmlConversionPreferenceProvider(),  dest.getXmlConversionPreferenceProvider());
		// Repository preferences are copied with no new label, so the monitor keeps showing the
		// XML conversion step.
		copyRepositoryPreferences(src.getRepositoryPreferenceProvider(), dest.getRepositoryPreferenceProvider());
	}
	
	public static void copyBrowserTestingPreferences(BrowserTestingPreferenceProvider src, BrowserTestingPreferenceProvider dest) {
		// A missing sub-provider on either side skips the whole category and leaves the
		// destination's values unchanged.
		if (null == src || null == dest) return;
		dest.setAsyncRequestDelayTimeout(src.getAsyncRequestDelayTimeout());
		dest.setDefaultProxyPort(src.getDefaultProxyPort());
		dest.setDefaultReadyWaitTime(src.getDefaultReadyWaitTime());
		dest.setDefaultUserActionResponseWaitTime(src.getDefaultUserActionResponseWaitTime());
		dest.setDialogDelayTimeout(src.getDialogDelayTimeout());
		dest.setElementDelayTimeout(src.getElementDelayTimeout());
		dest.setFirefoxCommunicatorPort(src.getFirefoxCommunicatorPort());
		// The three browser paths and the two binary allow-lists are passed through
		// getNonNullString, so a null source value overwrites the destination with "" instead of
		// keeping the old value.
		dest.setFirefoxExecutablePath(getNonNullString(src.getFirefoxExecutablePath()));
		dest.setChromeExecutablePath(getNonNullString(src.getChromeExecutablePath()));
		dest.setInternetExplorerExecutablePath(getNonNullString(src.getInternetExplorerExecutablePath()));
		dest.setHtmlContentFetchMode(src.getHtmlContentFetchMode());
		dest.setHttpTrafficDelayTimeout(src.getHttpTrafficDelayTimeout());
		dest.setPageLoadDelayTimeout(src.getPageLoadDelayTimeout());
		dest.setPrintDebugInfo(src.getPrintDebugInfo());
		dest.setReportScriptingErrors(src.getReportScriptingErrors());
		dest.setAllowableBinaryExtensions(getNonNullString(src.getAllowableBinaryExtensions()));
		dest.setAllowableBinaryMimeTypes(getNonNullString(src.getAllowableBinaryMimeTypes()));
	}
	
	public static void copySystemPropertiesPreferences(SystemPropertiesPreferenceProvider src, SystemPropertiesPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// Unlike the string fields elsewhere, a null classpath is not turned into "". The
		// destination keeps its current classpath in that case.
		if (null != src.getClasspath()) {
			dest.setClasspath(src.getClasspath());
		}
	}
	
	public static void copyTCMPreferences(TCMPreferenceProvider src, TCMPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setTCMEnabled(src.isTCMEnabled());
		// The TCM password, server and user follow the null-to-empty-string rule; the enabled flag
		// and port are copied as they are.
		dest.setTCMPassword(getNonNullString(src.getTCMPassword()));
		dest.setTCMPort(src.getTCMPort());
		dest.setTCMServer(getNonNullString(src.getTCMServer()));
		dest.setTCMUser(getNonNullString(src.getTCMUser()));
	}
	
	public static void copyScriptingPreferences(ScriptingPreferenceProvider src, ScriptingPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setJavacPath(getNonNullString(src.getJavacPath()));
		dest.setJavaHome(getNonNullString(src.getJavaHome()));
		dest.setJavaScriptTemplate(getNonNullString(src.getJavaScriptTemplate()));
		dest.setJythonTemplate(getNonNullString(src.getJythonTemplate()));
		dest.setPythonHome(getNonNullString(src.getPythonHome()));
		dest.setPythonPath(getNonNullString(src.getPythonPath()));
	}
	
	public static void copyBeautifyPreferences(BeautifyPreferenceProvider src, BeautifyPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setBeautifyDiff(src.getBeautifyDiff());
		dest.setBeautifyEditor(src.getBeautifyEditor());
		dest.setBeautifySize(src.getBeautifySize());
		dest.setBeautifyTraffic(src.getBeautifyTraffic());
	}
	
	public static void copyMiscPreferences(MiscPreferenceProvider src, MiscPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// Character encoding, JS test location and expanded wizard folder names are object values
		// written only when non-null. The remaining values are flags and numbers copied directly.
		if (null != src.getCharacterEncoding()) {
			dest.setCharacterEncoding(src.getCharacterEncoding());
		}
		// The source's useDefaultEncoding flag feeds setDefaultEncoding, and useSendURLAsUTF8
		// below feeds setSendURLAsUTF8; the getter and setter names differ.
		dest.setDefaultEncoding(src.useDefaultEncoding());
		dest.setDefaultFileBackup(src.getDefaultFileBackup());
		if (null != src.getJsTestLocation()) {
			dest.setJsTestLocation(src.getJsTestLocation());
		}
		dest.setLoadingDepth(src.getLoadingDepth());
		dest.setRecordAllTraffic(src.getRecordAllTraffic());
		dest.setReportDuplicateErrors(src.getReportDuplicateErrors());
		dest.setRunStaticAnalysis(src.getRunStaticAnalysis());
		dest.setSendURLAsUTF8(src.useSendURLAsUTF8());
		dest.setShowBrowserExtensionWarning(src.getShowBrowserExtensionWarning());
		dest.setShowToolDescriptions(src.getShowToolDescriptions());
		dest.setNewTestWizardComboIndex(src.getNewTestWizardComboIndex());
		if (null != src.getNewTestWizardExpandedFolderNames()) {
			dest.setNewTestWizardExpandedFolderNames(src.getNewTestWizardExpandedFolderNames());
		}
		dest.setMaxFileSize(src.getMaxFileSize());
	}
	
	public static void copyScanningPreferences(ScanningPreferenceProvider src, ScanningPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// A null agent name falls back to a fixed browser user-agent string rather than "". This
		// is the only string in the class with a non-empty default.
		dest.setAgentName(null != src.getAgentName() ? src.getAgentName() : "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 3.0.04506.648)");
		dest.setDebugFTP(src.getDebugFTP());
		dest.setFlagNoScriptItemsLimit(src.getFlagNoScriptItemsLimit());
		dest.setLoadJavaScript(src.getLoadJavaScript());
		dest.setOneFTPLog(src.getOneFTPLog());
		dest.setSimulateJavaScriptEvents(src.getSimulateJavaScriptEvents());
		dest.setTotalScriptItemsLimit(src.getTotalScriptItemsLimit());
	}
	
	public static void copySecurityPreferences(SecurityPreferenceProvider src, SecurityPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setKDCEndpoint(getNonNullString(src.getKDCEndpoint()));
		dest.setKerberosRealm(getNonNullString(src.getKerberosRealm()));
		// The MQ key store and trust store are RelativeLocation objects copied only when present.
		// The MQ password between them follows the empty-string rule.
		if (null != src.getMQKeyStore()) {
			dest.setMQKeyStore(src.getMQKeyStore());
		}
		dest.setMQKeyStorePassword(getNonNullString(src.getMQKeyStorePassword()));
		if (null != src.getMQTrustStore()) {
			dest.setMQTrustStore(src.getMQTrustStore());
		}
		dest.setTrustAllCerts(src.getTrustAllCerts());
		dest.setUseClientKeystore(src.getUseClientKeystore());
		dest.setUseJavaCacerts(src.getUseJavaCacerts());
		// The nested key store and authentication providers are checked for null here and again
		// inside their copy methods. Either check alone would skip a missing provider.
		if (null != src.getKeyStoreDataPreferenceProvider() && null != dest.getKeyStoreDataPreferenceProvider()) {
			copyKeyStoreDataPreferences(src.getKeyStoreDataPreferenceProvider(), dest.getKeyStoreDataPreferenceProvider());
		}
		if (null != src.getAuthenticationPreferenceProvider() && null != dest.getAuthenticationPreferenceProvider()) {
			copyAuthenticationPreferences(src.getAuthenticationPreferenceProvider(), dest.getAuthenticationPreferenceProvider());
		}
		dest.setUseNTLMv1(src.getUseNTLMv1());
	}
	
	/**
	 * Store paths are copied only when non-null; every alias, password and store type string
	 * becomes "" when null.
	 */
	public static void copyKeyStoreDataPreferences(KeyStoreDataPreferenceProvider src, KeyStoreDataPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setCertificateAlias(getNonNullString(src.getCertificateAlias()));
		dest.setCertificateStorePassword(getNonNullString(src.getCertificateStorePassword()));
		if (null != src.getCertificateStorePath()) {
			dest.setCertificateStorePath(src.getCertificateStorePath());
		}
		dest.setCertificateStoreType(getNonNullString(src.getCertificateStoreType()));
		dest.setKeyStoreContainsKeys(src.getKeyStoreContainsKeys());
		dest.setPrivateKeyAlias(getNonNullString(src.getPrivateKeyAlias()));
		dest.setPrivateKeyPassword(getNonNullString(src.getPrivateKeyPassword()));
		dest.setPrivateStorePassword(getNonNullString(src.getPrivateStorePassword()));
		if (null != src.getPrivateStorePath()) {
			dest.setPrivateStorePath(src.getPrivateStorePath());
		}
		dest.setPrivateStoreType(getNonNullString(src.getPrivateStoreType()));
	}
	
	/**
	 * Values are read through the *Str getters and written through the plain setters, e.g.
	 * getPasswordStr feeds setPassword.
	 */
	public static void copyAuthenticationPreferences(AuthenticationPreferenceProvider src, AuthenticationPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setAuthType(src.getAuthType());
		dest.setPassword(getNonNullString(src.getPasswordStr()));
		dest.setService(getNonNullString(src.getServiceStr()));
		dest.setUseAuth(src.getUseAuth());
		dest.setUsername(getNonNullString(src.getUsernameStr()));
	}
	
	/**
	 * All four SOAP client settings are passed through unchanged, including any null the getters
	 * return.
	 */
	public static void copySoapClientPrefereces(SOAPClientPreferenceProvider src, SOAPClientPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setAttachmentFormat(src.getAttachmentFormat());
		dest.setSoapVersion(src.getSoapVersion());
		dest.setTimeout(src.getTimeout());
		dest.setTransport(src.getTransport());
	}
	
	/**
	 * Copies the server flags and both ports directly, with no null handling since none of them go
	 * through getNonNullString.
	 */
	public static void copyServerPreferences(ServerPreferenceProvider src, ServerPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setDefaultTomcatOn(src.getDefaultTomcatOn());
		dest.setRequireAuthentication(src.getRequireAuthentication());
		dest.setNotifyConcertoOfStubDeployment(src.getNotifyConcertoOfStubDeployment());
		dest.setPort(src.getPort());
		dest.setSSLPort(src.getSSLPort());
	}

	public static void copyWsdlPreferences(WsdlPreferenceProvider src, WsdlPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// The comparator orders names case-insensitively and returns 0 for names that differ only
		// in case, such as "Stock.wsdl" and "stock.WSDL". insertUnique receives it for every
		// inserted entry.
		Sorter<String> sorter = new Sorter<String>() {
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			};
		};
		// The merge starts from the destination's own vector, so entries already in the
		// destination stay and each source entry is added through insertUnique.
		SortableVector<String> destHistory = dest.getWsdlVector();
		SortableVector<String> srcHistory = src.getWsdlVector();
		Iterator<String> it = srcHistory.iterator();
		while(it.hasNext()) {
			destHistory.insertUnique(sorter, it.next());
		}
		// The merged vector is written back through the setter after the loop, so the provider
		// receives the full merged list.
		dest.setWsdlVector(destHistory);
		dest.setSaveWsdlsUsedInProjects(src.getSaveWsdlsUsedInProjects());
		dest.setHonourAllSchemaLocations(src.getHonourAllSchemaLocations());
	}
	
	/**
	 * The same merge as the WSDL history, using the same case-insensitive comparator: newHistory
	 * is the destination's vector and oldHistory is the source's.
	 */
	public static void copySchemaHistoryPreferences(SchemaHistoryPreferenceProvider src, SchemaHistoryPreferenceProvider dest) {
		if (null == src || null == dest) return;
		Sorter<String> sorter = new Sorter<String>() {
			public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		};
		SortableVector<String> newHistory = dest.getSchemaVector();
		SortableVector<String> oldHistory = src.getSchemaVector();
		Iterator<String> it = oldHistory.iterator();
		while(it.hasNext()) {
			newHistory.insertUnique(sorter, it.next());
		}
		// The merged list is stored before the save-schemas flag is copied; the two steps do not
		// depend on each other.
		dest.setSchemaVector(newHistory);
		dest.setSaveSchemasUsedInProjects(src.getSaveSchemasUsedInProjects());
	}
	
	public static void copySchemaPreferences(SchemaPreferenceProvider src, SchemaPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// Skip-validation namespaces and catalog locations are converted to String arrays and
		// replace the destination's lists wholesale, unlike the schema map below.
		dest.setNamespacesToSkipValidation(VectorUtil.toStringArray(src.getNamespacesToSkipValidation()));
		dest.setCatalogLocations(VectorUtil.toStringArray(src.getCatalogLocations()));
		// Namespaces are merged one at a time, and a namespace the destination already has is
		// never overwritten. For example, if src maps A and B and dest maps B, only A's location
		// pairs are added and dest's B pairs stay.
		GroupMap<Object> destSchemaTable = dest.getCompleteSchemaMap();
		GroupMap<Object> srcSchemaTable = src.getCompleteSchemaMap();
		Iterator<Object> it = srcSchemaTable.keySet().iterator();
		while(it.hasNext()) {
			// Keys are cast to String, so a non-String key in the source map would throw
			// ClassCastException partway through the merge.
			String namespace = (String)it.next();
			if (!destSchemaTable.containsKey(namespace)) {
				dest.putSchemaLocationPairs(namespace, srcSchemaTable.get(namespace));
			}
		}
	}
	
	public static void copyUDDIPreferences(UDDIPreferenceProvider src, UDDIPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setUDDIInquiryEndpoint(getNonNullString(src.getUDDIInquiryEndpoint()));
	}
	
	public static void copyProxyPreferences(ProxyPreferenceProvider src, ProxyPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// The five proxy mode flags are copied before the host, port and credential values that
		// follow.
		dest.setSystemProxy(src.getSystemProxyValue());
		dest.setUseProxy(src.getUseProxyValue());
		dest.setUseProxyAuthentication(src.getUseProxyAuthenticationValue());
		dest.setUseProxyAutoConfig(src.getUseProxyAutoConfigValue());
		dest.setUseSameProxySettings(src.getUseSameProxySettingsValue());

		dest.setProxyAutoConfigURL(getNonNullString(src.getProxyAutoConfigURLValue()));
		// Hosts for HTTP, HTTPS and FTP go through getNonNullString while ports are passed as they
		// are. All six values are set in one call.
		dest.setProxyConfiguration(
				getNonNullString(src.getHttpProxyHost()), src.getHttpProxyPort(),
				getNonNullString(src.getHttpsProxyHost()), src.getHttpsProxyPort(),
				getNonNullString(src.getFtpProxyHost()),   src.getFtpProxyPort());
		dest.setProxyPasswd(getNonNullString(src.getProxyPasswdValue()));
		dest.setProxyUserId(getNonNullString(src.getProxyUserIdValue()));
		dest.setProxyOverride(getNonNullString(src.getProxyOverrideValue()));
	}
	
	public static void copyDictionaryPreferences(DictionaryPreferenceProvider src, DictionaryPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// Allowable characters are copied first, and the same source value is passed with the word
		// list below.
		dest.setAllowableChars(src.getAllowableChars());
		WordDictionaryPreferenceProvider destPrefProv = dest.getUserDictionary();
		WordDictionaryPreferenceProvider srcPrefProv = src.getUserDictionary();
		// User dictionary words are copied only when both sides have a user dictionary. Otherwise
		// only the allowable characters change.
		if (null != destPrefProv && null != srcPrefProv) {
			destPrefProv.setWords(srcPrefProv.getWords(), src.getAllowableChars());
		}	
	}
	
	public static void copyWebLocalePreferenceProvider(WebLocalePreferenceProvider src, WebLocalePreferenceProvider dest) {
		if (null == src || null == dest) return;
		// Locales and the default locale are passed through without null checks on the values.
		dest.setCompleteLocales(src.getCompleteLocales());
		dest.setDefaultLocale(src.getDefaultLocale());
	}
	
	public static void copyMIMEPreferences(MIMEPreferenceProvider src, MIMEPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setTypes(src.getTypes());
	}
	
	public static void copySOARegistryPreferences(SOARegistryPreferenceProvider src, SOARegistryPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setALERUrl(getNonNullString(src.getALERUrl()));
		dest.setALERUsername(getNonNullString(src.getALERUsername()));
		dest.setALERPassword(getNonNullString(src.getALERPassword()));
		dest.setCentraSiteUrl(getNonNullString(src.getCentraSiteUrl()));
		dest.setCentraSiteUsername(getNonNullString(src.getCentraSiteUsername()));
		dest.setCentraSitePassword(getNonNullString(src.getCentraSitePassword()));
	}
	
	public static void copyStructureReportsPreferences(ReportPreferenceProvider src, ReportPreferenceProvider dest) {
		if (null == src || null == dest) return;
		// The configuration iterator is drained into a new Vector that is handed to the
		// destination. An empty source iterator still results in a call with an empty vector.
		Vector<Object> config = new Vector<Object>();
		Iterator<?> iter = src.getConfigurations();
		while (iter.hasNext()) {
			config.add(iter.next());
		}
        dest.setConfigurations(config);
	}
	
	public static void copyXMLPreferences(XMLPreferenceProvider src, XMLPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setExpandAll(src.shouldExpandAll());
		dest.setExpansionDepth(src.getExpansionDepth());
		dest.setVisualizeParameterization(src.shouldVisualizeParameterization());
	}
	
	public static void copyJDBCPreferences(JDBCDriversPreferenceProvider src, JDBCDriversPreferenceProvider dest) {
		if (null == src || null == dest) return;
		dest.setClasspathURLs(src.getClasspathURLs());
	}
	
	public static void copyXmlConversionPreferences(XmlConversionPreferenceProvider src, XmlConversionPreferenceProvider dest) {
		// This method has no null guard, so a null src or dest throws NullPointerException and
		// stops copyPreferences before repository preferences are copied.
		dest.setDataModelDirectories(src.getDataModelDirectories());
	}
	
	public static void copyRepositoryPreferences(RepositoryPreferenceProvider src, RepositoryPreferenceProvider dest) {
		// There is no null guard here either; the whole map of repository keys to key/value maps
		// is passed across in one call.
		dest.setPreferences(src.getPreferences());
	}
	
	/**
	 * Maps null to the empty string and returns every other value unchanged, e.g. null gives ""
	 * and "C:/bin" gives "C:/bin".
	 */
	private static String getNonNullString(String str) {
		return null != str ? str : "";
	}
}
