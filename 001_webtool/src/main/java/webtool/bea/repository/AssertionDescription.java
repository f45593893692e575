package webtool.bea.repository;

import com.ellelia.policy.RegistryAsset;

import javax.swing.Icon;

/**
 * One assertion of a policy applied to a repository asset: the service asset, its name and the
 * assertion's XML as the repository stores it. Assertions are the entries the wizard lets the
 * user pick.
 */
public class AssertionDescription implements RegistryAsset
{
  private final AssetDescription asset;
  private final String name;
  private final String description;
  private final String content;
  private final PolicyDescription policy;

  public AssertionDescription( AssetDescription asset, String name, String description, String content,
      PolicyDescription policy ) {

    this.asset = asset;
    this.name = name;
    this.description = description;
    this.content = content;
    this.policy = policy;
  }

  /**
   * The id of the service asset that the policy of the assertion is applied to.
   */
  public long getId() {

    return asset.getId();
  }

  /**
   * The service asset that the policy of the assertion is applied to.
   */
  public AssetDescription getAsset() {

    return asset;
  }

  public String getName() {

    return name;
  }

  /**
   * The description, or the name of the policy the assertion belongs to.
   */
  public String getDescription() {

    if( description == null || description.length() == 0 ) {

      return policy == null ? null : policy.getName();
    }
    return description;
  }

  public Icon getIcon() {

    return null;
  }

  public boolean isEnabled() {

    return true;
  }

  /**
   * The assertion's XML, or null when the repository gave none.
   */
  public String getContent() {

    return content;
  }

  public PolicyDescription getPolicy() {

    return policy;
  }

  public String toString() {

    return getName();
  }
}
