package webtool.suppress;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolPreferences;
import webtool.errview.ErrorContext;
import webtool.project.WebProject;

/**
 * Decides which reported errors are hidden. It consults the user's suppressions, kept in the
 * preferences, and those of the open project.
 */
public class SuppressionManager {

  private final WebtoolApp app;

  public SuppressionManager(WebtoolApp app) {
    this.app = app;
  }

  /**
   * @return the user's suppressions, kept in the preferences
   */
  public SuppressionList getAppList() {
    WebtoolPreferences prefs = app.getWebtoolPreferences();
    if (prefs.getSuppressionList() == null) {
      prefs.setSuppressionList(new SuppressionList());
    }
    return prefs.getSuppressionList();
  }

  /**
   * @return the open project's suppressions, or null when no project is open
   */
  public SuppressionList getProjectList() {
    WebProject project = app.getProject();
    return project == null ? null : project.getSuppressionList();
  }

  /**
   * @return the number of suppressions of the user and of the open project
   */
  public int size() {
    SuppressionList projectList = getProjectList();
    return getAppList().size() + (projectList == null ? 0 : projectList.size());
  }

  /**
   * @return true if a suppression of the user or of the open project hides the error
   */
  public boolean suppress(ErrorContext error) {
    if (getAppList().suppress(error)) {
      return true;
    }
    SuppressionList projectList = getProjectList();
    return projectList != null && projectList.suppress(error);
  }

  /**
   * Keeps the suppression in the project's list, or in the user's list when there is no project.
   */
  public void add(WebProject project, Suppression s) {
    if (project != null) {
      project.getSuppressionList().add(s);
    } else {
      getAppList().add(s);
    }
  }
}
