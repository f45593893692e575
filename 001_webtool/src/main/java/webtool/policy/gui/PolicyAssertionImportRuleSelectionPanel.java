/*
 * Wizard panel for choosing which rule files to import. A Browse button builds a chooser rooted at
 * the install's rules folder, limited to .rs and .rule files with multi-selection on, and passes
 * the chosen locations to the wizard state. The state stores them in the shared model and alerts
 * listeners, and the panel then refreshes a label with the number of selected files, which is also
 * set once when the panel is built.
 */
package webtool.policy.gui;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.util.ExtensionFileFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

import wizard.WizardConstants;

public class PolicyAssertionImportRuleSelectionPanel extends WizardPanel {
	private static final String STR_BROWSE = WebtoolConstants.get("browse");
	private static final String STR_SELECT_RULES = WizardConstants.get("select.rules.or.rule");
	private static final String STR_CODEWIZARD_RULES = WebtoolConstants.get("codewizard.rules");
	private static final String NL_PLEASE_SELECT = "Please select the rules to import then click 'Next'.";
	private static final String NL_FILES_SELECTED = "Files Selected: ";
	private static final String NL_EXT_RS = "rs";
	private static final String NL_EXT_RULE = "rule";
	/**
	 * Computed once when the class loads, so a later change to the install root is not picked up.
	 */
	public static final String NL_RULES_LOCATION =
		WebtoolApp.getInstallRoot() + "rules" + File.separator;

	private PolicyAssertionImportRuleSelectionWizardState state;

	/**
	 * Label to update when user selects from the filechooser.  
	 */
	private JLabel rulesFoundLabel;

	public PolicyAssertionImportRuleSelectionPanel(
		final PolicyAssertionImportRuleSelectionWizardState state) {
		super(new GridBagLayout());
		this.state = state;
		
		// set up pre-defined GridBag constraints to be used for each row:
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		
		// add instructions:

		c.gridy = 0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		add(new JLabel(NL_PLEASE_SELECT), c);
		
		JButton browseButton = new JButton(STR_BROWSE);
		// Only the side margins are changed; the top and bottom keep the look-and-feel default.
		Insets buttonInsets = browseButton.getMargin();
		buttonInsets.left = 6;
		buttonInsets.right = 6;
		browseButton.setMargin(buttonInsets);
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new chooser is built on each click, so its folder and filters start fresh
				// every time.
				final BaseLocationChooser fileChooser =
					new BaseLocationChooser(
						STR_SELECT_RULES,
                        new String[]{"rules","completerulesets"}, 
						new BaseFile(
                                PolicyAssertionImportRuleSelectionPanel.NL_RULES_LOCATION),
						2);
				final ExtensionFileFilter ruleFilter =
					new ExtensionFileFilter(new String[] { NL_EXT_RS, NL_EXT_RULE }, STR_CODEWIZARD_RULES);
				fileChooser.setMultiSelectionEnabled(true);
                // Turning off accept-all and making the rule filter current leaves only .rs and
                // .rule files listable.
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.addChoosableFileFilter(ruleFilter);
                fileChooser.setFileFilter(ruleFilter);
				// The result replaces the earlier selection instead of adding to it; the
				// rule-selection step's hasNext returns true only when the model holds at least
				// one file.
				state.setSelectedFiles(fileChooser.getSelectedLocations());
				updateRulesFoundLabel();
			}
		});
		add(browseButton, c);

		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		rulesFoundLabel = new JLabel();
		// Called before the label is added, so the panel first shows the count already in the
		// model.
		updateRulesFoundLabel();
		add(rulesFoundLabel, c);
	}
	
	public void updateRulesFoundLabel() {
		// The model starts with an empty Vector, so a new wizard shows "Files Selected: 0".
		rulesFoundLabel.setText(NL_FILES_SELECTED + state.getSelectedFiles().size());
	}

	public void apply() {
		// No-Op
	}
}
