/*
 * Builds one PreferenceProvider out of two others by splitting the work between them. Some getters
 * forward to the local provider: system properties, TCM, scripting, dialogs, server, updates, XML
 * conversion, base location, the GRS project and the repository. All other getters forward to the
 * external provider. The class keeps no state beyond the two providers, so each getter returns
 * whatever its provider returns at the time of the call. apply() first registers the external
 * proxy preferences as the app-wide proxy specifics, when they support that, and then applies the
 * external provider and then the local one.
 */
package webtool.loadtest.app;

import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.preferences.BrowserTestingPreferenceProvider;
import com.ellelia.preferences.DictionaryPreferenceProvider;
import com.ellelia.preferences.JDBCDriversPreferenceProvider;
import com.ellelia.preferences.MIMEPreferenceProvider;
import com.ellelia.preferences.MiscPreferenceProvider;
import com.ellelia.preferences.PreferenceProvider;
import com.ellelia.preferences.ProxyPreferenceProvider;
import com.ellelia.preferences.ReportPreferenceProvider;
import com.ellelia.preferences.RepositoryPreferenceProvider;
import com.ellelia.preferences.SOAPClientPreferenceProvider;
import com.ellelia.preferences.SOARegistryPreferenceProvider;
import com.ellelia.preferences.ScanningPreferenceProvider;
import com.ellelia.preferences.SchemaHistoryPreferenceProvider;
import com.ellelia.preferences.SchemaPreferenceProvider;
import com.ellelia.preferences.ScriptingPreferenceProvider;
import com.ellelia.preferences.SecurityPreferenceProvider;
import com.ellelia.preferences.ServerPreferenceProvider;
import com.ellelia.preferences.ShowDialogPreferenceProvider;
import com.ellelia.preferences.SystemPropertiesPreferenceProvider;
import com.ellelia.preferences.TCMPreferenceProvider;
import com.ellelia.preferences.UDDIPreferenceProvider;
import com.ellelia.preferences.UpdatesPreferenceProvider;
import com.ellelia.preferences.WebLocalePreferenceProvider;
import com.ellelia.preferences.WsdlPreferenceProvider;
import com.ellelia.preferences.XMLPreferenceProvider;
import com.ellelia.preferences.XmlConversionPreferenceProvider;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxySpecificsProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DefaultCustomObjectOwner;

/**
 * Implements PreferenceProvider with hybrid footprint:
 * Load Test Proper plus External Provider
 */

public class LoadTestPreferenceProvider
    implements PreferenceProvider {
    /**
     * Serves the getters that belong to the load test itself, and is applied after the external
     * provider in apply().
     */
    private PreferenceProvider localProvider;
    /**
     * Serves most getters, including getProxyPreferenceProvider, whose result
     * configureProxySpecificsProvider may register app-wide.
     */
    private PreferenceProvider externalProvider;

    /**
     * Neither argument is checked. A null provider makes each getter that forwards to it, and
     * apply(), throw NullPointerException.
     */
    public LoadTestPreferenceProvider(PreferenceProvider local, PreferenceProvider external) {
        this.localProvider = local;
        this.externalProvider = external;
    }

    /**
     * From here through getGrsGeneralProject each getter forwards straight to the local provider,
     * with nothing cached.
     */
    public SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider() {
        return localProvider.getSystemPropertiesPreferenceProvider();
    }

    public TCMPreferenceProvider getTCMPreferenceProvider() {
        return localProvider.getTCMPreferenceProvider();
    }

    public ScriptingPreferenceProvider getScriptingPreferenceProvider() {
        return localProvider.getScriptingPreferenceProvider();
    }

    public ShowDialogPreferenceProvider getShowDialogPreferenceProvider() {
        return localProvider.getShowDialogPreferenceProvider();
    }

    public ServerPreferenceProvider getServerPreferenceProvider() {
        return localProvider.getServerPreferenceProvider();
    }

    public UpdatesPreferenceProvider getUpdatesPreferenceProvider() {
        return localProvider.getUpdatesPreferenceProvider();
    }

    public XmlConversionPreferenceProvider getXmlConversionPreferenceProvider() {
        return localProvider.getXmlConversionPreferenceProvider();
    }

    public BaseLocation getBaseLocation() {
        return localProvider.getBaseLocation();
    }

    public String getGrsGeneralProject() {
        return localProvider.getGrsGeneralProject();
    }

    /**
     * From here through getJDBCDriversPreferenceProvider each getter forwards to the external
     * provider.
     */
    public long getDefaultTimeout() {
        return externalProvider.getDefaultTimeout();
    }

    public String getSMTPHost() {
        return externalProvider.getSMTPHost();
    }

    public BrowserTestingPreferenceProvider getBrowserTestingPreferenceProvider() {
        return externalProvider.getBrowserTestingPreferenceProvider();
    }

    public XMLPreferenceProvider getXMLPreferenceProvider() {
        return externalProvider.getXMLPreferenceProvider();
    }

    public BeautifyPreferenceProvider getBeautifyPreferenceProvider() {
        return externalProvider.getBeautifyPreferenceProvider();
    }

    public MiscPreferenceProvider getMiscPreferenceProvider() {
        return externalProvider.getMiscPreferenceProvider();
    }

    public ScanningPreferenceProvider getScanningPreferenceProvider() {
        return externalProvider.getScanningPreferenceProvider();
    }

    public SecurityPreferenceProvider getSecurityPreferenceProvider() {
        return externalProvider.getSecurityPreferenceProvider();
    }

    public WsdlPreferenceProvider getWsdlPreferenceProvider() {
        return externalProvider.getWsdlPreferenceProvider();
    }

    public SchemaHistoryPreferenceProvider getSchemaHistoryPreferenceProvider() {
        return externalProvider.getSchemaHistoryPreferenceProvider();
    }

    public SchemaPreferenceProvider getSchemaPreferenceProvider() {
        return externalProvider.getSchemaPreferenceProvider();
    }

    public SOAPClientPreferenceProvider getSOAPClientPreferenceProvider() {
        return externalProvider.getSOAPClientPreferenceProvider();
    }

    public DefaultCustomObjectOwner getDefaultCustomObjectOwner() {
        return externalProvider.getDefaultCustomObjectOwner();
    }

    public UDDIPreferenceProvider getUDDIPreferenceProvider() {
        return externalProvider.getUDDIPreferenceProvider();
    }

    /**
     * configureProxySpecificsProvider reads the proxy preferences through this getter, so changing
     * which provider it forwards to also changes what gets registered app-wide.
     */
    public ProxyPreferenceProvider getProxyPreferenceProvider() {
        return externalProvider.getProxyPreferenceProvider();
    }

    public DictionaryPreferenceProvider getDictionaryPreferenceProvider() {
        return externalProvider.getDictionaryPreferenceProvider();
    }

    public WebLocalePreferenceProvider getWebLocalePreferenceProvider() {
        return externalProvider.getWebLocalePreferenceProvider();
    }

    public MIMEPreferenceProvider getMIMEPreferenceProvider() {
        return externalProvider.getMIMEPreferenceProvider();
    }

    public SOARegistryPreferenceProvider getSOARegistryPreferenceProvider() {
        return externalProvider.getSOARegistryPreferenceProvider();
    }

    public ReportPreferenceProvider getReportPreferenceProvider() {
        return externalProvider.getReportPreferenceProvider();
    }

    public JDBCDriversPreferenceProvider getJDBCDriversPreferenceProvider() {
        return externalProvider.getJDBCDriversPreferenceProvider();
    }

    /**
     * Forwards to the local provider, even though it sits after the external-provider getters.
     */
    public RepositoryPreferenceProvider getRepositoryPreferenceProvider() {
        return localProvider.getRepositoryPreferenceProvider();
    }

    /**
     * The proxy specifics are registered before either provider's apply runs, so the registration
     * is already in place while they run. The external provider is applied before the local one.
     */
    public void apply() {
        configureProxySpecificsProvider();
        externalProvider.apply();
        localProvider.apply();
    }

    // Registers the external proxy preferences as the app-wide proxy specifics, when they support it
    private void configureProxySpecificsProvider() {
        // Goes through the getter rather than the field, so it takes the same object callers of
        // getProxyPreferenceProvider see.
        ProxyPreferenceProvider provider = getProxyPreferenceProvider();
        // instanceof is false for null and for proxy preferences that do not also implement
        // ProxySpecificsProvider. In both cases nothing is registered, and any provider set
        // earlier stays in place.
        if (provider instanceof ProxySpecificsProvider) {
            // A static setter, so the registration is shared app-wide. Each apply() call registers
            // the provider again, and the last call wins.
            AppProxySpecificsProvider.setProvider((ProxySpecificsProvider) provider);
        }
    }
}
