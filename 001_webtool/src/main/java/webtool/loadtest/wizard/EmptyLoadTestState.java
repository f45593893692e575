/*
 * Terminal wizard branch that creates a project with no component: execute clears the
 * configuration's component factory and then finishes the wizard model, and the state offers no
 * next step.
 */
package webtool.loadtest.wizard;

import com.ellelia.gui.TerminalWizardState;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.view.ResourceBundleManager;

public class EmptyLoadTestState extends TerminalWizardState
{
  
  private static final String STR_EMPTY = ResourceBundleManager.getString( "empty" ); //$NON-NLS-1$
  private static final String STR_EMPTY_STATE_DESCRIPTION = ResourceBundleManager.getString( "empty.state.description" ); //$NON-NLS-1$
  private static final String NL_ICON_NAME = "dirOpen"; //$NON-NLS-1$
  
  private SimulatorConfiguration config;

  public EmptyLoadTestState( SimulatorConfiguration config, WizardModel model )
  {
    super(STR_EMPTY, STR_EMPTY_STATE_DESCRIPTION, NL_ICON_NAME );
    this.config = config;
    setWizardModel(model);
  }

  /**
   * Always allowed to finish, since there is nothing to fill in.
   */
  public boolean canFinish()
  {
    return true;
  }

  public void execute()
  {
    // The factory is cleared before the model finishes, so the finished project uses no component.
    config.setComponentFactory(null);
    getWizardModel().finish();
  }

  public WizardModelState getNext()
  {
    return null;
  }

  public boolean hasNext()
  {
    return false;
  }
}
