package webtool.policy;

import com.ellelia.file.FileOpener;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ExtensionFileFilter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.gui.WebtoolConsole;
import webtool.policy.gui.PolicyConfigurationControl;
import webtool.policy.gui.PolicyConfigurationWindow;

/**
 * FileOpener for policy configuration files. It recognizes them by extension and keeps at most one
 * console window per file location, bringing an existing window to the front instead of reading
 * the file again.
 */
public class PolicyConfigurationFileOpener implements FileOpener {

    // strings

    private static final String STR_POLICY_CONFIG = WebtoolConstants
            .get("policy.configuration");

    // file filters

    private static final ExtensionFileFilter DEFAULT_FILE_FILTER = new ExtensionFileFilter(
            new String[] { PolicyConfiguration.getDefaultFileExtension() },
            STR_POLICY_CONFIG);

    public static String getExtension() {
        return PolicyConfiguration.getDefaultFileExtension();
    }

    //
    // interface FileOpener
    //

    /**
     * Returns file filters for policy configuration files.
     * 
     * @return The vector of <code>ExtensionFileFilter</code> objects.
     */

    public Vector getFileFilters() {
        // A new Vector is built on each call, but the filter inside it is always the shared static
        // DEFAULT_FILE_FILTER.
        Vector filters = new Vector(1);
        filters.add(getDefaultFileFilter());
        return filters;
    }

    /**
     * Returns the default file filter.
     * 
     * @return The file filter.
     */

    public static ExtensionFileFilter getDefaultFileFilter() {
        return DEFAULT_FILE_FILTER;
    }

    /**
     * Name-based matching is not supported; matching is done by the
     * <code>BaseLocation</code> overload.
     * 
     * @param fileName
     *            The file to test.
     * @return Always <code>false</code>.
     */

    public boolean matchesFile(String fileName) {
        return false;
    }

    /**
     * Returns a boolean indicating whether the specified file is recognized as
     * a policy configuration file by extension.
     * 
     * @param file
     *            The file to test.
     * @return An indicator if the specified file matches is recognized.
     */

    public boolean matchesFile(BaseLocation file) {
        return fileNameMatches(file.getName());
    }

    /**
     * Returns a boolean indicating whether the specified files name indicates
     * the file is a policy configuration file.
     * 
     * @param fileName
     *            The name of the file.
     * @return An indicator if the file matches by extension pattern.
     */

    private static boolean fileNameMatches(String fileName) {
        // Only the text after the last dot is compared, ignoring case, so "a.b.EXT" matches. idx >
        // 0 rejects names with no dot (-1) and names whose only dot is the first character, such
        // as ".EXT".
        int idx = fileName.lastIndexOf('.');
        if (idx > 0) {
            if (fileName.substring(idx + 1).equalsIgnoreCase(
                    PolicyConfiguration.getDefaultFileExtension()))
                return true;
        }
        return false;
    }

    /**
     * Opens a policy configuration file. If the file has previously been
     * opened, the window is displayed to the front.
     * 
     * @param file
     *            The file to open.
     * @return The <code>PolicyConfiguration</code> object for the opened file,
     *         or <code>null</code> if the file could not be opened.
     */

    public Object openFile(BaseLocation file) {
        PolicyConfiguration policyConfig = null;
        // An already open window for the same location is reused. In that case no file is read and
        // the method returns null even though a window is shown.
        PolicyConfigurationWindow window = getOpenWindow(file);
        if (window != null) {
            showPolicyConfigurationWindow(window);
        } else {
            try {
                policyConfig = PolicyConfiguration.open(file);
            } catch (IOException e) {
                // A read failure is reported to the user and leaves policyConfig null, so no
                // window is opened and null is returned.
                AppLogger
                        .showMessage(WebtoolConstants.get("unable.to.open.compound8",file.toString()));
            }
            if (policyConfig != null)
                openPolicyConfiguration(policyConfig);
        }
        return policyConfig;
    }

    /**
     * Displays the PolicyConfigurationWindow on the Web Tools Console
     * 
     * @param window
     */

    private static void showPolicyConfigurationWindow(
            PolicyConfigurationWindow window) {
        WebtoolConsole console = getWebtoolCosole();
        if (console != null)
            console.showResults(window);
    }

    /**
     * Returns the <code>PolicyConfigurationWindow</code> corresponding to a
     * location if it exists, <code>null</code> otherwise.
     * 
     * @param location
     *            The policy configuration file in question.
     * @return The open window for the file, if it exists.
     */

    private static PolicyConfigurationWindow getOpenWindow(
            BaseLocation location) {
        // Linear scan over the managed windows, comparing locations with BaseLocation.equals. The
        // first match wins, and windows with no location are skipped. A null location or a missing
        // manager yields null.
        PolicyConfigurationWindow window = null;
        if (location != null) {
            ResultWindowManager winMan = getResultWindowManager();
            if (winMan != null) {
                Iterator iter = winMan.iterator();
                while (iter.hasNext()) {
                    Object next = iter.next();
                    if (next instanceof PolicyConfigurationWindow) {
                        BaseLocation openPolicyLocation = ((PolicyConfigurationWindow) next)
                                .getPolicyBaseLocation();
                        if (openPolicyLocation != null) {
                            if (openPolicyLocation.equals(location)) {
                                window = (PolicyConfigurationWindow) next;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return window;
    }

    /**
     * Opens the policy configuration file in a window with control.
     * 
     * @param policyConfig
     *            The policy configuration object to open in the window.
     */
    public static void openPolicyConfiguration(PolicyConfiguration policyConfig) {
        PolicyConfigurationControl viewer = new PolicyConfigurationControl(
                policyConfig);
        PolicyConfigurationWindow window = new PolicyConfigurationWindow(viewer);
        // The window is shown on the console from getConsole, while the manager comes from the
        // WebtoolConsole. If the manager is null, the window is built but neither registered nor
        // shown.
        Console console = WebtoolApp.getWebtoolApp().getConsole();
        ResultWindowManager winMan = getResultWindowManager();
        if (winMan != null) {
            winMan.addWindow(viewer, window);
            console.showResults(window);
        }
    }

    private static ResultWindowManager getResultWindowManager() {
        ResultWindowManager winMan = null;
        WebtoolConsole console = getWebtoolCosole();
        if (console != null) {
            winMan = console.getResultWindowManager();
            // firewall only logs. null is still returned, and every caller checks for it.
            if (winMan == null)
                AppLogger.firewall("could not get results window manager");
        }
        return winMan;
    }

    private static WebtoolConsole getWebtoolCosole() {
        WebtoolConsole console = WebtoolApp.getWebtoolApp()
                .getWebtoolConsole();
        // As above, the result may be null after logging.
        if (console == null)
            AppLogger.firewall("could not get console");
        return console;
    }

}
