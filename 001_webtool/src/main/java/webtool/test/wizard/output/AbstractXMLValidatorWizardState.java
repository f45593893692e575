/*
 * Acts as a terminal, finish-only page that offers to add an XML validator to a tool test. It has
 * no next page and no UI container, and it can always finish. Finishing runs the superclass
 * execute and then the subclass's doExecute.
 */
package webtool.test.wizard.output;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import webtool.test.ToolTest;

public abstract class AbstractXMLValidatorWizardState extends WizardModelState {

	private static final String STR_NAME = ValidationWizardConstants.get("validator.wizard.state.name");

	private static final String STR_DESCRIPTION = ValidationWizardConstants.get("validator.wizard.state.description");

	/** The name of the icon */
	private static final String NL_ICON_NAME = "ValidateXML";

	protected ToolTest toolTest;

	protected AbstractXMLValidatorWizardState(WizardModelState previousState,
			ToolTest toolTest) {
		super(previousState);

		setIconName(NL_ICON_NAME);
		this.toolTest = toolTest;
		// Finish-only matches hasNext returning false, so the wizard can only end at this page.
		this.setFinishOnly(true);
	}

	public String getName() {
		return STR_NAME;
	}

	public String getDescription() {
		return STR_DESCRIPTION;
	}

	public boolean hasNext() {
		return false;
	}

	public WizardModelState getNext() {
		return null;
	}

	public boolean canFinish() {
		return true;
	}

	public void finish() {
		execute();
	}

	public void execute() {
		// The superclass work runs before the subclass's own doExecute.
		super.execute();
		doExecute();
	}

	protected abstract void doExecute();

	public WizardContainer createContainer(
			WizardContainerFactory factory) {
		// Returns null because this page shows no content of its own.
		return null;
	}

	public String getHelpContextId() {
		return null;
	}
}
