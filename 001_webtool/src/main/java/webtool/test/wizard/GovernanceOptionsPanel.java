package webtool.test.wizard;

import com.ellelia.file.BaseFile;
import com.ellelia.gui.WizardChangeEvent;
import com.ellelia.gui.WizardPanel;
import com.ellelia.swing.BaseLocationChooser;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ParaSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import webtool.app.WebtoolConstants;
import webtool.policy.PolicyConfigurationFileOpener;

/**
 * Enables users to enter paramaters for generic policy enforcement.
 */
public class GovernanceOptionsPanel extends WizardPanel {
	private static final String NL_INSTALL_ROOT ="install.root";
	private static final String NL_RULES ="/rules";

	/**
	 * The text of the select policy configuration dialog.
	 */
	private static final String STR_SELECT_POLICY_CONFIGURATION =
		WebtoolConstants.get("select.policy.configuration");

	/**
	 * The text of the browse button.
	 */
	private static final String STR_BROWSE =
		WebtoolConstants.get("browse");

	/**
	 * The text of the policy configuration check box.
	 */
	private static final String STR_APPLY_POLICY_CONFIGURATION =
		WebtoolConstants.get("apply.policy.configuration");

	/**
	 * The state whose options we are editing in this panel.
	 */
	private GovernanceOptionsState state;

	/**
	 * Check box to specify whether a policy configuration should be
	 * added to a test suite.
	 */
	private JCheckBox addPolicyBox;

	/**
	 * Button to launch a file browsing dialog to find a policy configuration.
	 */
	private JButton addPolicyBrowse;

	/**
	 * Specifies the file on disk from which the policy configuration
	 * is loaded.
	 */
	private JTextField policyLoctionField;

	/**
	 * Creates a new control.
	 *
	 * @param state the <code>GovernanceOptionsState</code> that is
	 * this panel's model
	 */
	public GovernanceOptionsPanel(GovernanceOptionsState state) {
		// The GridBagLayout passed here is fetched back below to place every control.
		super(new GridBagLayout());

		this.state = state;
		GovernanceOptions options = state.getGovernanceOptions();

		GridBagLayout bag = (GridBagLayout)getLayout();
		GridBagConstraints c = new GridBagConstraints();

		c.anchor = c.WEST;
		c.fill = c.HORIZONTAL;
		c.insets.left = 2;
		c.insets.right = 2;
		c.insets.top = 2;
		c.insets.bottom = 2;

		c.gridy = 0;

		addPolicyBox = new JCheckBox(STR_APPLY_POLICY_CONFIGURATION,
									 options.getAddPolicyConfiguration());
		addPolicyBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				enableComponent(addPolicyBrowse, addPolicyBox);
				enableComponent(policyLoctionField,addPolicyBox);
			}
		});
		// Checkbox indented 40 and the location field 60 so the field reads as nested under the
		// checkbox. The Browse button resets the insets to 2.
		c.insets.left = 40;
		c.gridy++;
		c.gridwidth = c.REMAINDER;
		bag.setConstraints(addPolicyBox, c);
		add(addPolicyBox);

		policyLoctionField = new JTextField(options.getpolicyConfigurationLoc());
		c.insets.left = 60;
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 1;
		bag.setConstraints(policyLoctionField, c);
		add(policyLoctionField);

		addPolicyBrowse = new JButton(STR_BROWSE);
		addPolicyBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String loc = browse();

				if (loc != null) {
					policyLoctionField.setText(loc);
				}
			}
		});
		c.insets.left = 2;
		c.insets.right = 2;
		// REMAINDER makes the Browse button end the location row.
		c.gridwidth = c.REMAINDER;
		c.weightx = 0;
		bag.setConstraints(addPolicyBrowse, c);
		add(addPolicyBrowse);
		// Initial enabledness depends on whether functional or WSDL tests are being created.
		initSetEnabled(state.isFunctional(), state.isWsdl());
	}

	/**
	 * Set the initial enabledness of the UI controls.
	 */
	private void initSetEnabled(boolean unit, boolean wsdl) {
		// The checkbox needs either test type; the field and button also need the checkbox ticked.
		addPolicyBox.setEnabled(unit||wsdl);
		addPolicyBrowse.setEnabled((unit||wsdl) && addPolicyBox.isSelected());
		policyLoctionField.setEnabled((unit||wsdl) && addPolicyBox.isSelected());
	}


	/**
	 * Updates the enabledness of the controls when the WSDL source panel changes.
	 */
	public void stateChanged(WizardChangeEvent e) {
		Object obj = e.getSource();

		if (obj instanceof CreateFromWsdlPanel) {
			CreateFromWsdlPanel createFromWsdlPanel = (CreateFromWsdlPanel)obj;
			// Only changes from the WSDL source panel matter here. The checkbox follows
			// createWsdlTests or functional tests, and its dependents are updated after it.
			addPolicyBox.setEnabled(createFromWsdlPanel.createWsdlTests() || state.isFunctional());
			enableComponent(policyLoctionField, addPolicyBox);
			enableComponent(addPolicyBrowse, addPolicyBox);
		}
	}

	/**
	 * Enables one component only if another is selected and enabled.
	 *
	 * @param toEnable the component to enable
	 * @param testEnabled whether the component to test is enabled
	 */
	private void enableComponent(JComponent toEnable, JCheckBox testEnabled) {
		// A ticked but disabled checkbox still disables the dependent control.
		toEnable.setEnabled(testEnabled.isEnabled() &&
							testEnabled.isSelected());
	}

	/**
	 * Pops up a file browsing dialog.
	 *
	 * @return the file that was chosen; <code>null</code> if nothing
	 * was chosen.
	 */
	private String browse() {
		// Browsing starts in the rules folder under the install.root property; for example,
		// "/opt/x" gives "/opt/x/rules".
		BaseLocation currDir = new BaseFile(new File(ParaSystem.getProperty(NL_INSTALL_ROOT)+ NL_RULES));
		BaseLocationChooser chooser = new BaseLocationChooser(STR_SELECT_POLICY_CONFIGURATION,
							   new String[] {"policies"}, currDir, 3);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.addChoosableFileFilter(PolicyConfigurationFileOpener.getDefaultFileFilter());
		chooser.setFileFilter(PolicyConfigurationFileOpener.getDefaultFileFilter());
		BaseLocation loc = chooser.getSelectedLocation();
		// Null when nothing is chosen, so the caller leaves the field text as it was.
		return (loc != null ? loc .toString(): null);
	}

	/**
	 * Applies the parameters chosen in this interface to the
	 * dictionary presented to it at the time of construction.
	 */
	public void apply() {
		GovernanceOptions options = state.getGovernanceOptions();
		options.setAddPolicyConfiguration(addPolicyBox.isSelected());
		// The field text is saved even when the field is disabled.
		options.setPolicyConfigurationLoc(policyLoctionField.getText());
		state.getWsdlSourceOptions().setCreateAllWsdlTests(
			!addPolicyBox.isSelected());// create all wsdl tests if policy is not selected.
	}
}
