package webtool.gui.welcome;

import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.StringUtil;

import javax.swing.SwingUtilities;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * @exclude
 *
 *
 */
public class WelcomeWizardOpenState extends WizardModelState {
	/** Name to display in the web tool console. */
	private static final String STR_NAME = WebtoolConstants.get("open.project");
	/** Description to display in the web tool console. */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("open.existing.project");
	/** Name of the icon for this state. */
	private static final String NL_ICON_NAME = "OpenProject";
	
	private String _existingProjectExtension;

	/**
	 * Creates a new WelcomeWizardOpenState.
	 */
	public WelcomeWizardOpenState() {
		// Without an extension, getDescription returns the plain STR_DESCRIPTION.
		this(null);
	}
	
	/**
	 * A finish-only leaf: it has no next state and no container, and it can always finish.
	 */
	public WelcomeWizardOpenState(String projectExtension) {
		setIconName(NL_ICON_NAME);
		setFinishOnly(true);
		this._existingProjectExtension = projectExtension;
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
		// If the extension has content according to StringUtil.hasContent, it is inserted into the
		// description. Otherwise the fixed description is used.
		if (StringUtil.hasContent(this._existingProjectExtension)) {
			return WebtoolConstants.get("open.an.existing.project.ext", new String[] {this._existingProjectExtension});
		}
		else {
			return STR_DESCRIPTION;
		}
	}

	/**
	 * The open dialog runs on the Swing event thread. It is called with null, so no file is
	 * preselected.
	 */
	public void finish() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				WebtoolApp.getWebtoolApp().open(null);
			}
		});
	}

	/**
	 * Returns <code>null</code>; this wizard state has no help context ID.
	 *
	 * @return <code>null</code> as help context ID for this wizard state.
	 */
	public String getHelpContextId() {
		return null;
	}
}
