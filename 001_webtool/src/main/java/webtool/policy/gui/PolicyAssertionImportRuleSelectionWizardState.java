package webtool.policy.gui;

import com.ellelia.gui.WizardModelState;

import java.util.Vector;

public class PolicyAssertionImportRuleSelectionWizardState
	extends WizardModelState {
	private static final String NL_NAME = "Step 1: Select Rules";
	private PolicyAssertionImportWizardModel model;

	public PolicyAssertionImportRuleSelectionWizardState(
		PolicyAssertionImportWizardModel model) {
		this.model = model;
	}
	
	/**
	 * This constructor leaves model null, so getNext, hasNext and the file accessors need the
	 * other constructor.
	 */
	public PolicyAssertionImportRuleSelectionWizardState(
		WizardModelState previousState) {
		super(previousState);
	}
	
	@Override
	public boolean canFinish() {
		// Finish is refused here, so every import passes through the artifact step.
		return false;
	}
	
	@Override
	public String getName() {
		return NL_NAME;
	}
	
	public String getDescription() {
		return "";
	}
	
	@Override
	public WizardModelState getNext() {
		// The artifact state is owned by the model, so the same instance and its selection come
		// back on each Next.
		return model.getAssetTypeState();
	}
	
	@Override
	public boolean hasNext() {
		// Next is enabled only once at least one file is selected.
		if (model.getSelectedFiles().size() > 0) {
			return true;
		} else {
			return false;
		}		
	}
	
	public PolicyAssertionImportWizardModel getModel() {
		return this.model;
	}
	
	/**
	 * Select the rule files to import.  Also alerts listeners about 
	 * a change in the model.
	 *@param files A Vector of the selected rule files.
	 */
	public void setSelectedFiles(Vector files) {
		model.setSelectedFiles(files);
		alertListeners();
	}

	/**
	 * @return A Vector of the rule files that were selected.
	 */
	public Vector getSelectedFiles() {
		return model.getSelectedFiles();
	}

	public String getHelpContextId() {
		return null;
	}
}
