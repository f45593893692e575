package webtool.loadtest;

/**
 * Settings group that holds the scenarios; one of them is the default scenario, which the
 * subclasses keep where their model keeps it.
 */
public abstract class ScenariosNode extends SettingsNode
{
  public ScenariosNode(Class type, String description, String meta)
  {
    super(type, description, meta);
  }

  /**
   * @return the node of the default scenario, or null
   */
  public abstract SettingNode getDefaultScenario();

  /**
   * Makes the scenario of the given node the default one.
   */
  public abstract void setDefaultScenario(SettingNode node);
}
