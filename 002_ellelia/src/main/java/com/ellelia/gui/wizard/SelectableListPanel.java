/*
 * Shows the items of a SelectableListWizardState in a single-selection scrolling list and reports
 * each selection change to the state's listeners as a WizardChangeEvent. The list is filled once,
 * from the state's list converted to an array at construction, and getSelectedItem reads the
 * current choice.
 */
package com.ellelia.gui.wizard;

import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel with a selectable list
 */
public class SelectableListPanel extends WizardPanel implements SelectableListContainer {

  private JList list;

  public SelectableListPanel(final SelectableListWizardState state) {
    super(new BorderLayout());

    final JList l = list = new JList(state.getList().toArray());
    l.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    class MyListCellRenderer extends DefaultListCellRenderer {

      public Component getListCellRendererComponent(
          JList list,
          Object value,
          int index,
          boolean isSelected,
          boolean cellHasFocus) {

        // Each cell gets 5-pixel top and bottom and 10-pixel left and right padding; the
        // instanceof check skips the border for a renderer component that is not a JComponent.
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (comp instanceof JComponent) {
          ((JComponent)comp).setBorder(new EmptyBorder(5, 10, 5, 10));
        }
        return comp;
      }
    }
    l.setCellRenderer(new MyListCellRenderer());

    l.addListSelectionListener(new ListSelectionListener() {
      // Forwards every selection event, including those sent while the selection is still
      // adjusting, since getValueIsAdjusting is not checked.
      public void valueChanged(ListSelectionEvent event) {
        state.alertListeners(new WizardChangeEvent(event));
      }
    });

    add(new JScrollPane(l), BorderLayout.CENTER);
  }

  /**
   * Returns null when nothing is selected, as JList.getSelectedValue does.
   */
  public Object getSelectedItem() {
    return list.getSelectedValue();
  }


  public void apply() { }


}
