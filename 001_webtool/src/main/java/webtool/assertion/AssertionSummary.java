package webtool.assertion;

import java.util.List;

/**
 * Contains the assertion summary information required by the Settings View
 * 
 *
 */
public class AssertionSummary
{
  /** assertion name */
  private final String _name;
  /**  Assertion target (i.e. Property, Value, Expected Value...)*/
  private final String _target;
  /** assertion description */
  private final String _description;
  /** group assertion */
  private final List<AssertionSummary> _group;

  /**
   * A null Group makes a plain summary, and a non-null list, even an empty one, makes a group
   * summary.
   */
  public AssertionSummary(String Name, String Target, String Description, List<AssertionSummary> Group)
  {
    this._name = Name;
    this._target = Target;
    this._description = Description;
    this._group = Group;
  }

  public AssertionSummary(String Name, String Target, String Description)
  {
    this(Name, Target, Description, null);
  }

  public String getName()
  {
    return this._name;
  }

  public String getTarget()
  {
    return this._target;
  }

  public String getDesciption()
  {
    return this._description;
  }

  public boolean isGroup()
  {
    // True for any non-null group, including an empty one.
    if (this._group != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public List<AssertionSummary> getGroup()
  {
    return this._group;
  }
}
