package webtool.messaging;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.util.Branch;

/**
 * Edits JNDIProperties: one node per setting of the properties on the left, its control on the right.
 * Changes reach the properties when applied.
 */
public class JNDIPropertiesControl extends ApplyableConfigurationPanel
{
  private final JNDIProperties properties;

  /**
   * Mode bit 0x4 marks the server side (no reply expected of this end); otherwise the client
   * settings are shown too.
   */
  public JNDIPropertiesControl(JNDIProperties properties, int mode, Branch parentBranch)
  {
    super(properties.getApplyableConfigurations((mode & 0x4) == 0, mode), parentBranch);
    this.properties = properties;
  }

  public JNDIProperties getProperties()
  {
    return properties;
  }
}
