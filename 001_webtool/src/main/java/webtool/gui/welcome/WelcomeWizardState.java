package webtool.gui.welcome;

import com.ellelia.app.App;
import com.ellelia.file.FileNameTruncator;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.StatusBar;
import com.ellelia.gui.WizardModel;
import com.ellelia.gui.WizardModelState;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;
import com.ellelia.util.ThreadUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import webtool.app.FileTypeInfo;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;

/**
 * @exclude
 *
 *
 */
public class WelcomeWizardState extends BranchingWizardModelState {
	/** Name to display in the web tool console. */
	private static final String STR_NAME = WebtoolConstants.get("welcome.wizard.state.name.compound", App.getAppName());
	/** Description to display in the web tool console. */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("welcome.wizard.state.description");
	/** Name of the icon for this state. */
	private static final String NL_ICON_NAME = "NewProject";

	/**
	 * Creates a new WelcomeWizardState.
	 *
	 * @param model
	 *            The wizard model this state belongs to.
	 */
	public WelcomeWizardState(WizardModel model, WizardModelState nextWizardState) {
		this(model, nextWizardState, null);
	}
	
	/**
	 * The branch order is: the supplied next state, then open (described with the given
	 * extension), then up to five recent projects, then the tutorial. The next state's previous
	 * state is set to this state so that going back returns here.
	 */
	public WelcomeWizardState(WizardModel model, WizardModelState nextWizardState, String existingProjectExtension) {
		setWizardModel(model);

		nextWizardState.setPreviousState(this);
		nextStates.add(nextWizardState);
		nextStates.add(new WelcomeWizardOpenState(existingProjectExtension));
		nextStates.addAll(getProjectStates());
		nextStates.add(new WelcomeWizardTutorialState());

		setIconName(NL_ICON_NAME);
	}

	/**
	 * Gets the name to display in the web tool console.
	 *
	 * @return Name to display in the web tool console.
	 */
	public String getName() {
		return STR_NAME;
	}

	/**
	 * Gets the description to display in the web tool console.
	 *
	 * @return Description to display in the web tool console.
	 */
	public String getDescription() {
		return STR_DESCRIPTION;
	}

	/**
	 * A recent-project item opens its file directly. Any other selection, or no provider, uses the
	 * inherited finish.
	 */
	public void finish() {
		if (provider != null && provider.getSelectedState() instanceof ProjectItem) {
			openFile(((ProjectItem) provider.getSelectedState()).getFile());
		} else {
			super.finish();
		}
	}

	/**
	 * A file that no longer exists is ignored. A background thread shows a loading message and
	 * pauses 50 ms, then runs the open on the Swing event thread. This gives the status bar a
	 * chance to repaint before the open occupies that thread.
	 */
	private void openFile(final BaseLocation file) {
		if (file.exists()) {
			Thread thread = new Thread() {
				public void run() {
					final StatusBar statusBar = WebtoolApp.getWebtoolApp().getWebtoolConsole().getStatusBar();
					statusBar.setMessage(ResourceBundleManager.getString("loading.compound", new Object[] { file }));
					ThreadUtil.sleep(50);
					SwingUtilities.invokeLater(new Runnable() {
						public void run()  
						{
							try {
								FileTypeInfo.open(WebtoolApp.getWebtoolApp(), file);
							} catch (CancelException e) {
								return;
							} finally {
								statusBar.setMessage(null);
							}
						}
					});
				}
			};
			thread.start();
		}
	}

	private Vector getProjectStates() {
		Vector projects = new Vector();

		// Only the first RecentFilesProvider of type 1 contributes. If none match, no recent
		// entries are shown.
		for (Iterator it = App.getApp().getFeatures(); it.hasNext();) {
			Object feature = it.next();
			if (!(feature instanceof RecentFilesProvider)) {
				continue;
			}
			RecentFilesProvider rfp = (RecentFilesProvider) feature;
			if (rfp.getType() == 1) {
				fillRecentVector(projects, rfp);
				break;
			}
		}

		return projects;
	}

	private void fillRecentVector(Vector menu, RecentFilesProvider provider) {
		Vector list = provider.getRecentFiles();

		// The list is capped at five entries. With 8 recent files, indexes 0 to 4 are added; with
		// 2, both are added.
		for (int i = 0; i < Math.min(list.size(), 5); i++) {
			BaseLocation file = (BaseLocation) list.elementAt(i);
			menu.add(new ProjectItem(file));
		}
	}

	/**
	 * A finish-only, minimal leaf branch for one recent file. The enclosing state's finish reads
	 * its file.
	 */
	private class ProjectItem extends WizardModelState {
		private static final String NL_SOA_ICON = "transmit-indent";
		private static final String NL_WK_ICON = "melririx";
		private static final String NL_LT_ICON = "elt-indent";
		private BaseLocation file;

		public ProjectItem(BaseLocation file) {
			this.file = file;
			setFinishOnly(true);
		}

		public BaseLocation getFile() {
			return file;
		}

		/**
		 * Gets a display name for this configuration.
		 *
		 * @return A display name for this configuration.
		 */
		public String getName() {
			return file.getName();
		}

		/**
		 * Gets a description for this configuration. Normally, this is the location.
		 *
		 * @return Description for this configuration.
		 */
		public String getDescription() {
			return FileNameTruncator.truncate(file.toString());
		}

		/**
		 * Determines whether the description and location should be omitted for this configuration.
		 *
		 * @return Whether the description and location should be omitted for this configuration.
		 * @see WizardModelState#isMinimal()
		 */
		public boolean isMinimal() {
			return true;
		}

		/**
		 * Gets the icon for this configuration.
		 *
		 * @return Icon for this configuration.
		 */
		public Icon getIcon() {
			// If both product checks were true, the SOAtest icon would win. "melririx" is used only
			// when neither check is true.
			String icon = NL_WK_ICON;
			if (WebtoolApp.isSOAtest()) {
				icon = NL_SOA_ICON;
			} else if (WebtoolApp.isELT()) {
				icon = NL_LT_ICON;
			}

			return App.getApp().getIcon(icon);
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

		public String getHelpContextId() {
			return null;
		}
	}
}
