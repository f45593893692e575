package webtool.gui.welcome;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

import java.util.Vector;

/**
 * Wizard model for the web tool web king welcome wizard.
 * 
 */
public class MelriRixWelcomeWizardModel extends WizardModel {
	/** The preferred width for this wizard. */
	private static final int WIZARD_WIDTH = 480;
	/** The preferred height for this wizard. */
	private static final int WIZARD_HEIGHT = 670;

	/**
	 * Creates a new <code>MelriRixWelcomeWizardModel</code>.
	 */
	public MelriRixWelcomeWizardModel() {
		// The wizard starts with a single welcome state. Its first branch is a SelectActionState,
		// and every other state is reached through branches.
		Vector states = new Vector();
		WizardModelState nextState = new SelectActionState();

		WelcomeWizardState welcomeWizardState = new WelcomeWizardState(this, nextState);

		states.add(welcomeWizardState);
		initialize(states);
	}

	/**
	 * Finishing is delegated entirely to whichever state is current.
	 */
	public void finish() {
		currentState.finish();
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

	public String getHelpFile() {
		return "buildpro.htm";
	}
}
