/*
 * Adapts a WizardModelState to the ApplyableConfiguration interface so the step panel can list it.
 * The key and name come from the state. createControl builds the state's container through the
 * factory and returns its Swing component, ignoring the parent branch. It reports no child
 * configurations and no externalizables, returning null for both.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.util.Vector;

public class WizardModelStateConfiguration  implements ApplyableConfiguration {
  private WizardModelState state;
  private WizardContainerFactory factory;
  
  public WizardModelStateConfiguration(WizardModelState state, WizardContainerFactory factory){
    this.state = state;
    this.factory = factory;
  }
  
  public WizardModelState getState(){
   return state;
  }
  
  public Vector getApplyableConfigurations(){
    return null;
  }
  
  public Object getKey(){
    return state.getKey();
  }
  
  public String getName(){
    return state.getName();
  }
  
  public java.awt.Component createControl(Branch parent){
    WizardContainer container = state.createContainer(factory);
    // Only a SwingWizardContainer can yield a component; a null or non-Swing container throws
    // UnsupportedOperationException.
    if (container instanceof SwingWizardContainer) {
      return ((SwingWizardContainer)container).getComponent();
    }
    throw new UnsupportedOperationException();
  }
  
  public java.util.List<ParasoftExternalizable> getExternalizables(){
    return null;
  }

}
