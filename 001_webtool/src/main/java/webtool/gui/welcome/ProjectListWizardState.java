package webtool.gui.welcome;

import com.ellelia.app.App;
import com.ellelia.file.FileNameTruncator;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.BranchingWizardModelState;
import com.ellelia.gui.WizardModelState;
import com.ellelia.gui.wizard.WizardContainer;
import com.ellelia.gui.wizard.WizardContainerFactory;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.CancelException;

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
public class ProjectListWizardState extends BranchingWizardModelState {
	/** Name to display in the web tool console. */
	private static final String STR_NAME = WebtoolConstants.get("open.project");
	/** Description to display in the web tool console. */
	private static final String STR_DESCRIPTION = WebtoolConstants.get("open.an.existing.project");
	/** Name of the icon for this state. */
	private static final String NL_ICON_NAME = "OpenProject";

	/**
	 * Creates a new <code>ProjectListWizardState</code>.
	 */
	public ProjectListWizardState() {
		// Recent project entries are added first and the generic open entry last, so the branch
		// list shows up to five recent files followed by "open".
		nextStates.addAll(getProjectStates());
		nextStates.add(new WelcomeWizardOpenState());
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
	 * A recent-project item opens its file directly. Any other selection, or no provider at all,
	 * falls back to the inherited finish.
	 */
	public void finish() {
		if (provider != null && provider.getSelectedState() instanceof ProjectItem) {
			openFile(((ProjectItem) provider.getSelectedState()).getFile());
		} else {
			super.finish();
		}
	}

	/**
	 * A file that no longer exists is ignored without any message. The open runs later on the
	 * Swing event thread, and a CancelException from it ends that task quietly.
	 */
	private void openFile(final BaseLocation file) {
		if (file.exists()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						FileTypeInfo.open(WebtoolApp.getWebtoolApp(), file);
					} catch (CancelException e) {
						return;
					}
				}
			});
		}
	}

	private Vector getProjectStates() {
		Vector projects = new Vector();

		// Only the first feature that is a RecentFilesProvider of type 1 contributes, because the
		// loop breaks after it. If none match, the list stays empty and only the open entry is
		// offered.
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
		// 2, both are added; with none, nothing is added.
		for (int i = 0; i < Math.min(list.size(), 5); i++) {
			BaseLocation file = (BaseLocation) list.elementAt(i);
			menu.add(new ProjectItem(file));
		}
	}

	/**
	 * A finish-only leaf branch for one recent file. It has no next state and no container, and it
	 * can always finish. The enclosing state's finish reads its file.
	 */
	private class ProjectItem extends WizardModelState {
		private static final String NL_ICON = "transmit-lg";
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
		 * Gets the icon for this configuration.
		 *
		 * @return Icon for this configuration.
		 */
		public Icon getIcon() {
			return App.getApp().getIcon(NL_ICON);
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

		public WizardContainer createContainer(WizardContainerFactory factory) {
			return null;
		}

		public String getHelpContextId() {
			return null;
		}
	}
}
