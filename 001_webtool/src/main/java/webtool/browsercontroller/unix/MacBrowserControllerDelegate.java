package webtool.browsercontroller.unix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.browsercontroller.BrowserException;

/**
 * Common part of the browser launchers of Mac OS X. A browser is started from a launch
 * application of its own: a copy of the browser's .app bundle whose Contents entries are symbolic
 * links to the installed ones (except those the subclass copies itself) and whose Info.plist is
 * rewritten, so that in headless mode the browser runs without a dock icon or menu bar.
 */
public abstract class MacBrowserControllerDelegate extends UnixBrowserControllerDelegate
{
    private static final String NL_APP_SUFFIX = ".app";
    private static final String NL_CONTENTS = "Contents";
    private static final String NL_INFO_PLIST = "Info.plist";
    private static final String NL_DICT = "dict";
    private static final String NL_KEY = "key";
    private static final String NL_TRUE = "true";
    private static final String NL_LS_UI_ELEMENT = "LSUIElement";
    private static final String NL_LAUNCH_DIR = "browser-launch";
    private static final String NL_TMPDIR = "java.io.tmpdir";
    private static final String NL_PS = "ps";
    private static final String NL_PS_ARGS = "-axww";
    private static final String NL_PS_FORMAT = "-o";
    private static final String NL_PS_COLUMNS = "pid=,command=";
    private static final String NL_OSASCRIPT = "osascript";
    private static final String NL_OSASCRIPT_E = "-e";
    private static final String NL_HIDE_SCRIPT =
        "tell application \"System Events\" to set visible of (first process whose unix id is {0}) to false";
    private static final String NL_EXTERNAL_GENERAL = "http://xml.org/sax/features/external-general-entities";
    private static final String NL_EXTERNAL_PARAMETER = "http://xml.org/sax/features/external-parameter-entities";
    private static final String NL_LOAD_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    /** How long closing waits for the browser to exit, in seconds. */
    private static final int CLOSE_WAIT = 10;

    /** The browser process started by launchBrowser, or null. */
    private Process process = null;

    /** @return the name of the browser's application bundle, e.g. "Name.app" */
    public abstract String getAppName();

    /**
     * @return the names of the bundle's Contents entries that the launch application does not
     *         link (finishCreatingLaunchDir makes them), or null
     */
    public abstract Collection<String> getFilesThatShouldNotBeLinked();

    /** Completes the Contents directory of the launch application. */
    public abstract void finishCreatingLaunchDir(File srcContentsDir, File destContentsDir);

    /** Removes what finishCreatingLaunchDir made in the Contents directory of the launch application. */
    public abstract void finishDeletingContentsDir(File contentsDir);

    /** @return environment variables the browser is started with, besides the current ones */
    public abstract Map<String, String> getAdditionalEnvironmentVariables();

    /** Adds the subclass's entries to the first dictionary of the launch application's Info.plist. */
    public abstract void writeAdditionalDataToInfoPlist(Document doc, Node firstDictionaryNode);

    /**
     * @return a pattern matching the line of the browser process in the output of "ps" (process
     *         id, command), whose group 1 is the process id
     */
    public abstract String getProcessIdentifyingPattern();

    /** @return the directory the launch applications are made in */
    protected File getLaunchDirectory()
    {
        return new File(System.getProperty(NL_TMPDIR), NL_LAUNCH_DIR);
    }

    /** @return the path of the launch application */
    public String getLaunchAppPath()
    {
        return new File(getLaunchDirectory(), getAppName()).getAbsolutePath();
    }

    /**
     * @return the path with its symbolic links resolved, or the path itself when it cannot be
     *         resolved
     */
    public String unravelPath(String path)
    {
        if (path == null) {
            return null;
        }
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            Logger.getLogger().warn(e);
            return path;
        }
    }

    /** @return the .app bundle a path is in (or is), or null */
    private static File getAppBundle(String path)
    {
        for (File f = new File(path); f != null; f = f.getParentFile()) {
            if (f.getName().toLowerCase().endsWith(NL_APP_SUFFIX)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Makes (or brings up to date) the launch application for the browser installed at a path.
     * @param executablePath the browser's bundle, or a file inside it
     * @param headless whether the browser is to run without dock icon and menu bar
     */
    public void createLaunchDirectory(String executablePath, boolean headless) throws BrowserException, IOException
    {
        File srcApp = getAppBundle(executablePath);
        if (srcApp == null) {
            throw new IOException(executablePath);
        }
        File srcContents = new File(srcApp, NL_CONTENTS);
        File destApp = new File(getLaunchAppPath());
        File destContents = new File(destApp, NL_CONTENTS);

        if (destContents.exists() && !isMadeFrom(destContents, srcContents)) {
            deleteLaunchDirectory();
        }
        if (!destContents.isDirectory() && !destContents.mkdirs()) {
            throw new IOException(destContents.getAbsolutePath());
        }

        Collection<String> notLinked = getFilesThatShouldNotBeLinked();
        String[] names = srcContents.list();
        if (names == null) {
            throw new IOException(srcContents.getAbsolutePath());
        }
        for (String name : names) {
            if (NL_INFO_PLIST.equals(name) || (notLinked != null && notLinked.contains(name))) {
                continue;
            }
            Path link = new File(destContents, name).toPath();
            if (!Files.exists(link, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
                Files.createSymbolicLink(link, new File(srcContents, name).toPath());
            }
        }
        writeInfoPlist(new File(srcContents, NL_INFO_PLIST), new File(destContents, NL_INFO_PLIST), headless);
        finishCreatingLaunchDir(srcContents, destContents);
    }

    /** @return true if the links of a launch application's Contents point into srcContents */
    private static boolean isMadeFrom(File destContents, File srcContents) throws IOException
    {
        File[] entries = destContents.listFiles();
        if (entries == null) {
            return false;
        }
        for (File entry : entries) {
            Path p = entry.toPath();
            if (Files.isSymbolicLink(p)) {
                Path target = Files.readSymbolicLink(p);
                return target.startsWith(srcContents.toPath());
            }
        }
        return false;
    }

    /** Writes the Info.plist of the launch application from the installed one. */
    private void writeInfoPlist(File src, File dest, boolean headless) throws BrowserException, IOException
    {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(NL_EXTERNAL_GENERAL, false);
            dbf.setFeature(NL_EXTERNAL_PARAMETER, false);
            dbf.setFeature(NL_LOAD_DTD, false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(src);
            NodeList dicts = doc.getElementsByTagName(NL_DICT);
            if (dicts.getLength() == 0) {
                throw new IOException(src.getAbsolutePath());
            }
            Node dict = dicts.item(0);
            if (headless) {
                Node key = doc.createElement(NL_KEY);
                key.setTextContent(NL_LS_UI_ELEMENT);
                dict.appendChild(key);
                dict.appendChild(doc.createElement(NL_TRUE));
            }
            writeAdditionalDataToInfoPlist(doc, dict);
            Files.deleteIfExists(dest.toPath());
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.transform(new DOMSource(doc), new StreamResult(dest));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Removes the launch application. Links are removed without touching what they point to.
     */
    protected void deleteLaunchDirectory() throws IOException
    {
        File destApp = new File(getLaunchAppPath());
        File destContents = new File(destApp, NL_CONTENTS);
        File[] entries = destContents.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (Files.isSymbolicLink(entry.toPath())) {
                    Files.delete(entry.toPath());
                }
            }
            finishDeletingContentsDir(destContents);
        }
        if (!destApp.exists()) {
            return;
        }
        Files.walkFileTree(destApp.toPath(), new SimpleFileVisitor<Path>() {
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException
            {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException
            {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Starts the browser; the call returns at once.
     * @param environment the environment to start it with (the additional variables are added)
     */
    public void launchBrowser(String executablePath, List<String> arguments, Map<String, String> environment,
        boolean headless) throws BrowserException, IOException
    {
        List<String> command = new ArrayList<String>();
        command.add(executablePath);
        if (arguments != null) {
            command.addAll(arguments);
        }
        ProcessBuilder pb = new ProcessBuilder(command);
        if (environment != null) {
            pb.environment().putAll(environment);
        }
        Map<String, String> additional = getAdditionalEnvironmentVariables();
        if (additional != null) {
            pb.environment().putAll(additional);
        }
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        process = pb.start();
    }

    /**
     * Runs a command and waits for it to end.
     * @return its exit code, -1 if it could not be run
     */
    public int execAndWaitForProcess(String... command)
    {
        try {
            return execAndWaitForProcess(null, command);
        } catch (IOException e) {
            Logger.getLogger().warn(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /**
     * Runs a command with extra environment variables and waits for it to end.
     * @return its exit code
     */
    public int execAndWaitForProcess(Map<String, String> environment, String... command)
        throws InterruptedException, IOException
    {
        ProcessBuilder pb = new ProcessBuilder(command);
        if (environment != null) {
            pb.environment().putAll(environment);
        }
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        return pb.start().waitFor();
    }

    /**
     * @param quiet whether failures to list the processes go unlogged
     * @return the process id of the browser (found by getProcessIdentifyingPattern), -1 if it is
     *         not running
     */
    public int getProcessId(boolean quiet)
    {
        Pattern pattern = Pattern.compile(getProcessIdentifyingPattern());
        try {
            Process ps = new ProcessBuilder(NL_PS, NL_PS_ARGS, NL_PS_FORMAT, NL_PS_COLUMNS).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    Matcher m = pattern.matcher(line);
                    if (m.matches()) {
                        return Integer.parseInt(m.group(1));
                    }
                }
            } finally {
                in.close();
                ps.waitFor();
            }
        } catch (IOException e) {
            if (!quiet) {
                Logger.getLogger().warn(e);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /** Hides the windows of a process. */
    public void hideWindows(int processId)
    {
        String script = java.text.MessageFormat.format(NL_HIDE_SCRIPT, Integer.toString(processId));
        execAndWaitForProcess(NL_OSASCRIPT, NL_OSASCRIPT_E, script);
    }

    public boolean isProcessRunning()
    {
        return (process != null && process.isAlive()) || getProcessId(true) != -1;
    }

    /** Stops the browser started by launchBrowser, waiting for it to exit. */
    public void closeSpecific() throws InterruptedException
    {
        if (process != null) {
            process.destroy();
            if (!process.waitFor(CLOSE_WAIT, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            process = null;
        }
    }

    public void forceQuit()
    {
        if (process != null) {
            process.destroyForcibly();
            process = null;
        }
        int pid = getProcessId(true);
        if (pid != -1) {
            killProcess(Integer.valueOf(pid));
        }
    }
}
