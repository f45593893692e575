/*
 * Base for the virtual-user profile step. It holds the configuration plus a name and a description
 * that default to localized strings, and leaves the remaining wizard methods to subclasses. The
 * next step is the scenario step of an LTWizardModel.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.StringUtil;

public abstract class ProfileState extends WizardModelState {

  private static final String STR_VU_PROFILES = (ResourceBundleManager
      .getString("vu.profiles"));

  private static final String STR_PROFILE_STATE_DESCRIPTION = ResourceBundleManager
      .getString("profile.wizard.description");

  protected SimulatorConfiguration config;

  private String name = STR_VU_PROFILES;

  private String description = STR_PROFILE_STATE_DESCRIPTION;

  public ProfileState(SimulatorConfiguration config) {
    this.config = config;
  }

  public String getName() {
    return name;
  }

  /**
   * Only a name that StringUtil.hasContent accepts replaces the current one; otherwise the
   * previous value is kept. setDescription, by contrast, accepts any value.
   */
  public void setName(String name) {
    if(StringUtil.hasContent(name)) {
      this.name = name;
    }
  }
  
  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public WizardModelState getNext() {
    WizardModelState state = null;
    // Any non-null model is cast to LTWizardModel, so callers check hasNext first.
    if (getWizardModel() != null) {
      state = ((LTWizardModel)this.getWizardModel()).getScenarioState();
    }
    return state;
  }
  
  public boolean hasNext() {
    return getWizardModel() instanceof LTWizardModel;
  }
  
  public SimulatorConfiguration getConfig() {
    return config;
  }

  public String getHelpContextId() {
    return null;
  }
}
