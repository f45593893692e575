/*
 * Exposes a single WebtoolPreferences object through the PreferenceProvider and
 * URLEncodingPreferenceProvider interfaces. Each getter returns a section of that object, some of
 * them nested under the misc preferences, and holds no state of its own. The two URL-encoding
 * setters ignore their argument, because the matching getters always read from the preferences.
 * apply hands the work back to the wrapped preferences.
 */
package webtool.app;

import com.ellelia.net.URLEncodingPreferenceProvider;
import com.ellelia.preferences.BeautifyPreferenceProvider;
import com.ellelia.preferences.BrowserTestingPreferenceProvider;
import com.ellelia.preferences.DictionaryPreferenceProvider;
import com.ellelia.preferences.JDBCDriversPreferenceProvider;
import com.ellelia.preferences.MIMEPreferenceProvider;
import com.ellelia.preferences.MiscPreferenceProvider;
import com.ellelia.preferences.PreferenceProvider;
import com.ellelia.preferences.PreferencesDependentUtil;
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
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DefaultCustomObjectOwner;

public class AppPreferenceProviderImpl implements PreferenceProvider, URLEncodingPreferenceProvider {

  /**
   * Every getter reads through this object at call time and nothing is cached, so edits to the
   * preferences show on the next call.
   */
  private WebtoolPreferences prefs;


  public AppPreferenceProviderImpl() {
    // Binds the provider to the application-wide preferences held by WebtoolApp.
    this (WebtoolApp.getWebtoolAppPreferences());
  }

  public AppPreferenceProviderImpl(WebtoolPreferences prefs) {
    this.prefs = prefs;
  }

  public long getDefaultTimeout() {
    // The default timeout is the SOAP client tool's timeout, read from the same object that
    // getSOAPClientPreferenceProvider returns.
    return prefs.getSOAPRPCToolOptions().getTimeout();
  }

  public String getGrsGeneralProject() {
    return prefs.getGrsGeneralProject();
  }
  
  public String getSMTPHost() {
    return prefs.getSMTPHost();
  }

  public  BrowserTestingPreferenceProvider getBrowserTestingPreferenceProvider(){
    return prefs.getBrowserTestingPreferences();
	}

  public  SystemPropertiesPreferenceProvider getSystemPropertiesPreferenceProvider(){
    return prefs.getSystemProperties();
	}


  public TCMPreferenceProvider getTCMPreferenceProvider() {
    return prefs.getTCMPreferences();
	}

  public ScriptingPreferenceProvider getScriptingPreferenceProvider() {
    return prefs.getScriptingPreferences();
	}

  public XMLPreferenceProvider getXMLPreferenceProvider() {
		// XML, beautify and dialog settings are nested inside the misc preferences rather than
		// being held on the top-level object.
		return prefs.getMiscPreferences().getXMLPreferences();
	}

  public BeautifyPreferenceProvider getBeautifyPreferenceProvider() {
		return prefs.getMiscPreferences().getBeautifyPreferences();
	}

  public ShowDialogPreferenceProvider getShowDialogPreferenceProvider() {
		return prefs.getMiscPreferences().getShowDialogPreferences();
	}
  
  public MiscPreferenceProvider getMiscPreferenceProvider() {
		return prefs.getMiscPreferences();
	}

  public ScanningPreferenceProvider getScanningPreferenceProvider() {
		return this.prefs.getScanningPreferences();
	}

  public SecurityPreferenceProvider getSecurityPreferenceProvider() {
		return this.prefs.getSecurityPreferences();
	}  
  
  public ServerPreferenceProvider getServerPreferenceProvider() {
    // The server preference provider is backed by the Tomcat preferences section.
    return  prefs.getTomcatPreferences();
	}

  public WsdlPreferenceProvider getWsdlPreferenceProvider(){
      return  prefs.getWsdlPreferences();
  }
  
  public  boolean getSendURLAsUTF8() {
    // The UTF-8 flag is read from misc preferences on each call, which is why setSendURLAsUTF8 can
    // ignore its argument.
    return prefs.getMiscPreferences().useSendURLAsUTF8();
  }
  
  public void setSendURLAsUTF8(boolean val) {
    // No action necessary. Its value is taken from the preferences.
  }

  public String getFallBackEncoding(boolean defaultFallbackEncoding) {
    // The fallback encoding is computed by PreferencesDependentUtil from the flag, not read from
    // the wrapped prefs field.
    return PreferencesDependentUtil.getPreferencesEncoding(defaultFallbackEncoding);
  }

  public void setFallBackEncoding(String encoding) {
    // No action necessary. Its value is taken from the preferences.
  }

  public BaseLocation getBaseLocation(){
	  return prefs.getBaseLocation();
  }

  public SchemaHistoryPreferenceProvider getSchemaHistoryPreferenceProvider() {
	return prefs.getSchemaHistoryPreferences();
  }

  public SchemaPreferenceProvider getSchemaPreferenceProvider() {
	return prefs.getSchemaPreferences();
  }

  public SOAPClientPreferenceProvider getSOAPClientPreferenceProvider() {
	return prefs.getSOAPRPCToolOptions();
  }

  public DefaultCustomObjectOwner getDefaultCustomObjectOwner() {
	// The preferences object itself serves as the owner of custom objects.
	return prefs;
  }

  public UDDIPreferenceProvider getUDDIPreferenceProvider() {
      return prefs.getUDDIPreferences();
  }

  public UpdatesPreferenceProvider getUpdatesPreferenceProvider() {
      return prefs.getUpdatesPreferences();
  }

  public ProxyPreferenceProvider getProxyPreferenceProvider() {
      return prefs.getProxyPrefs();
  }
  
  public DictionaryPreferenceProvider getDictionaryPreferenceProvider() {
      return prefs.getDictionaryPreferenceProvider();
  }
  
  public WebLocalePreferenceProvider getWebLocalePreferenceProvider() {
      // Returned by direct access to the localeManager field rather than through a getter.
      return prefs.localeManager;
  }
  
  public MIMEPreferenceProvider getMIMEPreferenceProvider() {
	  return prefs.getMIMEPreferenceProvider();
  }

  public SOARegistryPreferenceProvider getSOARegistryPreferenceProvider() {
    return prefs.getRegistryPreferences();
  }

  public ReportPreferenceProvider getReportPreferenceProvider() {
	return prefs.getReportPreferences();
  }

  public JDBCDriversPreferenceProvider getJDBCDriversPreferenceProvider() {
    return prefs.getJDBCDriversPreferences();
  }

  public XmlConversionPreferenceProvider getXmlConversionPreferenceProvider() {
	return prefs.getXmlConversionPreferences();
  }

  public RepositoryPreferenceProvider getRepositoryPreferenceProvider() {
	return prefs.getRepositoryPreferenceProvider();
  }

  public void apply() {
	// Tells the wrapped preferences to apply their current values.
	prefs.apply();  
  }
}
