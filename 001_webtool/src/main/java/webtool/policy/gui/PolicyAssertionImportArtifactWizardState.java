/*
 * Final wizard step, reached from the rule-selection step: it can always finish, has no next step,
 * and only exposes the shared import model that the artifact panel writes into.
 */
package webtool.policy.gui;

import com.ellelia.gui.WizardModelState;

public class PolicyAssertionImportArtifactWizardState extends WizardModelState {
	private static final String NL_NAME = "Step 2: Assign Artifact";
	private PolicyAssertionImportWizardModel model;
	
	PolicyAssertionImportArtifactWizardState(
		PolicyAssertionImportWizardModel model) {
		this.model = model;
	}

	/*
	 * @see com.ellelia.gui.WizardModelState#canFinish()
	 */
	@Override
	public boolean canFinish() {
		// Returning true together with hasNext() returning false makes this the step from which
		// the wizard is finished.
		return true;
	}

	/*
	 * @see com.ellelia.gui.WizardModelState#getName()
	 */
	@Override
	public String getName() {
		return NL_NAME;
	}

	public String getDescription() {
		return "";
	}

	/*
	 * @see com.ellelia.gui.WizardModelState#getNext()
	 */
	@Override
	public WizardModelState getNext() {
		return null;
	}

	/*
	 * @see com.ellelia.gui.WizardModelState#hasNext()
	 */
	@Override
	public boolean hasNext() {
		return false;
	}

	public PolicyAssertionImportWizardModel getModel() {
		return this.model;
	}

	public String getHelpContextId() {
		return null;
	}
}
