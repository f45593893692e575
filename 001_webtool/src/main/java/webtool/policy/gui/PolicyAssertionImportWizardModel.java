package webtool.policy.gui;

import com.ellelia.gui.WizardModel;
import com.ellelia.util.AppLogger;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.policy.PolicyConfiguration;
import webtool.policy.PolicyConfigurationAssertion;
import webtool.policy.PolicyConfigurationImportTask;

public class PolicyAssertionImportWizardModel extends WizardModel {
	private static final String NL_RULES_FOUND = "Rules Found: ";
	private static final String NL_RULES_ADDED = "Rules Added: ";
	private static final String NL_RULES_SKIPPED = "Rules Skipped: ";
	private static final String NL_IMPORT_RESULTS = "Import Results";
	
	private static final int WIZARD_HEIGHT = 300;
    private static final int WIZARD_WIDTH  = 510;
	
	private PolicyConfiguration policyConfig;
	private PolicyAssertionImportRuleSelectionWizardState ruleSelectState;
	private PolicyAssertionImportArtifactWizardState assetTypeState;
	/** 
	 * Holds the data for step 1 of this wizard: the rule files the 
	 * user selected in step 1 of this wizard.
	 */
	private Vector selectedFiles;
	private int assetType;
	
	public PolicyAssertionImportWizardModel(PolicyConfiguration policyConfig) {
        // The default artifact type is used when the user never clicks a radio button. It is not
        // checked by isValidArtifact.
        assetType = 1;
        
		this.policyConfig = policyConfig;
		selectedFiles = new Vector();
		Vector v = new Vector();
		// Both states are built here, but only step 1 is passed to initialize. Step 2 is reached
		// through getNext.
		ruleSelectState = new PolicyAssertionImportRuleSelectionWizardState(this);
		assetTypeState = new PolicyAssertionImportArtifactWizardState(this);
		v.add(ruleSelectState);

		initialize(v);
	}

	/*
	 * @see com.ellelia.gui.WizardModel#finish()
	 */
	@Override
	public void finish() {
		final PolicyConfigurationImportTask importTask = new PolicyConfigurationImportTask(
                getSelectedFiles(), 
                getAssetType());
		policyConfig.processImportTask(importTask);
		// invokeLater only calls run() on the event thread; this Thread is never started. The
		// results are read when the dialog runs, after processImportTask has returned.
		SwingUtilities.invokeLater(new Thread() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(
					WebtoolApp.getAppConsole(),
					NL_RULES_FOUND + importTask.getResults().getRulesFound() +
						"\n" + NL_RULES_ADDED + importTask.getResults().getRulesAdded() +
						"\n" + NL_RULES_SKIPPED + importTask.getResults().getRulesSkipped() +
						"\n",
					NL_IMPORT_RESULTS,
					JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/*
	 * @see com.ellelia.gui.WizardModel#getPreferredHeight()
	 */
	public int getPreferredHeight() {
		return WIZARD_HEIGHT;
	}

	/*
	 * @see com.ellelia.gui.WizardModel#getPreferredWidth()
	 */
	public int getPreferredWidth() {
		return WIZARD_WIDTH;
	}
	
	public PolicyConfiguration getPolicyConfig() {
		return policyConfig;
	}
	
	public PolicyAssertionImportRuleSelectionWizardState getRuleSelectState() {
		return ruleSelectState;
	}
	
	public PolicyAssertionImportArtifactWizardState getAssetTypeState() {
		return assetTypeState;
	}
	
	/**
	 * Select the rule files to import.  Also alerts listeners about 
	 * a change in the model.
	 *@param files A Vector of the selected rule files.
	 */
	public void setSelectedFiles(Vector files) {
		// Keeps the caller's Vector itself, not a copy.
		selectedFiles = files;
		alertListeners();
	}

	/**
	 * @return A Vector of the rule files that were selected.
	 */
	public Vector getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * @param assetType One of the values defined in 
	 * PolicyConfigurationAssertion.  DO NOT EXPECT the assetType 
	 * to change the panel that is active for the assertion!!!
	 */
	public void setAssetType(int assetType) {
		// Invalid values are logged and ignored, so the previous type stays in effect.
		if (PolicyConfigurationAssertion.isValidArtifact(assetType)) {
			this.assetType = assetType;
		} else {
			AppLogger.firewall("invalid asset type: " + assetType);
		}
	}
	
	/**
	 * @return One of the values defined in 
	 * PolicyConfigurationAssertion.
	 */
	public int getAssetType() {
		return assetType;
	}
}
