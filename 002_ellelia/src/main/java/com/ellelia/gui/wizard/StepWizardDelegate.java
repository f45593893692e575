/*
 * Presents a wizard as a tree of steps in an ApplyableConfigurationPanel, a split pane, and keeps
 * that view and the WizardModel in step with each other. Each model state is wrapped in a
 * WizardModelStateConfiguration that builds its control through the shared factory. Picking a step
 * in the tree makes it the model's current state, fires a model change and reinitialises the
 * dialog. A model change in turn selects a wrapper for the current state in the view.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.ApplyableConfigurationNodePanel;
import com.ellelia.gui.ApplyableConfigurationPanel;
import com.ellelia.gui.ApplyableConfigurationStepPanel;
import com.ellelia.gui.NodeController;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardChangeListener;
import com.ellelia.gui.WizardDialog;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

public class StepWizardDelegate implements WizardDialogDelegate, WizardChangeListener,
    TreeSelectionListener{
  private WizardDialog dialog;
  private WizardModel model;
  private WizardContainerFactory factory;
  private ApplyableConfigurationPanel view;
  
  public StepWizardDelegate(WizardModel model, WizardDialog dialog, WizardContainerFactory factory){
    this.dialog = dialog;
    this.model = model;
    this.factory = factory;
    // The factory must be assigned before createView runs, because wrapConfigurations passes it
    // into every wrapper it builds.
    view = createView();
    view.addTreeSelectionListener(this);
    model.addChangeListener(this);
  }
  
  public java.awt.Component getCurrent(){
    return view;
  }
  
  public void stateChanged(WizardChangeEvent e){
    // Builds a fresh wrapper for the current state on every change instead of reusing one made in
    // createView.
    view.select(new WizardModelStateConfiguration(model.getCurrentState(),factory));
  }

  public void valueChanged(TreeSelectionEvent e) {
    WizardModelStateConfiguration config = (WizardModelStateConfiguration)view.getSelected();
    // A null selection leaves both the model and the dialog untouched.
    if (config == null) {
      return;
    }
    WizardModelState state = config.getState();
    // Sets the state first so that listeners reacting to the change event, including stateChanged
    // above, read the new current state.
    model.setCurrentState(state);
    model.stateChanged(new WizardChangeEvent(state));
    dialog.initFromWizardModel();
  }
  
  protected ApplyableConfigurationPanel createView(){
    Vector configs = model.getWizardModelStates();
    configs = wrapConfigurations(configs);
    ApplyableConfigurationPanel view = 
      new ApplyableConfigurationPanel(configs,null,true,null){
        // Each node is shown as an ApplyableConfigurationStepPanel that receives this view and the
        // node controller.
        protected ApplyableConfigurationNodePanel createNodePanel(Vector v, NodeController nc){          
          return new ApplyableConfigurationStepPanel(v,this,nc);
        }
      };
    view.setControlInsets(new Insets(0,0,0,0));
    // With a one-pixel divider whose mouse listeners are stripped, the split stays at its initial
    // position.
    view.setDividerSize(1);
    disableDivider(view);
    return view;
  }
  
  /** Removes the mouse listeners from the split pane divider so it cannot be dragged. */
  private void disableDivider(JSplitPane view){
    Component[] c = view.getComponents();
    for(int i = 0;i < c.length;i++){
      if(c[i] instanceof BasicSplitPaneDivider){
        MouseListener[] l = c[i].getMouseListeners();
        for(int j = 0;j < l.length;j++){
          c[i].removeMouseListener(l[j]);
        }
      }
    }
  }
  
  /**
   * Returns an empty Vector for null input, so createView always passes a non-null list to the
   * panel.
   */
  private Vector wrapConfigurations(Vector configs){
    Vector ret = new Vector();
    if(configs != null){
      Iterator it = configs.iterator();
      WizardModelState state;
      while(it.hasNext()){
        state = (WizardModelState)it.next();
        ret.add(new WizardModelStateConfiguration(state, factory));
      }
      return ret;
    }
    else{
      return ret;
    }
  }
}
