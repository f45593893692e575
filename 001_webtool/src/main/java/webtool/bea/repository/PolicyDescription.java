package webtool.bea.repository;

import com.ellelia.policy.RegistryPolicy;

import java.util.Vector;

import javax.swing.Icon;

/**
 * A policy applied to repository assets. The wizard lists it as a heading above its assertions;
 * only the assertions can be picked.
 */
public class PolicyDescription implements RegistryPolicy
{
  private final long id;
  private final String name;
  private final String description;
  private final Vector assertions = new Vector();

  public PolicyDescription( long id, String name, String description ) {

    this.id = id;
    this.name = name;
    this.description = description;
  }

  public long getId() {

    return id;
  }

  public String getName() {

    return name;
  }

  public String getDescription() {

    return description;
  }

  public Icon getIcon() {

    return null;
  }

  public boolean isEnabled() {

    return true;
  }

  /**
   * The policy's assertions (AssertionDescription), in the repository's order.
   */
  public Vector getAssertions() {

    return assertions;
  }

  void addAssertion( AssertionDescription assertion ) {

    assertions.add( assertion );
  }

  public String toString() {

    return getName();
  }
}
