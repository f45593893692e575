package webtool.bea.repository;

import com.ellelia.policy.RegistryAsset;

import javax.swing.Icon;

/**
 * An asset of an AquaLogic Enterprise Repository: its id, name, version and description, and the
 * WSDL URL found for it.
 */
public class AssetDescription implements RegistryAsset
{
  private final long id;
  private final String name;
  private final String version;
  private final String description;
  private String wsdlUrl;

  public AssetDescription( long id, String name, String version, String description ) {

    this.id = id;
    this.name = name;
    this.version = version;
    this.description = description;
  }

  public long getId() {

    return id;
  }

  /**
   * The name, followed by the version when the asset has one.
   */
  public String getName() {

    if( version == null || version.length() == 0 ) {

      return name;
    }
    return name + " (" + version + ')'; //$NON-NLS-1$
  }

  /**
   * The asset's description, or its WSDL URL when it has no description.
   */
  public String getDescription() {

    return description == null || description.length() == 0 ? wsdlUrl : description;
  }

  public Icon getIcon() {

    return null;
  }

  public boolean isEnabled() {

    return true;
  }

  public String getWsdlUrl() {

    return wsdlUrl;
  }

  public void setWsdlUrl( String wsdlUrl ) {

    this.wsdlUrl = wsdlUrl;
  }

  public String toString() {

    return getName();
  }
}
