/*
 * Loads a web site for the sync tool by running the inherited load work in go(). It then sorts
 * every site from getUser() when no default site is set, and otherwise sorts only the default
 * site.
 */
package webtool.sync;

import java.util.Iterator;

import webtool.app.WebtoolApp;
import webtool.project.WebProject;
import webtool.site.WebItemSorter;
import webtool.site.WebSite;
import webtool.site.WebSiteLoader;

class SyncSiteLoader extends WebSiteLoader {

	SyncSiteLoader(final WebtoolApp app,
	               final WebProject project, final WebSite site) {
		super( app, project, site );
	}

	void go() throws InterruptedException {
        doLoadWork();
	}

	protected void finishLoading() {
		if (defaultSite == null) {
			Iterator<WebSite> it = getUser().getSites();
			while (it.hasNext()) {
				WebSite site = it.next();
				site.sort( new WebItemSorter() );
			}
		}
		else {
			defaultSite.sort( new WebItemSorter() );
		}
	}
}
