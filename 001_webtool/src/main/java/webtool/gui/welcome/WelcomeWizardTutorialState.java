package webtool.gui.welcome;

import com.ellelia.app.App;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;

import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * @exclude
 *
 *
 */
public class WelcomeWizardTutorialState extends WizardModelState {
	/** Name to display in the web tool console. */
	private static final String STR_NAME = WebtoolConstants.get("tutorial.compound", App.getAppName());
	/** Description to display in the web tool console. */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("tutorial.description.compound", App.getAppName());
	/** Name of the icon for this state. */
	private static final String NL_ICON_NAME = "Tutorial";

	/**
	 * Creates a new WelcomeWizardTutorialState.
	 */
	public WelcomeWizardTutorialState() {
		// A finish-only leaf: it has no next state and no container, and it can always finish.
		setIconName(NL_ICON_NAME);
		setFinishOnly(true);
	}

	/**
	 * Determines whether this wizard state can finish.
	 *
	 * @return Whether this wizard state can finish.
	 */
	public boolean canFinish() {
		return true;
	}

	/**
	 * Gets the name to display in the web tool console.
	 *
	 * @return Name to display in the web tool console.
	 */
	public String getName() {
		return STR_NAME;
	}

	public WizardModelState getNext() {
		return null;
	}

	public WizardContainer createContainer(WizardContainerFactory factory) {
		return null;
	}

	public boolean hasNext() {
		return false;
	}

	/**
	 * Gets the description to display in the web tool console.
	 *
	 * @return Description to display in the web tool console.
	 */
	public String getDescription() {
		return STR_DESCRIPTION;
	}

	public void finish() {
		// The help is shown on the Swing event thread. ELT builds show the load test tutorial
		// page, and all others show the PDF tutorial.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (WebtoolApp.isELT())
					App.showHelp("Load Test/tut_loadtest.html");
				else
					App.showHelp("baggage/Tutorial.pdf");
			}
		});
	}

	/**
	 * Gets the help context ID for this wizard state.
	 *
	 * @return Help context ID for this wizard state.
	 */
	public String getHelpContextId() {
		return null;
	}
}
