package webtool.loadtest;

/**
 * Settings group below the monitors node that holds the monitors of one kind (SNMP agents,
 * Windows performance monitors, one JMX server type, ...).
 */
public class MonitorsTypeNode extends SettingsNode
{
  public MonitorsTypeNode(Class type, String description)
  {
    super(type, description);
  }
}
