/*
 * Wizard page that offers a choice between a built-in component, picked from a combo box, and a
 * local archive, using two grouped radio buttons. The initial radio choice and the combo items
 * come from the ComponentArchiveSelectionState, and the combo's first item is written back to it
 * while the page is built. Every radio or combo action enables the combo only for the built-in
 * choice and notifies the state. apply copies the final choice into the state.
 */
package com.ellelia.simulator.component.archive.view;

import com.ellelia.gui.WizardPanel;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.simulator.component.archive.ComponentArchiveSelectionState;
import com.ellelia.simulator.view.ResourceBundleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ComponentSelectionView extends WizardPanel implements WizardContainer, ActionListener {
	private static final String STR_ARCHIVE_SELECTION = ResourceBundleManager.getString("archive.selection");
	private static final String STR_LOCAL = ResourceBundleManager.getString("local");
	private static final String STR_BUILTIN = ResourceBundleManager.getString("builtin");

    /**
     * Kept as fields because apply and actionPerformed read them; the local radio's value follows
     * from the button group.
     */
    private JRadioButton builtInRadio = null;
    private JComboBox builtInCombo = null;
    private ComponentArchiveSelectionState state;


    public ComponentSelectionView(ComponentArchiveSelectionState state) {
        this.state = state;
        addChangeListener(state);
        init();
    }

    private void init() {
        setBorder(new TitledBorder(STR_ARCHIVE_SELECTION));
        JRadioButton localRadio = new JRadioButton(STR_LOCAL);
        builtInRadio = new JRadioButton(STR_BUILTIN);
        localRadio.addActionListener(this);
        builtInRadio.addActionListener(this);
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(localRadio);
        radioGroup.add(builtInRadio);
        // Both buttons are set from the same flag, so exactly one of them starts selected.
        localRadio.setSelected(!state.getUseBuiltIn());
        builtInRadio.setSelected(state.getUseBuiltIn());

        //set up the built-in combo box
        builtInCombo = new JComboBox();
        // Borrows a text field's border so the combo matches the text inputs.
        builtInCombo.setBorder(new JTextField().getBorder());
        String[] names = state.getComponentNames();
        for (int i = 0; i < names.length; i++) {
            builtInCombo.addItem(names[i]);
        }
        builtInCombo.addActionListener(this);
        builtInCombo.setEnabled(builtInRadio.isSelected());
        // The combo selects the first name added, so the state gets that name, or null when there
        // are no names.
        state.setSelectedComponent((String) builtInCombo.getSelectedItem());

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(builtInRadio, c);
        c.gridx++;
        add(builtInCombo, c);
        c.gridy++;
        c.gridx = 0;
        // The local radio spans the rest of the second row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(localRadio, c);
    }

    public void apply() {
        state.setUseBuiltIn(builtInRadio.isSelected());
        if (builtInRadio.isSelected()) {
            // The combo value is stored only for the built-in choice; choosing local leaves the
            // previously stored name in place.
            state.setSelectedComponent((String) builtInCombo.getSelectedItem());
        }
    }

    /**
     * Shared by both radios and the combo, so any change re-evaluates the combo's enabled state.
     */
    public void actionPerformed(ActionEvent e) {
        boolean enabled = builtInRadio.isSelected();
        builtInCombo.setEnabled(enabled);
        alertListeners(true);
    }
}
