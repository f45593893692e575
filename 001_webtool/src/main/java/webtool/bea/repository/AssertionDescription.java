package webtool.bea.repository;

import com.ellelia.policy.RegistryAsset;

import javax.swing.Icon;

/**
 * One assertion of a policy applied to repository assets: its id, its name and the assertion's
 * XML as the repository stores it. Assertions are the entries the wizard lets the user pick.
 */
public class AssertionDescription implements RegistryAsset
{
  private final long id;
  private final String name;
  private final String description;
  private final String content;
  private final PolicyDescription policy;

  public AssertionDescription( long id, String name, String description, String content,
      PolicyDescription policy ) {

    this.id = id;
    this.name = name;
    this.description = description;
    this.content = content;
    this.policy = policy;
  }

  public long getId() {

    return id;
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
