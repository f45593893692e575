package webtool.messaging;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.util.Branch;

/**
 * Edits WcfProperties: one node per setting of the properties on the left, its control on the right.
 * Changes reach the properties when applied.
 */
public class WcfPropertiesControl extends ApplyableConfigurationPanel
{
  private final WcfProperties properties;

  public WcfPropertiesControl(WcfProperties properties, Branch parentBranch)
  {
    super(properties.getApplyableConfigurations(), parentBranch);
    this.properties = properties;
  }

  public WcfProperties getProperties()
  {
    return properties;
  }
}
