package webtool.project;

import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;

import webtool.file.Load;
import webtool.file.Loader;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPaths;
import webtool.monkey.MonkeyPlugIn;
import webtool.monkey.MonkeyProfile;
import webtool.path.PathData;
import webtool.site.WebSite;

/**
 * Moves the path and virtual-user data that old site files kept in their sites into the project
 * being loaded, once the loading has finished. The data of the first site that had some wins; the
 * project's own data is never replaced.
 */
public final class PathRelocator {

	private static final String NL_WEB_PROJECT = "WebProject"; //$NON-NLS-1$
	private static final String NL_NO_LOADER = "PathRelocator: no Loader available"; //$NON-NLS-1$
	private static final String NL_NO_PROJECT = "PathRelocator: no project loaded"; //$NON-NLS-1$

	private static PathRelocator current;

	private PathData pathData;
	private MonkeyPaths monkeyPaths;
	private MonkeyInfo monkeyInfo;

	private PathRelocator() {
	}

	/**
	 * @return the relocator of the load in progress, made and registered with the Loader on first
	 * use
	 */
	public static synchronized PathRelocator get() {
		if (current == null) {
			current = new PathRelocator();
			final PathRelocator relocator = current;
			Loader loader = AppFeatureProvider.getAppFeature(Loader.class);
			if (loader == null) {
				AppLogger.firewall(NL_NO_LOADER);
			} else {
				loader.add(new Load() {
					public void finish(Loader property) {
						relocator.relocate((WebProject) property.getData(NL_WEB_PROJECT));
					}
				});
			}
		}
		return current;
	}

	public void add(WebSite site, PathData data) {
		if (pathData == null) {
			pathData = data;
		}
	}

	public void add(WebSite site, MonkeyPaths data) {
		if (monkeyPaths == null) {
			monkeyPaths = data;
		}
	}

	public void add(WebSite site, MonkeyInfo data) {
		if (monkeyInfo == null) {
			monkeyInfo = data;
		}
	}

	/**
	 * Puts the collected data into the project; a new load starts a new relocator.
	 */
	void relocate(WebProject project) {
		synchronized (PathRelocator.class) {
			if (current == this) {
				current = null;
			}
		}
		if (project == null) {
			AppLogger.firewall(NL_NO_PROJECT);
			return;
		}
		if (pathData != null && project.getPathData(false) == null) {
			project.pathData = pathData;
		}
		if (monkeyPaths != null && project.getProjectData(MonkeyProfile.MONKEYPATHS) == null) {
			project.putProjectData(MonkeyProfile.MONKEYPATHS, monkeyPaths);
		}
		if (monkeyInfo != null && project.getProjectData(MonkeyPlugIn.MONKEYINFO) == null) {
			project.putProjectData(MonkeyPlugIn.MONKEYINFO, monkeyInfo);
		}
	}
}
