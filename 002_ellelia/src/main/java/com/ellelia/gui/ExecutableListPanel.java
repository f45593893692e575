/*
 * Gathers the configurations of every type of an ExecutableListConfiguration, in the order the
 * types are iterated, into one single-selection list inside a scroll pane. Each settled selection
 * change is reported to the configuration's listeners as a WizardChangeEvent whose source is this
 * panel. The list is filled once in the constructor from a local copy, so configurations added
 * later are not shown.
 */
package com.ellelia.gui;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the configurations of an ExecutableListConfiguration, of all its types, as one list.
 * Selecting one tells the list's listeners.
 */
public class ExecutableListPanel implements ExecutableConfigurationProvider {
  private final ExecutableListConfiguration listConfiguration;
  private final JList list;
  private final JScrollPane component;

  public ExecutableListPanel(final ExecutableListConfiguration listConfiguration) {
    this.listConfiguration = listConfiguration;
    Vector<ExecutableConfiguration> configs = new Vector<ExecutableConfiguration>();
    for (Iterator<String> types = listConfiguration.getTypes(); types.hasNext();) {
      Vector<ExecutableConfiguration> typeConfigs = listConfiguration.getConfigurations(types.next());
      // A type with no configurations (null) is skipped.
      if (typeConfigs != null) {
        configs.addAll(typeConfigs);
      }
    }
    list = new JList(configs);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setCellRenderer(new WizardCellRenderer());
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Changes still in progress, such as during a mouse drag, are ignored, so listeners are
        // told once for each finished change.
        if (!e.getValueIsAdjusting()) {
          listConfiguration.alertListeners(new WizardChangeEvent(ExecutableListPanel.this));
        }
      }
    });
    component = new JScrollPane(list);
  }

  public ExecutableListConfiguration getListConfiguration() {
    return listConfiguration;
  }

  public ExecutableConfiguration getSelectedConfiguration() {
    // Returns null when nothing is selected.
    return (ExecutableConfiguration)list.getSelectedValue();
  }

  public Component getComponent() {
    return component;
  }
}
