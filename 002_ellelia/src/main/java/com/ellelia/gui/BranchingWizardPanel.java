package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the next states of a BranchingWizardModelState as a list, and provides the chosen one
 * to the state. A double click on a choice that can be entered moves the wizard on.
 */
public class BranchingWizardPanel extends WizardPanel implements WizardStateProvider, GradientListenerExcluder {
  protected BranchingWizardModelState state;
  protected JList list;

  public BranchingWizardPanel(final BranchingWizardModelState state) {
    super(new BorderLayout());
    this.state = state;
    list = new JList(state.getNextStates());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setCellRenderer(new WizardCellRenderer());
    state.setWizardStateProvider(this);

    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          state.stateChanged(new WizardChangeEvent(e));
        }
      }
    });
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          WizardModelState selected = getSelectedState();
          WizardModel model = state.getWizardModel();
          if (selected != null && model != null && state.hasNext()) {
            model.next();
          }
        }
      }
    });

    JScrollPane scroll = new JScrollPane(list);
    scroll.setBorder(null);
    add(scroll, BorderLayout.CENTER);
    setBorder(new LineBorder(Color.LIGHT_GRAY));
    setBackground(list.getBackground());

    if (state.getNextStates().size() > 0) {
      list.setSelectedIndex(0);
    }
  }

  /** The chosen state, or null. */
  public WizardModelState getSelectedState() {
    return (WizardModelState)list.getSelectedValue();
  }

  /** Chooses a state; null is ignored. */
  public void selectState(WizardModelState selected) {
    if (selected != null) {
      list.setSelectedValue(selected, true);
    }
  }

  public JList getList() {
    return list;
  }

  /** Nothing to apply: the choice is read through getSelectedState. */
  public void apply() {
  }
}
