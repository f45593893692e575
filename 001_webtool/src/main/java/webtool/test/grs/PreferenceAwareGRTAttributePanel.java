/*
 * Adds a custom/default selector above the inherited attribute editor, built from the test GRS
 * settings. The selector's state decides whether the inherited editing controls are enabled.
 * Saving the panel also records which choice was selected.
 */
package webtool.test.grs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import webtool.app.WebtoolConstants;
import webtool.gui.GRTAttributePanel;

public class PreferenceAwareGRTAttributePanel extends GRTAttributePanel
{
	private final static String STR_CUSTOM = WebtoolConstants.get("custom");
	private final static String STR_DEFAULT = WebtoolConstants.get("default");
	private final static String[] choices = {STR_CUSTOM, STR_DEFAULT};
	
	TestGRSSettings grsSettings;
	JComboBox customAttributeBox;
	
	public PreferenceAwareGRTAttributePanel(final TestGRSSettings grsSettings) 
	{
		super(grsSettings.getGRSAttributes());
		
		this.grsSettings = grsSettings;

		customAttributeBox = new JComboBox(choices);
		// The starting selection mirrors the stored flag, so a panel reopened on custom settings
		// shows them editable.
		customAttributeBox.setSelectedItem(grsSettings.getIsCustom() ? STR_CUSTOM : STR_DEFAULT);
		customAttributeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabledCustom(isCustom());
				
			}});
		// This runs once before any selection event, so the editor's enabled state matches the
		// starting choice.
		setEnabledCustom(isCustom());
		
		JPanel customPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		customPanel.add(customAttributeBox);
		
		add(customPanel, BorderLayout.NORTH);
		
	}

	/**
	 * This calls the superclass directly, so the selector box stays enabled and the user can
	 * always switch back to custom.
	 */
	public void setEnabledCustom(boolean b)
	{
		super.setEnabled(b);
	}
	
	public void setEnabled(boolean b)
	{
		// Enabling the whole panel enables the inherited attributes only when custom is selected,
		// while the selector follows the requested state.
		super.setEnabled(b && (isCustom()));
		customAttributeBox.setEnabled(b);
	}
	
	public void apply()
	{
		super.apply();
		
		// The superclass saves the attribute values first, then the custom flag is stored next to
		// them.
		grsSettings.setIsCustom(isCustom());
	}
	
	private boolean isCustom()
	{
		// The selection is checked against the custom label, so any other choice counts as
		// default.
		return customAttributeBox.getSelectedItem().equals(STR_CUSTOM);
	}
	
}
