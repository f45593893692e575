/*
 * Wizard panel where the user picks one artifact for the rules being imported. It shows an
 * instruction line, then one row per available artifact with a radio button between two stretching
 * spacer labels. Choosing a button writes its artifact straight into the shared import model, and
 * the button that matches the model's current value starts selected, so apply() has nothing to do.
 */
package webtool.policy.gui;

import com.ellelia.gui.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import webtool.policy.PolicyConfigurationAssertion;

public class PolicyAssertionImportArtifactWizardPanel extends WizardPanel {
	private static final String NL_PLEASE_CHOOSE_ARTIFACT = "Please choose the artifact for those rules.";

	public PolicyAssertionImportArtifactWizardPanel(final PolicyAssertionImportArtifactWizardState state) {
		super(new GridBagLayout());
		
		// set up pre-defined GridBag constraints to be used for each row:
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets.left = 5;
		c.insets.right = 5;
		c.insets.top = 5;
		c.insets.bottom = 5;
		
		// add instructions:

		c.gridy  = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 3;
		add(new JLabel(NL_PLEASE_CHOOSE_ARTIFACT), c);

		// From here on each row uses one column per cell, and weighty 1.0 shares spare height
		// among the rows.
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		ButtonGroup group = new ButtonGroup();
		Iterator it = PolicyConfigurationAssertion.getAvailableArtifacts().iterator();
		while (it.hasNext()) {
			int assetType = ((Integer)it.next()).intValue();
			c.gridy++;

			// Empty labels with weightx 1.0 on both sides, while the button gets 0.0, keep the
			// button centred in its row.
			c.weightx = 1.0;
			add(new JLabel(""), c);
			c.weightx = 0.0;
			
			JRadioButton aButton = new JRadioButton(
				PolicyConfigurationAssertion.getArtifactString(assetType));
			// The listener maps the label text back to an artifact, so getArtifactString and
			// getArtifactFromString must undo each other for the right value to be stored.
			aButton.setActionCommand(aButton.getText());
			aButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					state.getModel().setAssetType(
						PolicyConfigurationAssertion.getArtifactFromString(e.getActionCommand()));
				}
			});
            aButton.setSelected(assetType == state.getModel().getAssetType());
			group.add(aButton);
			add(aButton, c);			

			c.weightx = 1.0;
			add(new JLabel(""), c);
		}
	}
	/*
	 * We don't need to do anything on apply()
	 */
	public void apply() {
	}
}
