package webtool.test.wizard;

import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;

import webtool.gui.URLWithAuthenticationPanel;

/**
 * The step of a registry wizard that asks where the registry is and how to log in to it: its
 * URL, a user name and a password. The panel of the step fills these in; the subclasses connect
 * to their kind of registry when the user goes on, and keep the values in the preferences.
 */
public abstract class RegistrySourceURLState extends AbstractRegistryState {

	protected String url;
	protected String username;
	protected String password;

	public RegistrySourceURLState() {
	}

	public RegistrySourceURLState(WizardModel model, WizardModelState previousState,
			RegistryErrorObservable errorObservable) {
		super(errorObservable, previousState);
		setWizardModel(model);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the panel of the step, filled with the values kept in the preferences
	 */
	public abstract URLWithAuthenticationPanel getPreferencesBasedPanel();

	/**
	 * Keeps the current URL, user name and password in the preferences.
	 */
	public abstract void setIntoPreferences();

	/**
	 * The registry is reached from the next step on, so this step cannot finish the wizard.
	 */
	public boolean canFinish() {
		return false;
	}

	/**
	 * Going on needs a URL.
	 */
	public boolean hasNext() {
		return url != null && url.trim().length() > 0;
	}

	/**
	 * Refuses to go on without a URL; otherwise links the next step back to this one.
	 */
	public boolean preNext() {
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		return super.preNext();
	}
}
