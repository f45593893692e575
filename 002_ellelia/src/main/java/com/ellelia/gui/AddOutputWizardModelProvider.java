package com.ellelia.gui;

import com.ellelia.tool.NamedOutputProvider;

/**
 * Interface that, when implemented on classes implementing OutputProviderProvider,
 * enables them to by rendered using the '<Add output' Wizard.
 */
public interface AddOutputWizardModelProvider
{
  /** 
   * Returns an output provider object containing output providers to be 
   * used in the the wizard model.
   * @return an output provider object containing output providers to be 
   * used in the the wizard model.
   */
  public NamedOutputProvider getWizardAddOutputProvider ();

  /**
   * Returns the wizard model to be used for the wizard created by out put helper.
   * This modle has the output providers as steps. 
   * @return the wizard model to be used for the wizard created by out put helper.
   */
  public WizardModel getAddOutputWizardModel (AddOutputHelper outputHelper, WizardModelOptionProvider optionProvider);
}
