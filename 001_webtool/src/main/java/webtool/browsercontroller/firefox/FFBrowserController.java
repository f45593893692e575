/*
 * Drives a Firefox browser for the controller framework: a factory builds the controller with an
 * OS-specific native delegate and proxy use turned on, and the inherited launch sequence calls
 * back into the hooks here. Before a launch, stopBrowserProcessIfNecessary waits for a leftover
 * process or kills it and clears its lock file, checkIfSafeToStartBrowser refuses to go on if
 * either remains, and prepareEnvironmentToStartBrowser rewrites files in the shared Firefox
 * profile directory. Proxy and user-agent settings are written to both prefs.js and user.js in
 * that directory, and the lock file is removed again after the browser closes.
 */
package webtool.browsercontroller.firefox;

import com.ellelia.file.FileUtil;
import com.ellelia.help.WebBrowser;
import com.ellelia.util.BrowserType;
import com.ellelia.util.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import webtool.browsercontroller.BrowserControllerConstants;
import webtool.browsercontroller.BrowserControllerUtil;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.NativeBrowserControllerDelegate;
import webtool.browsercontroller.communicator.AbstractBrowserCommunicator;
import webtool.browsercontroller.communicator.BrowserControllerQueue;
import webtool.browsercontroller.communicator.CommunicatorBrowserController;

public class FFBrowserController extends CommunicatorBrowserController {

    /**
     * Left empty because acceptsVersion below accepts every version without consulting this list.
     */
    private static final String[] SUPPORTED_VERSION = {};

    private static final String STR_FIREFOX = BrowserControllerConstants.get("firefox"); //$NON-NLS-1$

    public static final String NL_PREFS_JS = "prefs.js"; //$NON-NLS-1$

    private static final String NL_USER_JS = "user.js"; //$NON-NLS-1$

    private static final String NL_NEW_WINDOW = "-new-window"; //$NON-NLS-1$

    private static final String NL_PROFILE = "-profile"; //$NON-NLS-1$

    private static final String NL_EXTENSIONS = "extensions."; //$NON-NLS-1$

    private static final String NL_EXTENSIONS_CACHE = "extensions.cache"; //$NON-NLS-1$

    /**
     * Private so that callers go through create, which also turns proxy use on.
     */
    private FFBrowserController(String pathToExecutable) throws BrowserException {
        super(createNativeDelegate(), pathToExecutable, WebBrowser.getFirefoxPath(),
                FFRecorderUtil.getExtensionContentDir(), SUPPORTED_VERSION);
    }

    /**
     * Picks the delegate by platform: Windows first, then Mac, and anything else gets the Linux
     * delegate. The result must be an FFNativeBrowserControllerDelegate, since getFFNativeDelegate
     * casts to it.
     */
    protected static NativeBrowserControllerDelegate createNativeDelegate() {
        FFNativeBrowserControllerDelegate delegate = null;
        if (FileUtil.usingWindows()) {
            delegate = new FFWindowsBrowserControllerDelegate();
        } else if(WebBrowser.isMacintosh()){
            delegate = new FFMacBrowserControllerDelegate();
        } else {
            // assuming Linux
            delegate = new FFLinuxBrowserControllerDelegate();
        }
        return delegate;
    }

    protected AbstractBrowserCommunicator createCommunicator(BrowserControllerQueue queue) {
        return new FirefoxCommunicator(queue);
    }

    /**
     * Makes sure the Firefox extensions cache, extensions.cache, in the profile
     * directory contains an entry for the extension; if the entry is missing,
     * it is appended to the cache.
     */
    private void repairExtensionsCacheIfNecessary() {
        File extensionsCache = new File(FFRecorderUtil.getProfileDir(), NL_EXTENSIONS_CACHE);
        FFExtensionsCacheRepairer extensionsCacheRepairer = new FFExtensionsCacheRepairer(extensionsCache);
        extensionsCacheRepairer.repairIfNecessary();
    }

    public static FFBrowserController create(String pathToExecutable) throws BrowserException {
        FFBrowserController controller = new FFBrowserController(pathToExecutable);
        controller.setUseProxy(true);
        return controller;
    }

    /**
     * If a process is still running, waits for it to exit and force-quits it only if it outlives
     * the wait. A leftover lock file is then removed; when a force-quit happened,
     * removeOldLockFile first waits again for the killed process to go away.
     */
    protected void stopBrowserProcessIfNecessary() throws BrowserException, InterruptedException, IOException {
        boolean forcedQuit = false;
        if (isProcessRunning()) {
            Logger.getLogger().debug("Existing process was running when trying to clean FF environment"); //$NON-NLS-1$
            BrowserControllerUtil.waitForProcessToExit(this);
            if (isProcessRunning()) {
                forcedQuit = true;
                forceQuit();
            }
        }

        if (getFFNativeDelegate().isLockfilePresent()) {
            Logger.getLogger().debug("Existing lockfile present when trying to clean FF environment"); //$NON-NLS-1$
            removeOldLockFile(forcedQuit);
        }
    }

    /**
     * Runs after cleanup: a process still running or a lock file still present means the profile
     * is in use, so a BrowserException with the localized profile-in-use message stops the launch.
     */
    protected void checkIfSafeToStartBrowser() throws BrowserException {
        boolean isProcessRunning = isProcessRunning();
        boolean isLockfilePresent = getFFNativeDelegate().isLockfilePresent();
        if (isProcessRunning || isLockfilePresent) {
            Logger.getLogger().warn("Unable to start Firefox after cleanup. Process running: " //$NON-NLS-1$
                    + isProcessRunning + ", Lockfile present: " + isLockfilePresent); //$NON-NLS-1$
            String STR_BROWSER_PROFILE_IN_USE = BrowserControllerConstants.get("browser.profile.in.use", //$NON-NLS-1$
                    getAppName(), getBrowserName());
            throw new BrowserException(STR_BROWSER_PROFILE_IN_USE);
        }
    }

    /**
     * The cache repair runs before clearExtensionFiles, which deletes every profile file whose
     * name starts with extensions. except extensions.cache, so the repaired cache survives the
     * cleanup.
     */
    protected void prepareEnvironmentToStartBrowser() {
        repairExtensionsCacheIfNecessary();
        updateLastFirefoxVersion(getBrowserVersion());
        updateUserAgent();
        clearExtensionFiles(FFRecorderUtil.getProfileDir());
    }

    protected List<String> getCommandLineArguments(String url) {
        List<String> arguments = new LinkedList<String>();
        arguments.add(NL_NEW_WINDOW);
        arguments.add(url);
        arguments.add(NL_PROFILE);
        File profileDir = FFRecorderUtil.getProfileDir();
        arguments.add(getNativeDelegate().getCommandLineArg(profileDir.getAbsolutePath()));
        return arguments;
    }

    private void clearExtensionFiles(File profileDirectory) {
        FilenameFilter extensionFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Example: extensions.ini matches and is deleted, while extensions.cache and
                // prefs.js do not match.
                if (name.startsWith(NL_EXTENSIONS) && !name.equals(NL_EXTENSIONS_CACHE)) {
                    return true;
                }
                return false;
            }
        };

        File[] extensionFiles = profileDirectory.listFiles(extensionFilter);

        for(File file : extensionFiles) {
            if(!file.delete()) {
                Logger.getLogger().debug("Unable to delete extension file: " + file.getAbsolutePath());
            }
        }
    }

    protected boolean acceptsVersion(String version, String[] supportedVersions) {
        return true;
    }

    /**
     * An override that has content is written to both files; otherwise any override is removed
     * from both, so a stale value cannot linger in either file.
     */
    private void updateUserAgent() {
        File profileDir = FFRecorderUtil.getProfileDir();
        File prefs = new File(profileDir, NL_PREFS_JS);
        File user = new File(profileDir, NL_USER_JS);

        String userAgentOverride = BrowserControllerUtil.getUserAgentOverride();
        if (StringUtil.hasContent(userAgentOverride)) {
            MozillaPreferencesUtil.updateUserAgentOverride(userAgentOverride, prefs);
            MozillaPreferencesUtil.updateUserAgentOverride(userAgentOverride, user);
        } else {
            MozillaPreferencesUtil.removeUserAgentOverride(prefs);
            MozillaPreferencesUtil.removeUserAgentOverride(user);
        }
    }

    @Override
    protected void cleanupAfterClose() throws InterruptedException {
        // Passes true so the lock file is deleted only after waiting for the browser process to
        // exit.
        super.cleanupAfterClose();
        removeOldLockFile(true);
    }

    private void removeOldLockFile(boolean waitForProcessToExit) throws InterruptedException {
        if (waitForProcessToExit) {
            BrowserControllerUtil.waitForProcessToExit(this);
        }
        getFFNativeDelegate().removeLockFile();
    }

    @Override
    public BrowserType getType() {
        return BrowserType.FIREFOX;
    }

    /**
     * Records the version in prefs.js only; user.js is not touched here.
     */
    private void updateLastFirefoxVersion(String version) {
        File profileDir = FFRecorderUtil.getProfileDir();
        File prefs = new File(profileDir, NL_PREFS_JS);
        MozillaPreferencesUtil.updateLastFirefoxVersion(prefs, version);
    }

    /**
     * Rewrites the proxy port in prefs.js and then in user.js, the profile's two preference files.
     */
    public void configureProxySettings(int port, String startUrl) {
        File profileDir = FFRecorderUtil.getProfileDir();
        File prefs = new File(profileDir, NL_PREFS_JS);
        MozillaPreferencesUtil.rewriteProxyPortSettings(port, prefs);

        prefs = new File(profileDir, NL_USER_JS);
        // standard user preferences override file
        MozillaPreferencesUtil.rewriteProxyPortSettings(port, prefs);
    }

    public String getBrowserName() {
        return getFFBrowserName();
    }

    protected String getSpecificBrowserVersion() {
        return getFFBrowserVersion(getExecutablePath());
    }

    public static String getFFBrowserName() {
        return STR_FIREFOX;
    }

    public static String getFFBrowserVersion(String executablePath) {
        return WebBrowser.getFirefoxVersion(executablePath);
    }

    /**
     * The cast holds because createNativeDelegate only builds FF delegates.
     */
    private FFNativeBrowserControllerDelegate getFFNativeDelegate() {
        return (FFNativeBrowserControllerDelegate)getNativeDelegate();
    }

}
