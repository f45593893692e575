/*
 * Wizard page that shows the configuration tree above an optional description area and supplies
 * the chosen configuration to ExecutableConfigurationWizardState. Tree selection changes go to a
 * WizardChangeTreeSelectionListener for the state. When the tool-descriptions preference is on,
 * the panel also listens to the state, and stateChanged shows the detailed description of the item
 * chosen in the selected list.
 */
package com.ellelia.gui;

import com.ellelia.preferences.AppPreferenceProvider;

import java.awt.BorderLayout;

public class ExecutableConfigurationWizardPanel extends WizardPanel
  implements ExecutableConfigurationProvider {
  private static final String STR_TOOL_DESCRIPTION = GuiConstants.get("tool.description");

  private ApplyableConfigurationPanel configPanel;
  private DescriptionsPanel descriptionsPanel;
  
  public ExecutableConfigurationWizardPanel(ExecutableConfigurationWizardState state) {
    super(new BorderLayout());
   
    configPanel = new ApplyableConfigurationPanel(state.getExecutableConfigurations(), null, false, true);
    configPanel.addTreeSelectionListener(new WizardChangeTreeSelectionListener(state));
    add(configPanel, BorderLayout.CENTER);

    descriptionsPanel = new DescriptionsPanel(STR_TOOL_DESCRIPTION);
    // The preference is read once, at construction; when it is off, the description panel is built
    // but not added, and the panel doesn't register for state changes.
    if (getShowPanel()) {
      state.addChangeListener(this);
      add(descriptionsPanel, BorderLayout.SOUTH);   
    }
  }

  /**
   * Returns the item chosen inside the selected list configuration, or null when the tree
   * selection isn't an ExecutableListConfiguration or that list has no choice.
   */
  public ExecutableConfiguration getSelectedConfiguration() {
    ExecutableConfiguration ret = null;
    if (configPanel!=null) {
      Object selected = configPanel.getSelected();
      if (selected instanceof ExecutableListConfiguration) {
        ret = ((ExecutableListConfiguration) selected).getSelected();
      }
    }
    return ret;
  }

  public void apply() {
  }
  
  private boolean getShowPanel() {
    return AppPreferenceProvider.getMiscPreferenceProvider().getShowToolDescriptions();
  }

  /**
   * A list with no choice clears the text by passing null; a selection that isn't a list leaves
   * the text as it was.
   */
  public void stateChanged(WizardChangeEvent e) {
    ExecutableConfiguration ret = null;
    ApplyableConfiguration selected = configPanel.getSelected();
    if (configPanel!=null && selected instanceof ExecutableListConfiguration) {
      ret = ((ExecutableListConfiguration) selected).getSelected();
      if (ret != null) {
        descriptionsPanel.updateDescription(ret.getDetailedDescription());
      } else {
        descriptionsPanel.updateDescription(null);
      }
    }
  }
}
