package webtool.gui.welcome;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.util.Branch;

import java.util.Vector;

import webtool.test.wizard.TestSuiteWizardModel;

/**
 * Wizard model for the web tool welcome wizard.
 * 
 */
public class WelcomeWizardModel extends WizardModel {
	/** The preferred width for this wizard. */
	private static final int WIZARD_WIDTH = 480;
	/** The preferred height for this wizard. */
	private static final int WIZARD_HEIGHT = 630;

	private TestSuiteWizardModel nextModel;

	/**
	 * Creates a new <code>WelcomeWizardModel</code>.
	 */
	public WelcomeWizardModel(Branch branch) {
		Vector states = new Vector();
		// The test suite model supplies the source options state that becomes the welcome state's
		// first branch. It is kept so that finish can hand it the current state.
		nextModel = new TestSuiteWizardModel(branch);
		WizardModelState nextState = nextModel.getSourceOptionsState();

		WelcomeWizardState welcomeWizardState = new WelcomeWizardState(this, nextState);

		states.add(welcomeWizardState);
		initialize(states);
	}

	/**
	 * Gets the preferred width for this wizard.
	 * 
	 * @return The preferred width for this wizard.
	 */
	public int getPreferredWidth() {
		return WIZARD_WIDTH;
	}

	/**
	 * Gets the preferred height for this wizard.
	 * 
	 * @return The preferred height for this wizard.
	 */
	public int getPreferredHeight() {
		return WIZARD_HEIGHT;
	}

	/**
	 * The test suite model's current state is set before finishing, so it works from the state
	 * reached in this wizard.
	 */
	public void finish() {
		nextModel.setCurrentState(currentState);
		currentState.finish();
	}
}
