package webtool.softwareag.registry;

import com.ellelia.policy.RegistryAsset;

import javax.swing.Icon;

/**
 * A service listed by a CentraSite registry: its UDDI key and name, the WSDL URL found for it
 * (looked up on demand and then kept) and the test results to publish with it.
 */
public class ServiceDescription implements RegistryAsset
{
  private final SoftwareAgRegistry registry;
  private final String uddiKey;
  private final String name;
  private final String description;
  private String wsdlUrl;
  private boolean wsdlUrlCached;
  private ReportSlotResults results;

  public ServiceDescription( SoftwareAgRegistry registry, String uddiKey, String name, String description ) {

    this.registry = registry;
    this.uddiKey = uddiKey;
    this.name = name;
    this.description = description;
  }

  public String getUddiKey() {

    return uddiKey;
  }

  public String getName() {

    return name == null || name.length() == 0 ? uddiKey : name;
  }

  /**
   * The service's description from the registry, or its key when it has none.
   */
  public String getDescription() {

    return description == null || description.length() == 0 ? uddiKey : description;
  }

  public Icon getIcon() {

    return null;
  }

  public boolean isEnabled() {

    return true;
  }

  /**
   * Looks up the WSDL URL in the registry the first time; later calls keep the found value.
   */
  public void initWsdlUrlCache() throws SoftwareAGClientException {

    if( !wsdlUrlCached ) {

      wsdlUrl = registry.findWsdlUrl( uddiKey );
      wsdlUrlCached = true;
    }
  }

  /**
   * The WSDL URL found by initWsdlUrlCache, or null when none was found or it was not run.
   */
  public String getWsdlUrl() {

    return wsdlUrl;
  }

  public void setTestResults( ReportSlotResults results ) {

    this.results = results;
  }

  public ReportSlotResults getTestResults() {

    return results;
  }

  public String toString() {

    return getName();
  }
}
