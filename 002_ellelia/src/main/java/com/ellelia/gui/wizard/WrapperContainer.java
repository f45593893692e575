/*
 * Wraps a given Swing component as a SwingWizardContainer and returns that same component from
 * getComponent.
 */
package com.ellelia.gui.wizard;

import java.awt.Component;

import javax.swing.JComponent;

public class WrapperContainer implements SwingWizardContainer {
  
  private JComponent wrappedComp;

  public WrapperContainer(JComponent comp) {
    wrappedComp = comp;
  }

  public Component getComponent() {
    return wrappedComp;
  }

}
