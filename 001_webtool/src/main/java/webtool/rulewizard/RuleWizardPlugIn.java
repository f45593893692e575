/*
 * Connects the rule editor to the host application: start-up registers command-line argument
 * handlers, toolbar and menu actions, optionally selects Python scripting, and then publishes the
 * instance as a static singleton and app feature. Files reach editRule, which resolves the rule's
 * dictionary, reads the rule and passes it to openRule; that step runs on the Swing thread, reuses
 * or replaces a window already showing the same file, or else builds a viewer, window, status
 * indicator and dictionary tab. Recent rule files, remembered chooser selections and UI
 * preferences are persisted by the versioned readExternal and writeExternal pair, whose field
 * order must match.
 */
package webtool.rulewizard;

import com.ellelia.app.App;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileOpener;
import com.ellelia.file.FileUtil;
import com.ellelia.file.RecentFilesProvider;
import com.ellelia.file.UnnamedFileNameProvider;
import com.ellelia.gui.Console;
import com.ellelia.gui.ConsoleComponent;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ResultWindowManager;
import com.ellelia.plugin.PlugIn;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.scripting.cpython.CPythonLanguage;
import com.ellelia.scripting.cpython.CPythonLoader;
import com.ellelia.swing.SwingUtil;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.FileCache;
import com.ellelia.tool.FileExtensionKey;
import com.ellelia.tool.StringKey;
import com.ellelia.tool.ToolUsableEvent;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import webtool.app.ArgumentHandler;
import webtool.app.SaveFileAction;
import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.app.WebtoolPreferences;
import webtool.editor.Edit;
import webtool.gui.FileCreator;
import webtool.gui.NewFileWizard;
import webtool.gui.WebtoolConsole;
import webtool.gui.WebtoolStatusBar;
import webtool.rulewizard.dataflow.DataFlowPlugIn;
import webtool.rulewizard.dataflow.DataFlowRuleCreator;
import webtool.util.WebtoolCommonUtil;

import wizard.autocreate.AutoCreateFailedException;
import wizard.autocreate.AutoCreationContext;
import wizard.node.DictionaryListener;
import wizard.node.DictionaryManager;
import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;
import wizard.node.Selection;
import wizard.node.gui.AnyNodeTree;
import wizard.rule.CustomComponentManager;
import wizard.rule.Rule;
import wizard.rule.RuleChecker;
import wizard.rule.RuleDocMaker;
import wizard.rule.RuleFragment;
import wizard.rule.RuleOpener;
import wizard.rule.WizardLicense;
import wizard.rule.gui.DefaultRuleViewerUI;
import wizard.rule.gui.FragmentViewer;
import wizard.rule.gui.RuleUIProperties;
import wizard.rule.gui.RuleViewer;
import wizard.rule.gui.RuleViewerManager;
import wizard.rule.gui.RuleViewerUI;

/**
 * Plug in for WebTool.
 */

public final class RuleWizardPlugIn extends PlugIn implements DictionaryManager, RuleWizardManager, FileOpener, RecentFilesProvider, RuleOpener, RuleViewerManager {  
    /**
     * File extension compared without its dot, both when matching files to open and when building
     * the chooser and opener filters.
     */
    private static final String   NL_RULE_EXT                  = "rule";
    private static final String   STR_SAVE                     = WebtoolConstants.get("save");
    private static final String   STR_COULD_NOT_FIND           = WebtoolConstants.get("could.not.find.scripting");
    private static final String   NL_HEADER                    = "-header";
    private static final String   NL_ID                        = "-id";
    private static final String   NL_AUTHOR                    = "-author";
    private static final String   NL_SEVERITY                  = "-severity";
    private static final String   STR_RULE_CURRENTLY_OPEN      = WebtoolConstants.get("this.rule.is.currently");
    private static final String   STR_REVERT_SAVED_VERSION     = WebtoolConstants.get("revert.to.saved.version");
    private static final String   STR_REVERT                   = WebtoolConstants.get("revert2");
    private static final String   STR_CODEWIZARD_RULES         = WebtoolConstants.get("codewizard.rules");
    private static final String   STR_SUMMARIZE_RULES          = WebtoolConstants.get("summarize.rules");
    private static final String   STR_UPDATE_DOCUMENTATION     = WebtoolConstants.get("update.documentation");
    private static final String   STR_RULEWIZARD_DOCUMENTATION = WebtoolConstants.get("rulewizard.documentation");
    private static final String   STR_RULEWIZARD_WEB_EDITION   = WebtoolConstants.get("rulewizard.web.edition");
    private static final String   STR_RULE                     = WebtoolConstants.get("rule");
    private static final String   STR_RULES                    = WebtoolConstants.get("rules");
    private static final String   STR_UPDATE_RULE_DOCS         = WebtoolConstants.get("update.rule.docs");
    private static final String   STR_VIEW_RULE_DOCS           = WebtoolConstants.get("view.rule.docs");
    private final static String   NL_RULEWIZARD                = "Parasoft RuleWizard";
    private final static String   NL_INSTALL_ROOT              = "install.root";    
    private final static String   NL_RULE                      = "rule";
    private final static String   NL_SUMMARIZE_RULES           = "summarizerules";
    private final static String   NL_UPDATE_DOCUMENTATION      = "updatedocumentation";
    private final static String   NL_UPDATE_DOCS               = "updateRuleDocs";
    private final static String   NL_VIEW_DOCS                 = "viewRuleDocs";
    private final static String NL_CODEWIZARD = "CodeWizard";
    private final static String   NL_RULEWIZARD_LC             = "rulewizard";
    private final static String   NL_NO_RULE_DIR_PANEL         = "no-rule-dir-panel";
    private final static String   NL_RULE_DIR                  = "ruledir";
    private final static String   NL_RULE_DOCS                 = "ruledocs";
    private final static String   NL_OPEN_RULE                 = "openrule";
    private final static String   NL_NEWRULE                   = "newrule";
    private final static String   NL_PYTHON_ARG                = "python";
    private final static String   NL_VERBOSE                   = "-verbose";
    private final static String   NL_RW989                     = "rw989";
    private final static String   NL_SHIFT_F1                  = "shift F1";
    private final static String NL_AUTOCREATE = "autocreate";
    private final static String   STR_AUTO_CREATION_FAILED     = WebtoolConstants.get("auto.creation.failed");
    private static final String   NL_LIB                       = "/lib";
    private final static String   NL_RULEENFORCER              = "RuleEnforcer";
    private static final String   STR_OPEN                     = WebtoolConstants.get("open");

    
    
    /**
     * Key under which this plug-in's actions are registered with the app; shutDown removes every
     * action under it.
     */
    public static StringKey ruleWizardKey = new StringKey( NL_RULEWIZARD );

    /**
     * Serialization format version written by writeExternal; readExternal accepts any version from
     * 1 up to this value, so adding a field means raising it and adding a new top case to the
     * switch.
     */
    private static final int VERSION = 16;
    protected WebtoolApp wapp;
    private Action DumpRuleSummary;
    private Action UpdateDocumentation;
    private SaveFileAction saveAction;
    /**
     * Set only at the end of startUp, so getPlugIn and getFileChooser see null before then.
     */
    private static RuleWizardPlugIn theRuleWizardPlugIn = null;
    /**
     * Specified properties about rules to be applied to rule viewers when they are created.
     */
    private RuleUIProperties ruleProps;
    /**
     * Controls assignment of unique unnamed file names.
     * Required by RuleViewerManager interface.
     */
    private UnnamedFileNameProvider unnamedFileNameProvider;

    private File      ruleEnablingFile;
    /**
     * Holds one of the NEVER, ALWAYS or PROMPT values below; it is persisted from version 7 on,
     * with DEFAULT_RULE_ENABLING_PREF as the fallback.
     */
    private int       ruleEnablingPref = NEVER;
    public static final int  NEVER         = 0;
    public static final int  ALWAYS        = 1;
    public static final int  PROMPT        = 2;
    private static final int DEFAULT_RULE_ENABLING_PREF = NEVER;

    private boolean   showRuleDirectoryPanel = true;

    /**
     * Last rule-check message seen by updateRuleStatus; compared with the next message so an
     * unchanged error is not reported again.
     */
    protected String        previousErrorMessage = new String("");
    /**
     * Last message shown through AppLogger; if an error clears and then returns with the same
     * text, it goes to the status bar instead of being shown again.
     */
    protected String        previousMessageLogged = new String("");
    
    protected WizardIndicator statusIndicator;
    /**
     * Most recent first: addRecentRule moves an entry to index 0 and openLastRule opens index 0.
     */
    protected Vector<BaseLocation> recentRuleFiles = new Vector<BaseLocation>();
    protected String          defaultDictionary = null;
    protected String          defaultLanguage = null;

    private boolean autoCreateByDefault = true;

    private RuleDirectoryStore ruleDirectoryStore;

    /**
     * Static, so it is shared by every chooser from getFileChooser and survives across plug-in
     * instances; it is written out with each file's canonical path.
     */
    private static File[] mostRecentlySelectedFiles;

    private Action openMultiFileAction;

    private String saveImageDirectory;

    private String saveFileChooserFilter;

    /**
     * A value of -1 marks the location as unset; the same -1 is the default given to readInt and
     * writeInt.
     */
    private int autoCreateWindowDividerLocation = -1;

    public RuleDirectoryStore getRuleDirectoryStore() {
        return this.ruleDirectoryStore;
    }
    
    /**
     * Registers the Edit component as an app feature before any rule viewer exists, then picks the
     * directory-store mode by whether the app runs as the rule wizard; readExternal may override
     * these settings later.
     */
    public RuleWizardPlugIn() {
        Edit editor = new Edit();
        AppFeatureProvider.addAppFeature( editor );    // sets the proper edit component for this application.
        this.ruleDirectoryStore = new RuleDirectoryStore();
        this.unnamedFileNameProvider = new UnnamedFileNameProvider();
        this.ruleEnablingFile = new File( NL_INSTALL_ROOT );
        if (WebtoolApp.getWebtoolApp().isRuleWizard()) {
            this.ruleDirectoryStore.setMode(2);
            this.ruleDirectoryStore.setCurrentSelectionType(0);
        } else {
            this.ruleDirectoryStore.setMode(1);
        }
    }
    
    public static RuleWizardPlugIn getPlugIn() {
        return theRuleWizardPlugIn;
    }
    
    /**
     * wapp is assigned before super.startUp so that any code reached from there can use it. Each
     * ArgumentHandler returns how many entries of args it consumed, and the consumed entries are
     * set to null so later scans skip them.
     */
    public void startUp(App app, boolean firstTime) {
        wapp = (WebtoolApp)app;
        super.startUp(app, firstTime);

        wapp.setArgumentHandler(NL_AUTOCREATE, new ArgumentHandler() {
            public int processArguments(String[] args) {
                // Needs two arguments, a dictionary name and a sample file; with fewer, nothing is
                // consumed.
                if (args.length > 1) {
                    String dictionaryName = args[0];
                    String installRoot = System.getProperty(NL_INSTALL_ROOT);
                    // Dictionaries are looked up under "/lib" below the install.root system
                    // property, or under "/lib" as given when that property is not set.
                    String dictionaryDir = NL_LIB;
                    if (installRoot != null) {
                        dictionaryDir = installRoot + dictionaryDir;
                    }
                    DictionaryServer server = new DictionaryServer(dictionaryDir);
                    NodeDictionary dictionary = server.getDictionary(dictionaryName);
                    if (dictionary != null) {
                        AutoCreationContext context = dictionary.createAutoCreationContext();
                        try {
                            String text = WebtoolCommonUtil.getContents(new File(args[1]));
                            context.setSample(text);
                            // Any failure while reading the sample or building the rule shows the
                            // same auto-creation failure message, and no window opens.
                            context.createRule();
                            RuleWizardPlugIn.this.openRule(context);
                        } catch (AutoCreateFailedException e) {
                            showAutoCreationFailedMessage();
                        } catch (InterruptedException e) {
                            showAutoCreationFailedMessage();
                        } catch (java.io.IOException e) {
                            showAutoCreationFailedMessage();
                        }
                    }
                    // Both arguments count as consumed even when the dictionary was not found, so
                    // they are never read again as other options.
                    args[0] = null;
                    args[1] = null;
                    return 2;
                }
                return 0;
            }
        });

        wapp.setArgumentHandler(NL_OPEN_RULE, new ArgumentHandler() {
            public int processArguments(String[] args) {
                if (args.length > 0) {
                    Rule rule = null;
                    File ruleFile = new File(args[0]);
                    try {
                        // An unreadable file is reported by Rule.showUnableToOpen and leaves rule
                        // null, so no window opens, but the path still counts as consumed.
                        rule = Rule.getRule(ruleFile);
                    } catch (IOException e) {
                        Rule.showUnableToOpen(ruleFile, e);
                    }
                    if (rule != null) {
                        RuleWizardPlugIn.this.openRule(rule);
                    }
                    args[0] = null;
                    return 1;
                }
                return 0;
            }
        });
        
        wapp.setArgumentHandler(NL_RULE_DIR, new ArgumentHandler() {
            public int processArguments(String[] args) {
                if (args.length > 0) {
                    RuleWizardPlugIn.this.ruleDirectoryStore.setDefaultDir(args[0]);
                    args[0] = null;
                    return 1;
                }
                return 0;
            }
        });
        
        wapp.setArgumentHandler(NL_NO_RULE_DIR_PANEL, new ArgumentHandler() {
            public int processArguments(String[] args) {
                // A bare flag: it only hides the rule directory panel and consumes no following
                // argument.
                RuleWizardPlugIn.this.showRuleDirectoryPanel = false;
                return 0;
            }
        });
        
        wapp.setArgumentHandler(NL_RULEWIZARD_LC, new ArgumentHandler() {
            public int processArguments(String[] args) {
                if ( args.length > 0 ) {
                    // Rule creation is added as a new-file creator, with the New File toolbar
                    // item, only when the license accepts the given argument; the argument is
                    // consumed either way.
                    if ( WizardLicense.enableRuleCreation(args[0] )) {
                        RuleWizardPlugIn.this.wapp.addFeature(new RuleFileCreator(RuleWizardPlugIn.this));
                        RuleWizardPlugIn.this.wapp.addToolBarItem(RuleWizardPlugIn.this.wapp.getNewFileAction());
                        updateToolBar();
                    }
                    return 1;
                }
                return 0;
            }
        });
        
        wapp.setArgumentHandler(NL_RW989, new ArgumentHandler() {
            public int processArguments(String[] args) {
                Calendar cal = new GregorianCalendar();
                 // The code checked against the license comes from the current day of the year,
                 // not from any argument, so this handler consumes nothing. When it is accepted,
                 // data-flow rule creation is added too.
                 int code = (cal.get( Calendar.DAY_OF_YEAR ) + 127 ) * 27 - 4;
                if ( WizardLicense.enableRuleCreation(Integer.toString(code))) {
                    RuleWizardPlugIn.this.wapp.addFeature(new RuleFileCreator(RuleWizardPlugIn.this));
                    RuleWizardPlugIn.addDataFlowPlugIn();
                    RuleWizardPlugIn.this.wapp.addToolBarItem(RuleWizardPlugIn.this.wapp.getNewFileAction());
                    updateToolBar();
                }
                return 0;
            }
        });
        wapp.setArgumentHandler(NL_NEWRULE, new ArgumentHandler() {
            public int processArguments(String[] args) {
                String ruleID   = "";
                String header   = "";
                String author   = "";
                String severity = "";
                int argCount = 0;
                // Scans every remaining argument, skipping entries other handlers set to null;
                // each recognised flag counts one, and its value counts one more when present. For
                // "-id R1 -author me" argCount is 4. A flag at the end with no value leaves its
                // field at the empty string.
                for (int i = 0; i < args.length; i++) {
                    if (args[i] == null) {
                        continue;
                    }
                    if (args[i].equals(NL_HEADER)) {
                        argCount++;
                        if (++i < args.length) {
                            header = args[i];
                            argCount++;
                        }
                    } else if (args[i].equals(NL_ID)) {
                        argCount++;
                        if (++i < args.length) {
                            ruleID = args[i];
                            argCount++;
                        }
                    } else if (args[i].equals(NL_AUTHOR)) {
                        argCount++;
                        if (++i < args.length) {
                            author = args[i];
                            argCount++;
                        }
                    } else if (args[i].equals(NL_SEVERITY)) {
                        argCount++;
                        if (++i < args.length) {
                            severity = args[i];
                            argCount++;
                        }
                    }
                }
                // In read-only mode the options are parsed and counted but no wizard opens.
                if (!WizardLicense.isReadOnly()) {
                    // Let the new file wizard create the rule.
                    RuleFileCreator creator = new RuleFileCreator(ruleID, header, author, severity, RuleWizardPlugIn.this);
                    Vector<FileCreator> creators = new Vector<FileCreator>();
                    creators.add(creator);
                    NewFileWizard newFileWiz = new NewFileWizard(RuleWizardPlugIn.this.wapp.getWebtoolConsole(),
                                                                 creators);
                    newFileWiz.setVisible(true);
                }
                return argCount;
            }
        });
        
        wapp.setArgumentHandler(NL_RULE_DOCS, new ArgumentHandler() {
            public int processArguments(String[] args) {
                // If running headless, update docs synchronously 
                // Else add UI actions
                WebtoolConsole console = (WebtoolConsole) wapp.getConsole();
                // With no console and not embedded, the documentation is rebuilt at once under
                // directory-store mode 0 and no UI actions are added.
                if (console == null && !App.getApp().isEmbedded()) {
                    // Headless WebEdition
                    ruleDirectoryStore.setMode(0);
                    RuleDocMaker maker = new RuleDocMaker();
                    maker.updateDocumentation(ruleDirectoryStore.getCurrentDir(),
                            ruleDirectoryStore.getDefaultDir());
                    return 0;
                }
                // With a UI, the update and view actions are added to both the File menu and the
                // toolbar, and updateToolBar makes the toolbar repaint its icons.
                UpdateDocsAction updateAction = new UpdateDocsAction();
                updateAction.putValue(Action.NAME,STR_UPDATE_RULE_DOCS);
                updateAction.putValue("Command", NL_UPDATE_DOCS);
                wapp.addAction(WebtoolApp.fileKey, updateAction);
                wapp.addToolBarItem(updateAction);
                ViewDocsAction viewAction = new ViewDocsAction();
                viewAction.putValue(Action.NAME,STR_VIEW_RULE_DOCS);
                viewAction.putValue("Command", NL_VIEW_DOCS);
                wapp.addAction(WebtoolApp.fileKey, viewAction);
                wapp.addToolBarItem(viewAction);
                updateToolBar();
                return 0;
            }
        });
        

        // The Save button starts disabled; showResults turns it on or off according to whether the
        // shown window allows saving.
        if (wapp.isRuleWizard()) {
            saveAction = new SaveFileAction();
            saveAction.putValue(Action.NAME, STR_SAVE);
            saveAction.setEnabled(false);
            wapp.addToolBarItem(saveAction);
        }

        DumpRuleSummary = null;
        UpdateDocumentation = null;

        WebtoolConsole console = wapp.getWebtoolConsole();
        // Loads the Python runtime for at most one dictionary: the first whose code target is the
        // CodeWizard constant, that asks for CPython and has code components enabled. Its
        // scripting language becomes the default, and the loop stops there, or earlier if no
        // scripting manager is registered.
        if (wapp.isRuleWizard() && console != null) {
            DictionaryServer dictionaryServer = DictionaryServer.getDictionaryServer();
            if (dictionaryServer != null) {
                Iterator<?> it = dictionaryServer.getDictionaryList().iterator();
                while (it.hasNext()) {
                    String dictionaryName = it.next().toString();
                    boolean loadPython = false;
                    NodeDictionary dictionary = dictionaryServer.getDictionary(dictionaryName);
                    // A dictionary that fails to load is reported and skipped, and the loop goes
                    // on to the rest.
                    if (dictionary == null) {
                        String message = "Could not load dictionary: " + dictionaryName;
                        AppLogger.showMessage(message);
                        continue;
                    }
                    if (Util.equals(dictionary.getCodeTarget(), NL_CODEWIZARD) && dictionary.loadCPython()) {
                        loadPython = dictionary.getEnableCodeComponents();
                    }
                    if (loadPython) {
                        AppLogger.showMessage(WebtoolConstants.get("loading.python.for.compound",dictionaryName));
                        CPythonLoader.loadModules();
                        ScriptingLanguageManager scriptMan = ((ScriptingLanguageManager)AppFeatureProvider.getAppFeature(ScriptingLanguageManager.class));
                        if(scriptMan == null) {
                            AppLogger.showMessage(STR_COULD_NOT_FIND);
                             break;
                        }
                        UserLanguage lang = scriptMan.getLanguage(CPythonLanguage.class);
                        scriptMan.setDefaultLanguage(lang);
                        break;
                    }
                }
           }
       }
       wapp.setArgumentHandler(NL_PYTHON_ARG, new ArgumentHandler() {
           public int processArguments(String[] args) {
               int totalProcessed = 0;
               // Counts every "-verbose" entry as consumed and turns on Python output display, but
               // leaves those entries in args unchanged.
               for (int i = 0; i < args.length; i++ ) {
                   if ( args[i] != null) {
                       if (args[i].equals(NL_VERBOSE)) {
                           CPythonLoader.showPythonOutput = true;
                           totalProcessed++;
                       }
                   }
               }
               return totalProcessed;
           }
       });

       if ( wapp.isRuleWizard() ) {
           // Opens each rule file in a batch event, for example from a multi-file selection of
           // .rule items. Only a ToolUsableEvent whose item is an AssortedBatch is handled; any
           // other item, or batch member that is not a FileCache, goes to AppLogger.firewall.
           openMultiFileAction = new AbstractAction() {
               public void actionPerformed(ActionEvent e) {
                   if ( e instanceof ToolUsableEvent ) {
                       Usable item = ((ToolUsableEvent)e).getItem();
                       if ( item instanceof AssortedBatch ) {
                           AssortedBatch batch = (AssortedBatch)item;
                           for (Iterator<?> iter = batch.iterator(); iter.hasNext(); ) {
                               Object next = iter.next();
                               if ( next instanceof FileCache ) {
                                   RuleWizardPlugIn.this.openFile( new BaseFile(
                                           ((FileCache)next).getFile())); 
                               } else {
                                   AppLogger.firewall("");
                               }
                           }
                       } else {
                           AppLogger.firewall("");
                       }
                   }
               }
           };
           openMultiFileAction.putValue(Action.NAME, STR_OPEN);
           openMultiFileAction.putValue("Command", STR_OPEN);
           // Ties the action to files with the rule extension through a FileExtensionKey.
           openMultiFileAction.putValue("Keys",
                   new ActionKey[] { new FileExtensionKey(NL_RULE_EXT, true) });
           wapp.addAction(RuleWizardPlugIn.ruleWizardKey, openMultiFileAction);
       }
        // These three steps come last: custom components are installed, the plug-in is registered
        // as an app feature, and only then is it published as the static singleton.
        CustomComponentManager.installComponents();
        wapp.addFeature(this);
        theRuleWizardPlugIn = this;
    }

    /**
     * The help menu item is added only for a WebtoolConsole when the app is not running as the
     * rule wizard.
     */
    public void connect(Console console) {
        if(console instanceof WebtoolConsole && !wapp.isRuleWizard()) {
            JMenuItem help = new JMenuItem(STR_RULEWIZARD_DOCUMENTATION );
            help.setMnemonic('r');
            help.setAccelerator(KeyStroke.getKeyStroke(NL_SHIFT_F1));
            help.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    App.showHelp("basic.htm");
                }
            });
            ((WebtoolConsole)console).addHelp(help);
        }
    }
    
    /**
     * Undoes the registrations made in startUp by removing the actions under ruleWizardKey and
     * removing this feature; app is the field inherited from PlugIn.
     */
    public void shutDown(boolean lastTime) { 
        if(app != null) {
            app.removeActions(ruleWizardKey);
            app.removeFeature(this);
        }
    }
    
    public String getPrettyName() {
        return STR_RULEWIZARD_WEB_EDITION;
    }
    
    public int getVersion() {
        return VERSION;
    }

    /**
     * The version byte comes first, then the superclass fields, then this class's fields newest
     * first: each case falls through to older ones, so a stream of version N reads every field
     * added at N and below. Version 16 uses the list format for selected files; case 11 reads the
     * older count-plus-paths format only for versions below 16.
     */
    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
        int version = in.readByteVersion();
        // Versions outside 1..VERSION are rejected before anything else is read.
        if (version < 1 || version > VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        // Newer fields come first; each version falls through to the fields of older versions.
        switch (version) {
            case 16: {
                    Vector<File> files = new Vector<File>();
                    int filesSize = in.startList("mostRecentlySelectedFile");
                    // Missing files are dropped while reading, so with three saved paths and one
                    // deleted the array has length 2. An empty saved list leaves the current
                    // static array as it was.
                    if (filesSize>0) {
                        for (int i = 0; i < filesSize; i++) {
                            in.prepareForListItem();
                            String filePath = in.readUTF("mostRecentlySelectedFile");
                            File file = new File(filePath);
                            if ( file.exists() ) {
                                files.add(file);
                            }
                        }
                        int newCount = files.size();
                        mostRecentlySelectedFiles = new File[newCount];
                        for (int i = 0; i < newCount; i++) {
                            mostRecentlySelectedFiles[i] = (File)files.elementAt(i);
                        }
                    }
                    // endList is called even for an empty list so the stream stays aligned with
                    // startList.
                    in.endList();
            }
            case 15:
                boolean writeSaveFileChooserFilter = in.readBoolean( "writeSaveFileChooserFilter" );
                if ( writeSaveFileChooserFilter ) {
                    saveFileChooserFilter = in.readUTF( "saveFileChooserFilter" );
                }
            case 14:
                autoCreateWindowDividerLocation = in.readInt("autoCreateWindowDividerLocation", -1);
            case 13:
                boolean writeSaveImageDirectory = in.readBoolean( "writeSaveImageDirectory" );
                if ( writeSaveImageDirectory ) {
                    saveImageDirectory = in.readUTF( "saveImageDirectory" );
                }
            case 12: 
                boolean hasDefaultLanguage = in.readBoolean("writeDefaultLanguage");
                if( hasDefaultLanguage ) {
                    this.defaultLanguage = in.readUTF("defaultLanguage");
                }
            case 11:
                if (version < 16) {
                    // store most recently selected file or files
                    // this list is built in RuleWizardPlugIn.getFileChooser().
                    Vector<File> files = new Vector<File>();
                    int fileCount = in.readInt("mostRecentlySelectedFilesSize");
                    if ( fileCount > 0 ) {
                        for (int i = 0; i < fileCount; i++) {
                            String filePath = in.readUTF("file");
                            File file = new File(filePath);
                            if ( file.exists() ) {
                                files.add(file);
                            }
                        }
                        int newCount = files.size();
                        mostRecentlySelectedFiles = new File[newCount];
                        for (int i = 0; i < newCount; i++) {
                            mostRecentlySelectedFiles[i] = (File)files.elementAt(i);
                        }
                    }
                }
            case 10: 
                this.ruleDirectoryStore.readExternal(in);
            // Version 9 added no fields of its own and falls straight into version 8.
            case 9:
            case 8:
                autoCreateByDefault = in.readBoolean("autoCreateByDefault", true);
            case 7:
                // Streams older than version 10 stored the directories as separate fields instead
                // of through ruleDirectoryStore. Here the saved current directory is read and
                // discarded, and the stored flag, when true, sets selection type 0.
                if (version < 10) {
                    String temp = FileUtil.readUTF(in, "defaultDirectory");
                    this.ruleDirectoryStore.setDefaultDir(temp);
                    FileUtil.readUTF(in, "currentDirectory");
                    if(in.readBoolean("mode")) {
                        this.ruleDirectoryStore.setCurrentSelectionType(0);
                    }
                    if(!wapp.isRuleWizard()) {
                        this.ruleDirectoryStore.setMode(2);
                    }
                }
                // ruleEnablingFile and ruleEnablingPref are read for every version from 7 on.
                this.ruleEnablingFile = new File(FileUtil.readUTF(in, "ruleEnablingFile"));
                this.ruleEnablingPref = in.readInt("ruleEnablingPref", DEFAULT_RULE_ENABLING_PREF);
            case 6:
                defaultDictionary = FileUtil.readUTF(in, "defaultDictionary");
            case 5: 
                // The viewer manager is attached right after reading, as RuleUIProperties needs
                // this plug-in to reach the viewers.
                this.ruleProps = RuleUIProperties.readFrom(in);
                this.ruleProps.setViewerManager(this);
            case 4:  
                // Whenever a rule is opened, it is added to recentRuleFiles.
                if (version < 9) {
                    Vector<File> oldFiles = (Vector)in.readObject("recentRuleFiles");
                    for (File file : oldFiles) {
                        this.recentRuleFiles.add(new BaseFile(file));
                    }
                } else {
                    for (int size = in.readInt("recentRuleFilesSize"); size > 0; size--) {
                        recentRuleFiles.add(BaseLocation.readFrom(in));
                    }
                }
            case 3: 
                // Only streams older than version 10 carry the most recent directory here; newer
                // ones hold it inside ruleDirectoryStore.
                if (version < 10) {
                    this.ruleDirectoryStore.setMostRecentDir(FileUtil.readUTF(in, "mostRecentDirectory"));
                }
            // Version 2 has no fields of its own. Version 1 returns at once, so the trailing
            // viewer-UI read below runs only for versions 2 to 4.
            case 2:
                break;
            case 1:
                return;
            default:
                throw new UnsupportedVersion(version);
        }
        // Before version 5 the UI properties sat inside a serialized DefaultRuleViewerUI after all
        // the other fields; only its properties are kept.
        if ( version < 5 ) {
             DefaultRuleViewerUI ui = (DefaultRuleViewerUI)RuleViewerUI.readFrom(in);
             this.ruleProps = ui.getUIProperties();
             ui = null;
        }
    }
    
    /**
     * Writes the fields in exactly the order that case 16 of readExternal reads them, so a change
     * here needs a matching change there and a higher VERSION.
     */
    protected void writeExternal(SerializationOutput out) throws IOException {
        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        
        // A null static array is written as an empty list; each path is written in canonical form,
        // which can throw IOException.
        int size = mostRecentlySelectedFiles != null ? mostRecentlySelectedFiles.length : 0;
        out.startList("mostRecentlySelectedFile",size);
        for (int i = 0; i < size; i++) {
            out.prepareForListItem();
            out.writeUTF(mostRecentlySelectedFiles[i].getCanonicalPath(),"mostRecentlySelectedFile");
        }
        out.endList();
        // Optional strings are written as a presence flag followed by the value only when present,
        // matching the boolean checks in readExternal.
        if ( saveFileChooserFilter == null ) {
            out.writeBoolean( false, "writeSaveFileChooserFilter");
        } else {
            out.writeBoolean( true,  "writeSaveFileChooserFilter");
            out.writeUTF( saveFileChooserFilter, "saveFileChooserFilter" );
        }
        
        out.writeInt( autoCreateWindowDividerLocation, "autoCreateWindowDividerLocation", -1);
        
        if (saveImageDirectory == null) {
            out.writeBoolean(false, "writeSaveImageDirectory");
        } else {
            out.writeBoolean(true, "writeSaveImageDirectory");
            out.writeUTF(saveImageDirectory, "saveImageDirectory");
        }
        
        // An empty default language is stored the same as null, so it reads back as null.
        if( defaultLanguage != null && defaultLanguage.length() != 0 ) {
            out.writeBoolean(true, "writeDefaultLanguage");
            out.writeUTF( defaultLanguage, "defaultLanguage");
        } else {
            out.writeBoolean(false, "writeDefaultLanguage");
        }
        this.ruleDirectoryStore.writeExternal(out);
        out.writeBoolean(autoCreateByDefault, "autoCreateByDefault", true );
        FileUtil.writeUTF(out, this.ruleEnablingFile.toString(), "ruleEnablingFile" );
        out.writeInt(this.ruleEnablingPref, "ruleEnablingPref", DEFAULT_RULE_ENABLING_PREF );
        FileUtil.writeUTF(out, defaultDictionary, "defaultDictionary");
        // ruleProps is created if needed so the stream always holds a properties record for case 5
        // of readExternal to read.
        if ( this.ruleProps == null ) {
            this.ruleProps = new RuleUIProperties(this);
        }
        ruleProps.writeOn(out);
        out.writeInt(recentRuleFiles.size(), "recentRuleFilesSize");
        for( BaseLocation loc : recentRuleFiles ) {
            loc.writeOn(out);
        }
    }
    
    /**
     * If ruleFile is already open, then return the results window for it.
     */
    @SuppressWarnings("unchecked")
    private RuleViewWindow getOpenWindow(File ruleFile) {
        // Unsaved rules have no file, so they never match an open window and each one opens a
        // window of its own.
        if (ruleFile == null) return null;
        ResultWindowManager winMan = getWindowManager();
        
        for (Iterator<ResultWindow> iter = winMan.iterator(); iter.hasNext(); ) {
            Object next = iter.next();
            if (next instanceof RuleViewWindow) {
                // The window manager maps each window back to its viewer ID, which is the
                // RuleViewer; windows whose viewer has no fragment or whose rule has no file are
                // compared as a null file and so do not match.
                RuleViewer view = (RuleViewer)winMan.getID((ResultWindow)next);
                Rule rule = null;
                RuleFragment fragment = view.getRuleFragment();
                if (fragment != null) {
                    rule = (Rule)fragment.getRule();
                }
                File file = null;
                if (rule != null) {
                    file = rule.getFile();
                }
                if (FileUtil.equals(ruleFile, file)) {
                    return (RuleViewWindow)next;
                }
            }
        }
        return null;
    }
    
    /**
     * Opens the rule stored in the given file.
     */
    public Object editRule( BaseLocation file ) {
        // A missing file is reported and dropped from the recent list before any read is tried.
        if (!file.exists()) {
            Rule.showUnableToOpen(file, Rule.STR_DOES_NOT_EXIST);
            recentRuleFiles.remove(file);
            return null;
        }
        SerializationInput in = null;
        InputStream iStream = null;
        try {
            // The dictionary named by the rule's source type must be loaded before the body can be
            // read; if it is unknown, a message is shown, null is returned, and the file stays in
            // the recent list.
            String type = Rule.readSource(file);
            NodeDictionary dic = null;
            DictionaryServer server = DictionaryServer.getDictionaryServer();
            dic = server.getDictionary(type);
            if(dic == null) {
                    String message = WebtoolConstants.get("unknown.rule.type.compound",type);
                    AppLogger.showMessage(message, 0);
                    return null;
            }
            
            iStream = file.openInputStream();
            in = new DataSerializationInputStream(iStream);
            // The rule is read from a fresh stream on the same location, after readSource has
            // already looked at the file.
            Rule rule = Rule.readFrom(dic, in, file);
            openRule(rule);
            WebtoolConsole console = this.wapp.getWebtoolConsole();
            console.refreshStatusBar();
            // Only a successful load moves the file to the front of the recent list and records
            // its parent as the most recent directory.
            addRecentRule(file);
            File f = new File(file.toString());
            if (f.getParentFile().exists()) {
                this.ruleDirectoryStore.setMostRecentDir(f.getParent());
            }
            return rule;
        } catch(java.io.IOException ex) {
            if ( ex.getMessage() == null ) {
                String message = WebtoolConstants.get("error.loading.file.compound",file);
                AppLogger.showMessage(message, 0);
            } else {
                String message = WebtoolConstants.get("error.loading.file.compound2",file,ex.getMessage());
                AppLogger.showMessage(message, 0);
            }
            AppLogger.logException(ex);
        } finally {
            // Both the wrapping serialization stream and the raw stream are closed separately,
            // each with its own catch, so a failure closing one does not stop the other.
            if (in != null) {
                try { in.close(); } catch(java.io.IOException ex) { AppLogger.logException( ex ); }
            }
            if (iStream != null) {
                try { iStream.close(); } catch(java.io.IOException ex) { AppLogger.logException( ex ); }
            }
        }
        this.recentRuleFiles.remove(file);
        return null;
    }
    
    public Object getResultWindowID() {
        return this;
    }

    public void openRule(AutoCreationContext context){
        if (context != null) {
            openRule(context.getRule(), context);
        }
    }
    public void openRule(Rule rule) {
        openRule(rule, null);
    }

    /**
     * All window work runs through SwingUtil.invokeSoonest, so this method can be called from
     * argument handlers or other threads; the window for the rule may not exist yet when this
     * returns.
     */
    public void openRule(final Rule rule, final AutoCreationContext context) {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {

                RuleViewWindow current = getOpenWindow(rule.getFile());
                if (current == null) {
                    // Simple case:  window isn't open already.  Open it.
                    addRuleViewer(rule, context);
                } else {
                    // Window is open.  See if the rule is modified.
                    SiteRulerViewer viewer = (SiteRulerViewer)current.getViewer();
                    Rule currentRule = null;
                    RuleFragment fragment = viewer.getRuleFragment();
                    if (fragment != null) {
                        currentRule = (Rule)fragment.getRule();
                    }
                    // Only a rule with unsaved changes triggers the revert prompt: Yes closes the
                    // window and reopens the given rule, No just brings the window forward, and
                    // Cancel does nothing. A clean rule's window is simply shown again.
                    if (currentRule != null && currentRule.isDirty()) {
                        int answer = askToRevert(currentRule);
                        if (answer == JOptionPane.CANCEL_OPTION) return;
                        if (answer == JOptionPane.NO_OPTION) {
                            showResults(current, true);  // just show the current window
                        } else if (answer == JOptionPane.YES_OPTION) {
                            current.close();
                            addRuleViewer(rule, context);
                        }
                    } else {
                        showResults(current, true);  // just show the current window
                    }
                }
            }
        });
   }
   /**
    * Shows a confirm dialog and returns the response: yes, no, or cancel
    */
   private int askToRevert(Rule rule) {
        // Returns the JOptionPane answer; closing the dialog yields CLOSED_OPTION, which matches
        // none of the branches in openRule, so nothing happens.
        return JOptionPane.showConfirmDialog(this.wapp.getConsole(), STR_RULE_CURRENTLY_OPEN+"\n"+STR_REVERT_SAVED_VERSION, STR_REVERT, 
                                             JOptionPane.YES_NO_CANCEL_OPTION);
    }
   
   /**
    * The viewer, window and status indicator refer to each other, so they are built in this order.
    * The indicator is initialised before updateRuleStatus, which uses it without a null check, and
    * the window is registered with the manager before it is shown.
    */
   private void addRuleViewer(Rule rule, AutoCreationContext context) {
        if (this.ruleProps == null) {
            this.ruleProps = new RuleUIProperties(this);
        }
        DefaultRuleViewerUI viewerUI = new DefaultRuleViewerUI(this.ruleProps);
        EngineManager engineManager = (EngineManager)AppFeatureProvider.getAppFeature(EngineManager.class);
        SiteRulerViewer viewer = new SiteRulerViewer(this, viewerUI, this, engineManager, rule.getRuleFragment());
        RuleViewWindow window = new RuleViewWindow(viewer, this, context);
        viewer.initializeStatusIndicator(window);
        updateRuleStatus(viewer);
        viewer.setResultWindow(window);
        viewerUI.setViewer(viewer);
        ResultWindowManager winMan = getWindowManager();
        winMan.addWindow(viewer, window);
        showResults(window, true);
   }

    /** 
     * Force the Webtool to show the specified window in the rule window pane.
     */
    public void showResults(final RuleViewWindow newWindow, final boolean showTab) {
        SwingUtil.invokeSoonest(new Runnable() {
            public void run() {
                // The stored error message is cleared so the next rule check reports the new
                // window's errors even if their text matches the last one.
                resetPreviousErrorMessage();

                WebtoolConsole console = wapp.getWebtoolConsole();
                console.setTitle(wapp.getTitle());
                console.showResults(newWindow);
                RuleViewer viewer = newWindow.getViewer();
                if (showTab && viewer != null && viewer.getRuleFragment() != null) {
                    // Ensures the rule's dictionary tab exists, without selecting it.
                    addDictionaryTab((Rule)viewer.getRuleFragment().getRule());
                }
                if (saveAction != null) {
                    saveAction.setEnabled(newWindow.allowSave());
                    updateToolBar();
                }
            }
        });
    }
    
    /**
     * Releases the unnamed file name held by the viewer and removes its status indicator from the
     * console so the status bar stops showing it.
     */
    public void viewerClosing(SiteRulerViewer view) {
        releaseUnnamedFileName(view);
        WizardIndicator indicator = view.getStatusIndicator();
        if (indicator != null) {
            WebtoolConsole console = (WebtoolConsole)wapp.getWebtoolConsole();
            console.removeIndicator(indicator);
            console.refreshStatusBar();
        }
        view = null;
    }
    
    public void addDictionaryTab(final Rule rule) {
        NodeDictionary dictionary = rule.getDictionary();
        if (dictionary == null) {
            String message = WebtoolConstants.get("cannot.find.dictionary.compound",rule.getName());
            AppLogger.showMessage(message, 0);
            return;
        }
        addDictionaryTab(dictionary);
    }

    public void addDictionaryTab(final NodeDictionary dictionary) {
        addDictionaryTab(dictionary, false);
    }
    
    /**
     * Tabs are matched by dictionary name through getCurrentTab. Without reload an existing tab is
     * kept as it is; with reload it is removed and rebuilt, so its node tree reflects the
     * dictionary's current state.
     */
    public void addDictionaryTab(final NodeDictionary dictionary, final boolean reload) {
        DictionaryTab currentTab = (DictionaryTab)getCurrentTab(dictionary);
        if (currentTab != null && reload == false) {
            return; // tab already exists
        }
        WebtoolConsole console = (WebtoolConsole)this.wapp.getWebtoolConsole();
        if (reload == true && currentTab != null) {
            console.removeTab(currentTab.getTabName());
            currentTab = null;
        }

        if (currentTab == null) {
            currentTab = createDictionaryTab(dictionary);
        }

        // createDictionaryTab returns null for a null dictionary, in which case no tab is
        // inserted.
        if (currentTab != null) {
            console.insertTab(new ConsoleComponent(currentTab.getTabName(), App.getAppIcon(NL_RULEENFORCER), currentTab, NL_RULEWIZARD));
        }
    }

    public void showDictionaryTab(final NodeDictionary dictionary, final boolean reload) {
        addDictionaryTab(dictionary, reload);

        WebtoolConsole console = (WebtoolConsole)this.wapp.getWebtoolConsole();
        DictionaryTab currentTab = (DictionaryTab)getCurrentTab(dictionary);
        if (isTabSelected(dictionary) == false && currentTab != null) {
            console.showTab(currentTab.getTabName());
        }
    }

    private DictionaryTab getCurrentTab(final NodeDictionary dictionary) {
        if (dictionary != null) {
            WebtoolConsole console = (WebtoolConsole)this.wapp.getWebtoolConsole();
            Iterator<?>  allTabs = console.tabIterator();
            Object tab = null;
            while (allTabs.hasNext()) {
                tab = allTabs.next();
                if (tab instanceof DictionaryTab) {
                    DictionaryTab dt = (DictionaryTab)tab;
                    // Matching is by tab name against the dictionary name, so two dictionaries
                    // with the same name share one tab.
                    if (StringUtil.equals(dt.getTabName(), dictionary.getName()) == true) {
                        return dt;        
                    }
                }
            }
            return null;
        }
        return null;
    }
    
    public boolean isTabSelected(final NodeDictionary dictionary) {
        WebtoolConsole console = (WebtoolConsole)this.wapp.getWebtoolConsole();
        DictionaryTab tab = getCurrentTab(dictionary);
        if (tab == null) {
            return false;
        }
        Component comp = console.getSelectedTab();
        // Compares by identity with the console's selected component, since the tab itself is
        // inserted as the component.
        if (tab == comp) {
            return true;
        }
        return false;
    }

    public DictionaryTab createDictionaryTab(final NodeDictionary dictionary) {
        boolean showAllNodes = true;
        DictionaryTab dictionaryTab = null;
        if (dictionary != null) {
            // Every node is shown in the tree; the popup listener is given the tab so its menu
            // actions can act on it.
            AnyNodeTree nodeTree = AnyNodeTree.create(dictionary, this, dictionary.toString(), showAllNodes);
            dictionaryTab = new DictionaryTab(dictionary, nodeTree);
            nodeTree.addPopupListener(new WebDictionaryPopupListener(dictionary, nodeTree, dictionaryTab));
        }
        return dictionaryTab;
    }
    
    public WizardIndicator createStatusIndicator(final RuleViewWindow window, boolean on) {
        final WebtoolConsole con = (WebtoolConsole)this.wapp.getWebtoolConsole();
        // The indicator reports whatever result window the console currently shows, not the window
        // it was created for.
        WizardIndicator indicator = new WizardIndicator(con, window) {
            public ResultWindow getResultWindow() {
                return con.getResultWindow();
            }
        };
        con.addIndicator(indicator);
        indicator.setIndicatorOn(on);
        return indicator;
    }
    
    /**
     * Update the status of the rule associated with the viewer. 
     * If the rule is invalid the status indicator is turned on.
     */
    public void updateRuleStatus(FragmentViewer viewer) {
        // Runs the rule checker and turns the indicator on while any error remains. A non-property
        // error takes precedence, and the last property error is used only when there is none.
        // Message reporting follows the three-way check below.
        WebtoolConsole console = (WebtoolConsole)this.wapp.getWebtoolConsole();
        RuleFragment fragment = viewer.getRuleFragment();
        Rule  rule = null;
        if (fragment != null) {
            rule = (Rule)fragment.getRule();
        }
        if (rule != null) {
            WizardIndicator statusIndicator = ((SiteRulerViewer)viewer).getStatusIndicator();
            RuleChecker checker = RuleChecker.invoke(rule.getRuleFragment());  
            String currentMessage = checker.getLastNonPropertyErrorMessage();
            if (currentMessage == null || currentMessage.length() == 0){
                currentMessage = checker.getLastPropertyErrorMessage();
            }
            if(!currentMessage.equals("")) {
                statusIndicator.setIndicatorOn(true);
                console.refreshStatusBar();
                // With errors "A" then "A", only the first call shows "A". If "A" clears and later
                // returns, it differs from the stored previous error but equals the last message
                // shown, so it goes to the status bar instead.
                if(!currentMessage.equals(previousErrorMessage)) {
                    if(!currentMessage.equals(previousMessageLogged)) {
                        AppLogger.showMessage(currentMessage);
                        previousMessageLogged = currentMessage;
                    } else {
                        WebtoolStatusBar statusBar = (WebtoolStatusBar) wapp.getFeature(WebtoolStatusBar.class);
                        if(statusBar != null) {
                            statusBar.setMessage(currentMessage);
                        }
                    }
                }
            } else {
                statusIndicator.setIndicatorOn(false); 
                console.refreshStatusBar();
            }
            // Storing the message, even an empty one, is what lets a cleared error reappear and be
            // reported again.
            previousErrorMessage = currentMessage;
        } else {
            console.refreshStatusBar();
        }
    }
    
    public void resetPreviousErrorMessage() {
        previousErrorMessage = ( "" );
    }
    
    public final String getPreviousErrorMessage() {
        return previousErrorMessage;
    }
    
    /**
     * Returns null unless the selected console tab is a dictionary tab.
     */
    public NodeDictionary getSelectedDictionary() {
        WebtoolConsole console = (WebtoolConsole)this.wapp.getWebtoolConsole();
        Component tab = console.getSelectedTab();
        if (tab instanceof DictionaryTab) {
            return ((DictionaryTab)tab).getDictionary();
        }
        return null;
    }
    
    
    /**
     * No other guidance on files by this extension.
     */
    public boolean matchesFile(String name) { return false; }
    
    /**
     * Does this plug in know you can open up a rule?
     */
    public boolean matchesFile(BaseLocation file) {
        // The dot must come after the first character, so "a.RULE" matches case-insensitively
        // while ".rule" does not.
        String name = file.getName();
        int idx = name.lastIndexOf('.');
        if ( idx > 0 ) {
            if ( name.substring(idx + 1).equalsIgnoreCase(NL_RULE_EXT)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Opens the given rule file.
     */
    public Object openFile(BaseLocation file) {
        return editRule(file);
    }
    
    public void openRecentRule(BaseLocation file) {
        editRule(file);
    }

    /**
     * Opens index 0, the most recently added entry, through the same path as any other file open.
     */
    public void openLastRule() {
        if ( this.recentRuleFiles != null ) {
            if ( this.recentRuleFiles.size() > 0 ) {
                BaseLocation mostRecent = (BaseLocation)this.recentRuleFiles.elementAt(0);
                if ( mostRecent != null ) {
                    openFile(mostRecent);
                }
            }
        }
    }
    
    /**
     * Removing before inserting at index 0 moves an existing entry to the front instead of adding
     * a duplicate; the list is then trimmed to the preference limit.
     */
    public void addRecentRule(BaseLocation file) {
        this.recentRuleFiles.remove(file);
        this.recentRuleFiles.add(0, file);
        WebtoolPreferences.trimRecentFiles(this.recentRuleFiles);
    }

    /** For RuleViewerManager. */
    public void setTitle(String title) {}
    
    /** For RuleViewerManager. */
    public void updateTitle() {
        WebtoolConsole console = (WebtoolConsole)wapp.getWebtoolConsole();
        console.updateTitle();
    }

    /**
     * Feature for FileOpener
     */
    public Vector<ExtensionFileFilter> getFileFilters() {
        Vector<ExtensionFileFilter> results = new Vector<ExtensionFileFilter>();
        ExtensionFileFilter filter = new ExtensionFileFilter(new String[] { NL_RULE_EXT }, STR_CODEWIZARD_RULES);
        results.add( filter );
        return results;
    }
 
    /**
     * Feature for RecentFilesProvider
     */
    public String getRecentCategory(boolean plural) {
        return plural ? STR_RULES : STR_RULE;
    }

    public Vector<BaseLocation> getRecentFiles() {
        // Returns the live list, so changes made by callers affect what is persisted and what
        // openLastRule opens.
        return recentRuleFiles;
    }
 
    /**
     * Rules can be opened for viewing and be closed no problem
     */
    public boolean requiresLock() {
        return false;
    }
    
    
    
    /**
     * Only windows that are RuleViewWindow instances are refreshed; other result windows in the
     * console are left alone.
     */
    public void refreshViewers() {
        ResultWindowManager manager = getWindowManager();
        Iterator<ResultWindow> iter = manager.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof RuleViewWindow) {
                ((RuleViewWindow) next).getViewer().refreshViewer();
            }
        }
    }

    public void refreshViewers(boolean resizeThem) {
        ResultWindowManager manager = getWindowManager();
        Iterator<ResultWindow> iter = manager.iterator();
        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof RuleViewWindow) {
                ((RuleViewWindow) next).getViewer().refreshViewer(resizeThem);
            }
        }
    }
    
    /**
     * Windows are tracked by the console's result window manager, not by this plug-in, so every
     * lookup goes through the console.
     */
    private ResultWindowManager getWindowManager() {
        Console console = wapp.getConsole();
        return console.getResultWindowManager();
    }
    
    /** For RuleViewerManager. */
    public String getUnnamedFileName(RuleViewer viewer) {
        return this.unnamedFileNameProvider.getUnnamedFileName(viewer);
    }
    
    /** For RuleViewerManager. */
    public void releaseUnnamedFileName(RuleViewer viewer) {
        this.unnamedFileNameProvider.releaseUnnamed(viewer);
    }
    
    public String getDefaultDictionary() {
        return this.defaultDictionary;
    }
    
    public void setDefaultDictionary(String name) {
        this.defaultDictionary = name;
    }
    
    public String getDefaultLanguage() {
        return this.defaultLanguage;
    }
    
    public void setDefaultLanguage( String name) {
        this.defaultLanguage = name;
    }
    
    public boolean showRuleDirSelectionPanel() {
        return showRuleDirectoryPanel;
    }

    public int getRuleEnablingPref() {
        return this.ruleEnablingPref;
    }
    
    public void setRuleEnablingPref( int selection ) {
        this.ruleEnablingPref = selection;
    }
    
    public File getRuleEnablingFile() {
        return this.ruleEnablingFile;
    }
    
    public boolean getAutoCreateByDefault() {
        return autoCreateByDefault;
    }
    
    public void setAutoCreateByDefault( boolean enabled ) {
        autoCreateByDefault = enabled;
    }
    
    /**
     * A missing console is ignored, so the toolbar actions can be added before any console exists.
     */
    private void updateToolBar() {
        WebtoolConsole console = (WebtoolConsole)wapp.getConsole();
        if (console != null) {
            console.getToolBar().iconsChanged();
        }
    }
    
    /* 
     * Features for DictionaryManager
     */    
    public Selection getTargetLanguage() {
        return new Selection(65535);
    }
    
    public int getTargetComplexity() {
        return 0;
    }

    private Vector<DictionaryListener> dictionaryListeners = null;

    private static final String NL_DATAFLOW = "wizard.rule.dataflow";

    /**
     * Broadcast changes to listeners.
     */
    public void addListener(DictionaryListener listener) {
        // The listener vector is created on first add; before that removeListener and
        // loadedDictionary do nothing.
        if (dictionaryListeners == null) {
            dictionaryListeners = new Vector<DictionaryListener>();
        }
        dictionaryListeners.addElement(listener);
    }
    public void removeListener(DictionaryListener listener) {
        if (dictionaryListeners != null) {
            dictionaryListeners.removeElement(listener);
        }
    }
    public void loadedDictionary(NodeDictionary dictionary) {
        if (dictionaryListeners != null) {
            for (DictionaryListener listener : dictionaryListeners) {
                listener.loadedDictionary(dictionary);
            }
        }
    }

    /**
     * Adds the data-flow rule creator only when the wizard.rule.dataflow system property is set
     * and the DataFlowPlugIn is found.
     */
    public static void addDataFlowPlugIn(){
        if (dataFlowRulesEnabled()) {
            DataFlowPlugIn d = (DataFlowPlugIn)App.getAppPlugInManager().findPlugIn(DataFlowPlugIn.class);
            if(d != null) {                
                App.getApp().addFeature(new DataFlowRuleCreator(d));
            }
        }
    }

    public static boolean dataFlowRulesEnabled() {
        // Data flow rules are enabled by setting a system property
        if(System.getProperty(NL_DATAFLOW) != null) {
            return true;
        }
        return false;
    }
    /**
     * Depends on the singleton set at the end of startUp, since the starting directory comes from
     * its rule directory store. Selections approved in the chooser are saved in the static field,
     * so the next chooser can preselect them.
     */
    public static JFileChooser getFileChooser(){
        String currentDirectory = RuleWizardPlugIn.getPlugIn().getRuleDirectoryStore().getCurrentDir();
        JFileChooser filechooser = new JFileChooser(currentDirectory){
            public void approveSelection(){
                File[] files = this.getSelectedFiles();
                if ( files != null ) {
                    RuleWizardPlugIn.mostRecentlySelectedFiles = files;
                }
                super.approveSelection();
            }
        };
        filechooser.setMultiSelectionEnabled(true);
        // The earlier selection is restored only when the first remembered file's folder is the
        // current directory; otherwise it would point at files the chooser is not showing.
        if ( mostRecentlySelectedFiles != null && mostRecentlySelectedFiles.length > 0 ) {
            File first = mostRecentlySelectedFiles[0];
            File parent = first.getParentFile();
            if ( parent != null && parent.equals(new File(currentDirectory))) {
                filechooser.setSelectedFiles(mostRecentlySelectedFiles);
            }
        }
        Object[] msgArgs = {NL_RULEWIZARD};
        ExtensionFileFilter fFilter = new ExtensionFileFilter( NL_RULE_EXT , WebtoolConstants.get("files.compound", msgArgs ) );
        filechooser.setFileFilter( fFilter );
        // With data-flow rules enabled, the same filter also accepts the "dfr" extension beside
        // the rule extension.
        if(dataFlowRulesEnabled()){
            String dataFlowExtension = "dfr";
            fFilter.addExtension(dataFlowExtension);
        }
        return filechooser;
    }
    
    public boolean showRuleDirectoryPanel() {
        return this.showRuleDirectoryPanel;
    }

    public void setSaveImageDirectory( String directory ) {
        saveImageDirectory = directory;
    }

    public String getSaveImageDirectory() {
        return saveImageDirectory;
    }

    public void setSaveFileChooserFilter( String filter ) {
        saveFileChooserFilter = filter;
    }

    public String getSaveFileChooserFilter() {
        return saveFileChooserFilter;
    }
    
    public int getAutoCreateWindowDividerLocation() {
        return autoCreateWindowDividerLocation;
    }

    public void setAutoCreateWindowDividerLocation(int location) {
        autoCreateWindowDividerLocation = location;
    }

    /**
     * Shared by every failure path of the autocreate argument handler.
     */
    private void showAutoCreationFailedMessage() {
        AppLogger.showMessage(STR_AUTO_CREATION_FAILED);
    }

    public int getType() {
        return 2;
    }
}
