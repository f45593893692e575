/*
 * Shows read-only, word-wrapped text under a titled border; apply does nothing, so it carries no
 * setting.
 */
package com.ellelia.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class ApplyableLabelConfigurationControl extends JPanel 
												implements Applyable {
	private JTextArea descriptionArea;
	
	public ApplyableLabelConfigurationControl(String title, String descriptionText) {
		super(new BorderLayout());
		setBorder(new TitledBorder(title));
		descriptionArea = new JTextArea(descriptionText);
		descriptionArea.setEditable(false);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		add(descriptionArea);
	}

	/** @see Applyable#apply() */
	public void apply() {
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The text area is disabled along with the panel so both grey out together.
		descriptionArea.setEnabled(enabled);
	}
}
