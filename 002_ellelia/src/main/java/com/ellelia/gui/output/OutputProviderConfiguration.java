/*
 * Groups output provider configurations under a name in a wizard tree. Its own page is only a
 * label prompting the user to choose an output type, while the child configurations are collected
 * in a Vector through add.
 */
package com.ellelia.gui.output;

import com.ellelia.gui.ApplyableConfiguration;
import com.ellelia.gui.GuiConstants;
import com.ellelia.gui.WizardChangeListenerCollection;
import com.ellelia.util.Branch;
import com.ellelia.util.ParasoftExternalizable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OutputProviderConfiguration
    extends WizardChangeListenerCollection implements ApplyableConfiguration {
  private static final String STR_SELECT_AN_OUTPUT_TYPE = GuiConstants.
      get("select.an.output.type");

  private String name;
  private Vector outputProviderConfigurations;

  public OutputProviderConfiguration(String name) {
    this.name = name;
    outputProviderConfigurations = new Vector();
  }

  public String getName() {
    return name;
  }

  public Object getKey() {
    // Appends the identity hash so two instances with the same name normally get distinct keys.
    return getName() + System.identityHashCode(this);
  }

  public void add(ApplyableConfiguration container) {
    outputProviderConfigurations.add(container);
  }

  public Vector getApplyableConfigurations() {
    // Returns the live Vector, so callers see later additions and can change it.
    return outputProviderConfigurations;
  }

  public Component createControl(
      Branch parent) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(" " + STR_SELECT_AN_OUTPUT_TYPE), BorderLayout.NORTH);
    return panel;
  }

  public List<ParasoftExternalizable> getExternalizables() {
    return null;
  }
}
