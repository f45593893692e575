package webtool.app;
import com.ellelia.app.App;
import com.ellelia.app.AttributeProvider;
import com.ellelia.app.EmbeddedException;
import com.ellelia.app.NamedObjectHandler;
import com.ellelia.cache.FileStoredCache;
import com.ellelia.data.DataSourceNameChangeListener;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.gui.PreferencesTabProvider;
import com.ellelia.gui.TextResultWindow;
import com.ellelia.help.OnlineHelp;
import com.ellelia.help.WebBrowser;
import com.ellelia.net.FTPEchoFactory;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.ActionSetManager;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BasicMessage;
import com.ellelia.util.ExceptionMessage;
import com.ellelia.util.ExceptionUtil;
import com.ellelia.util.JarClassLoader;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.StickyDirectoryManager;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.ValidFeaturesDiscriminator;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;
import webtool.app.update.SPDescriptorException;
import webtool.app.update.Version;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorViewUser;
import webtool.gui.ExceptionResultWindow;
import webtool.gui.FirewallIndicator;
import webtool.gui.WebtoolConsole;
import webtool.help.HelpFile;
import webtool.project.WebProject;
import webtool.site.Command;
import webtool.site.Location;
import webtool.site.SpecificLocation;
import webtool.site.SpecificTarget;
import webtool.site.StaticItem;
import webtool.site.WebSite;
import webtool.suppress.SuppressionManager;
import webtool.tfm.TempFileManager;
import webtool.tool.BrowserTool;
import webtool.xml.IdentifierMapProvider;

public class WebtoolApp extends App implements EntityResolver, FTPEchoFactory,
        HelpFile, ErrorOutputFactory, StickyDirectoryManager,
        IdentifierMapProvider, NamedObjectHandler, ValidFeaturesDiscriminator,
        AttributeProvider, DataSourceNameChangeListener {

    private static final String SET_OPTION_OBEY_REQUIRES = WebtoolConstants
            .get("setoption.obey.requires");

    private static final String BROWSE = WebtoolConstants.get("browse3");

    private static final String ERROR = WebtoolConstants.get("error");

    private static final String EXCEPTION_LOG = WebtoolConstants
            .get("exception.log");

    private static final String DUMP = WebtoolConstants.get("dump");

    private static final String MAXIMUM_BATCH_NUMBER = WebtoolConstants
            .get("maximumbatch.number.affects.checklinks");

    private static final String OBEY_ROBOT_REQUIRES = WebtoolConstants
            .get("obeyrobotrestrictions.boolean.requires.open");

    private String name;

    private FirewallIndicator problemIndicator = null;

    private ActionSetManager fileActions = null;

    /**
     * The cache is dropped only when a set exists for the key.
     */
    public void clearActionSet(ActionKey key) {
        ActionSet set = actions.getActionSet(key);
        if (set != null) {
            set.removeAllElements(); // no more actions for this key
            fileActions = null; // needs to be regenerated
        }
    }
    
    @Override
    public void addAction(ActionKey key, Action action) {
		super.addAction(key, action);
		fileActions = null;
	}
	
    /**
     * The merged set of app actions and one ToolAction per tool is built lazily. addAction and
     * clearActionSet reset it so the next call rebuilds it.
     */
    public Vector<ActionSet> getFileActions(Object target) {
    	if (fileActions == null) {
    		fileActions = new ActionSetManager();
    		fileActions.addAllActions(actions);
    		Iterator<Tool> it = getTools();
    		while (it.hasNext()) {
    			fileActions.addAction(new ToolAction(it.next()));
    		}
    	}
    	return fileActions.getMatchingActionSets(target);
    }
    
    /**
     * Preferences are saved only when a console exists. The shared stored cache is closed and
     * cleared so no later StaticItem uses a closed cache.
     */
    private void cleanup() {
        if (getConsole() != null) {
        	preferences.save(false);
        }
        tempManager.cleanup();

        if (StaticItem.storedCache != null) {
            StaticItem.storedCache.close();
            StaticItem.storedCache = null;
        }
    }

    public static JButton getChooserButton() {
        return new JButton(BROWSE);
    }

    /**
     * Requires theWebtoolApp to be set. The zero margin leaves only the icon's size.
     */
    public static JButton getConfigButton() {
        JButton ret = new JButton(theWebtoolApp.getIcon("wrench"));
        ret.setMargin(new Insets(0, 0, 0, 0));
        return ret;
    }

    public SuppressionManager getSuppressionManager() {
        return suppManager;
    }

    /**
     * Without a console, the action manager's active usable is used, or null if there is none.
     */
    @Override
    public Usable getSelectedUsable() {
        if (console == null) {
            if (melririxActionManager != null) {
                return melririxActionManager.getActiveUsable();
            }
            return null;
        }

        return console.getSelectedUsable();
    }

    /**
     * Without a console, the current project is the default, and it may be null.
     */
    public Usable getDefaultUsable() {
        if (console == null) {
            return project;
        }

        return console.getDefaultUsable();
    }

    public void setNonConsoleOutput(PrintStream s) {
        nonConsoleOutput = s;
    }

    public PrintStream getNonConsoleOutput() {
        return nonConsoleOutput;
    }

    public OnlineHelp getHelp() {
        return help;
    }

    /**
     * Static and replaceable through setMainHelpAction, so the action is shared by every instance.
     */
    public static AbstractAction mainHelpAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            showHelp("index.html");
        }
    };

    public static AbstractAction getMainHelpAction() {
        return mainHelpAction;
    }

    public static void setMainHelpAction(AbstractAction action) {
        mainHelpAction = action;
    }

    public String getFullTitle() {
        return name;
    }

    /**
     * Connects on the Swing thread and does nothing without a console.
     */
    public void finished(final WebProject project) {
        if (console != null) {
            SwingUtil.invokeSoonest(new Runnable() {
                @Override
                public void run() {
                    console.connectProject(project, false);
                }
            });
        }
    }

    private MelriRixActionManager melririxActionManager;

    private WebProject project;


    transient List<Object> webtoolSoapOnlyFeatures = new ArrayList<Object>();

    transient Vector<String> serverPlugIns = new Vector<String>();

    private TempFileManager tempManager;

    private WebtoolConsole console = null;

    private SuppressionManager suppManager;

    private static WebtoolApp theWebtoolApp;

    private static PrintWriter exceptionLogWriter = null;

    private static final Stack<MessageStrategy> exceptionCollectors = new Stack<MessageStrategy>();

    private WebtoolPreferences preferences;

    private boolean soapTestServer = false;

    String iconName;

    transient Vector<String> soapPlugIns = new Vector<String>();

    private String tempdir;

    private String homePage;

    private String forumPage;

    boolean useCaching = false;

    PrintStream nonConsoleOutput = System.out;

    private static long lastEchoTime = 0;

    Version version = new Version(0, 0);
    
    protected File getXercesJarFile() {
    	String NL_XERCES_JAR = "xercesImpl.jar";
    	File file = new File(getInstallRoot(), "/"+NL_XERCES_JAR);
    	return file;
    }
    
    /**
     * The plug-in and feature lists are cleared first, so reconfiguring replaces entries instead
     * of adding to them.
     */
    private void configure(InputSource configSource, Vector<String> plugins)
            throws IOException, EmbeddedException {
        try {
            soapPlugIns.clear();
            serverPlugIns.clear();
            webtoolSoapOnlyFeatures.clear();

            ScriptingLanguageManager scriptingManager = new ScriptingLanguageManager();
            addFeature(scriptingManager);
            XMLReader reader = null;

            // In embedded mode the default SAX factory may find no parser. The fallback loads
            // Xerces from xercesImpl.jar under the install root, which therefore must be known.
            if (isEmbedded) {
                try {
                    reader = XMLReaderFactory.createXMLReader();
                } catch (Exception re) {
                    String NL_MSG = "Unable to find xml parser.";
                    if (getInstallRoot() == null) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    }

                    try {
                    	String NL_PARSER_CLASS = "org.apache.xerces.parsers.SAXParser";
                    	File file = getXercesJarFile();
                    	JarClassLoader xercesLoader = new JarClassLoader(file);
                    	Class<?> parserClass = xercesLoader.loadClass(NL_PARSER_CLASS);
                    	reader = (XMLReader)parserClass.newInstance();
                    } catch (ClassNotFoundException e1) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    } catch (IllegalAccessException e2) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    } catch (InstantiationException e3) {
                        throw new EmbeddedException("Unable to find xml parser.");
                    }
                }
            } else {
                reader = XMLReaderFactory.createXMLReader();
            }
            // do not resolve external entities in the configuration file
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // parser does not support these features
            }
            ConfigFileContentHandler handler = new ConfigFileContentHandler(
                    this, plugins, scriptingManager);
            reader.setContentHandler(handler);
            reader.parse(configSource);

            // The toolbar layout comes from the parsed file, so it is only valid after parse
            // returns.
            preferences.setToolBarConfiguration(handler
                    .getToolBarConfiguration());

            if (console != null) {
                console.getToolBar().iconsChanged();
            }
        } catch (SAXException e) {
            // The wrapped exception is logged before the SAXException itself. Callers only see an
            // IOException carrying the message.
            e.printStackTrace();
            AppLogger.logException(e.getException());
            AppLogger.logException(e);

            throw new IOException(e.getMessage());
        }
    }

    public String getHomePage() {
        return homePage;
    }

    protected void setAppIcon(String name) {
        iconName = name;
    }

    protected void setExtra(String e) {
        version.setExtra(e);
    }

    protected String getExtra() {
        return version.getExtra();
    }

    protected void setHomePage(String page) {
        homePage = page;
    }

    protected void setForumPage(String forum) {
        forumPage = forum;
    }

    public String getForumPage() {
        return forumPage;
    }

    /**
     * On a malformed version an embedded app shows a dialog and keeps its previous version.
     * Standalone, it exits with status 0.
     */
    protected void setVersion(String v) {
        try {
            version = new Version(v);
        } catch (SPDescriptorException e) {
            AppLogger.logException(e);
            Object[] msgArgs = { v };
            String message = WebtoolConstants.get("bad.version.compound",
                    msgArgs);
            System.err.println(message);
            if (isEmbedded) {
                JOptionPane.showMessageDialog(null, message);
            } else {
                System.exit(0);
            }
        }
    }

    private File WKCMD = null;

    /**
     * getHome() is joined without a separator, so it must end with one. "wkcmd" is tried before
     * "wkcmd.exe". If neither exists, both WKCMD fields keep their old value.
     */
    void configureWkCmd() {
        File exe = new File(getHome() + "wkcmd");
        if (!exe.exists()) {
            exe = new File(getHome() + "wkcmd.exe");
            if (!exe.exists()) {
                return;
            }
        }

        WKCMD = exe;
        Command.WKCMD = exe;
    }

    Vector<PreferencesTabProvider> prefTabProviders = new Vector<PreferencesTabProvider>();

    public void addPrefTab(PreferencesTabProvider ptp) {
        prefTabProviders.addElement(ptp);
    }

    public void removePrefTab(PreferencesTabProvider ptp) {
        prefTabProviders.removeElement(ptp);
    }

    public Enumeration<PreferencesTabProvider> getPrefTabProviders() {
        return prefTabProviders.elements();
    }

    public boolean isSoapTestServer() {
        return soapTestServer;
    }

    /**
     * Without a console the selection is 0, which callers map to the plain source or target.
     */
    public int getSelection() {
        if (console == null) {
            return 0;
        }

        return console.getSelection();
    }

    /**
     * Selections 1 to 3 refine the source and 4 to 6 the target, so the target choices map to
     * source 0 here. Any value outside 0 to 6 throws.
     */
    public SpecificLocation getSource(WebSite site) {
        if (site == null) {
            return null;
        }

        int sel = getSelection();

        switch (sel) {
        case 0:
        case 4:
        case 5:
        case 6:
            return new SpecificLocation(site.getSource(), 0);
        case 1:
        case 2:
        case 3:
            return new SpecificLocation(site.getSource(), sel);
        default:
            throw new UnreachableCodeException();
        }
    }

    /**
     * The mirror of getSource: 4 to 6 refine the target, and everything else maps to target 0.
     */
    public SpecificTarget getTarget(WebSite site) {
        if (site == null) {
            return null;
        }

        int sel = getSelection();

        switch (sel) {
        case 0:
        case 1:
        case 2:
        case 3:
            return new SpecificTarget(site.getTarget(), 0);
        case 4:
        case 5:
        case 6:
            return new SpecificTarget(site.getTarget(), sel);
        default:
            throw new UnreachableCodeException();
        }
    }

    /**
     * Returns the target for selections 4 to 6, which SpecificLocation-typed callers must accept.
     */
    public SpecificLocation getLocation(WebSite site) {
        if (site == null) {
            return null;
        }

        int sel = getSelection();

        switch (sel) {
        case 0:
            return new SpecificLocation(site.getSource(), 0);
        case 1:
        case 2:
        case 3:
            return new SpecificLocation(site.getSource(), sel);
        case 4:
        case 5:
        case 6:
            return new SpecificTarget(site.getTarget(), sel);
        default:
            throw new UnreachableCodeException();
        }
    }

    public TempFileManager getTempFileManager() {
        return tempManager;
    }

    public TextResultWindow getExceptionLog() {
        return logexOutput;
    }

    TextResultWindow logexOutput = null;

    /**
     * Only one destination is used, in priority order: the log file, then the collector on top of
     * the stack (those below it receive nothing), then the console or standard error.
     */
    @Override
    protected void _logException(final Throwable e) {
        if (!loggingExceptions) {
            return;
        }

        if (exceptionLogWriter != null) {
            // print out exception to log file
            ExceptionUtil.printException(exceptionLogWriter, e);
        } else if (!exceptionCollectors.empty()) {
            MessageStrategy collector = (MessageStrategy) exceptionCollectors
                    .peek();
            collector.post(new ExceptionMessage(e));
        } else {
            if (problemIndicator != null) {
                problemIndicator.logException();
            }

            if (console == null) {
                // print out exception to standard error
                super._logException(e);

                // pop up a modal dialog so the user knows something's happened
                // don't do this if we're executing in a batch though
                if (showConsole()) {
                    // Tabs and carriage returns are turned into spaces before the trace is shown
                    // in the dialog. Type 2 is JOptionPane.WARNING_MESSAGE.
                    StringWriter writer = new StringWriter();
                    PrintWriter pw = new PrintWriter(writer);
                    e.printStackTrace(pw);
                    String str = writer.toString();
                    str = str.replace('\r', ' ');
                    str = str.replace('\t', ' ');
                    JOptionPane.showMessageDialog(null, str, ERROR, 2);
                }
            } else {
                // The exception window is created on first use and touched only on the Swing
                // thread. Because allowDelete is false, it cannot be removed, so this reference
                // stays valid.
                SwingUtil.invokeSoonest(new Runnable() {
                    @Override
                    public void run() {
                        if (logexOutput == null) {
                            logexOutput = new ExceptionResultWindow(EXCEPTION_LOG);
                            logexOutput.attachMailingList(getMailingList());
                            logexOutput.allowDelete(false);
                            console
                                    .getResultWindowManager()
                                    .addWindow(logexOutput, logexOutput);
                        }

                        // append exception to exception window
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        ExceptionUtil.printException(pw, e);
                        pw.close();

                        logexOutput.append(sw.toString());
                    }
                });
            }
        }
    }

    /**
     * Follows the same routing as _logException. A thrown and caught Exception supplies the stack
     * of the code that reported the message.
     */
    @Override
    protected void _firewall(String str) {
        if (!loggingExceptions) {
            return;
        }

        if (exceptionLogWriter != null) {
            exceptionLogWriter.write(WebtoolConstants.get("firewall.compound",
                    str)
                    + "\n");
            try {
                throw new Exception();
            } catch (Exception e) {
                ExceptionUtil.printException(exceptionLogWriter, e);
            }
        } else if (!exceptionCollectors.empty()) {
            MessageStrategy collector = (MessageStrategy) exceptionCollectors
                    .peek();
            collector.post(new BasicMessage(str));
        } else {
            if (problemIndicator != null) {
                problemIndicator.logFirewall();
            }

            if (console == null) {
                // print out exception to standard error
                super._firewall(str);
            } else {
                // The trace is captured here on the calling thread, before the hand-off. Captured
                // inside the Runnable, it would show the Swing thread's stack.
                final StringWriter sw = new StringWriter();
                final PrintWriter pw = new PrintWriter(sw);
                try {
                    throw new Exception();
                } catch (Exception e) {
                    e.printStackTrace(pw);
                    pw.flush();
                    pw.close();

                    SwingUtil.invokeSoonest(new Runnable() {
                        @Override
                        public void run() {
                            if (logexOutput == null) {
                                logexOutput = new ExceptionResultWindow(
                                        EXCEPTION_LOG);
                                logexOutput.attachMailingList(getMailingList());
                                logexOutput.allowDelete(false);
                                console.getResultWindowManager().addWindow(
                                        logexOutput, logexOutput);
                            }

                            // append exception to exception window
                            logexOutput.append(WebtoolConstants.get(
                                    "firewall.compound", str)
                                    + "\n");
                            logexOutput.append(sw.toString());
                        }
                    });
                }
            }
        }
    }

    /**
     * The first call prints only the current time in milliseconds. Later calls also print the gap
     * since the previous call, e.g. 1500 after 1000 gives 500. The last time is static, so all
     * instances share it.
     */
    public void echoTime() {
        Calendar now = Calendar.getInstance();
        long ret = now.getTime().getTime();

        if (lastEchoTime > 0) {
            Object[] msgArgs = { Long.toString(ret),
                    Long.toString(ret - lastEchoTime) };
            AppLogger.showMessage(WebtoolConstants.get(
                    "current.time.compound", msgArgs));
        } else {
            Object[] msgArgs = { Long.toString(ret) };
            AppLogger.showMessage(WebtoolConstants.get(
                    "current.time.compound2", msgArgs));
        }

        lastEchoTime = ret;
    }

    /**
     * Garbage is collected repeatedly until used memory stops falling, and the lowest value seen
     * is reported. Example: readings of 50, 40 and 42 MB report 40 MB. A reading of 0 is treated
     * as "no reading yet".
     */
    public void echoMemory() {
        Runtime runtime = Runtime.getRuntime();

        // collect garbage repeatedly until the used memory stops shrinking
        System.gc();
        long mem2 = 0, mem1 = runtime.totalMemory() - runtime.freeMemory();

        do {
            if (mem2 != 0) {
                mem1 = mem2;
            }

            System.gc();
            mem2 = runtime.totalMemory() - runtime.freeMemory();
        } while (mem2 < mem1);

        Object[] msgArgs = { Long.toString(mem1),
                Long.toString(runtime.totalMemory()) };
        AppLogger.showMessage(WebtoolConstants.get(
                "current.memory.usage.compound", msgArgs));
    }

    /**
     * The words are compared ignoring case, so "YES" and "Off" are accepted. Any other word is
     * reported and the caller's default is returned. A null string throws NullPointerException.
     */
    static boolean valueOf(String s, boolean defaultValue) {
        if (s.equalsIgnoreCase("true")
                || s.equalsIgnoreCase("on")
                || s.equalsIgnoreCase("yea")
                || s.equalsIgnoreCase("aye")
                || s.equalsIgnoreCase("yes")) {
            return true;
        } else if (s.equalsIgnoreCase("false")
                || s.equalsIgnoreCase("off")
                || s.equalsIgnoreCase("nay")
                || s.equalsIgnoreCase("no")) {
            return false;
        } else {
            Object[] msgArgs = { s };
            AppLogger.showMessage(WebtoolConstants.get(
                    "unknown.argument.to.setoption.compound", msgArgs));

            return defaultValue;
        }
    }

    /**
     * The first element names the option. MaximumBatch and ObeyRobotRestrictions need exactly one
     * argument; with any other count they are reported as unknown options. Returns true when the
     * option was recognised, even if its argument could not be parsed.
     */
    boolean setOption(Vector<String> v) {
        if (v == null || v.size() == 0) {
            Object[] msgArgs = { String.valueOf(v) };
            AppLogger.showMessage(WebtoolConstants.get(
                    "illegal.argument.to.setoption.compound", msgArgs));

            return false;
        }

        String opt = (String) v.elementAt(0);
        if (opt.equalsIgnoreCase(DUMP) || opt.equalsIgnoreCase("-dump")) {
            PrintStream out = System.out;
            out.println(MAXIMUM_BATCH_NUMBER);
            out.println(OBEY_ROBOT_REQUIRES);
            return true;
        } else if (opt
                .equalsIgnoreCase("MaximumBatch")
                && v.size() == 2) {
            String arg = (String) v.elementAt(1);
            try {
                // A value that does not parse is reported, BatchExecutor.maximumBatch keeps its
                // old value, and the call still returns true.
                BatchExecutor.maximumBatch = Integer.parseInt(arg);
            } catch (NumberFormatException e) {
                Object[] msgArgs = { arg };
                AppLogger.showMessage(WebtoolConstants.get(
                        "illegal.argument.to.setoption.compound", msgArgs));
            }

            return true;
        } else if (opt
                .equalsIgnoreCase("ObeyRobotRestrictions")
                && v.size() == 2) {
            // Robot settings live on the project's sites, so this option cannot run before a
            // project is loaded.
            if (project == null) {
                AppLogger.showMessage(SET_OPTION_OBEY_REQUIRES);
                return false;
            }

            String arg = (String) v.elementAt(1);
            for (Iterator<WebSite> it = project.getSites(); it.hasNext();) {
                WebSite site = it.next();
                Location source = site.getSource();
                // The option means "obey", while the site stores "ignore", so both sides are
                // inverted. An unrecognised argument falls back to the current setting, so that
                // site is left unchanged.
                source.setIgnoreRobots(!valueOf(arg, !source.getIgnoreRobots()));
            }

            return true;
        } else {
            Object[] msgArgs = { opt };
           AppLogger.showMessage(WebtoolConstants.get(
                    "unknown.option.to.setoption.compound", msgArgs));
            return false;
        }
    }

    String startupIconName;

    public Icon getStartupIcon() {
        return getIcon(startupIconName);
    }

    /**
     * Uses the first BrowserTool among the tools. Without one, a new BrowserTool is created that
     * is not registered with the app.
     */
    public static WebBrowser getBrowser() {
        BrowserTool browserTool = null;

        if (theWebtoolApp != null) {
            Iterator<Tool> tools = theWebtoolApp.getTools();

            while (browserTool == null && tools.hasNext()) {
                Tool tool = tools.next();
                if (tool instanceof BrowserTool) {
                    browserTool = (BrowserTool) tool;
                }
            }
        }

        if (browserTool == null) {
            browserTool = new BrowserTool();
        }

        return browserTool.getBrowser();
    }

    /**
     * Blocks, polling once a second, until the file appears, and ignores interrupts. A file that
     * appears is deleted, so it serves as a one-shot signal. A file already present at entry is
     * left in place.
     */
    public void waitFor(String s) {
        File f = new File(s);

        if (f.exists()) {
            Object[] msgArgs = { f.toString() };
            System.out.println(WebtoolConstants.get(
                    "waiting.skipped.compound", msgArgs));

            return;
        }

        Object[] msgArgs = { f.toString() };
        System.out.println(WebtoolConstants.get("waiting.compound",
                msgArgs));

        while (!f.exists()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Ignore
            }
        }

        f.delete();
    }

    /**
     * Get whether caching is turned on, or not
     * 
     * @return true if caching is on
     */
    public boolean cache() {
        return useCaching;
    }


    /**
     * Enable caching
     */
    private void enableCaching() {
        if (useCaching) {
            // Already enabled
            return;
        }

        useCaching = true;

        try {
            File fileCache = new File(tempdir, "_cache_");
            StaticItem.storedCache = new FileStoredCache(fileCache);
            StaticItem.flagCache = true;
        } catch (Exception e) {
            Object[] msgArgs = { e.toString() };
            AppLogger.showMessage(WebtoolConstants.get(
                    "unable.to.turn.on.compound", msgArgs));
        }
    }

    /**
     * Defaults the third argument of the full overload to true.
     */
    public ErrorOutput getOutput(ErrorViewUser user, boolean show) {
        return getOutput(user, show, true);
    }
}
