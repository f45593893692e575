package webtool.project;

import com.ellelia.util.AppLogger;
import com.ellelia.util.CancelException;

import javax.swing.JComponent;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.DoneIndicator;
import webtool.gui.FileCreator;
import webtool.gui.NewFileWizard;
import webtool.gui.ProjectCreatorWizard;
import webtool.project.gui.ProjectCreationPanel;
import webtool.site.WebSite;

/**
 * Creates a site project from a URL or directory (or adds a site to the open project): the new
 * file wizard shows the project creation panel, and the site is then opened and scanned to the
 * chosen depth. The creator ends the wizard itself once the site is open.
 */
public class ProjectCreator extends FileCreator implements DoneIndicator {

	private static final String STR_PROJECT = WebtoolConstants.get("project");
	private static final String STR_ADD_NEW_SITE = WebtoolConstants.get("add.new.site");

	/** whether a site is added to the open project rather than a new project made */
	private final boolean add;

	public ProjectCreator(boolean add) {
		super(add ? STR_ADD_NEW_SITE : STR_PROJECT);
		this.add = add;
	}

	public String getWizardTitle() {
		return add ? STR_ADD_NEW_SITE : STR_PROJECT;
	}

	public JComponent getComponent(NewFileWizard w) {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebProject project = (add && app.getProject() != null) ? app.getProject() : new WebProject();
		return new ProjectCreationPanel(w, new WebSite(project), add);
	}

	public boolean isReady(JComponent options) {
		return options instanceof ProjectCreationPanel && ((ProjectCreationPanel) options).isReady();
	}

	public boolean create(JComponent options) {
		if (!(options instanceof ProjectCreationPanel)) {
			return false;
		}
		final ProjectCreationPanel panel = (ProjectCreationPanel) options;
		if (!panel.doApply(false)) {
			return false;
		}
		final ProjectCreatorWizard wizard = (ProjectCreatorWizard) panel.getWizard();
		// Opening the site loads it, which must not happen on the Swing thread.
		new Thread(new Runnable() {
			public void run() {
				create(wizard, panel.getProject(), panel.getSite(), panel.getDepth(), add);
			}
		}).start();
		return true;
	}

	/**
	 * Opens the site in the project, which becomes the open project, and ends the wizard with the
	 * project as its result.
	 *
	 * @param addToOpen whether the site is added to the project already open
	 */
	public void create(ProjectCreatorWizard wizard, WebProject project, WebSite site, int depth,
			boolean addToOpen) {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebProject target = (addToOpen && app.getProject() != null) ? app.getProject() : project;
		try {
			app.openSiteInProject(target, site, depth);
			wizard.setTarget(target);
		} catch (CancelException e) {
			wizard.setTarget(null);
		} catch (InterruptedException e) {
			wizard.setTarget(null);
		} catch (RuntimeException e) {
			AppLogger.logException(e);
			wizard.setTarget(null);
		} finally {
			wizard.setDone();
		}
	}
}
