/*
 * Supplies the dialog's current component by asking the model's current state to build a container
 * through the factory and unwrapping its Swing component. Any other container type, including
 * null, throws UnsupportedOperationException.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardModel;

public class DefaultWizardDelegate implements WizardDialogDelegate {

  private WizardModel model;
  private WizardContainerFactory factory;
  
  public DefaultWizardDelegate(WizardModel model, WizardContainerFactory factory) {
    this.model = model;
    this.factory = factory;
  }
  
  public java.awt.Component getCurrent() {
    WizardContainer container = model.getCurrentState().createContainer(factory);
    if (container instanceof SwingWizardContainer) {
      return ((SwingWizardContainer)container).getComponent();
    }
    throw new UnsupportedOperationException();
  }

}
