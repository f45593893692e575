/*
 * Checks a remote service pack descriptor against the locally running product and service pack
 * versions, then downloads or removes the files the descriptor lists. Every check ends in the
 * seven-argument checkForUpdates, which returns an UpdateStatus whose code drives the callers: 1
 * and 2 mean an update is available, 0 means none, 10 and 11 mean the local side is newer, and -1
 * and -2 mean errors. The proxy configuration and the redirect default are process-wide state, so
 * each change to them is undone in a finally block. The command-line updater, the wizard and the
 * console notifier are separate entry points that branch on that status code.
 */
package webtool.app.update;

import com.ellelia.app.App;
import com.ellelia.gui.Closeable;
import com.ellelia.gui.MultiCloseOrSaveable;
import com.ellelia.gui.ProgressDialog;
import com.ellelia.gui.ProgressDialogAnimator;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLUtil;
import com.ellelia.proxy.AppProxySpecificsProvider;
import com.ellelia.proxy.ProxyUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.XMLUtil;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import webtool.app.ServicePack;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.gui.WebtoolConsole;

/**
 * Utility class for the updates manager.
 */
public class UpdateUtil {
    
    public static int NOTIFY_UPDATES_TIP_DURATION = 1500;

    public static final String NL_BACKUP_DIR = "update_backup";
    
    /**
     * Connect timeout in milliseconds, used by every entry point here that does not take explicit
     * timeouts; it is public and non-final, so callers can change the default.
     */
    public static int defaultConnectTimeout = 10000;
    public static int defaultReadTimeout = 10000;
    
    
    /**
     * Generally available utility to check for software updates.
     * @return <code>UpdateStatus</code> indicating result of check.
     */
    public static UpdateStatus checkForUpdates() {
        // The runner gets the same per-connection timeouts that the explicit-timeout overload
        // accepts.
        CheckForUpdatesRunner runner =
            new CheckForUpdatesRunner(defaultConnectTimeout, defaultReadTimeout);
        // The overall thread limit is the sum of both network timeouts plus one second, for
        // example 10000 + 10000 + 1000 = 21000 ms with the defaults, so the socket timeouts can
        // expire before the thread limit does.
        return runner.checkForUpdatesWithThreadTimeout(defaultConnectTimeout + 
                                                       defaultReadTimeout + 1000);
    }
    
    /**
     * Generally available utility to check for software updates, with specific timeouts.
     * @return <code>UpdateStatus</code> indicating result of check.
     */
    public static UpdateStatus checkForUpdates(int connectTimeout, int readTimeout) {
        
        // Missing preferences return code -2 at once, before any proxy change, so there is nothing
        // to reset.
        if(WebtoolApp.getWebtoolAppPreferences() == null || 
           WebtoolApp.getWebtoolAppPreferences().getUpdatesPreferences() == null) {
            String NL_ERROR = "Internal Error";
            AppLogger.firewall("No proxy preferences!");
            return new UpdateStatus(-2, NL_ERROR, null);
        }
        
        UpdatePreferences prefs = WebtoolApp.getWebtoolAppPreferences().
                getUpdatesPreferences();
        
        String spUrlStr = prefs.getSiteUrl();
                
        try {
            // Applying the proxy inside the try means the finally block restores it even when
            // reading the local versions throws.
            applyUpdatesProxy();
            
            // determine what product version we're running
            Version localProductVersion = getLocalProductVersion();
            
            // determine what sp version we're running
            Version localSPVersion = getLocalSPVersion();
            
            // The running application's name is what the descriptor's product name must match.
            UpdateStatus status = checkForUpdates(spUrlStr, App.getAppName(), 
                                                  localProductVersion, localSPVersion, prefs, 
                                                  connectTimeout, readTimeout);
            return status;
        } catch(SPDescriptorException e) {
            // The seven-argument overload catches its own SPDescriptorException, so this branch
            // only handles a malformed local product or SP version.
            String STR_MSG = WebtoolConstants.get("currently.installed.sp.bad");
            return new UpdateStatus(-2, STR_MSG, e);
        } finally {
            resetProxy();
        }
    }
    
    /**
     * Result codes: 1 means a newer product, 2 a newer SP for the same product, 10 a local product
     * newer than remote, 11 a local SP newer than remote, 0 identical, -1 an unrecognizable
     * descriptor, and -2 network or XML failures.
     */
    public static UpdateStatus checkForUpdates(
                                String spUrlStr,
                                String localAppName, 
                                Version localProductVersion, 
                                Version localSPVersion,
                                UpdatePreferences prefs, 
                                int connectTimeout, 
                                int readTimeout) {
        InputStream is = null;
        try {
            // A malformed URL string throws MalformedURLException, an IOException, so it ends as
            // code -2 with the URL in the message.
            URL spurl = new URL(spUrlStr);
            is = openStream(spurl, prefs, connectTimeout, readTimeout);
            Document doc = XMLUtil.buildDocument(is);
            ServicePackParser parser = new ServicePackParser(doc);
            
            // The product name is compared case-insensitively; a mismatch is thrown and caught
            // below, which yields code -1.
            if(!StringUtil.equalsIgnoreCase(localAppName, parser.getProductName())) {
                Object[] STR_MSG = { parser.getProductName() };
                throw new SPDescriptorException(
                    WebtoolConstants.get("incompatible.product.compound", STR_MSG));
            }
            
            // An unparsable product version in the descriptor also throws SPDescriptorException
            // and becomes code -1.
            Version spProductVersion = new Version(parser.getProductVersion());
            
            // For example, local 2.1 against remote 2.2 compares to -1, giving code 1; the parser
            // is attached so the new-product dialog can read the descriptor.
            if(localProductVersion.compareTo(spProductVersion) < 0) {
                Object[] args = { localAppName, localProductVersion, spProductVersion };
                String STR_MSG = WebtoolConstants.get("new.version.available.compound", args);
                
                UpdateStatus status = new UpdateStatus(1, 
                            STR_MSG, null);
                status.setParser(parser);
                
                return status;
            } else if(localProductVersion.compareTo(spProductVersion) > 0) {
                Object[] args = {localAppName, spProductVersion, localProductVersion};
                String STR_MSG = WebtoolConstants.get("new.version.product.local.compound", args);
                
                return new UpdateStatus(10, 
                        STR_MSG, null);
            }
            
            // since we're on the same product release, check if the remote SP is newer
            Version version = parser.getSpVersion();
            // SP versions are compared only once product versions are equal, beta flag included; a
            // local "0.0" (no SP installed) against a remote "1.0" gives code 2.
            if(version.compareTo(localSPVersion) > 0) {
                // a new SP is available
                UpdateStatus status = new UpdateStatus(2, null, null);
                
                // Code 2 carries no message, only the parser and the descriptor URL the SP files
                // are later downloaded from.
                status.setParser(parser);
                status.setUpdateUrl(spUrlStr);
                return status;
            } else if(version.compareTo(localSPVersion) < 0) {
                // the local SP is newer than that available on the
                // remote system.  odd.
                Object[] args = { version, localSPVersion };
                String STR_MSG = WebtoolConstants.get("new.version.sp.local.compound", args);
                // A remote SP older than the installed one is reported as code 11 rather than as
                // an error.
                return new UpdateStatus(11, STR_MSG, null);
            }
            
            String STR_MSG = WebtoolConstants.get("no.updates.available");
            // Reached only when both product and SP versions compare equal.
            return new UpdateStatus(0, STR_MSG, null);
            
        } catch(IOException e) {
            Object[] args = { spUrlStr };
            String STR_MSG = WebtoolConstants.get("error.compound3", args);
            return new UpdateStatus(-2, STR_MSG, e);
        } catch(ParserConfigurationException e) {
            Object[] args = { e.getMessage() };
            String STR_MSG = WebtoolConstants.get("failed.to.initialize.xml.compound", args);
            return new UpdateStatus(-2, STR_MSG, e);
        } catch(SAXException e) {
            Object[] args = { e.getMessage() };
            String STR_MSG = WebtoolConstants.get("received.bad.sp.compound", args);
            return new UpdateStatus(-2, STR_MSG, e);
        } catch(SPDescriptorException e) {
            Object[] args = { e.getMessage() };
            String STR_MSG = WebtoolConstants.get("received.unrecognizable.sp.compound", args);
            return new UpdateStatus(-1, STR_MSG, e);
        } finally {
            // The stream is null when URL construction or openStream failed, so there is nothing
            // to close.
            if(is != null) {
                try {
                    is.close();
                } catch(IOException e) {
                    AppLogger.logException(e);
                }
            }
            
        }
    }
    
    /**
     * Returns the currently installed SP version.
     * @return Local SP version.
     * @throws SPDescriptorException if there's any trouble with
     * the local SP descriptor.
     */
    public static Version getLocalSPVersion() 
    throws SPDescriptorException {
        String localVerStr = ServicePack.getVersion();
        // A missing or empty SP version is treated as "0.0", so any remote SP version above 0.0
        // counts as newer.
        if(localVerStr == null || localVerStr.length() == 0) {
            String NL_VERSION_ZERO = "0.0";
            localVerStr = "0.0";
        }
        
        // A stored version with fewer than two dotted parts or a non-numeric part throws
        // SPDescriptorException here.
        Version localSPVersion = new Version(localVerStr);
        return localSPVersion;
    }
    
    /**
     * Returns the currently running product version.
     * @return Local product version.
     * @throws SPDescriptorException if there's any trouble with
     * the local SP descriptor.
     */
    public static Version getLocalProductVersion() 
    throws SPDescriptorException {
        return WebtoolApp.getWebtoolApp().getVersionObject();
    }

    /**
     * Utility method to start the update process using the saved
     * Preferences, which it loads since it runs before the application does.
     */
    public static void runCliUpdater() {

        // Preferences are initialized explicitly because this runs before the application has
        // loaded them.
        WebtoolPreferences prefs = WebtoolApp.getWebtoolAppPreferences();
        if(prefs != null) {
            prefs.initialize();
        }
        
        UpdateStatus status = checkForUpdates();
        // Only code 2 starts a download; every other code, including 1 for a new product, just
        // shows the status message.
        if(status.getCode() == 2) {
            try {
                doUpdate(status.getParser(), status.getSpUrl(),
                        defaultConnectTimeout, defaultReadTimeout);
                AppLogger.showMessage(WebtoolConstants.get("service.pack.was.downloaded", 
                                                           App.getAppName()));
            } catch(SPDescriptorException e) {
                // SPDescriptorException messages pass an empty second argument, while IOException
                // failures also pass the exception class name.
                AppLogger.showMessage(WebtoolConstants.get(
                            "error.occurred.during.update", 
                            e.getMessage(), ""));
                AppLogger.logException(e);
            } catch(IOException e) {
                AppLogger.showMessage(WebtoolConstants.get(
                            "error.occurred.during.update", 
                            e.getMessage(), e.getClass().getName()));
                AppLogger.logException(e);
            }
        
        } else {
            AppLogger.showMessage(status.getUserMessage());
        }
    }
    
    /**
     * Runs the update wizard with the result of the checkForUpdatesWithProgressIndicator()
     * method.
     */
    public static void runUpdateWizard() {
        // The status check and the wizard run in one Runnable so the wizard always sees this
        // check's result.
        Runnable r = new Runnable() {
            public void run() {
                UpdateStatus status = checkForUpdatesWithProgressIndicator();
                runUpdateWizard(status);                
            }
        };
        
        // On the event dispatch thread the network check is moved to a new thread so it does not
        // run on the UI thread; from any other thread it runs inline.
        if(SwingUtilities.isEventDispatchThread()) {
            new Thread(r).start();
        } else {
            r.run();
        }
    }

    /**
     * Check for updates, with an associated progress indicator.
     * @return <code>UpdateStatus</code>
     */
    public static UpdateStatus checkForUpdatesWithProgressIndicator() {
        UpdateStatus ret = null;
        ProgressDialog dialog = new ProgressDialog(
                        WebtoolConstants.get("checking.for.updates"), 
                        App.getAppConsole());
        final ProgressDialogAnimator animator = new ProgressDialogAnimator(dialog, 1, 100);
        
        final CheckForUpdatesRunner runner =
            new CheckForUpdatesRunner(defaultConnectTimeout, defaultReadTimeout);
        
        Runnable progressDialogAction = new Runnable() {
            public void run() {
                animator.start();
                // This runner is given a thread timeout of 0, unlike the summed timeout used by
                // checkForUpdates().
                runner.checkForUpdatesWithThreadTimeout(0);
                animator.setFinished(true);
            }
        };
        
        dialog.doAction(progressDialogAction);
        // The status is read only after doAction returns; a runner that produced no status is
        // reported as an aborted update with code -2.
        ret = runner.getUpdatesStatus();
        
        if(ret == null) {
            ret = new UpdateStatus(-2, 
                    WebtoolConstants.get("the.updater.has.aborted"), null);
        }
        return ret;
    }

    /**
     * Runs the update wizard.
     */
    public static void runUpdateWizard(UpdateStatus status) {
        
        // Codes 1 and 2 open their dialogs, -3 shows nothing, and every other code, including 0,
        // 10, 11, -1 and -2, shows the status message dialog.
        switch(status.getCode()) {
            case 1:
                NewProductUpdateDialog.showDialog(
                    App.getAppConsole(), status.getParser());
                break;
            case 2:
                ServicePackUpdateDialog.showDialog(
                    App.getAppConsole(), status.getParser(), 
                    status.getSpUrl());
                break;
            case -3:
                break;
            default:
                status.showMessageDialog(true);
                break;
        }
    }

    /**
     * Utility method to apply the update.
     * @throws SPDescriptorException if there's trouble reading the SP
     * descriptor.
     * @throws IOException if there's trouble reading or writing to the
     * network, file system, or resources.
     */
    public static void doUpdate(ServicePackParser spp, 
                                String downloadUrl, 
                                int connectTimeout, 
                                int readTimeout)
    throws SPDescriptorException, IOException {
        // Projects are closed before the file set is checked, so they are closed even when the
        // descriptor turns out to have no files.
        closeProjects();
        
        Vector fileSet = spp.getFileSet();
        
        // An empty file set is treated as a descriptor error rather than a successful update that
        // did nothing.
        if(fileSet.size() == 0) {
            String STR_MSG = WebtoolConstants.get("no.update.actions");
            throw new SPDescriptorException(STR_MSG);
        }
        
        Iterator iter = fileSet.iterator();
        try {
            // The updates proxy is in effect only for the downloads and is reset in finally, even
            // when a download fails.
            applyUpdatesProxy();
            while(iter.hasNext()) {
                PatchFile patch = (PatchFile)iter.next();
                // Each PatchFile downloads relative to the same URL; an exception stops the loop,
                // leaving earlier patches downloaded and later ones untouched.
                patch.download(downloadUrl, connectTimeout, readTimeout);
            }
        } finally {
            resetProxy();
        }
    }
    
    /**
     * Utility method to remove the SP's installed files.
     * @throws SPDescriptorException if there's trouble parsing the SP
     * descriptor.
     */
    public static void deleteSP() 
    throws SPDescriptorException {
        // The installed SP descriptor is read as a resource from the system class loader, not from
        // the remote site.
        String spName = ServicePack.getServicePackFileName();
        InputStream is = ClassLoader.getSystemResourceAsStream(spName);
        if(is == null) {
            String STR_MSG = WebtoolConstants.get("no.service.pack.found");
            throw new SPDescriptorException(STR_MSG);
        }
        
        try {
            Document doc = XMLUtil.buildDocument(is);
            ServicePackParser spp = new ServicePackParser(doc);
            
            Vector fileSet = spp.getFileSet();
            
            // An empty file set is reported as an error instead of silently removing nothing.
            if(fileSet.size() == 0) {
                String STR_MSG = WebtoolConstants.get("no.files.to.uninstall");
                throw new SPDescriptorException(STR_MSG);
            }
            
            Iterator iter = fileSet.iterator();

            while(iter.hasNext()) {
                PatchFile patch = (PatchFile)iter.next();
                // Each listed file is removed in descriptor order; a failure propagates and skips
                // the remaining files.
                patch.delete();
            }
        } catch(IOException e) {
            // I/O, parser setup and XML errors are all wrapped, so callers only handle
            // SPDescriptorException.
            throw new SPDescriptorException(e);
        } catch(ParserConfigurationException e) {
            throw new SPDescriptorException(e);
        } catch(SAXException e) {
            throw new SPDescriptorException(e);
        } finally {
            // The stream is known to be non-null here because the null case threw before the try.
            try {
                is.close();
            } catch(IOException e) {
                AppLogger.logException(e);
            }
        }
    }
    
    
    private static void closeProjects() {
        if(WebtoolApp.getWebtoolApp() != null)
        {
            // The open project is closed first, then the console's selected tab if it can be
            // closed.
            WebtoolApp.getWebtoolApp().closeProject(false);
            
            if( WebtoolApp.getWebtoolApp().getWebtoolConsole() != null ){
                Component c = WebtoolApp.getWebtoolApp().getWebtoolConsole().
                        getSelectedTab();
                // A tab that is not itself closeable but is a JScrollPane is unwrapped to its
                // viewport's view, which may be the Closeable component.
                if( !(c instanceof Closeable) && !(c instanceof MultiCloseOrSaveable) &&
                    c instanceof JScrollPane )
                {
                    c = ((JScrollPane)c).getViewport().getView();
                }
                
                if( c instanceof Closeable )
                    ((Closeable)c).close();
            }
        }
    }

    /**
     * Generic method which will open a remote URL using either
     * the supplied parameters or the application default.
     * @param remoteURL URL to open.
     * @param connectTimeout Connection timeout in milliseconds.
     * @param readTimeout Read timeout in milliseconds.
     * @return An <code>InputStream</code> connected to the provided URL.
     * <b>NOTE:</b> be sure to close the stream when finished with it!
     * @throws IOException if there's any trouble.
     */
    public static InputStream openStream(URL remoteURL, 
                                         UpdatePreferences prefs,
                                         int connectTimeout, 
                                         int readTimeout) 
    throws IOException {
        
        // setFollowRedirects changes the default for every HttpURLConnection created afterwards in
        // the JVM, so the previous value is saved here and restored in finally.
        boolean oldFollowRedirects = HttpURLConnection.getFollowRedirects();
        HttpURLConnection.setFollowRedirects(true);
        try {
            InputStream stream;
            // Profile 0 goes through URLUtil with the given timeouts; any other profile opens a
            // plain URLConnection, on which the timeouts are only attempted.
            if(prefs.getProxyProfile() == 0) {
                stream = URLUtil.openStream(remoteURL, connectTimeout, readTimeout); 
            } else {
                URLConnection conn = remoteURL.openConnection();
                URLConnectionHandle.attemptSetConnectTimeout(conn, connectTimeout);
                URLConnectionHandle.attemptSetReadTimeout(conn, readTimeout);
                stream = conn.getInputStream();
            }
            // The caller owns the returned stream and must close it, as checkForUpdates does in
            // its finally block.
            return stream;
        } finally {
            HttpURLConnection.setFollowRedirects(oldFollowRedirects);
        }
    }
    
    /**
     * Only proxy profile 1 installs the update-specific proxy settings; other profiles leave the
     * current configuration unchanged.
     */
    public static void applyUpdatesProxy() {
        
        if(WebtoolApp.getWebtoolAppPreferences() == null || 
           WebtoolApp.getWebtoolAppPreferences().getUpdatesPreferences() == null) {
            // Missing preferences are logged and the method returns without changing any proxy
            // setting.
            AppLogger.firewall("No UpdatePreferences preferences!");
            return;
        }
        
        UpdatePreferences prefs = WebtoolApp.getWebtoolAppPreferences().getUpdatesPreferences();
        if(prefs.getProxyProfile() == 1) {
            ProxyUtil.applyProxyConfiguration(prefs.getProxyPrefs().getProxySpecifics());
        }
    }
    
    public static void resetProxy() {
        // Restores the application's own proxy specifics, undoing applyUpdatesProxy; callers run
        // this in a finally block after each apply.
        ProxyUtil.applyProxyConfiguration(AppProxySpecificsProvider.getProxySpecifics());
    }
    
    public static boolean isUpdateAvailable(int status) {
        // Only codes 1 (new product) and 2 (new SP) count as available; 10 and 11 are
        // informational.
        if(status == 1  ||
           status == 2) {
            return true;
        }
        return false;
    }
    
    /**
     * Creates a background thread that checks for updates. Displayes message in the console
     * if an update is available (via status bar). 
     * @param console Console status bar reference.
     */
    public static void notifyOnUpdates(final WebtoolConsole console) {
        // The check runs on its own thread so the caller, typically console setup, is not blocked
        // by network timeouts.
        Thread updateThread = new Thread() {
            public void run() {
                UpdateStatus status = checkForUpdates();
                // When an update is available, the console's update status indicator is turned on
                // instead of a dialog being shown.
                if(status != null &&  UpdateUtil.isUpdateAvailable(status.getCode())) 
                {
                    ((UpdateStatusIndicator) console.getStatusIndicator(
                            WebtoolConstants.STATUS_UPDATE
                            )).indicateUpdates(true);
                } else if(status != null && status.isError())
                {
                    // Only error statuses show a dialog; no-update and local-newer results stay
                    // silent.
                    status.showMessageDialog(true);
                }
            }
        };
        updateThread.start();
    }
}
