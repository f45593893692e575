/*
 * Edits an ApplyableStringEnumerationConfiguration through a combo box filled with its choices,
 * preselecting the stored string; apply writes the selected choice back as a string.
 */
package com.ellelia.gui;

import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ApplyableStringEnumerationConfigurationControl extends JPanel 
												implements Applyable {
	private JComboBox choiceBox;
	private DisableableTitledBorder mainBorder;
	private ApplyableStringEnumerationConfiguration config;
	
	public ApplyableStringEnumerationConfigurationControl(ApplyableStringEnumerationConfiguration config, Branch parentBranch) {
		super(new BorderLayout());
		mainBorder = new DisableableTitledBorder(config.getName());				
		setBorder(mainBorder);
		this.config = config;
		
		choiceBox = new JComboBox(config.getChoices());
		// For a non-editable combo box, a string not among the choices leaves the current
		// selection unchanged.
		choiceBox.setSelectedItem(config.getString());
		choiceBox.setEnabled(config.getEnabled());
		add(choiceBox);
	}

	/** @see Applyable#apply() */
	public void apply() {
		// With nothing selected the configuration receives null.
		config.setString((String)choiceBox.getSelectedItem());
	}
	
	public String getSelectedItem() {
		return (String)choiceBox.getSelectedItem();
	}
	
	public void setEnabled(boolean enabled) {
		// Updates the combo box and greys the border title together.
		choiceBox.setEnabled(enabled);
		mainBorder.setEnabled(this, enabled);
	}
}
