/*
 * Groups a set of applyable configurations under the localized heading "security" by handing them,
 * with that label, to ApplyableConfigurationGroup.
 */
package webtool.messaging;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.ApplyableConfigurationGroup;

import java.util.List;
import java.util.Vector;

import webtool.app.WebtoolConstants;

public class SecurityApplyableConfigurationGroup extends ApplyableConfigurationGroup
{
  private static final String STR_SECURITY
    = WebtoolConstants.get("security"); //$NON-NLS-1$

  public SecurityApplyableConfigurationGroup(Vector<ApplyableConfiguration> configs)
  {
    super(configs,STR_SECURITY);
  }

  public Vector<ApplyableConfiguration> getApplyableConfigurations()
  {
    return (Vector<ApplyableConfiguration>) configs;
  }

  public List<ApplyableConfiguration> getConfigs() {
      return null;
  }
}
