package webtool.messaging;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.util.Branch;

/**
 * Edits HTTPProperties: one node per setting of the properties on the left, its control on the right.
 * Changes reach the properties when applied.
 */
public class HTTPPropertiesPanel extends ApplyableConfigurationPanel
{
  private final HTTPProperties properties;

  public HTTPPropertiesPanel(HTTPProperties properties, Branch parentBranch, int modes)
  {
    super(properties.getApplyableConfigurations(modes), parentBranch);
    this.properties = properties;
  }

  public HTTPProperties getProperties()
  {
    return properties;
  }
}
