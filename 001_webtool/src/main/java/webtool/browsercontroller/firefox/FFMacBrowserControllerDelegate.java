/*
 * Launches and manages a Firefox process on the Mac tied to the recorder's profile directory. In
 * headless mode it builds a launch directory and switches to the firefox-bin inside it. For
 * versions not starting with "3." it rewrites localstore.rdf to push the main window off screen
 * and starts a thread that hides the browser's windows every 50 ms. Every launch first runs the
 * executable with -silent -profile to rebuild the profile, then waits and starts the browser.
 * closeSpecific undoes the headless setup: it interrupts the shared windowHiderThread and copies
 * localstore.rdf back from the backup that overrideLocalstoreRDF made.
 */
package webtool.browsercontroller.firefox;

import com.ellelia.file.FileUtil;
import com.ellelia.help.WebBrowser;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import webtool.browsercontroller.BrowserControllerUtil;
import webtool.browsercontroller.BrowserException;
import webtool.browsercontroller.unix.MacBrowserControllerDelegate;

public class FFMacBrowserControllerDelegate extends MacBrowserControllerDelegate implements
        FFNativeBrowserControllerDelegate {

    private static final String FIREFOX_APP = "Firefox.app"; //$NON-NLS-1$

    private static final String SILENT_FLAG = "-silent"; //$NON-NLS-1$
    private static final String PROFILE_FLAG = "-profile"; //$NON-NLS-1$

    /**
     * Value given to both MOZ_NO_REMOTE and NO_EM_RESTART in getAdditionalEnvironmentVariables.
     */
    private static final String TRUE_INT = "1"; //$NON-NLS-1$

    private static final String NO_EM_RESTART = "NO_EM_RESTART"; //$NON-NLS-1$

    /** Versions starting with this prefix do not need the window hider */
    private static final String VERSION_3 = "3."; //$NON-NLS-1$

    private static final String LOCALSTORE_RDF = "localstore.rdf"; //$NON-NLS-1$
    private static final String LOCALSTORE_BAK = "localstore.rdf.bak"; //$NON-NLS-1$
    private static final String RDF_DESCRIPTION = "RDF:Description"; //$NON-NLS-1$
    private static final String RDF_ABOUT = "RDF:about"; //$NON-NLS-1$
    private static final String ATTR_MAIN_WINDOW = "#main-window"; //$NON-NLS-1$
    private static final String ATTR_WIDTH = "width"; //$NON-NLS-1$
    private static final String ATTR_HEIGHT = "height"; //$NON-NLS-1$
    private static final String ATTR_SCREEN_X = "screenX"; //$NON-NLS-1$
    private static final String ATTR_SCREEN_Y = "screenY"; //$NON-NLS-1$
    /**
     * A width and height of -1 together with screen coordinates of 100000 are written into the
     * main-window entry so the window opens off screen.
     */
    private static final String ATTR_NEGATIVE_ONE = "-1"; //$NON-NLS-1$
    private static final String ATTR_OVER_9000 = "100000"; //$NON-NLS-1$

    /**
     * Null whenever no hider is running; set by startWindowHiderThread and cleared by
     * stopWindowHiderThread.
     */
    private Thread windowHiderThread = null;

    /**
     * The profile rebuild and launch run in both modes; the launch directory, the localstore
     * rewrite and the hider thread are only for headless mode.
     */
    public void openBrowserInstance(String executablePath, List<String> arguments, boolean headless)
            throws BrowserException, InterruptedException, IOException {

        if (headless) {
            String unravelledPath = unravelPath(executablePath);
            createLaunchDirectory(unravelledPath, true);
            // From here on executablePath points at the binary inside the launch app, so the
            // version check, the profile rebuild and the launch all use that copy.
            executablePath = getNativeExecutablePath(getLaunchAppPath());
            if (versionRequiresWindowHider(executablePath)) {
                overrideLocalstoreRDF();
                // start 2nd thread to ensure windows don't go into foreground!
                startWindowHiderThread();
            }
        }

        // Runs before launchBrowser so the profile directory is in place when the real browser
        // starts with it.
        rebuildFFProfile(executablePath);
        BrowserControllerUtil.waitForProcessToExit(this);
        launchBrowser(executablePath, arguments, System.getenv(), headless);

    }

    public String getNativeExecutablePath(String executablePath) {
        return WebBrowser.getMacintoshPath(executablePath, "firefox-bin"); //$NON-NLS-1$
    }

    public boolean isLockfilePresent() {
        return FFUnixUtil.isLockfilePresent();
    }

    public void removeLockFile() {
        FFUnixUtil.removeLockFile();
    }

    public boolean versionRequiresWindowHider(String executablePath) {
        String version = WebBrowser.getFirefoxVersion(executablePath);
        return !version.startsWith(VERSION_3);
    }

    /**
     * The localstore file is restored only when a backup exists, so sessions that never overrode
     * it leave the file unchanged.
     */
    public void closeSpecific() throws InterruptedException {
        super.closeSpecific();
        stopWindowHiderThread();
        restoreLocalsettingsRDF();
    }

    // Keeps hiding the browser's windows until the thread is interrupted
    private void startWindowHiderThread() {
        windowHiderThread = new Thread() {
            public void run() {
                int processId = -1;
                // Thread.interrupted clears the flag it reads, so an interrupt that arrives during
                // sleep is handled by the catch below instead; both paths end the loop.
                while (!Thread.interrupted()) {
                    // Returns -1 until a matching browser process is found, so the loop keeps
                    // polling until the browser appears.
                    processId = getProcessId(true);
                    if (processId != -1) {
                        hideWindows(processId);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        windowHiderThread.start();
    }

    private void stopWindowHiderThread() {
        if (windowHiderThread != null) {
            // interrupt does not wait for the thread to finish; clearing the field makes a second
            // call do nothing.
            windowHiderThread.interrupt();
            windowHiderThread = null;
        }
    }

    private void rebuildFFProfile(String executablePath) throws InterruptedException, IOException {
        Map<String, String> environment = FFUnixUtil.getUnixEnvironmentMap();
        // Runs the command: executable, -silent, -profile and the absolute profile path, with the
        // Unix environment map from FFUnixUtil.
        execAndWaitForProcess(environment, executablePath, SILENT_FLAG, PROFILE_FLAG, FFRecorderUtil.getProfileDir()
                .getAbsolutePath());
    }

    // Backs up localstore.rdf and moves the main window off screen
    private void overrideLocalstoreRDF() {
        File localstoreRDF = new File(FFRecorderUtil.getProfileDir(), LOCALSTORE_RDF);
        if (localstoreRDF.exists() && localstoreRDF.isFile()) {
            try {
                File localstoreBackup = new File(FFRecorderUtil.getProfileDir(), LOCALSTORE_BAK);
                // The backup is taken before parsing, so restoreLocalsettingsRDF can bring back
                // the original even if the rewrite below fails.
                FileUtil.copy(localstoreRDF, localstoreBackup);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // External general and parameter entities are switched off and entity references
                // are not expanded, so parsing reads only the file itself.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc = db.parse(localstoreRDF);

                NodeList descriptionNodes = doc.getElementsByTagName(RDF_DESCRIPTION);
                boolean foundMainWindowNode = false;
                int index = 0;
                // Stops at the first RDF:Description whose RDF:about value contains "#main-window"
                // anywhere; only that node is changed.
                while (!foundMainWindowNode && index < descriptionNodes.getLength()) {
                    Node descriptionNode = descriptionNodes.item(index++);
                    NamedNodeMap attributes = descriptionNode.getAttributes();
                    Node aboutAttribute = attributes.getNamedItem(RDF_ABOUT);
                    if (aboutAttribute != null) {
                        String value = aboutAttribute.getNodeValue();
                        if (value.indexOf(ATTR_MAIN_WINDOW) > -1) {
                            foundMainWindowNode = true;
                            setAttributeValue(attributes, doc, ATTR_WIDTH, ATTR_NEGATIVE_ONE);
                            setAttributeValue(attributes, doc, ATTR_HEIGHT, ATTR_NEGATIVE_ONE);
                            setAttributeValue(attributes, doc, ATTR_SCREEN_X, ATTR_OVER_9000);
                            setAttributeValue(attributes, doc, ATTR_SCREEN_Y, ATTR_OVER_9000);
                        }
                    }
                }

                // The file is deleted before the transformer writes the edited DOM back to the
                // same path; if the write fails, only the backup remains.
                localstoreRDF.delete();
                Source source = new DOMSource(doc);
                Result result = new StreamResult(localstoreRDF);
                Transformer xformer = TransformerFactory.newInstance().newTransformer();
                xformer.transform(source, result);
            } catch (ParserConfigurationException pce) {
                Logger.getLogger().warnTrace(pce);
            } catch (IOException ioe) {
                Logger.getLogger().warnTrace(ioe);
            } catch (SAXException se) {
                Logger.getLogger().warnTrace(se);
            } catch (TransformerException te) {
                Logger.getLogger().warnTrace(te);
            }
        } else {
            Logger.getLogger().warn(
                    "The localsettings.rdf file does not exist at: " + localstoreRDF.getAbsolutePath()); //$NON-NLS-1$
        }
    }

    /**
     * setNamedItem replaces an attribute with the same name if there is one and adds it otherwise,
     * so existing size and position values are overwritten.
     */
    private void setAttributeValue(NamedNodeMap attributes, Document doc, String name, String value) {
        Node attribute = doc.createAttribute(name);
        attribute.setNodeValue(value);
        attributes.setNamedItem(attribute);
    }

    private void restoreLocalsettingsRDF() {
        File localstoreRDF = new File(FFRecorderUtil.getProfileDir(), LOCALSTORE_RDF);
        File localstoreBackup = new File(FFRecorderUtil.getProfileDir(), LOCALSTORE_BAK);
        // Both the backup and the current file must exist as regular files; otherwise nothing is
        // touched.
        if (localstoreBackup.exists() && localstoreBackup.isFile() && localstoreRDF.exists()
                && localstoreRDF.isFile()) {
            localstoreRDF.delete();
            try {
                FileUtil.copy(localstoreBackup, localstoreRDF);
                // The backup is removed only after the copy succeeds, so a failed copy leaves it
                // in place.
                localstoreBackup.delete();
            } catch (IOException ioe) {
                Logger.getLogger().warn(ioe);
            }
        }
    }

    public String getProcessIdentifyingPattern() {
        File profileDir = FFRecorderUtil.getProfileDir();
        String profilePath = profileDir.getAbsolutePath();
        // Group 1 captures the leading digits of a process-listing line that contains the profile
        // path; for "  1234 firefox-bin -profile /tmp/prof" with profile /tmp/prof it yields
        // "1234". Pattern.quote keeps dots or other regex characters in the path literal.
        return "\\s*(\\d+).*" + Pattern.quote(profilePath) + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getAppName() {
        return FIREFOX_APP;
    }

    public Collection<String> getFilesThatShouldNotBeLinked() {
        // Returns null rather than an empty collection, so callers must accept null.
        return null;
    }

    // nothing to do
    public void finishCreatingLaunchDir(File srcContentsDir, File destContentsDir) {
    }

    public Map<String, String> getAdditionalEnvironmentVariables() {
        Map<String, String> additionalEnvVars = new HashMap<String, String>();

        // MOZ_NO_REMOTE=1 keeps this instance from handing off to an already running Firefox, and
        // NO_EM_RESTART=1 stops the extension manager from restarting the process.
        additionalEnvVars.put("MOZ_NO_REMOTE", TRUE_INT); //$NON-NLS-1$
        additionalEnvVars.put(NO_EM_RESTART, TRUE_INT);

        return additionalEnvVars;
    }

    public void writeAdditionalDataToInfoPlist(Document doc, Node firstDictionaryNode) {
        // no additional edits
    }

    public void finishDeletingContentsDir(File contentsDir) {
        // nothing
    }

}
