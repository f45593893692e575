/*
 * Edits an ApplyableStringConfiguration in a text field under a border that can be greyed out;
 * apply copies the field text into the configuration.
 */
package com.ellelia.gui;

import com.ellelia.swing.DisableableTitledBorder;
import com.ellelia.util.Branch;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class ApplyableStringConfigurationControl extends JPanel 
												implements Applyable {
	private JTextField stringField;
	private DisableableTitledBorder border;
	private ApplyableStringConfiguration config;
	
	public ApplyableStringConfigurationControl(ApplyableStringConfiguration config, Branch parentBranch) {
		super(new BorderLayout());
		border = new DisableableTitledBorder(config.getName());
		setBorder(border);
		this.config = config;
		
		stringField = new JTextField(config.getString());
		stringField.setEnabled(config.getEnabled());
		// Enabled and editable are set separately, so a field can be enabled yet read-only.
		stringField.setEditable(config.getEditable());
		add(stringField);
	}

	/** @see Applyable#apply() */
	public void apply() {
		config.setString(stringField.getText());
	}
	
	/**
	 * Updates stringField with str
	 * 
	 *@param str Value to update 
	 */
	public void setStringValue(String str){
		// A null value is ignored, leaving the current text in place.
		if (str != null){
			stringField.setText(str);
		}
		
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		stringField.setEnabled(enabled);
		// The border is updated too so its title matches the enabled state.
		border.setEnabled(this, enabled);
	}

}
