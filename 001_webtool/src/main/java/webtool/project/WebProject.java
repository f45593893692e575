/*
 * Holds one project in memory: its web sites (kept in a site collection), scanning options, test
 * suite, path data, data sources, dictionary, suppressions, keyed auxiliary data and, optionally,
 * the report windows that were open when it was saved. Loading sniffs the stream to pick an XML or
 * object reader, then runs readFrom and readExternal while a temporary Loader feature is
 * registered, and migrates every older format version into the current fields. Saving runs writeOn
 * and writeExternal into a temporary sibling file, which is then copied over the project file.
 * readExternal must read fields in exactly the order writeExternal writes them. Many operations
 * fan out over the sites, the test suite or the data-source users, and several of them update
 * console tabs when a console exists.
 */
package webtool.project;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.app.AttributeProvider;
import com.ellelia.data.DataSource;
import com.ellelia.data.DataSourceOwner;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.Console;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.net.Cookie;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.simulator.output.SimulationOutput;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.CancelException;
import com.ellelia.util.ComboIterator;
import com.ellelia.util.DirtyCheckable;
import com.ellelia.util.DirtyStatus;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.NameProvider;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;
import com.ellelia.util.ObjectSerializationInputStream;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationInputCreator;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SerializationOutputContext;
import com.ellelia.util.SerializationOutputCreator;
import com.ellelia.util.SerializationUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.xml.XMLSerializationInput;
import com.ellelia.xml.XMLSerializationOutputCreator;
import com.ellelia.xml.XMLSerializationUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import webtool.app.Communicator;
import webtool.app.ServicePack;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.ecmascript.interpret.DOMContent;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.errview.ErrorView;
import webtool.file.Loader;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.gui.TabsInterface;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.LoadTestTab;
import webtool.loadtest.sim.view.LoadTestReportView;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyProfile;
import webtool.monkey.MonkeyReport;
import webtool.monkey.gui.ProjectNode;
import webtool.monkey.gui.ReportWindow;
import webtool.path.BrowserItem;
import webtool.path.PathData;
import webtool.path.PathManager;
import webtool.path.PathTab;
import webtool.path.PathTree;
import webtool.path.log.LogReport;
import webtool.project.gui.RefreshDialog;
import webtool.project.gui.WebProjectPanel;
import webtool.scripting.DefaultContext;
import webtool.security.test.SecurityTestCreator;
import webtool.site.AuxData;
import webtool.site.AuxDataHelper;
import webtool.site.AuxDataVector;
import webtool.site.CookieJar;
import webtool.site.EraseListener;
import webtool.site.PasswordProviderUtil;
import webtool.site.RealmPassword;
import webtool.site.ScanningEngineUser;
import webtool.site.ScanningOptions;
import webtool.site.ScriptItem;
import webtool.site.SiteLookupResult;
import webtool.site.SourceControlListener;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebSite;
import webtool.site.WebSiteCollectionManipulator;
import webtool.site.WebSiteLoader;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionList;
import webtool.test.Test;
import webtool.test.TestExecutor;
import webtool.test.TestSuite;
import webtool.test.TestTreePanel;
import webtool.test.TestUtil;
import webtool.test.cli.HostUpdateable;

/**
 * Acts as a branch whose parent is the application. Sites, tests, data sources and relocatable aux
 * data get this project as their parent branch when they are added.
 */
public class WebProject implements BatchUsable, Branch, BaseLocationProvider,
		DirtyCheckable, DOMContent, SourceControlListener, NamedObjectProvider,
		AttributeProvider, DataSourceUser, DataSourceOwner, TabsInterface,
		ScanningEngineUser {

	// these strings are for display purposes only
	private static final String STR_FILE_CONTAINS_BAD = WebtoolConstants
			.get("file.contains.bad.data");
	private static final String STR_NEW_PROJECT = WebtoolConstants
			.get("new.project3");
	private static final String STR_SAVE_PROJECT_AS = WebtoolConstants
			.get("save.project.as");
	private static final String STR_PROJECT_FILES = WebtoolConstants
			.get("project.files");
	private static final String STR_NAME_INVALID = WebtoolConstants
			.get("name.invalid");
	private static final String STR_DO_YOU_WANT = WebtoolConstants
			.get("do.you.want.to10");
	private static final String STR_FILE_EXISTS = WebtoolConstants
			.get("file.exists");
	private static final String STR_FOLLOWING_FILES_NO = WebtoolConstants
			.get("the.following.files.are");
	private static final String STR_INFORMATION_HAS_BEEN = WebtoolConstants
			.get("information.has.been.moved");
	private static final String STR_DO_YOU_WANT2 = WebtoolConstants
			.get("do.you.want.to11");
	private static final String STR_DELETE_OBSOLETE_FILES = WebtoolConstants
			.get("delete.obsolete.files");
	private static final String STR_CANNOT_IMPORT_TEST_SUITE = WebtoolConstants
			.get("cannot.import.test.suite.path.reference");
	private static final String STR_CANNOT_IMPORT_TEST_SUITE_WITH_NO_TESTS = WebtoolConstants
			.get("cannot.import.test.suite.with.no.tests");

	// these strings are for NL Support only
	private static final String NL_AS_IMPORT = "asImport";
	private static final String NL_WKJ = "wkj";
	private static final String NL_NEWLY_CREATED = "NewlyCreated";
	private static final String NL_WEBTOOL_PROJECT_WEB_PROJECT = "webtool.project.WebProject";
	private static final String NL_WEB_PROJECT = "WebProject";
	private static final String NL_ATTEMPTING_SAVE_PROJECT = "Attempting to save project";
	private static final String NL_FILE_EXISTS = "  File exists: ";
	private static final String NL_ALT_EXISTS = "  Alt exists: ";
	private static final String NL_DONE_WRITING_ALTERNATE = "Done writing alternate.";
	private static final String NL_DONE_DELETING_OLD = "Done deleting old project.";
	private static final String NL_DONE_COPYING = "Done copying.";
	private static final String NL_DONE_DELETING_ALTERNATE = "Done deleting alternate.";
	private static final String NL_PROJECTS = "Projects";

	/**
	 * Title prefix for a report restored from a project file. readExternal wraps a title only when
	 * it does not already start with this text.
	 */
	private static final String LOADED_REPORT = WebtoolConstants
			.get("loaded.report");

	/**
	 * File extension for project files, without the dot. The save dialog filters on it, and save
	 * appends ".wkj" when the chosen name lacks it.
	 */
	public static final String EXTENSION = NL_WKJ;
	public static final String NEWLY_CREATED = NL_NEWLY_CREATED;

	/**
	 * Global switch shared by all projects, read and written only through the static accessors.
	 */
	private static boolean allowDataSources = true;

	/**
	 * Tracks changes since the last read or write. loadProject replaces it with the DirtyStatus
	 * that opened the input, and save writes through it, so isDirty always consults the object
	 * that handled the last load or save.
	 */
	private transient DirtyStatus status = new DirtyStatus();

	/**
	 * External site files named by old-format projects. readExternal fills it; after the next
	 * successful save with a console, the user is offered their deletion and the list is cleared.
	 */
	private transient Vector<File> oldFilesToDelete = null;

	/**
	 * Format version written by writeExternal. readExternal accepts 1 through this value and
	 * throws UnsupportedVersion for anything else.
	 */
	private static final int VERSION = 25;

	/**
	 * Project identity, set to the creation time in milliseconds and exported as the PID
	 * attribute. Files of version 14 and later overwrite it.
	 */
	private long id = System.currentTimeMillis();

	/**
	 * Display name. Null makes toString fall back to the file name or the new-project label.
	 */
	String projName = null;

	/**
	 * Reporting attributes, exported by setAttributes and, since version 25, written as one map at
	 * the front of the file.
	 */
	Hashtable<String, String> grsAttributes = new Hashtable<String, String>();

	/**
	 * Whether writeExternal stores the open report windows; the constructor takes it from
	 * preferences when they exist.
	 */
	private boolean storeReports;

	/**
	 * Optional. It stays null until getPathData(true) runs or a file supplies one, and it is
	 * written behind a presence flag.
	 */
	PathData pathData = null;

	/**
	 * Root test suite, or null. setTests and clearTests keep the test tree panel and the load-test
	 * node in step with it.
	 */
	TestSuite tests = null;
	/**
	 * Where the project was loaded from or saved to; null for an unsaved project. Only a BaseFile
	 * location can be saved in place.
	 */
	private transient BaseLocation projFile;

	/**
	 * Created lazily by getPaths and dropped on shutdown.
	 */
	transient PathManager paths = null;
	/**
	 * Set for read-only sources and by check-in or revert. A locked project refuses to save over
	 * its own file unless nothing changed.
	 */
	transient boolean locked = false;
	
	/**
	 * Null until the first data source is added or read, so every reader checks for null.
	 */
	private Vector<DataSource> dataSources;

	private ScanningOptions scanningOptions = new ScanningOptions();
	private WordDictionary dictionary = new WordDictionary();

	private SuppressionList suppressionList = new SuppressionList();

	/**
	 * Source of getUniqueId values. It is persisted, so ids keep growing across sessions.
	 */
	private int currentUniqueId = 0;
	/**
	 * Report windows restored by readExternal or captured by writeExternal; shutdown closes the
	 * non-null entries.
	 */
	private transient ResultWindow[] savedReports;

	/**
	 * Owns the site list, and most site queries delegate to it. Files of version 24 and later
	 * replace it wholesale.
	 */
	private WebSiteCollectionManipulator sitesContainer;

	/**
	 * Global flag. When set, setTests builds a load-test configuration for the new suite if the
	 * load-test tab is visible.
	 */
	private static boolean allowTestSuiteLoadTest = false;

	/**
	 * Every construction registers a new rule-enforcer feature, exports the timestamp id as PID
	 * and copies storeReports from preferences when they are available. This includes the
	 * constructions done by readFrom and by save(Test, File).
	 */
	public WebProject() {
		AppFeatureProvider.addAppFeature(new WebProjectRuleEnforcerProvider());

		setGRSAttribute("PID", Long.toString(id));

		WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
		if (prefs != null) {
			storeReports = prefs.getStoreReportsInProject();
		}
		// The name provider reads toString at each call, so the container sees later renames and
		// file changes.
		sitesContainer = new WebSiteCollectionManipulator(getNameProvider());
		sitesContainer.setParentBranch(this);
	}

	/**
	 * Returns the <code>BaseLocation</code> for this <code>WebProject</code>
	 * or null if it has not been saved.
	 * 
	 * @return a file or null
	 */
	public BaseLocation getBaseLocation() {
		return projFile;
	}

	/**
	 * Adds a <code>WebSite</code> to this <code>WebProject</code>.
	 * 
	 * @param site
	 *            a non-null <code>WebSite</code>
	 */
	public void add(WebSite site) {
		// The HTTP site count is taken before adding so the 0 to 1 transition can be detected.
		// Only the first HTTP site triggers virtual defaults on this project's load-test node, and
		// only while the load-test tab is visible.
		int http = httpSitesCount();
		// The site is pointed at this project before the container takes it.
		site.setProject(this);

		sitesContainer.addSite(site);

		if (http == 0 && httpSitesCount() == 1) {
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			if (app != null) {
				WebtoolConsole console = app.getWebtoolConsole();
				if (console != null) {
					LoadTestTab tab = LoadTestTab.getTab();
					if (tab.isVisible()) {
						ProjectNode node = tab.getProject(this);
						node.createVirtualDefaults();
					}
				}
			}
		}
	}

	@Override
	public Branch getParentBranch() {
		// Projects hang directly under the application in the branch tree.
		return App.getApp();
	}

	public void remove(WebSite site) {
		// Suppressions that depend on the site are dropped first, so the list never refers to a
		// removed site. Iterator.remove lets entries be deleted while the list is being walked.
		Iterator<Suppression> it = suppressionList.iterator();
		while (it.hasNext()) {
			Suppression s = it.next();
			if (s.dependsOn(site)) {
				it.remove();
			}
		}

		sitesContainer.removeSite(site);

		WebtoolApp.getWebtoolApp().finished(this);

		// When the last HTTP site leaves, the sites on the load-test node are cleared; a missing
		// node is tolerated here.
		if (httpSitesCount() == 0) {
			WebtoolConsole console = WebtoolApp.getWebtoolApp()
					.getWebtoolConsole();
			if (console != null) {
				LoadTestTab tab = LoadTestTab.getTab();
				if (tab.isVisible()) {
					ProjectNode node = tab.getProject(this);
					if (node != null) {
						node.clearSites();
					}
				}
			}
		}
	}

	/**
	 * Find out if some file is really a project file without fully deserializing
	 * it into memory. Only looks at the root class name in the file to figure
	 * out the answer.
	 */
	public static boolean isProjectFile(BaseLocation file) {
		// Compares with the same fully qualified class name that readFrom requires.
		return NL_WEBTOOL_PROJECT_WEB_PROJECT.equals(getRootClassName(file));
	}

	/**
	 * Reads only the class header. The buffered stream is sniffed for XML to choose the reader,
	 * and startClass then readClassName give the root type. Any exception is logged and yields
	 * null, which isProjectFile treats as not a project.
	 */
	public static String getRootClassName(BaseLocation file) {
		BufferedInputStream is = null;
		SerializationInput in = null;
		try {
			is = new BufferedInputStream(file.openInputStream());
			if (XMLSerializationUtil.isXMLStream(is)) {
				in = new XMLSerializationInput(is, null);
			} else {
				in = new ObjectSerializationInputStream(is);
			}
			in.startClass();
			return in.readClassName();
		} catch (Exception e) {
			AppLogger.logException(e);
		} finally {
			// The reader and the buffered stream are closed in separate try blocks, so a failure
			// closing one still lets the other close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					AppLogger.logException(e);
				}
			}
		}
		return null;
	}

	public static WebProject loadProject(final BaseLocation file)
			throws IOException, ClassNotFoundException {
		// A plain open, not an import, so stored reports are shown.
		return loadProject(file, false);
	}

	public static WebProject loadProject(final BaseLocation file,
			boolean asImport) throws IOException, ClassNotFoundException {

		WebProject project = null;
		DirtyStatus status = new DirtyStatus();
		BufferedInputStream bis = new BufferedInputStream(file.openInputStream());
		try {
			SerializationInputCreator creator = null;
			// A creator is supplied only when the stream sniffs as XML; for any other stream the
			// creator stays null.
			if (XMLSerializationUtil.isXMLStream(bis)) {
				creator = new SerializationInputCreator() {
					@Override
					public SerializationInput createInput(InputStream in)
							throws IOException {
						return new XMLSerializationInput(in, null);
					}
				};
			}
			// Opening through this new DirtyStatus lets the same status be attached to the project
			// once it is read.
			SerializationInput in = status.openInputStream(bis, creator);
			try {
				project = load(file, in, asImport);
			} catch (UnsupportedVersion uv) {
				// Records on the exception the version the input expected, then rethrows it.
				uv.setExpectedVersion(in);
				throw uv;
			} finally {
				// The reader and the outer buffered stream close in their own finally blocks, so
				// both close even when load throws.
				in.close();
			}
		} finally {
			bis.close();
		}

		// Replaces the status created by the constructor with the one that read the file.
		project.status = status;
		// Anything other than a writable plain file opens locked. Example: a read-only file opens
		// with locked set, so save refuses to overwrite it once it has edits.
		if (!(file instanceof BaseFile) || !((BaseFile) file).getFile().canWrite())
			project.lock();

		return project;
	}

	/**
	 * Wraps loadProject for interactive use. Failures are logged, shown as messages and return
	 * null, and only a successful load adds the file to the recent menu.
	 */
	public static WebProject load(WebtoolApp app, BaseLocation file) {
		WebProject project = null;

		try {
			project = loadProject(file);
			if (app != null) {
				WebtoolConsole console = app.getWebtoolConsole();
				if (console != null) {
					console.addRecentSiteToMenu(file);
				}
			}
		} catch (UnsupportedVersion e) {
			AppLogger.logException(e);
			AppLogger
					.showMessage(
							WebtoolConstants.get(
									"a.newer.version.is.needed.compound",
									App.getAppName(), file.toString()),
							0);
		} catch (IOException e) {
			AppLogger.logException(e);
			AppLogger
					.showMessage(
							WebtoolConstants.get("i.o.error.compound",
									file.toString(), Util.getMessage(e)),
							0);
		} catch (ClassNotFoundException e) {
			// readFrom throws this when the root class is not a project, and the user gets a
			// generic bad-data message.
			AppLogger.showMessage(STR_FILE_CONTAINS_BAD, 0);
		}

		return project;
	}

	public static WebProject load(BaseLocation file, SerializationInput in)
			throws IOException, ClassNotFoundException {
		return load(file, in, false);
	}

	/**
	 * Registers a Loader as an application feature for the whole read so code inside readExternal
	 * can find it. Its asImport marker makes readExternal skip showing stored reports. The finally
	 * block removes the loader even when reading fails.
	 */
	private static WebProject load(BaseLocation file, SerializationInput in,
			boolean asImport) throws IOException, ClassNotFoundException {

		Loader loader = new webtool.file.Loader();

		try {
			AppFeatureProvider.addAppFeature(loader);
			if (asImport) {
				loader.putData(NL_AS_IMPORT, App.TRUE);
			}
			WebProject project = readFrom(file, in);
			// The project is handed to the loader only after it is fully read. finish is called
			// before the test suite refreshes its named objects.
			loader.putData(NL_WEB_PROJECT, project);
			loader.finish();
			if (project.tests != null) {
				project.tests.refreshNamedObjects();
			}
			return project;
		} finally {
			AppFeatureProvider.removeAppFeature(loader);
		}
	}

	/**
	 * Loads one external site file named by an old-format project. It returns false, after a
	 * message, when the file is missing or is not a site file; otherwise it returns true only when
	 * WebSite.loadFile returns a site.
	 */
	private boolean resolveFile(File file) {

		if (!file.exists()) {
			AppLogger.showMessage(WebtoolConstants.get("cannot.load.compound",
					file), 0);
			return false;
		}
		BaseFile baseFile = new BaseFile(file);
		if (!WebSite.isSiteFile(baseFile)) {
			AppLogger.showMessage(WebtoolConstants.get("cannot.load.compound",
					file), 0);
			return false;
		}

		WebSite site = WebSite.loadFile(WebtoolApp.getWebtoolApp(), this,
				baseFile);

		if (site != null)
			return true;
		return false;
	}

	/**
	 * Reads the body in two passes over the version. The first switch handles data that only newer
	 * versions put at the front, and it rejects unknown versions. The second switch starts at the
	 * version's own case and falls through to case 1, so each field is read only by versions that
	 * wrote it; inner version checks skip fields that later versions dropped or moved.
	 */
	protected final void readExternal(SerializationInput in) throws IOException,
			ClassNotFoundException {

		int version = in.readIntVersion();
		int nReports = 0;

		// Paths of external site files. They are collected during the read and resolved only after
		// the whole body has been read.
		Vector<File> files = new Vector<File>();
		boolean hasExternalSites = false;

		// Clears the PID set by the constructor, so the map holds only what the file provides.
		grsAttributes.clear();

		// data written only by the newest versions, ahead of the common part
		switch (version) {
		// Version 25 puts attributes, aux data, sites and scanning options at the front. Each aux
		// entry goes through putProjectData so relocatable values get this project as parent.
		case 25:
			SerializationUtil.readUTFStringStringMap(in, "grsAttribute",
					"name", "value", grsAttributes);
			Map<String, AuxData> readData = new HashMap<String, AuxData>();
			AuxDataHelper.readAuxData(in, readData, this);
			for (Map.Entry<String, AuxData> entry : readData.entrySet()) {
				putProjectData(entry.getKey(), entry.getValue());
			}
			// Replaces the constructor's empty container with the stored one.
			sitesContainer = WebSiteCollectionManipulator.readFrom(this, in);
			scanningOptions = ScanningOptions.readFrom(in);
			break;
		case 24:
			sitesContainer = WebSiteCollectionManipulator.readFrom(this, in);
			scanningOptions = ScanningOptions.readFrom(in);
			break;
		case 23:
			scanningOptions = ScanningOptions.readFrom(in);
			break;
		case 21:
		case 22:
			// Versions 21 and 22 store only the refresh-forms option here, and it goes into the
			// default scanning options.
			scanningOptions.setRefreshFormsOption(in.readInt("refreshForms"));
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			break;
		// Any version outside 1 to 25 fails before anything else is read.
		default:
			throw new UnsupportedVersion(version);
		}

		// each version starts at its own case and reads everything below it
		switch (version) {
		case 25:
		case 24:
		case 23:
		case 22:
		case 21:
		case 20:
			// Example for version 22: the first switch read refreshForms. Here the int below is
			// skipped because 22 is not below 22, and the redirect flag and restrictions are read
			// because 22 is below 23. Control then falls through case 19 for passwords, skips
			// cases 17 and 16, reads the long id at case 15, and continues down to the aux data at
			// case 2.
			if (version < 22) {
				// Versions 20 and 21 carry an int here that is read and discarded to keep the
				// stream aligned.
				in.readInt("");
			}
			// Before version 23 the scanning options were stored field by field, and these reads
			// rebuild them.
			if (version < 23) {
				scanningOptions.setFollowNonrestrictedRedirects(in
						.readBoolean("followNonrestrictedRedirects"));
				Vector<UrlRestriction> urlRestrictions = new Vector<UrlRestriction>();
				for (int size = in.readInt("urlRestrictionsSize"); size > 0; size--) {
					urlRestrictions.add(UrlRestriction.readFrom(in));
				}
				scanningOptions.setRestrictions(urlRestrictions);
			}
		case 19:
			if (version < 23) {
				Vector<RealmPassword> passwords = new Vector<RealmPassword>();
				for (int size = in.readInt("passwordsSize"); size > 0; size--) {
					passwords.addElement(RealmPassword.readFrom(in));
				}
				scanningOptions.setPasswords(passwords);
			}
		case 18:
		case 17:
			// Versions 17 to 19 stored only site names; each one is added as a stable restriction.
			if (version < 20) {
				Vector<UrlRestriction> urlRestrictions = scanningOptions.getRestrictions();
				for (int size = in.readInt("urlRestrictionsSize"); size > 0; size--) {
					String site = in.readUTF("site");
					scanningOptions.addStableRestriction(site, true);
				}
				scanningOptions.setRestrictions(urlRestrictions);
			}
		case 16:
			// Versions 16 and 17 carry a boolean that is discarded.
			if (version < 18) {
				in.readBoolean("");
			}
		case 15:
			// From version 15 the id is a long defaulting to 0; version 14 stored an int, read
			// just below. Older versions keep the constructor's timestamp id.
			this.id = in.readLong("id", 0L);
		case 14:
			if (version == 14) {
				this.id = in.readInt("id");
			}

			// A presence flag precedes the path data, matching writeExternal.
			if (in.readBoolean("pathData")) {
				pathData = PathData.readFrom(in, this);
			}
			currentUniqueId = in.readInt("currentUniqueId");
		case 13:
			suppressionList = SuppressionList.readFrom(in);
		case 12:
			// The dictionary is read with the allowable characters from the current dictionary
			// preferences, not from the file.
			String allowableChars = AppPreferenceProvider
					.getDictionaryPreferenceProvider().getAllowableChars();
			dictionary = WordDictionary.readFrom(in, allowableChars);
		case 11:
			// Version 11 stores a unique-id counter here that is discarded; the counter is kept
			// only from version 14 on.
			if (version == 11) {
				in.readInt("currentUniqueId");
			}
		case 10:
			// Before version 25 the attributes came here as a counted list, and setGRSAttribute
			// stores each pair.
			if (version < 25) {
				for (int size = in.readInt("grsAttributesSize"); size > 0; size--) {
					String name = in.readUTF("name");
					String value = in.readUTF("value");
					setGRSAttribute(name, value);
				}
			}
		case 9:
			if (in.readBoolean("tests")) {
				tests = (TestSuite) DefaultContext.readFrom(in, this);
			}
		case 8:
		case 7:
			// Versions 7 and up store the report flag and count here. The report bodies come last,
			// after the sites.
			storeReports = in.readBoolean("storeReports");
			nReports = in.readInt("reportsSize");
		case 6: {
			// The count is a single byte, matching writeByte in writeExternal. With zero sources,
			// dataSources stays null.
			int size = in.readByte("dataSourcesSize");
			if (size > 0) {
				dataSources = new Vector<DataSource>(size);
				for (int i = 0; i < size; i++) {
					dataSources.addElement(DataSource.readFrom(in, this));
				}
			}
		}
		case 5:
			// Versions 5 to 7 carry a flag that is read and discarded.
			if (version < 8) {
				in.readBoolean("transparent");
			}
		case 4:
			// Only versions 4 to 7 record whether sites live in separate files.
			if (version < 8) {
				hasExternalSites = in.readBoolean("hasExternalSites");
			}
		case 3:
			projName = FileUtil.readUTF(in, "projName");
		case 2:
			// Pre-25 aux entries are read one by one, and entries that read back as null are
			// dropped.
			if (version < 25) {
				for (int size = in.readInt("auxDataSize"); size > 0; size--) {
					String key = in.readUTF("key");
					AuxData aux = AuxDataHelper.readFrom(in, false, this);
					if (aux != null) {
						putProjectData(key, aux);
					}
				}
			}
		case 1:
			break;
		}

		// Versions 1 to 3 always kept sites in separate files.
		if (version < 4) {
			hasExternalSites = true;
		}

		// Before version 24 the sites follow the common part, either as file names relative to the
		// project's directory or as inline site data added to the container. Names are resolved
		// only when the project came from a plain file, because a relative name needs a parent
		// directory.
		if (version < 24) {
			for (int ct = in.readInt("sitesSize"); ct > 0; ct--) {

				if (hasExternalSites) {
					String filename = FileUtil.readUTF(in, "file");

					if (filename != null && projFile instanceof BaseFile) {
						File parent = ((BaseFile) projFile).getFile()
								.getParentFile();
						File file = new File(parent, filename);
						files.add(file);
					}
				} else {
					sitesContainer.addSite(WebSite.readFrom(this, in));
				}
			}
		}

		// Each external file is loaded and queued for deletion, so the next save can offer to
		// remove the old separate files. A file is queued even when its load failed.
		if (hasExternalSites) {
			for (File file : files) {
				resolveFile(file);
				if (oldFilesToDelete == null) {
					oldFilesToDelete = new Vector<File>();
				}
				oldFilesToDelete.add(file);
			}
		}

		// An import gets no console. Its stored reports are still read, which keeps the stream
		// aligned, but they are never shown.
		Console tempConsole = App.getAppConsole();
		Loader loader = (Loader) AppFeatureProvider.getAppFeature(Loader.class);
		if (loader != null && loader.getData(NL_AS_IMPORT) != null)
			tempConsole = null;

		final Console console = tempConsole;
		// Each report slot is filled now or later on the UI thread; slots whose display is skipped
		// stay null.
		if (nReports > 0) {
			savedReports = new ResultWindow[nReports];
		}

		for (int i = 0; i < nReports; i++) {
			// The view type picks the reader: 0 error view, 1 load-test report window, 2
			// simulation output, 3 log report, matching the bytes writeExternal writes.
			int v = in.readByte("viewType", 0);
			switch (v) {
			case 0:
				ErrorView view = ErrorView.readFrom(in, null);
				savedReports[i] = view;
				// A title gets the loaded-report wrapping only when it does not already start with
				// the prefix. Example: title T becomes the compound loaded-report title for T,
				// while a title already starting with the prefix is kept.
				if (!view.getTitle().startsWith(LOADED_REPORT))
					view.setTitle(WebtoolConstants.get(
							"loaded.report.compound", view.getTitle()));
				view.showClearMenuItem(false);
				if (console != null) {
					final ErrorView newView = view;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							ResultWindowManager rwm = console
									.getResultWindowManager();

							rwm.addWindow(newView, newView);
							console.showResults(newView);
						}
					});
				}
				// The post-open listener hears about every restored error view, whether or not a
				// console shows it.
				WebtoolApp app = WebtoolApp.getWebtoolApp();
				if (app != null && app.getPostOpenReportListener() != null) {
					app.getPostOpenReportListener().actionPerformed(
							new ActionEvent(view, 0, null));
				}
				break;

			case 1:
				final MonkeyReport mr = MonkeyReport.readFrom(in, null);
				String title = mr.getTitle();
				// A report with no title gets the fixed load-test label.
				if (title == null) {
					mr.setTitle(WebtoolConstants.get("loaded.report.load.test"));
				} else if (!title.startsWith(LOADED_REPORT)) {
					mr.setTitle(WebtoolConstants.get("loaded.report.compound",
							title));
				}
				if (console != null) {
					// The slot index is copied to a final local for the runnable, and the window
					// the console returns is stored when the runnable runs.
					final int idx = i;
					SwingUtil.invokeSoonest(new Runnable() {
						public void run() {
							ResultWindow rw = console.getResultWindow(mr, true);
							savedReports[idx] = rw;
							console.showResults(rw);
						}
					});
				}
				break;

			case 2:
				SimulationOutput so = SimulationOutput.readFrom(in);
				String id = so.getID();
				if (id == null) {
					so.setID(WebtoolConstants.get("loaded.report.load.test2"));
				} else if (!id.startsWith(LOADED_REPORT)) {
					so.setID(WebtoolConstants
							.get("loaded.report.compound", id));
				}

				if (console != null) {
					final int idx = i;
					SwingUtil.invokeSoonest(new Runnable() {
						public void run() {
							ResultWindowManager rwm = console
									.getResultWindowManager();
							ResultWindow rw = new LoadTestReportView(so);
							savedReports[idx] = rw;
							rwm.addWindow(rw, rw);
							console.showResults(rw);
						}
					});
				}
				break;
			case 3:
				final LogReport lr = LogReport.readFrom(in);
				savedReports[i] = lr;
				if (!lr.getTitle().startsWith(LOADED_REPORT))
					lr.setTitle(WebtoolConstants.get("loaded.report.compound",
							lr.getTitle()));
				if (console != null) {
					SwingUtil.invokeSoonest(new Runnable() {
						public void run() {
							lr.showReport(null);
							ResultWindowManager rwm = console
									.getResultWindowManager();
							rwm.addWindow(lr, lr);
							console.showResults(lr);
						}
					});
				}
				break;
			default:
				// An unknown view type aborts the read as an unsupported version.
				throw new UnsupportedVersion(v);
			}
		}
	}

	/**
	 * Checks that the root class is a project and otherwise throws ClassNotFoundException naming
	 * the class found. projFile is set before readExternal because old formats resolve external
	 * site names against its directory.
	 */
	public static WebProject readFrom(BaseLocation location, SerializationInput in)
			throws IOException, ClassNotFoundException {

		in.startClass();

		String className = in.readClassName();
		if (className.equals(NL_WEBTOOL_PROJECT_WEB_PROJECT)) {
			WebProject project = new WebProject();
			project.projFile = location;
			project.readExternal(in);

			in.endClass();

			return project;
		}

		throw new ClassNotFoundException(className);
	}

	/**
	 * Writes the version 25 layout in the order readExternal reads it: attributes, aux data,
	 * sites, scanning options, id, path data, unique-id counter, suppressions, dictionary, tests,
	 * report flag and count, data sources, name, and then the reports.
	 */
	protected final void writeExternal(SerializationOutput out) throws IOException {

		Vector<ResultWindow> reports = null;

		out.writeIntVersion(VERSION);

		SerializationUtil.writeUTFStringStringMap(out, grsAttributes,
				"grsAttribute", "name", "value");
		AuxDataHelper.writeAuxData(out, auxilliaryData);

		sitesContainer.writeOn(out);
		scanningOptions.writeOn(out);

		out.writeLong(id, "id", 0);
		out.writeBoolean((pathData != null), "pathData");
		if (pathData != null) {
			pathData.writeOn(out);
		}

		out.writeInt(currentUniqueId, "currentUniqueId");
		suppressionList.writeOn(out);
		dictionary.writeOn(out);

		if (tests == null) {
			out.writeBoolean(false, "tests");
		} else {
			out.writeBoolean(true, "tests");
			tests.writeOn(out);
		}

		out.writeBoolean(storeReports, "storeReports");

		// Only error views with at least one entry, report windows, log reports and load-test
		// views are kept. With no result window manager the count written is 0.
		if (storeReports) {
			ResultWindowManager manager = (ResultWindowManager) AppFeatureProvider
					.getAppFeature(ResultWindowManager.class);
			if (manager != null) {
				reports = new Vector<ResultWindow>();
				Iterator<ResultWindow> it = manager.iterator();
				while (it.hasNext()) {
					ResultWindow win = it.next();
					if (win instanceof ErrorView) {
						if (((ErrorView) win).size() > 0) {
							reports.add(win);
						}
					} else if (win instanceof ReportWindow) {
						reports.add(win);
					} else if (win instanceof LogReport) {
						reports.add(win);
					} else if (win instanceof LoadTestReportView) {
						reports.add(win);
					}
				}
			}

			int sz = reports != null ? reports.size() : 0;

			out.writeInt(sz, "reportsSize");
			// savedReports becomes exactly the windows being written, so shutdown later closes
			// them.
			savedReports = new ResultWindow[sz];
			for (int i = 0; i < sz; i++) {
				savedReports[i] = reports.elementAt(i);
			}
		} else {
			out.writeInt(0, "reportsSize");
		}

		int size = 0;
		if (dataSources != null)
			size = dataSources.size();
		out.writeByte(size, "dataSourcesSize");
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				dataSources.elementAt(i).writeOn(out);
			}
		}

		FileUtil.writeUTF(out, projName, "projName");

		// Each report is preceded by its view-type byte, and these values must match the cases in
		// readExternal.
		if (reports != null && reports.size() > 0) {
			Iterator<ResultWindow> it = reports.iterator();
			while (it.hasNext()) {
				ResultWindow win = it.next();
				if (win instanceof ErrorView) {
					out.writeByte(0, "viewType", 0);
					((ErrorView) win).writeOn(out);
				} else if (win instanceof ReportWindow) {
					out.writeByte(1, "viewType", 0);
					((ReportWindow) win).getReport().writeOn(out);
				} else if (win instanceof LoadTestReportView) {
					out.writeByte(2, "viewType", 0);
					((LoadTestReportView) win).getOutput().writeOn(out);
				} else if (win instanceof LogReport) {
					out.writeByte(3, "viewType", 0);
					((LogReport) win).writeOn(out);
				} else {
					throw new IOException(WebtoolConstants
							.get("unsupported.report.compound", Util
									.debugString(win)));
				}
			}
		}

	}

	public final void writeOn(SerializationOutput out) throws IOException {
		// if something is currently being edited, it will be lost
		// so commit any outstanding changes
		WebtoolConsole.applyChanges();

		// The class header written here is what getRootClassName and readFrom check when the file
		// is read back.
		out.startClass(this);
		out.writeClassName();

		writeExternal(out);

		out.endClass();
	}

	public WebSite lookup(int siteID) {
		return sitesContainer.lookup(siteID);
	}

	public WebSite lookup(String base) {
		return sitesContainer.lookup(base);
	}

	public WebSite lookup(URL url) {
		return sitesContainer.lookup(url);
	}

	/**
	 * Resolves a URL string to a stored item through a site lookup. A malformed URL is ignored,
	 * and the result is whatever the lookup found, possibly null.
	 */
	public StaticItem lookupItem(String url) {
		SiteLookupResult slr = new SiteLookupResult(this);
		try {
			slr.lookup(null, null, url);
		} catch (MalformedURLException e) {
			// ignore
		}
		return slr.getItem();
	}

	public boolean isRestricted(WebItem item) {
		return scanningOptions.isRestricted(item);
	}

	/**
	 * Case sensitivity comes from the site that owns the URL, and it is true when no site matches.
	 */
	public boolean isRestricted(URL url) {
		WebSite site = lookup(url);
		boolean caseSensitive = true;
		if (site != null)
			caseSensitive = site.isCaseSensitive();
		return isRestricted(url.toString(), caseSensitive);
	}

	public boolean isRestricted(String url) {
		WebSite site = lookup(url);
		boolean caseSensitive = true;
		if (site != null)
			caseSensitive = site.isCaseSensitive();
		return isRestricted(url, caseSensitive);
	}

	/**
	 * An item carrying the do-not-restrict marker is never restricted. Otherwise the sites under
	 * the NewSiteUtil.skip_site project data become extra restrictions for this check only, and
	 * the stored options are left as they are.
	 */
	public boolean isRestricted(String url, boolean caseSensitive) {
		StaticItem item = lookupItem(url);
		if (item != null && item.getData("do not restrict") != null) {
			return false;
		}

		Vector<UrlRestriction> additionalRestrictions = null;
		AuxDataVector restrictedSites = (AuxDataVector) getProjectData("NewSiteUtil.skip_site");
		if (restrictedSites != null) {
			additionalRestrictions = convertToUrlRestrictions(restrictedSites);
		}

		return scanningOptions.isRestricted(url, additionalRestrictions,
				caseSensitive);
	}

	/**
	 * Each entry's string form becomes a restriction with the flag false.
	 */
	private Vector<UrlRestriction> convertToUrlRestrictions(
			AuxDataVector restrictedSites) {
		Vector<UrlRestriction> urlRes = new Vector<UrlRestriction>();
		for (AuxData data : restrictedSites) {
			String url = data.toString();
			urlRes.add(new UrlRestriction(url, false));
		}
		return urlRes;
	}

	private String getDomain(URL url) {
		String domain = url.getHost();

		if (url.getPort() != -1) {
			domain += ":" + url.getPort();
		}

		return domain;
	}

	/**
	 * Rewrites scanning restrictions when a site's host or port changes. Nothing happens when
	 * either URL is null, when the URLs are equal, or when the domains match.
	 */
	public void updateDomainSource(URL oldUrl, URL newUrl) {
		if (oldUrl == null || newUrl == null || URLUtil.equals(oldUrl, newUrl)) {
			return;
		}

		String oldDomain = getDomain(oldUrl);
		String newDomain = getDomain(newUrl);

		if (StringUtil.equals(oldDomain, newDomain)) {
			return;
		}

		Iterator<UrlRestriction> it = scanningOptions.getRestrictions()
				.iterator();
		while (it.hasNext()) {
			UrlRestriction urlRez = it.next();
			String u = urlRez.getUrl();
			if (u != null) {
				int idx = u.indexOf(oldDomain);
				if (idx == -1) {
					continue;
				}
				String str = u.substring(idx + oldDomain.length());
				if (str.length() == 0 || str.charAt(0) == '/') {
					urlRez.setUrl(StringUtil.replaceFirst(u, oldDomain,
							newDomain));
				}
			}
		}
	}

	public Iterator<WebSite> getSites() {
		return sitesContainer.getSites();
	}

	public Iterator<WebSite> getHTTPSites() {
		return sitesContainer.getHTTPSites();
	}

	public int httpSitesCount() {
		return sitesContainer.httpSitesCount();
	}

	/**
	 * Prefers the explicit name, then the file name, then the new-project label; the site
	 * container sees this through the name provider.
	 */
	public String toString() {
		if (projName != null) {
			return projName;
		}
		if (projFile == null) {
			return STR_NEW_PROJECT;
		} else {
			return projFile.getName();
		}
	}

	public boolean contains(WebSite site) {
		return sitesContainer.containsSite(site);
	}

	public boolean iterate(Tool tool, BatchContext batchContext, Context context)
			throws InterruptedException {
		return sitesContainer.iterate(tool, batchContext, context);
	}

	public boolean hasNestedItems() {
		return true;
	}

	public boolean contains(ToolUsable usable, boolean recurse) {
		return sitesContainer.contains(usable, recurse);
	}

	public Vector<String> getArguments() {
		return null;
	}

	public WebSite elementAt(int index) {
		return sitesContainer.getSiteAt(index);
	}

	public int indexOf(WebSite site) {
		return sitesContainer.getIndexOfSite(site);
	}

	public int size() {
		return sitesContainer.getSitesCount();
	}

	/**
	 * Asserts that it is off the Swing thread. Refresh runs without asking when there is no
	 * console or no HTTP site; otherwise it runs only when the refresh dialog returns true.
	 */
	public final void refresh(WebtoolApp app) throws InterruptedException {
		SwingUtil.assertNotSwingThread();

		WebtoolConsole console = app.getWebtoolConsole();

		if (console == null || httpSitesCount() == 0
				|| RefreshDialog.getRefreshDialog(null)) {
			WebSiteLoader wsl = new WebSiteLoader(app, this, null);
			wsl.refresh();
		}
	}

	public final void flushTextEdits(Console console) {
		Iterator<WebSite> it = sitesContainer.getSites();

		while (it.hasNext()) {
			WebSite site = it.next();
			site.flushTextEdits(console);
		}
	}

	/**
	 * Stops at the first site with pending text edits.
	 */
	public final boolean hasTextEdits() {
		Iterator<WebSite> it = sitesContainer.getSites();

		while (it.hasNext()) {
			WebSite site = it.next();
			if (site.hasTextEdits())
				return true;
		}

		return false;
	}

	/**
	 * Removes the key from every site and, when present, from the path data.
	 */
	public final void clearData(String key) {
		Iterator<WebSite> it = sitesContainer.getSites();

		while (it.hasNext()) {
			WebSite site = it.next();
			site.clearData(key);
		}

		if (pathData != null)
			pathData.clearData(key);
	}

	/**
	 * Judged by the status object that handled the last load or save.
	 */
	public final boolean isDirty() {
		return status.isDirty(this);
	}

	public boolean hasHTTPConnection() {
		return sitesContainer.hasHTTPConnection();
	}

	public boolean isLocal() {
		return sitesContainer.isLocal();
	}

	/**
	 * Saves the project, asking the user for a file name when the project has
	 * no file yet or when saveAs is set.
	 */
	public boolean save(JFrame frame, boolean saveAs) {

		// A project loaded from a non-file location can only be written with Save As; a plain save
		// shows a message and returns false.
		if (projFile != null && !(projFile instanceof BaseFile) && !saveAs) {
			AppLogger.showMessage(WebtoolConstants.get("cannot.save.compound",
					projFile), 0);
			return false;
		}

		BaseLocation oldFile = null;
		File currentFile = null;
		// oldFile remembers the current file so a cancelled dialog or a failed write can restore
		// it.
		if (projFile instanceof BaseFile) {
			currentFile = ((BaseFile) projFile).getFile();
			oldFile = projFile;
		}

		// A backup of the existing file is taken only for an in-place save when the preference
		// asks for one. A failed backup is reported but does not stop the save.
		if (AppPreferenceProvider.getMiscPreferenceProvider()
				.getDefaultFileBackup()
				&& !saveAs && currentFile != null) {
			try {
				FileUtil.backup(currentFile.getAbsolutePath());
			} catch (IOException e) {
				AppLogger.showMessage(WebtoolConstants.get(
						"unable.to.save.compound2", currentFile.getName()),
						0);
			}
		}

		// Without a frame no dialog is shown, so an unsaved project then reaches the null check
		// below and returns false.
		if ((currentFile == null || saveAs) && frame != null) { // ask the user
			// for a file
			// name

			WebtoolApp app = WebtoolApp.getWebtoolApp();
			String stringDefaultPath;
			// The dialog opens in the sticky directory for a new project, or at the current file
			// for Save As.
			if (currentFile == null) {
				stringDefaultPath = app.getStickyDirectory();
			} else {
				stringDefaultPath = currentFile.getPath();
			}
			JFileChooser filechooser;
			if (stringDefaultPath == null) {
				filechooser = new JFileChooser();
			} else {
				filechooser = new JFileChooser(stringDefaultPath);
			}

			if (currentFile != null) {
				filechooser.setSelectedFile(currentFile);
			}

			filechooser.setDialogTitle(STR_SAVE_PROJECT_AS);
			FileFilter foo = new ExtensionFileFilter(NL_WKJ,
					STR_PROJECT_FILES);
			filechooser.addChoosableFileFilter(foo);
			filechooser.setFileFilter(foo);
			boolean approved = false;
			// The loop reopens the dialog after an invalid name or a refused overwrite, and it
			// ends on approval or cancel.
			while (filechooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
				File file = filechooser.getSelectedFile();
				// Rejects a colon anywhere from the third character on, which still allows a drive
				// letter. Example: C:\p\a.wkj passes and C:\p\a:b.wkj is rejected.
				if (file.getAbsolutePath().indexOf(':', 2) >= 0) {
					JOptionPane.showMessageDialog(frame, WebtoolConstants.get(
							"filename.is.invalid.compound", file.getPath()),
							STR_NAME_INVALID, JOptionPane.ERROR_MESSAGE);
					continue;
				}

				File parent = file.getParentFile();
				// Missing parent directories are created before the name is accepted.
				if (!parent.exists()) {
					parent.mkdirs();
				}

				currentFile = file;
				// projFile is set on each pass, so the cancel path below must put oldFile back.
				setFile(new BaseFile(file));

				String ext = ".wkj";
				String projFileName = currentFile.getName();
				// The extension is appended when the name lacks it, compared ignoring case.
				// Example: report becomes report.wkj, while Report.WKJ is kept.
				if (!projFileName.toLowerCase().endsWith(ext)) {
					currentFile = new File(currentFile.getParent(),
							projFileName + ext);
					setFile(new BaseFile(currentFile));
				}

				// The overwrite check uses the name after the extension was added; any answer but
				// yes reopens the dialog.
				if (currentFile.exists()
						&& JOptionPane.showConfirmDialog(frame, WebtoolConstants
								.get("file.already.exists.compound2",
										currentFile)
								+ "\n" + STR_DO_YOU_WANT, STR_FILE_EXISTS, 0) != 0) {
					continue;
				}

				// The chosen directory becomes the sticky default for later dialogs.
				app.setStickyDirectory(currentFile.getParent());
				approved = true;
				break;
			}

			if (!approved) {
				projFile = oldFile;
				return false;
			}
		}

		if (currentFile == null) {
			return false;
		}

		WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
		if (console != null) {
			// An open project panel is given the new file.
			Component c = console.getCurrentConfiguration();
			if (c instanceof WebProjectPanel) {
				((WebProjectPanel) c).setFile(projFile);
			}
		}

		// if we are the same file as our previous file
		// and we are "locked" AND not dirty then
		// We're going to allow this "save" through.
		// otherwise we KICK them OUT.
		boolean isOptional = false;
		// A save is optional when the file is unchanged and nothing is dirty.
		if (oldFile != null && oldFile.equals(projFile) && !isDirty()) {
			isOptional = true;
		}

		// A locked project with changes refuses to overwrite its own file, though saving it under
		// a new name still goes through.
		if (locked && projFile.equals(oldFile) && !isOptional) {
			AppLogger.showMessage(WebtoolConstants.get(
					"project.file.is.compound", currentFile.getAbsolutePath()),
					0);

			return false;
		}

		// A locked, unchanged project reports success without writing.
		if (isOptional && locked) {
			return true;
		}

		return save(currentFile, oldFile);
	}

	/**
	 * Writes the project to the given file and returns true on success. The data goes first to a
	 * temporary sibling file; only when that is complete is the target deleted and replaced by a
	 * copy, so a failed write leaves the old project file intact. failureResetFile, when not null,
	 * becomes projFile again after an I/O failure.
	 */
	public boolean save(File file, BaseLocation failureResetFile) {

		// we'll need to reset our file here...
		projFile = new BaseFile(file);
		// save our own file...
		File parent = file.getParentFile();

		boolean verbose = false;

		if (verbose) {
			System.out.println(NL_ATTEMPTING_SAVE_PROJECT);
			System.out.println(NL_FILE_EXISTS + file.getAbsolutePath() + " "
					+ file.exists());
		}

		SerializationOutput out = null;
		File alternate = null;

		try {

			// write to an alternate file first, then copy it over the project
			// file
			alternate = new File(parent, WebtoolConstants.get("saving.compound",
					file.getName()));
			if (verbose) {
				System.out.println(NL_ALT_EXISTS + alternate.getAbsolutePath()
						+ " " + alternate.exists());
			}

			// A leftover temporary file from an earlier attempt is removed first.
			if (alternate.exists()) {
				alternate.delete();
			}

			// write to the alternate file
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			// The product and service-pack versions go into the output context together with the
			// format creator.
			String productVersion = app != null ? app.getVersionObject()
					.toString() : null;
			String spVersion = ServicePack.getVersion();

			SerializationOutputCreator creator = null;
			// XML output is chosen when the test-file-format preference is 1; otherwise the
			// creator stays null.
			boolean useXML = AppPreferenceProvider.getMiscPreferenceProvider()
					.getTestFileFormat() == 1;
			if (useXML) {
				creator = new XMLSerializationOutputCreator();
			}

			// The output is opened through the DirtyStatus, the same object isDirty consults.
			out = status.openOutputStream(alternate,
					new SerializationOutputContext(productVersion, spVersion,
							creator, "SOAtestProject"));

			// Write the file...
			try {
				// The stream is closed in a finally so the temporary file is released even when
				// writing throws; the outer catch then cleans up.
				writeOn(out);
			} finally {
				out.close();
			}

			if (verbose) {
				System.out.println(NL_DONE_WRITING_ALTERNATE);
				System.out.println(NL_ALT_EXISTS + alternate.getAbsolutePath()
						+ " " + alternate.exists());
			}

			// blow away the old
			file.delete();

			if (verbose) {
				System.out.println(NL_DONE_DELETING_OLD);
				System.out.println(NL_FILE_EXISTS + file.getAbsolutePath() + " "
						+ file.exists());
				System.out.println(NL_ALT_EXISTS + alternate.getAbsolutePath()
						+ " " + alternate.exists());
			}

			// copy the new to the old
			boolean success = false;
			try {
				// If the copy fails, the exception is logged and the temporary file is kept, with
				// its name shown in the message, because the target has already been deleted and
				// the temporary file holds the new data.
				FileUtil.copy(alternate, file);
				if (verbose) {
					System.out.println(NL_DONE_COPYING);
					System.out.println(NL_FILE_EXISTS + file.getAbsolutePath()
							+ " " + file.exists());
					System.out.println(NL_ALT_EXISTS
							+ alternate.getAbsolutePath() + " "
							+ alternate.exists());
				}

				// delete the alternate
				alternate.delete();

				if (verbose) {
					System.out.println(NL_DONE_DELETING_ALTERNATE);
					System.out.println(NL_FILE_EXISTS + file.getAbsolutePath()
							+ " " + file.exists());
					System.out.println(NL_ALT_EXISTS
							+ alternate.getAbsolutePath() + " "
							+ alternate.exists());
				}
				success = true;

			} catch (IOException e) {
				AppLogger.logException(e);
			}

			if (!success) {
				AppLogger.showMessage(WebtoolConstants.get(
						"saving.failed.check.compound", alternate.getName()),
						0);
				return false;
			}

			// let source control know about the saved file
			WebtoolApp.logFile(file);
			Communicator.save(file, NL_PROJECTS);

			WebtoolConsole console = null;
			if (app != null) {
				console = app.getWebtoolConsole();
			}
			if (console != null) {
				console.addRecentSiteToMenu(projFile);
			}

			// The obsolete-file prompt appears only when a console exists, and it lists names four
			// per line. Example: six files a to f give an indented line a, b, c, d and then a line
			// e, f.
			if (console != null && oldFilesToDelete != null) {
				StringBuffer b = new StringBuffer(STR_FOLLOWING_FILES_NO + "\n"
						+ STR_INFORMATION_HAS_BEEN + "\n");

				Iterator<File> it = oldFilesToDelete.iterator();
				boolean first = true;
				int ct = 0;
				while (it.hasNext()) {
					File f = it.next();
					ct++;

					if (first) {
						first = false;
						b.append("    ");
					} else {
						b.append(", ");
					}

					b.append(f.getName());

					// After every fourth name, when more names follow, a line break is added and
					// the next name starts a new indented line.
					if (ct == 4 && it.hasNext()) {
						ct = 0;
						b.append("\n");
						first = true;
					}
				}
				b.append("\n" + STR_DO_YOU_WANT2);

				if (JOptionPane.showConfirmDialog(console, b.toString(),
						STR_DELETE_OBSOLETE_FILES, 0) == JOptionPane.OK_OPTION) {

					it = oldFilesToDelete.iterator();
					while (it.hasNext()) {
						File f = it.next();
						f.delete();
					}
				}

				// The list is cleared whether or not the user agreed, so the prompt appears once.
				oldFilesToDelete = null;
			}

			WebtoolApp.showSavedMessage(projFile);
			return true;
		} catch (IOException e) {
			AppLogger.logException(e);
			AppLogger.showMessage(WebtoolConstants.get(
					"exception.saving.file.compound", e.getMessage()),
					0);

		} // end try/catch

		// Failure cleanup closes the output again and removes the temporary file; errors from
		// either step are only logged.
		if (out != null) {
			try {
				out.close();
			} catch (Exception e2) {
				AppLogger.logException(e2);
			}
		}

		if (alternate != null) {
			try {
				alternate.delete();
			} catch (Exception e2) {
				AppLogger.logException(e2);
			}
		}

		// projFile was set to the target at the start. It is put back to the given location so a
		// failed save does not leave the project pointing at a file it never wrote.
		if (failureResetFile != null) {
			projFile = failureResetFile;
		}

		return false;
	}

	/**
	 * A null or blank string clears the location; any other string is trimmed first.
	 */
	public final void setFile(String file) {
		if (file == null || file.trim().length() == 0) {
			projFile = null;
		} else {
			projFile = new BaseFile(new File(file.trim()));
		}
	}

	public final void setFile(BaseLocation location) {
		projFile = location;
	}

	/**
	 * Path of a plain-file location, or null for other locations and for an unsaved project.
	 */
	public final String getFile() {
		return (projFile instanceof BaseFile) ? ((BaseFile) projFile).getFile()
				.getPath() : null;
	}

	public final BaseLocation getProjectFile() {
		return projFile;
	}

	/**
	 * True as soon as one site is publishable.
	 */
	public final boolean isPublishable(boolean allTargets) {
		Iterator<WebSite> it = sitesContainer.getSites();

		while (it.hasNext()) {
			WebSite site = it.next();
			if (site.isPublishable(allTargets))
				return true;
		}
		return false;
	}

	public final Vector<RealmPassword> getPasswords() {
		return scanningOptions.getPasswords();
	}

	/**
	 * Indexes the scanning options' password list; an index out of range throws as
	 * Vector.elementAt does.
	 */
	public final RealmPassword getPassword(int index) {
		return (RealmPassword) scanningOptions.getPasswords().elementAt(index);
	}

	/**
	 * Finds the stored password matching realm and URL, using the owning site's case sensitivity
	 * (true when no site matches); create is passed on to the matching helper.
	 */
	public RealmPassword getPassword(String realm, URL url, boolean create,
			boolean ntlm) {

		WebSite site = lookup(url);
		boolean caseSensitive = true;
		if (site != null) {
			caseSensitive = site.isCaseSensitive();
		}
		return PasswordProviderUtil.getMatchingPassword(realm, url, null, null,
				ntlm, caseSensitive, scanningOptions.getPasswords(), create);
	}

	public void addPassword(RealmPassword password) {
		scanningOptions.addPassword(password);
	}

	/**
	 * Works on the application's current project and returns false when none is open.
	 */
	public static boolean addProjectPassword(RealmPassword password) {
		WebProject project = WebtoolApp.getWebtoolApp().getProject();
		if (project == null) {
			return false;
		}
		project.addPassword(password);
		return true;
	}

	public static boolean addProjectPassword(String realm, String username,
			String password, String url, boolean ntlm)
			throws MalformedURLException {
		// new URL throws MalformedURLException for a bad url before anything is stored.
		RealmPassword pass = new RealmPassword(realm, username, password,
				new URL(url), ntlm);
		return addProjectPassword(pass);
	}

	public static void removeProjectPasswords() {
		WebProject project = WebtoolApp.getWebtoolApp().getProject();
		if (project == null) {
			return;
		}
		project.removePasswords();
	}

	public void removePasswords() {
		scanningOptions.removePasswords();
	}

	public final void removePassword(int index) {
		scanningOptions.removePassword(index);
	}

	public CookieJar getCookieJar() {
		return sitesContainer.getCookieJar();
	}

	public ECMAConfiguration getConfiguration() {
		return sitesContainer.getConfiguration();
	}

	/**
	 * Created on first use and kept until shutdown.
	 */
	public PathManager getPaths() {
		if (paths == null) {
			paths = new PathManager(this);
		}

		return paths;
	}

	/**
	 * Starts the path data and then, when a console exists, adjusts the tabs on the UI thread.
	 */
	public void startup(WebtoolApp app) {
		if (pathData != null) {
			pathData.startup(app, this);
		}

		final WebtoolConsole console = app.getWebtoolConsole();
		if (console == null) {
			return;
		}

		SwingUtil.invokeSoonest(new Runnable() {
			public void run() {
				// Showing the path tree or the tests may switch tabs. revert records that, so the
				// project tab can be brought back if it was the one selected.
				Component oldTab = console.getSelectedTab();
				boolean revert = false;

				PathManager paths = getPaths();
				if (console != null && paths.size() > 0
						&& !(oldTab instanceof PathTab)) {
					PathTree.display(WebProject.this);
					revert = true;
				}

				if (tests != null) {
					if (!tests.isVisible()) {
						tests.show(false);
						revert = true;
					}

					// A project with tests and no sites lands on the tests tab instead, which
					// cancels the revert.
					if (sitesContainer.getSitesCount() == 0) {
						ConsoleComponent c = console
								.getTab(WebProject.STR_TESTS);
						if (c != null) {
							console.showTab(WebProject.STR_TESTS);
							revert = false;
						}
					}
				}
				if (revert && oldTab != null) {
					ConsoleComponent cc = console
							.getTab(WebProject.STR_PROJECT);
					if (cc != null && oldTab == cc.getComponent()) {
						console.showTab(WebProject.STR_PROJECT);
					}
				}

			}
		});

	}

	/**
	 * Gives every ProjectContext among the aux data a chance to act before a save or a shutdown.
	 */
	public void saving(WebtoolApp app) {
		Iterator<AuxData> it = getProjectData();

		while (it.hasNext()) {
			AuxData o = it.next();
			if (o instanceof ProjectContext) {
				((ProjectContext) o).saving(app, this);
			}
		}
	}

	/**
	 * Order matters here. Contexts see saving first; then the path and test views are closed and
	 * dropped, contexts get shutdown, the configuration is closed, and finally the restored or
	 * saved report windows are closed.
	 */
	public void shutdown(WebtoolApp app) {
		saving(app);

		if (paths != null) {
			paths.clearTab();
			paths = null;
		}

		if (tests != null) {
			TestTreePanel panel = tests.findTestTreePanel();
			if (panel != null) {
				panel.close();
			}
			tests = null;
		}

		Iterator<AuxData> it = getProjectData();

		while (it.hasNext()) {
			AuxData o = it.next();
			if (o instanceof ProjectContext) {
				((ProjectContext) o).shutdown(app, this);
			}
		}

		WebtoolConsole console = app.getWebtoolConsole();
		if (console != null) {
			console.closeConfiguration(this);
		}

		if (savedReports != null) {
			for (int i = 0; i < savedReports.length; i++) {
				if (savedReports[i] != null) {
					savedReports[i].close();
				}
			}
		}
	}

	/**
	 * Keyed auxiliary data, created on the first put; since version 25 it is written as one block.
	 */
	private Hashtable<String, AuxData> auxilliaryData = null;

	public final void putProjectData(String key, AuxData value) {
		if (auxilliaryData == null) {
			auxilliaryData = new Hashtable<String, AuxData>();
		}
		// Relocatable values are re-parented to this project so their branch lookups resolve here.
		if (value instanceof RelocatableBranch) {
			((RelocatableBranch) value).setParentBranch(this);
		}
		auxilliaryData.put(key, value);
	}

	public final Object getProjectData(String key) {
		return auxilliaryData == null ? null : auxilliaryData.get(key);
	}

	public final Iterator<AuxData> getProjectData() {
		if (auxilliaryData == null) {
			// An empty iterator spares callers a null check when nothing is stored.
			return new EmptyIterator();
		} else {
			return auxilliaryData.values().iterator();
		}
	}

	public final void clearProjectData(String key) {
		if (auxilliaryData != null) {
			auxilliaryData.remove(key);
		}
	}

	/**
	 * Drops the whole table; getProjectData then returns an empty iterator.
	 */
	public final void clearProjectData() {
		auxilliaryData = null;
	}

	public String getName() {
		return projName;
	}

	/**
	 * Trims the name and stores null for a blank one, so toString falls back to the file name.
	 */
	public void setName(String name) {
		if (name != null) {
			name = name.trim();
			if (name.length() == 0) {
				name = null;
			}
		}

		projName = name;
	}

	/**
	 * Clears temporary items of all sites, including untested scripts.
	 */
	public void cleanTemps(EraseListener listener) {
		cleanTemps(true, listener);
	}

	public void cleanTemps(boolean killUntestedScripts) {
		cleanTemps(killUntestedScripts, null);
	}

	/**
	 * Every cleanTemps overload ends here. The sites do the cleaning, and the application is then
	 * told the project finished.
	 */
	public void cleanTemps(boolean killUntestedScripts, EraseListener listener) {
		sitesContainer.cleanTemps(killUntestedScripts, listener);
		WebtoolApp.getWebtoolApp().finished(this);
	}

	/**
	 * Marking tags untested items, found by MIME type or by the untested marker, with a transient
	 * oldtemp marker. Unmarking clears that marker from every item.
	 */
	private void markItem(WebItem item, boolean mark) {
		if (mark) {
			if (WebItem.UNTESTED.equals(item.getMIMEType())
					|| item.getData("untested") != null) {
				item.putData("oldtemp",
						WebItem.TRANSIENT_TRUE);
			}
		} else {
			item.clearData("oldtemp");
		}
	}

	/**
	 * Walks every item of every site, plus each script argument of an item, cast to ScriptItem.
	 */
	public void markTemps(boolean mark) {
		Iterator<WebSite> it = sitesContainer.getSites();
		while (it.hasNext()) {
			WebSite site = it.next();

			Enumeration<StaticItem> e2 = site.allElements();
			while (e2.hasMoreElements()) {
				WebItem item = e2.nextElement();
				markItem(item, mark);

				AuxDataVector vec = item.getScriptArgs();
				if (vec != null) {
					Iterator<AuxData> e3 = vec.iterator();
					while (e3.hasNext()) {
						markItem((ScriptItem) e3.next(), mark);
					}
				}
			}
		}
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void lock() {
		locked = true;
	}

	public final void unlock() {
		locked = false;
	}

	public WebSite createWebSite(String url) throws MalformedURLException {
		return createWebSite(url, false);
	}

	public WebSite createWebSite(String url, boolean createPage)
			throws MalformedURLException {
		return createWebSite(url, createPage, true, false);
	}

	public WebSite createWebSite(String url, boolean createPage,
			boolean addToProject, boolean domainRestriction)
			throws MalformedURLException {
		WebSite site = sitesContainer.createWebSite(url, createPage,
				addToProject);
		site.setProject(this);

		// By default, each site is limited to the specification of base URL.
		scanningOptions.insertRestriction(url, true, domainRestriction,
				site.isCaseSensitive());

		if (addToProject) {
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			app.finished(this);
		}

		return site;
	}

	/**
	 * Check-in and revert lock the project and check-out unlocks it. Each one refreshes the status
	 * bar, so it expects a console.
	 */
	public void logCheckIn() {
		locked = true;
		WebtoolApp.getWebtoolApp().getWebtoolConsole().refreshStatusBar();
	}

	public void logRevert() {
		locked = true;
		WebtoolApp.getWebtoolApp().getWebtoolConsole().refreshStatusBar();
	}

	public void logCheckOut() {
		locked = false;
		WebtoolApp.getWebtoolApp().getWebtoolConsole().refreshStatusBar();
	}

	public DirtyStatus getDirtyStatus() {
		return status;
	}

	/**
	 * reloads a project
	 */
	public void reload() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		// projFile is read from this instance after closing, so the reopen uses the location this
		// project had.
		app.closeProject(false);

		try {
			app.openProject(projFile);
		} catch (CancelException e) {
			// ignore
		}
	}

	/**
	 * Clears cookies for all sites in a project
	 */
	public void clearCookies() {
		// Empties each site's cookie vector in place; sites without a jar or a cookie list are
		// skipped.
		Iterator<WebSite> it = getSites();
		while (it.hasNext()) {
			WebSite site = it.next();

			CookieJar jar = site.getCookieJar();
			if (jar == null) {
				continue;
			}

			Vector<Cookie> v = jar.getCookies();
			if (v == null) {
				continue;
			}

			// remove all Cookies from the vector
			v.removeAllElements();
		}
	}

	/**
	 * Replaces an equal source in place, keeping its position, or appends a new one. Either way
	 * the source is parented to this project.
	 */
	public void updateDataSource(DataSource source) {
		if (dataSources == null) {
			dataSources = new Vector<DataSource>();
		}
		source.setParentBranch(this);
		int index = dataSources.indexOf(source);
		if (index != -1) {
			dataSources.setElementAt(source, index);
		} else {
			dataSources.addElement(source);
		}
	}

	public void removeDataSource(DataSource source) {
		if (dataSources != null) {
			dataSources.removeElement(source);
		}
	}

	public void removeDataSources() {
		dataSources = null;
	}

	public Vector<DataSource> getDataSources() {
		return dataSources;
	}

	/**
	 * Returns the first source whose name equals the given one, or null.
	 */
	public DataSource getDataSource(String name) {
		if (dataSources != null) {
			Iterator it = dataSources.iterator();
			while (it.hasNext()) {
				DataSource source = (DataSource) it.next();
				if (source.getName().equals(name)) {
					return source;
				}
			}
		}
		return null;
	}

	/**
	 * The named objects are the application's plus this project's data sources, chained only when
	 * sources exist.
	 */
	public Iterator<? extends NamedObject> getNamedObjects() {
		Iterator<? extends NamedObject> it = WebtoolApp.getWebtoolApp()
				.getNamedObjects();
		if (dataSources == null) {
			return it;
		}
		Iterator[] it2 = new Iterator[] { it, dataSources.iterator() };
		return new ComboIterator(it2);
	}

	public static boolean getAllowDataSources() {
		return allowDataSources;
	}

	public static void setAllowDataSources(boolean allow) {
		allowDataSources = allow;
	}

	public void addReferencedColumnNames(Set<String> columnNames) {
	}

	public boolean getStoreReports() {
		return storeReports;
	}

	/**
	 * Also stores the choice as the preference that later projects start from.
	 */
	public void setStoreReports(boolean store) {
		storeReports = store;
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			app.getWebtoolPreferences().setStoreReportsInProject(store);
		}
	}

	/**
	 * Any previous suite is closed first through clearTests.
	 */
	public void setTests(TestSuite newTests) {
		clearTests();
		if (newTests != null) {
			tests = newTests;
			tests.setParentBranch(this);
			if (allowTestSuiteLoadTest) {
				WebtoolConsole console = WebtoolApp.getWebtoolApp()
						.getWebtoolConsole();
				if (console != null) {
					LoadTestTab tab = LoadTestTab.getTab();
					if (tab.isVisible()) {
						tests.createLoadTestConfig();
					}
				}
			}
		}
	}

	/**
	 * With create set and no suite present, an empty suite is made and installed through setTests.
	 */
	public TestSuite getTests(boolean create) {
		if (tests == null && create) {
			setTests(new TestSuite());
		}
		return tests;
	}

	/**
	 * Closes the test tree panel and clears the tests from this project's load-test node before
	 * dropping the suite.
	 */
	public void clearTests() {
		if (tests != null) {
			TestTreePanel panel = tests.findTestTreePanel();
			if (panel != null) {
				panel.close();
			}

			WebtoolConsole console = WebtoolApp.getWebtoolApp()
					.getWebtoolConsole();
			if (console != null) {
				LoadTestTab tab = LoadTestTab.getTab();
				if (tab.isVisible()) {
					ProjectNode node = tab.getTree().getProject(this);
					if (node != null) {
						node.clearTests();
					}
				}
			}

			tests = null;
		}
	}

	/**
	 * A null value removes the key, since a Hashtable cannot hold null values.
	 */
	public void setGRSAttribute(String name, String value) {
		if (value == null) {
			grsAttributes.remove(name);
		} else {
			grsAttributes.put(name, value);
		}
	}

	public void setAttributes(AttributeHandler handler) {
		setAttributes(handler, true);
	}

	/**
	 * PROJECT and PID keep their names, and every other attribute gets a User-Attribute prefix.
	 * Example: owner=qa is exported as User-Attribute: owner=qa.
	 */
	public void setAttributes(AttributeHandler handler, boolean useDefault) {
		// Project Attributes
		for (Map.Entry<String, String> entry : grsAttributes.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			if (name.equals("PROJECT") || name.equals("PID")) {
				handler.setAttribute(name, value);
			} else {
				handler.setAttribute("User-Attribute: " + name, value);
			}
		}
	}

	public Hashtable<String, String> getGRSAttributes() {
		return grsAttributes;
	}

	/**
	 * Post-increment: returns the current value and then advances. Example: at 5 it returns 5, and
	 * the next call returns 6.
	 */
	public int getUniqueId() {
		return currentUniqueId++;
	}

	/**
	 * Returns the value the next getUniqueId call will hand out, without advancing.
	 */
	public int getLastUniqueId() {
		return currentUniqueId;
	}

	public final WordDictionary getDictionary() {
		return dictionary;
	}

	public final void setDictionary(WordDictionary d) {
		dictionary = d;
	}

	public final SuppressionList getSuppressionList() {
		return suppressionList;
	}

	public PathData getPathData(boolean create) {
		if (pathData == null && create) {
			pathData = new PathData();
		}
		return pathData;
	}

	public void clearPathData() {
		pathData = null;
	}

	/**
	 * Depth-first search over each root in turn, with children searched before later siblings. The
	 * first item with the id wins; null when none matches.
	 */
	public BrowserItem getBrowserItemById(int id) {
		BrowserItem ret = null;
		if (pathData != null) {
			Iterator<BrowserItem> roots = pathData.getRoots();
			while (roots.hasNext()) {
				BrowserItem item = roots.next();
				ret = getBrowserItemById(item, id);
				if (ret != null) {
					break;
				}
			}
		}
		return ret;
	}

	private BrowserItem getBrowserItemById(BrowserItem item, int id) {
		if (item.getUniqueId() == id) {
			return item;
		}
		BrowserItem result = null;
		Vector<BrowserItem> children = item.getChildren();
		if (children != null) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				BrowserItem bi = (BrowserItem) it.next();
				result = getBrowserItemById(bi, id);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	public long getProjectID() {
		return id;
	}

	/**
	 * A snapshot of everything that may reference a data source: path leaves, profiles in the
	 * MonkeyInfo project data, and the form tests in every item's formdata across all sites.
	 */
	private Iterator<DataSourceUser> getDataSourceUsers() {
		Vector<DataSourceUser> v = new Vector<DataSourceUser>();

		if (pathData != null) {
			for (BrowserItem bi : pathData.getLeaves()) {
				v.add(bi);
			}
		}

		MonkeyInfo info = (MonkeyInfo) getProjectData("MonkeyInfo");
		if (info != null) {
			Enumeration<MonkeyProfile> enumr = info.getProfiles();
			while (enumr.hasMoreElements()) {
				v.add(enumr.nextElement());
			}
		}

		Iterator<WebSite> it = getSites();
		while (it.hasNext()) {
			WebSite site = it.next();
			Enumeration<StaticItem> enumr = site.allElements();
			while (enumr.hasMoreElements()) {
				WebItem item = enumr.nextElement();
				FormData data = (FormData) item.getData("formdata");
				if (data != null) {
					Iterator<Form> it2 = data.iterator();
					while (it2.hasNext()) {
						Form f = it2.next();
						for (int i = 0; i < f.getNumTests(); i++) {
							v.add(f.getFormTest(i));
						}
					}
				}
			}
		}

		return v.iterator();
	}

	public void addDataSources(TopBatchContext context) {
		Iterator<DataSourceUser> it = getDataSourceUsers();
		while (it.hasNext()) {
			DataSourceUser user = it.next();
			user.addDataSources(context);
		}
	}

	/**
	 * After the users, the rename is also passed to each data source.
	 */
	public void dataSourceNameChanged(String oldName, String newName) {
		Iterator<DataSourceUser> it = getDataSourceUsers();
		while (it.hasNext()) {
			DataSourceUser user = it.next();
			user.dataSourceNameChanged(oldName, newName);
		}

		if (dataSources != null) {
			for (DataSource ds : dataSources) {
				ds.dataSourceNameChanged(oldName, newName);
			}
		}
	}

	public boolean directlyUsesDataSource(String name) {
		return false;
	}

	/**
	 * Visits this project first, then the users, then each data source.
	 */
	public void acceptVisitor(DataSourceUserVisitor visitor) {
		visitor.visit(this);

		Iterator<DataSourceUser> it = getDataSourceUsers();
		while (it.hasNext()) {
			DataSourceUser user = it.next();
			user.acceptVisitor(visitor);
		}

		if (dataSources != null) {
			for (DataSource ds : dataSources) {
				ds.acceptVisitor(visitor);
			}
		}
	}

	/**
	 * Falls back to the first data source when no name matches, so it returns null only when there
	 * are no sources.
	 */
	public DataSource findBestDataSource(String name) {
		DataSource source = getDataSource(name);
		if (source == null && dataSources != null && !dataSources.isEmpty()) {
			return dataSources.firstElement();
		}
		return source;
	}

	public DataSource resolveDataSource(String name) {
		return getDataSource(name);
	}

	public SortedSet<String> getDataSourceNames(Branch b) {
		return getDataSourceNames(true);
	}

	public SortedSet<String> getPrimitiveDataSourceNames() {
		return getDataSourceNames(false);
	}

	/**
	 * Sorted names of the writable sources only.
	 */
	public SortedSet<String> getWritableDataSourceNames() {
		SortedSet<String> set = new TreeSet<String>();
		if (dataSources != null) {
			for (DataSource ds : dataSources) {
				if (ds.isWritable()) {
					set.add(ds.getName());
				}
			}
		}
		return set;
	}

	/**
	 * Writable sources are never listed, and compound ones are skipped unless includeCompounds is
	 * set. The TreeSet sorts the names and merges duplicates.
	 */
	private SortedSet<String> getDataSourceNames(boolean includeCompounds) {
		SortedSet<String> set = new TreeSet<String>();
		if (dataSources != null) {
			for (DataSource source : dataSources) {
				if (!includeCompounds && source.isCompound()) {
					continue;
				}
				if (source.isWritable()) {
					continue;
				}
				set.add(source.getName());
			}
		}
		return set;
	}

	public void setStatus(DirtyStatus status) {
		this.status = status;
	}

	/**
	 * Applies a host rename to the current project's sites and to every test node that can update
	 * hosts; nothing happens when no project is open.
	 */
	public static void updateHosts(String oldHost, String newHost) {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		WebProject project = app.getProject();
		if (project == null) {
			return;
		}
		Iterator<WebSite> it = project.getSites();
		while (it.hasNext()) {
			WebSite site = it.next();
			site.updateHost(oldHost, newHost);
		}

		Test test = project.getTests(false);
		if (test != null) {
			Enumeration<?> testEnum = test.getNodes();
			while (testEnum.hasMoreElements()) {
				Object o = testEnum.nextElement();
				if (o instanceof HostUpdateable) {
					HostUpdateable hu = (HostUpdateable) o;
					hu.updateHost(oldHost, newHost);
				}
			}
		}
	}

	public void runTest() throws IOException, InterruptedException {
		Test test = getTests(false);
		TestExecutor.run(test, null, TestExecutor.NO_REGRESSION, null);
	}

	public static void setAllowTestSuiteLT(boolean flag) {
		allowTestSuiteLoadTest = flag;
	}

	public static boolean getAllowTestSuiteLT() {
		return allowTestSuiteLoadTest;
	}

	public void setScanningOption(ScanningOptions options) {
		scanningOptions = options;
	}

	public ScanningOptions getScanningOptions() {
		return scanningOptions;
	}

	public WebSiteCollectionManipulator getSitesContainer() {
		return sitesContainer;
	}

	@Override
	public void doAdditionalAfterHttpLoadActions() {
		// Ends penetration tests for this project when a security-test creator feature is
		// registered.
		SecurityTestCreator creator = (SecurityTestCreator) AppFeatureProvider
				.getAppFeature(SecurityTestCreator.class);
		if (creator != null) {
			creator.endPenTests(this);
		}
	}

	@Override
	public void finished() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			app.finished(this);
		}
	}

	/**
	 * Marks the project finished and then closes it.
	 */
	@Override
	public void abortLoading() {
		finished();
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			app.closeProject(false);
		}
	}

	public static Test importTest(File file) throws IOException,
			ClassNotFoundException {
		return importTest(new BaseFile(file));
	}

	/**
	 * Loads the file as an import, so stored reports are not shown, and returns its root suite. It
	 * returns null with a message when the file has no tests or contains an old path test;
	 * otherwise the browser-type variable is stripped first.
	 */
	public static Test importTest(BaseLocation file) throws IOException,
			ClassNotFoundException {
		WebProject prj = loadProject(file, true);
		TestSuite root = prj.getTests(false);
		if (root == null) {
			AppLogger.showMessage(STR_CANNOT_IMPORT_TEST_SUITE_WITH_NO_TESTS,
					0);
			return null;
		} else if (TestUtil.containsOldPathTest(root)) {
			AppLogger.showMessage(STR_CANNOT_IMPORT_TEST_SUITE,
					0);
			return null;
		} else {
			TestUtil.stripBrowserTypeTestLogicVariable(root);
			return root;
		}
	}

	/**
	 * Builds a separate project holding only the given tests and saves it, passing the
	 * application's project file as the location to restore on failure.
	 */
	public static void save(Test test, File file) {
		BaseLocation origFile = null;

		WebtoolApp app = WebtoolApp.getWebtoolApp();
		if (app != null) {
			origFile = app.getProjectFile();
		}

		WebProject prj = new WebProject();
		prj.setTests((TestSuite) test);
		prj.save(file, origFile);
	}

	public NameProvider getNameProvider() {
		// Reads the name at each call, so renames show without replacing the provider.
		return new NameProvider() {
			public String getName() {
				return WebProject.this.toString();
			}
		};
	}

	/**
	 * Finds the nearest project above the branch and, when there is none, falls back to the
	 * application's current project.
	 */
	public static WebProject getWebProject(Branch branch) {
		WebProject project = (WebProject) BranchUtil.getBranch(branch,
				WebProject.class);
		if (project == null) {
			WebtoolApp app = WebtoolApp.getWebtoolApp();
			if (app != null) {
				project = app.getProject();
			}
		}
		return project;
	}

	/**
	 * Starts the project and then each of its project contexts.
	 */
	public void doFullStartup() {
		WebtoolApp app = WebtoolApp.getWebtoolApp();
		startup(app);

		// Contexts are collected first and started afterwards, so the startup calls run over a
		// separate list rather than the live table iterator.
		Vector<ProjectContext> contexts = null;
		Iterator<AuxData> it = getProjectData();
		while (it.hasNext()) {
			AuxData o = it.next();
			if (o instanceof ProjectContext) {
				if (contexts == null) {
					contexts = new Vector<ProjectContext>();
				}
				contexts.add((ProjectContext) o);
			}
		}
		if (contexts != null) {
			for (ProjectContext context : contexts) {
				context.startup(app, this);
			}
		}
	}
}
