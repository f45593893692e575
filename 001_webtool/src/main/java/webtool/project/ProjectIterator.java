package webtool.project;

import java.util.Enumeration;
import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.path.BrowserItem;
import webtool.site.WebItem;
import webtool.site.WebSite;

/**
 * Walks the open project for a ProjectVisitor: every item of every site, then every item of every
 * path, parents before their children.
 */
public final class ProjectIterator {

	private ProjectIterator() {
	}

	/**
	 * Visits the items of the open project; does nothing when no project is open.
	 */
	public static void visit(ProjectVisitor visitor) {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebProject project = app == null ? null : app.getProject();
		if (project == null) {
			return;
		}
		for (Iterator<WebSite> sites = project.getSites(); sites.hasNext();) {
			WebSite site = sites.next();
			for (Enumeration e = site.allElements(); e.hasMoreElements();) {
				visitor.action((WebItem) e.nextElement());
			}
		}
		for (Iterator roots = project.getPaths().getRoots(); roots.hasNext();) {
			visit((BrowserItem) roots.next(), visitor);
		}
	}

	private static void visit(BrowserItem item, ProjectVisitor visitor) {
		visitor.action(item);
		if (item.getChildren() != null) {
			for (BrowserItem child : item.getChildren()) {
				visit(child, visitor);
			}
		}
	}
}
