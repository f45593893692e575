/*
 * Wizard page that lists the available assertion configurations in a tree; picking a node notifies
 * the selection state through a wizard tree listener. getSelectedState offers a following state
 * only when the chosen configuration carries a branching state.
 */
package webtool.xml.assertion.gui.wizard;

import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.WizardChangeTreeSelectionListener;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.WizardPanel;
import com.ellelia.gui.WizardStateProvider;
import com.ellelia.gui.wizard.WizardModelStateConfiguration;

import java.awt.BorderLayout;
import java.util.Vector;

import webtool.assertion.gui.wizard.AssertionSelectionState;

public class AssertionSelectionWizardPanel extends WizardPanel implements WizardStateProvider
{
  private ApplyableConfigurationPanel configPanel;

  public AssertionSelectionWizardPanel(AssertionSelectionState state, Vector assertionConfigurations)
  {
    super(new BorderLayout());
    configPanel = new ApplyableConfigurationPanel(assertionConfigurations, null, true, true);
    configPanel.setDividerLocation(145);
    configPanel.addTreeSelectionListener(new WizardChangeTreeSelectionListener(state));
    add(configPanel, BorderLayout.CENTER);
  }

  /**
   * Nothing is written back here; the choice is read through getSelectedState instead.
   */
  public void apply()
  {
  }

  /**
   * Returns null when nothing is selected, when the selection is not a
   * WizardModelStateConfiguration, or when its state is not a BranchingWizardModelState.
   */
  public WizardModelState getSelectedState()
  {
    WizardModelState ret = null;
    if (configPanel != null && configPanel.getSelected() instanceof WizardModelStateConfiguration) {
      WizardModelStateConfiguration config = (WizardModelStateConfiguration) configPanel.getSelected();
      WizardModelState state = config.getState();
      if (state instanceof BranchingWizardModelState) {
        ret = state;
      }
    }
    return ret;
  }
}
