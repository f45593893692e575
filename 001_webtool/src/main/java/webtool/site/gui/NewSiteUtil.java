package webtool.site.gui;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JOptionPane;

import webtool.app.WebtoolConstants;
import webtool.project.WebProject;
import webtool.site.AuxData;
import webtool.site.AuxDataVector;
import webtool.site.AuxString;
import webtool.site.WebSite;

/**
 * Adds to a project the site of a URL met while walking paths or testing (a link to another
 * host). The user may be asked first; a site the user refused for good is remembered in the
 * project data "NewSiteUtil.skip_site", and the project then treats it as restricted.
 */
public final class NewSiteUtil
{
  /** Project data holding the base URLs of the sites never to add. */
  public static final String SKIP_SITE = "NewSiteUtil.skip_site";

  private static final String STR_ADD_NEW_SITE = WebtoolConstants.get("add.new.site");
  private static final String STR_ADD_NEW_SITE_TO = WebtoolConstants.get("add.new.site.to");
  private static final String STR_YES = WebtoolConstants.get("yes");
  private static final String STR_NO = WebtoolConstants.get("no");
  private static final String STR_NEVER = WebtoolConstants.get("never");

  private static final String NL_SLASH = "/";

  private NewSiteUtil()
  {
  }

  /**
   * @return the base URL of the site of a URL (protocol, host and port, with a slash), or null
   *         when the URL is malformed
   */
  public static String getSiteBase(String url)
  {
    try {
      URL u = new URL(url);
      return new URL(u.getProtocol(), u.getHost(), u.getPort(), NL_SLASH).toString();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /** @return true if the user refused the site of a URL for good */
  public static boolean isSkipped(String url, WebProject project)
  {
    String base = getSiteBase(url);
    AuxDataVector skipped = (AuxDataVector) project.getProjectData(SKIP_SITE);
    if (base == null || skipped == null) {
      return false;
    }
    for (Iterator<AuxData> it = skipped.iterator(); it.hasNext(); ) {
      if (base.equals(String.valueOf(it.next()))) {
        return true;
      }
    }
    return false;
  }

  private static void skip(String base, WebProject project)
  {
    AuxDataVector skipped = (AuxDataVector) project.getProjectData(SKIP_SITE);
    if (skipped == null) {
      skipped = new AuxDataVector();
    }
    skipped.add(new AuxString(base));
    project.putProjectData(SKIP_SITE, skipped);
  }

  /** @return the project's site of a URL, or null */
  private static WebSite lookup(String url, WebProject project)
  {
    try {
      return project.lookup(new URL(url));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * @return the project's site of a URL; when there is none, the site is added (without asking)
   *         unless it was refused for good, in which case null is returned
   */
  public static WebSite getSiteFromProject(WebProject project, String url)
  {
    if (project == null) {
      return null;
    }
    WebSite site = lookup(url, project);
    if (site != null) {
      return site;
    }
    return createNewSiteSilently(url, project);
  }

  /**
   * Adds the site of a URL to a project without asking.
   * @return the site (the existing one if there is one), or null if it was refused for good or
   *         cannot be made
   */
  public static WebSite createNewSiteSilently(String url, WebProject project)
  {
    WebSite site = lookup(url, project);
    if (site != null) {
      return site;
    }
    String base = getSiteBase(url);
    if (base == null || isSkipped(url, project)) {
      return null;
    }
    try {
      return project.createWebSite(base);
    } catch (MalformedURLException e) {
      AppLogger.logException(e);
      return null;
    }
  }

  /**
   * Adds the site of a URL to a project, asking the user first when the program has a window:
   * yes adds it, no leaves it out this time, never leaves it out for good.
   * @param alwaysShowDialog whether to ask even for a site that was refused for good
   * @param requester what needs the site (a path walker); the dialog is not owned by it
   * @return the site, or null when it is not added
   */
  public static WebSite createNewSite(String url, boolean alwaysShowDialog, WebProject project, Object requester)
  {
    WebSite site = lookup(url, project);
    if (site != null) {
      return site;
    }
    String base = getSiteBase(url);
    if (base == null) {
      return null;
    }
    if (!App.showAppConsole()) {
      return createNewSiteSilently(url, project);
    }
    if (!alwaysShowDialog && isSkipped(url, project)) {
      return null;
    }
    Object[] options = {STR_YES, STR_NO, STR_NEVER};
    int answer = JOptionPane.showOptionDialog(null, STR_ADD_NEW_SITE_TO + " " + base, STR_ADD_NEW_SITE,
      JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    if (answer == 0) {
      try {
        return project.createWebSite(base);
      } catch (MalformedURLException e) {
        AppLogger.logException(e);
        return null;
      }
    }
    if (answer == 2) {
      skip(base, project);
    }
    return null;
  }
}
