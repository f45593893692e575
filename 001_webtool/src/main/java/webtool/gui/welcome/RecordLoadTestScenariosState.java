package webtool.gui.welcome;

import com.ellelia.app.Lock;
import com.ellelia.gui.LockWatcher;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.ReadyProvidingContainer;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.net.BaseURL;
import com.ellelia.net.URLUtil;
import com.ellelia.util.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.path.PathCreationConfigs;
import webtool.project.WebProject;
import webtool.site.WebSite;

/**
 * Creates functional tests for use with load testing.
 * 
 */
public class RecordLoadTestScenariosState extends WizardModelState {
	/** Name of the icon for this state. */
	private static final String NL_ICON_NAME = "TestPath";
	/** Name to display in the web tool console. */
	private static final String STR_NAME = WebtoolConstants.get("create.functional.tests.for.load.testing");
	/** Description to display in the web tool console. */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("create.functional.tests.for.load.testing.description");
	/** a string indicating that project generation is in progress **/
	private static final String STR_IN_PROGRESS = WebtoolConstants.get("project.creation.in.progress");
	/** The configuration for this page. */
	PathCreationConfigs configs;
	/** A reference to the panel used by this wizard state */
	ReadyProvidingContainer panel;

	/**
	 * Creates a new <code>RecordLoadTestScenariosState</code>.
	 */
	public RecordLoadTestScenariosState() {
		setIconName(NL_ICON_NAME);
		configs = new PathCreationConfigs();
	}

	/**
	 * Determines whether this wizard state can finish.
	 * 
	 * @return Whether this wizard state can finish.
	 */
	public boolean canFinish() {
		// Finishing is allowed only while this state is current and its container exists and
		// reports ready. Before createContainer has succeeded, panel is null and this returns
		// false.
		if ((wizardModel.getCurrentState() instanceof RecordLoadTestScenariosState) && (panel != null) && panel.isReady()) {
			return true;
		}
		return false;
	}

	public boolean hasNext() {
		return false;
	}

	public WizardModelState getNext() {
		return null;
	}

	/**
	 * Gets the test configuration options for this state.
	 * 
	 * @return The test configuration options <code>configs</code>.
	 */
	public PathCreationConfigs getConfigs() {
		return configs;
	}

	/**
	 * Creates a wizard container for this state.
	 * 
	 * @param factory
	 *            The wizard container factory.
	 * @return The wizard container.
	 */
	public WizardContainer createContainer(WizardContainerFactory factory) {
		// The container is created once and cached. If the factory returns something other than a
		// ReadyProvidingContainer, it is logged and panel stays null. The next call then tries
		// again, and canFinish keeps returning false.
		if (panel == null) {
			WizardContainer container = super.createContainer(factory);

			if (container instanceof ReadyProvidingContainer) {
				panel = (ReadyProvidingContainer) container;
			} else {
				AppLogger.firewall("Expected ReadyProvidingContainer but got " + container.getClass());
			}
		}

		return panel;
	}

	/**
	 * Gets the name to display in the wizard console.
	 * 
	 * @return The name to display in the wizard console.
	 */
	public String getName() {
		return STR_NAME;
	}

	/**
	 * Gets the description to display in the wizard console.
	 * 
	 * @return The description to display in the wizard console.
	 */
	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * The current project is closed before path creation starts. Path creation therefore usually
	 * builds a new project.
	 */
	public void finish() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			app.closeProject(true);
		}
		// must be in a separate thread so we don't hold up the background
		// thread of the wizard
		Thread thread = new Thread(new Runnable() {
			public void run() {
				performPathCreation();
			}
		});
		thread.start();
	}

	private void performPathCreation() {
		// acquire a lock so that the user can't modify the configuration until
		// the create test paths process is finished
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			boolean locked = false;
			try {
				// The lock message doubles as the watcher name.
				String name = STR_IN_PROGRESS;
				LockWatcher watcher = app.getLockWatcher(name);
				Lock lock = new Lock(name, watcher);
				app.lock(lock);
				locked = true;

				// A protocol is added to the user's URL if it has none. The site is created from
				// that URL, and the stored URL is then replaced by its path relative to the site.
				// runPathCreation therefore receives the site and a relative URL.
				String url = URLUtil.addProtocolIfNecessary(configs.getUrl());
				WebProject project = app.getProject();
				// When no project is open, which is the usual case after closeProject in finish, a
				// new project is created and made active.
				if (project == null) {
					project = new WebProject();
				}
				WebSite site = project.createWebSite(url);
				app.setActiveProject(project);
				configs.setSite(site);
				BaseURL codeBase = new BaseURL(new URL(site.toString()));
				BaseURL restOfUrl = new BaseURL(new URL(url));
				String relativePath = codeBase.getRelativePath(restOfUrl);
				configs.setUrl(relativePath);
				PathCreationConfigs.runPathCreation(configs, null);
			} catch (MalformedURLException e) {
				// couldn't parse user-entered URL.
			} finally {
				if (locked) {
					app.unlock();
				}
			}
		}
	}

	/**
	 * Gets the help context ID for this wizard state.
	 * 
	 * @return The help context ID for this wizard state. This method returns
	 *         <code>null</code> since this wizard state has no help context ID
	 *         associated with it.
	 */
	public String getHelpContextId() {
		return null;
	}
}
