/*
 * Load-test plug-in for the Webtool application. It registers itself as an app feature and
 * installs layered preferences. It places New, Open, Close and Save project actions on the toolbar
 * and keeps their enabled state in step with the app lock and whether a configuration is loaded.
 * It opens and saves projects through one shared EltProjectFile, builds a version string from the
 * build date and service pack number, and keeps a recent-projects list. That list is persisted by
 * writeExternal and readExternal under a leading version byte.
 */
package webtool.loadtest.app;

import com.ellelia.app.App;
import com.ellelia.app.Lockable;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.gui.Console;
import com.ellelia.plugin.PlugIn;
import com.ellelia.plugin.PlugInManager;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.preferences.PreferenceProvider;
import com.ellelia.simulator.SimulatorConfiguration;
import com.ellelia.simulator.graph.view.CombinedInterpolatorView;
import com.ellelia.simulator.view.ResourceBundleManager;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import webtool.app.AppPreferenceProviderImpl;
import webtool.app.ServicePack;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.app.update.Version;
import webtool.gui.WebtoolConsole;
import webtool.loadtest.app.action.CloseConfigurationProjectAction;
import webtool.loadtest.app.action.NewLoadTestProjectAction;
import webtool.loadtest.app.action.OpenConfigurationProjectAction;
import webtool.loadtest.app.action.SaveConfigurationProjectAction;
import webtool.loadtest.sim.EltConfigNode;
import webtool.loadtest.sim.EltProjectFile;
import webtool.loadtest.sim.view.tree.LoadTestTreeUtil;

public final class LoadTestAppPlugIn extends PlugIn implements
		RecentFilesProvider, FileOpener, Lockable {
    /**
     * Labels are looked up once, when the class loads; startUp uses them as action names and
     * getPrettyName returns the first.
     */
    private static final String STR_LOAD_TEST_APP_PLUGIN = WebtoolConstants.get("load.test.app.plugin");
    private static final String STR_NEW_LOAD_TEST = WebtoolConstants.get("new.load.test2");
    private static final String STR_OPEN_PROJECT = WebtoolConstants.get("open.project2");
    private static final String STR_CLOSE_PROJECT = WebtoolConstants.get("close.project2");
    private static final String STR_SAVE_PROJECT = WebtoolConstants.get("save.project");

    private static final String NL_WEBTOOL_LOADTEST_SIM = "webtool.loadtest.sim.view.LoadtestViewConstants";

    static {
        // This runs once when the class is first loaded, before any instance exists, so the bundle
        // used by getProjectTitle is loaded and the log4j system property is set ahead of the
        // constructor's work.
        ResourceBundleManager.loadBundle(NL_WEBTOOL_LOADTEST_SIM);

        // Set the default log4j configuration file.
        String NL_LOG4J_CONFIG = "log4j.configuration";
        String NL_LOG4J_XML = "com/ellelia/simulator/logger/log4j.xml";
        System.setProperty(NL_LOG4J_CONFIG, NL_LOG4J_XML);
    }

    private static final String NL_PROJECT = "Project";
    private static final String NL_PROJECTS = "Projects";

    /**
     * Format version that writeExternal always writes; readExternal accepts any value from 1 up to
     * this.
     */
    private static final int VERSION = 2;

    private final NewLoadTestProjectAction newLTAction = new NewLoadTestProjectAction();
    private final OpenConfigurationProjectAction openAction = new OpenConfigurationProjectAction();
    private final CloseConfigurationProjectAction closeAction = new CloseConfigurationProjectAction();
    private final SaveConfigurationProjectAction saveAction = new SaveConfigurationProjectAction();

    /**
     * Current project: openFile, getProjectTitle, getFileFilters, matchesFile and saveProject all
     * go through it, and setEltProjectFile can replace it.
     */
    protected EltProjectFile projectFile = new EltProjectFile();

    /**
     * Raw Vector of BaseLocation entries with the newest at index 0, kept by addRecentProject;
     * getRecentFiles returns this same object, not a copy.
     */
    protected Vector recentProjects = new Vector();

    public LoadTestAppPlugIn() {
        // Registers only when no feature is yet recorded for this class, so a second instance does
        // not add a duplicate.
        if (AppFeatureProvider.getAppFeature(LoadTestAppPlugIn.class) == null) {
            AppFeatureProvider.addAppFeature(this);
        }

        WebtoolApp theApp = WebtoolApp.getWebtoolApp();
        BaseLocation prefsFile = theApp.getPreferencesFile(true);
        setupPreferences(prefsFile);

        // This runs during construction; if the inherited app field is still null here,
        // enableConfigProjectActions skips the console toolbar update.
        updateConfigProjectActions();

        // setup initial values for interpolators
        setVuLimits();

        setUpSpDescriptor();
    }

    /**
     * Returns null when there is no plug-in manager or no LoadTestAppPlugIn is registered with it.
     */
    public static LoadTestAppPlugIn getPlugIn() {
        WebtoolApp theApp = WebtoolApp.getWebtoolApp();
        PlugInManager plugInManager = theApp.getPlugInManager();
        if (plugInManager != null) {
            PlugIn plugIn = plugInManager.findPlugIn(LoadTestAppPlugIn.class);
            if (plugIn != null && plugIn instanceof LoadTestAppPlugIn) {
                return (LoadTestAppPlugIn) plugIn;
            }
        }
        return null;
    }

    /**
     * Cause this plugin to be installed as an App feature.
     */
    public void startUp(App app, boolean firstTime) {
        super.startUp(app, firstTime);

        // The cast requires the hosting app to be a WebtoolApp; any other App type throws
        // ClassCastException here.
        WebtoolApp wapp = (WebtoolApp) app;

		// With no console, the detailed version string goes through AppLogger.
		if (App.getAppConsole() == null) {
			AppLogger.showMessage(this.getDetailedVersionString());
		}

		// Each action is named before it is added to the toolbar, so the toolbar item is created
		// with the label already set.
		newLTAction.putValue(Action.NAME, STR_NEW_LOAD_TEST);
		wapp.addToolBarItem(newLTAction);

		openAction.putValue(Action.NAME, STR_OPEN_PROJECT);
        wapp.addToolBarItem(openAction);

        closeAction.putValue(Action.NAME, STR_CLOSE_PROJECT);
        wapp.addToolBarItem(closeAction);

        saveAction.putValue(Action.NAME, STR_SAVE_PROJECT);
        wapp.addToolBarItem(saveAction);

        updateAppTitle();
    }

    public void shutDown(boolean lastTime) {
        // The feature is removed whatever lastTime is.
        App.getApp().removeFeature(this);
    }

    public int getVersion() {
        return VERSION;
    }

    public String getPrettyName() {
        return STR_LOAD_TEST_APP_PLUGIN;
    }

    public void lock() {
        // Disable the NewLoadTest, Open, Close and Save actions.
        enableConfigProjectActions(false, false);
    }

    public void unlock() {
        // Without a console the state changes at once; otherwise it is queued on the Swing event
        // thread with invokeLater, so it happens after unlock returns.
        if (App.getAppConsole() == null) {
            unlock2();
        } else {
            Runnable runnable = new Runnable() {
                public void run() {
                    unlock2();
                }
            };
            SwingUtilities.invokeLater(runnable);
        }
    }

    private void unlock2() {
        // Unlike updateConfigProjectActions, this does not consult App.isAppLocked, since it runs
        // as the unlock step.
        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();

        // Enable the New and Open actions.
        // Enable the Close action only if a configuration is loaded.
        enableConfigProjectActions(true, config != null);
    }

    /**
     * A missing preferences file is silent; IO and class errors are logged. On any failure the
     * local provider stands in for the external one as well. The combined
     * LoadTestPreferenceProvider then replaces the global provider on every call.
     */
    public static void setupPreferences(BaseLocation externalPreferences) {
        PreferenceProvider localProvider = AppPreferenceProvider.getProvider();
        WebtoolPreferences preferences = new WebtoolPreferences(WebtoolApp.getWebtoolApp());
        boolean importSuccessful = false;
        try {
            preferences.load(externalPreferences);
            importSuccessful = true;
        } catch (FileNotFoundException ex) {
            // This is an expected exception - a prefs file is optional.
            importSuccessful = false;
        } catch (IOException ex) {
            importSuccessful = false;
            AppLogger.logException(ex);
        } catch (ClassNotFoundException ex) {
            importSuccessful = false;
            AppLogger.logException(ex);
        }
        PreferenceProvider externalProvider =
            importSuccessful ? (PreferenceProvider) new AppPreferenceProviderImpl(preferences) : localProvider;
        LoadTestPreferenceProvider ltProvider =
            new LoadTestPreferenceProvider(localProvider, externalProvider);
        AppPreferenceProvider.setProvider(ltProvider);
    }

    public final void updateConfigProjectActions() {
        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();

        // Enable the New and Open actions if not locked.
        // Enable the Close action only if not locked and a configuration is loaded.
        enableConfigProjectActions(!App.isAppLocked(),
            !App.isAppLocked() && config != null);
    }

    /**
     * The first flag drives New and Open; the second drives Close, Save and the toolbar's project
     * actions. The console must be a WebtoolConsole for the cast.
     */
    private final void enableConfigProjectActions(boolean nonConfigDependentActions,
                                                  boolean configDependentActions)
    {
        newLTAction.setEnabled(nonConfigDependentActions);
        openAction.setEnabled(nonConfigDependentActions);
        closeAction.setEnabled(configDependentActions);
        saveAction.setEnabled(configDependentActions);

        if (app != null && app.getConsole() != null) {
            WebtoolConsole console = (WebtoolConsole) app.getConsole();
            console.getToolBar().updateProjectActions(configDependentActions);
        }
    }

    /**
     * These are static settings shared by every CombinedInterpolatorView; the maximum equals the
     * last entry of the y-value scale.
     */
    private final void setVuLimits() {
        // setup the virtual user limits for all interpolators
        CombinedInterpolatorView.setAbsoluteMaximum(10000);
        int[] yValues = new int[] { 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000 };
        CombinedInterpolatorView.setYValues(yValues);
    }

    /**
    * Set up the Service Pack descriptor to be loaded and merged
    * into the built-in descriptor.
    */
    protected void setUpSpDescriptor() {
        String NL_JAVA_CLASS_PATH = "java.class.path";
        String NL_SP_JAR = "libs_web_sp.jar";
        String NL_SP_XML = "sp.xml";

        Properties props = System.getProperties();
        String classPath = props.getProperty(NL_JAVA_CLASS_PATH);
        // Class path entries are split on the platform path separator.
        StringTokenizer stok = new StringTokenizer(classPath, File.pathSeparator);
        while (stok.hasMoreTokens()) {
            String token = stok.nextToken();
            // This is a substring test, so any entry whose path contains the jar name matches. The
            // first match ends the search through the return below, even when no sp.xml is found
            // beside it.
            if (token.indexOf(NL_SP_JAR) >= 0) { //found the sp jar in classPath
                File f = new File(token).getAbsoluteFile();
                File dir = f.getParentFile();
                File[] files = dir.listFiles();

                // look for sp.xml next to the sp jar
                for (int i = 0; i < files.length; i++) {
                    File sp = files[i];
                    if (sp.getName().equals(NL_SP_XML)) {
                        try {
                            // A MalformedURLException is ignored, which leaves the descriptor file
                            // unset.
                            ServicePack.setSpDescriptorFile(sp.toURL());
                        } catch (MalformedURLException ex) {
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * The result is the app name, a space and the version. A build date that parses as "MMMM dd,
     * yyyy" is appended as a dot and yyyyMMdd; otherwise the raw date text is appended after " - "
     * through the build.date.compound message.
     */
    public String getDetailedVersionString() {
        StringBuffer detailed = new StringBuffer();
        detailed.append(WebtoolApp.getAppName() + " ");
        detailed.append(getAppVersion());

        String NL_FROM_DATE_FORMAT = "MMMM dd, yyyy";
        String NL_TO_DATE_FORMAT = "yyyyMMdd";

        // Get the build date from the resource file.
        String buildDateStr = WebtoolApp.getWebtoolApp().getBuildDate();
        Date buildDate = null;
        // The month name is parsed using the default locale's month names.
        DateFormat format = new SimpleDateFormat(NL_FROM_DATE_FORMAT);
        try {
            buildDate = format.parse(buildDateStr);
        } catch (ParseException ex) {
            // simply leave buildDate null
        }

        // Put together the build date string.
        if (buildDate != null) {
            format = new SimpleDateFormat(NL_TO_DATE_FORMAT);
            detailed.append("." + format.format(buildDate));
        } else {
            Object[] args = { buildDateStr };
            detailed.append(" - " + WebtoolConstants.get("build.date.compound", args));
        }

        return detailed.toString();
    }

    public Version getAppVersion() {
        Version v = WebtoolApp.getWebtoolApp().getVersionObject();

        // Add the service pack number.
        String version = ServicePack.getVersion();
        // Only a numeric service pack version replaces the subminor number; a non-numeric one is
        // ignored and the version is returned as obtained.
        if (version != null) {
            try {
                v.setSubminor(Integer.parseInt(version));
            } catch (NumberFormatException ex1) {}
        }

        return v;
    }

    public String getRecentCategory(boolean plural) {
        return plural ? NL_PROJECTS : NL_PROJECT;
    }

    public Vector getRecentFiles() {
        return recentProjects;
    }

   public int getType() {
        return 1;
    }

    public boolean requiresLock() {
        return false;
    }

    public Vector getFileFilters() {
        return projectFile.getFileFilters();
    }

    public boolean matchesFile(String s) {
        return projectFile.matchesFile(s);
    }

    public boolean matchesFile(BaseLocation file) {
        return projectFile.matchesFile(file);
    }

    public Object openFile(BaseLocation file) {
        // Opening the file that is already open shows a message and returns null without
        // reopening. Otherwise the result of projectFile.openFile is returned unchanged.
        if (projectFile.getFile() != null) {
            BaseFile currentFile = new BaseFile(projectFile.getFile());
            if (currentFile.equals(file)) {
                String STR_ALREADY_OPEN = WebtoolConstants.get("project.is.already.open", currentFile.toString());
                App.showMessage(STR_ALREADY_OPEN, 1, false);
                return null;
            }
        }

        Object o = projectFile.openFile(file);
        return o;
    }

    public EltProjectFile getEltProjectFile() {
        return projectFile;
    }

    public void setEltProjectFile(EltProjectFile projectFile) {
        this.projectFile = projectFile;
    }

    /**
     * A saved file gives its absolute path or its bare name. A configuration with no file gives
     * the unsaved-project label. Otherwise the no-project label is used.
     */
    public String getProjectTitle(boolean longTitle) {
        String title = ResourceBundleManager.getString("no.project.loaded");
        File currFile = projectFile.getFile();
        if (currFile != null) {
            if (longTitle) {
                title = currFile.getAbsolutePath();
            } else {
                title = currFile.getName();
            }
        } else {
            if (projectFile.getConfiguration() != null) {
                title = ResourceBundleManager.getString("unsaved.project");
            }
        }
        return title;
    }

    public void updateAppTitle() {
        Console console = WebtoolApp.getAppConsole();
        if (console != null) {
            console.updateTitle();
        }
    }

    public boolean isReadyToExit() {
        // Having no config tree node counts as ready to exit; only a node that refuses to close
        // blocks the exit.
        EltConfigNode eltConfigNode = LoadTestTreeUtil.getEltConfigNode();
        if (eltConfigNode != null && !eltConfigNode.isReadyToClose()) {
            return false;
        }
        return true;
    }

	/**
	 * Classes whose superclasses are external classes must implement
	 * this method to correctly read from the class.
	 */

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        // The version byte is read before the superclass data, mirroring the order in
        // writeExternal.
        int version = in.readByteVersion();
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // Case 2 falls through into case 1 on purpose. A version 1 stream has no recent list, so
        // for it the existing list is left as it is.
        switch (version) {
            case 2:
            	// Clearing first stops reloaded entries from being appended to ones already held.
            	recentProjects.removeAllElements();
                int size = in.readInt("recentProjectsSize");
                for (int i = 0; i < size; i++) {
                    recentProjects.addElement(BaseLocation.readFrom(in));
                }
			case 1:
            	break;
        	default:
            	throw new UnsupportedVersion(version);
        }
    }

	/**
	 * Classes whose superclasses are external classes must implement
	 * this method to correctly write to the class.
	 */

    protected void writeExternal(SerializationOutput out) throws IOException {
        // The write order is version, superclass data, count, then each location; readExternal
        // must read them in this same order.
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
		int size = recentProjects.size();
        out.writeInt(size, "recentProjectsSize");
        for (int i = 0; i < size; i++) {
            // Every element must be a BaseLocation, or the cast throws ClassCastException.
            BaseLocation base = (BaseLocation) recentProjects.elementAt(i);
            base.writeOn(out);
        }
    }

    public void saveProject() {
        // A configuration must be loaded; its onProjectSave hook runs before the project file is
        // written.
        SimulatorConfiguration config = SimulatorConfiguration.getCurrentConfiguration();
        config.onProjectSave();

        projectFile.save();
    }

	// For JUnit use
    public Action getCloseActionJUnit() {
        return closeAction;
    }

	public void addRecentProject(BaseLocation file) {
        // The loop is needed because Vector.remove drops only the first equal entry. For example,
        // adding A to [B, A, C] gives [A, B, C] before trimming.
        while(recentProjects.contains(file))
			recentProjects.remove(file);
		recentProjects.add(0, file);
		WebtoolPreferences.trimRecentFiles(recentProjects);
	}

}
