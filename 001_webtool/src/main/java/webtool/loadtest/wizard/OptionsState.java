/*
 * Final step of the load-test wizard. It exposes the configuration's raw output settings and the
 * model's start-immediately flag to OptionsStateView. It has no next step, and finish runs execute
 * and then finishes the model.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.output.raw.RawOutputConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;

import webtool.loadtest.wizard.view.OptionsStateView;

public class OptionsState extends WizardModelState {
  
  private static final String STR_NAME = ResourceBundleManager
      .getString("other.options");

  private static final String STR_DESCRIPTION = ResourceBundleManager
      .getString("options.wizard.description");
  
  private static final String NL_OPTIONS_ICON = "questionmark"; //$NON-NLS-1$
  
  private SimulatorConfiguration config;
  
  /**
   * Kept in its own field rather than through setWizardModel. finish and the start-flag accessors
   * call it directly, so it must not be null.
   */
  private LTWizardModel model;
  
  public OptionsState(SimulatorConfiguration config, LTWizardModel model){
    this.config = config;
    this.model = model;
    setIconName(NL_OPTIONS_ICON);
  }
  
  public boolean canFinish(){
    return true;
  }
  
  public void finish(){
    execute();
    model.finish();
  }
  
  public WizardContainer createContainer(
      WizardContainerFactory containerFactory) {
    return new OptionsStateView(this);
  }

  public String getName() {
    return STR_NAME;
  }

  public String getDescription() {
    return STR_DESCRIPTION;
  }

  public WizardModelState getNext() {
    return null;
  }

  public boolean hasNext() {
    return false;
  }

  /**
   * Returns what config.getRawOutputConfiguration gives, with no copy made here.
   */
  public RawOutputConfiguration getReportConfig(){
    return config.getRawOutputConfiguration();
  }
  
  public boolean getStartImmediately(){
    return model.getStartImmediately();
  }
  
  /**
   * The flag is stored on the model, not in this state, so other code can read it from the model
   * after this step.
   */
  public void setStartImmediately(boolean val){
    model.setStartImmediately(val);
  }
  public String getHelpContextId() {
    return null;
  }

}
