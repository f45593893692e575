/*
 * Lists a wizard state's next states in a single-selection list and reports each selection change
 * to that state. While states exist, a cleared selection is put back on an entry. Double-clicking
 * hands a change event to the chosen next state itself rather than to the owning state.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for choosing from the next available tasks.
 * 
 */
public class DeprecatedBranchingWizardPanel extends WizardPanel implements GradientListenerExcluder {

    private JList tasksList;

    public DeprecatedBranchingWizardPanel(final WizardModelState state) {
        super(new BorderLayout());

        tasksList = new JList(state.getNextStates());
        tasksList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tasksList.setCellRenderer(new WizardCellRenderer());

        tasksList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // A cleared selection is reset to the first entry before the state is notified, so
                // a selection is restored whenever states exist.
                if (tasksList.getSelectedIndex() == -1
                        && state.getNextStates().size() > 0)
                    tasksList.setSelectedIndex(0);
                state.stateChanged(new WizardChangeEvent(e));
            }
        });

        tasksList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doDoubleClick(e);
                }
            }
        });

        add(tasksList, BorderLayout.CENTER);
        // The selection listener is already attached, so this first selection also notifies the
        // state.
        if (state.getNextStates().size() > 0)
            tasksList.setSelectedIndex(0);
        Border border = new LineBorder(Color.LIGHT_GRAY);
        setBorder(border);

        setOrientation(0);
        setBackground(tasksList.getBackground());
    }

    /**
     * Casts the selected value; null when nothing is selected.
     */
    public WizardModelState getSelectedState() {
        return (WizardModelState)tasksList.getSelectedValue();
    }

    private void doDoubleClick(MouseEvent e) {
        Object obj = tasksList.getSelectedValue();
        if (obj instanceof WizardModelState) {
            final WizardModelState selected = (WizardModelState)obj;
            selected.stateChanged(new WizardChangeEvent(e));
        }
    }

    /**
     * A null argument is ignored; otherwise the matching entry is selected and scrolled into view.
     */
    public void selectState(Object state) {
        if (state != null)
            tasksList.setSelectedValue(state, true);
    }

    /**
     * No-op since there is nothing to apply.
     */
    public void apply() {
    }

    /**
     * Always opaque so the background copied from the list is painted.
     */
    public boolean isOpaque() {
        return true;
    }
}
