/*
 * Discovers rule engines from the dictionaries served by the dictionary server, builds
 * RuleEnforcer tools from single rule files or rule sets, and installs them into the web tool
 * application. It also writes HTML index pages and plain-text summaries of the loaded rules. The
 * constructor fills the shared engines list and registers output factories and the plug-in as an
 * application feature. startUp then wires the create-enforcer action, which sends script, toolbar
 * and dialog requests into createEnforcer or createSetEnforcer; each new enforcer is loaded with
 * every known engine before rules are attached and it is frozen. A lazily built rule cache is
 * cleared whenever a report opens, and the preferred sort mode is persisted under a byte version.
 */
package webtool.wizard;

import com.ellelia.app.App;
import com.ellelia.app.ScriptEvent;
import com.ellelia.file.BaseFile;
import com.ellelia.html.HTMLUtil;
import com.ellelia.plugin.PlugIn;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.FileCache;
import com.ellelia.tool.FileExtensionKey;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUsableEvent;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.ParaSystem;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.xml.sax.AttributeList;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.errview.SuppressFile;
import webtool.gui.WebtoolConsole;
import webtool.html.HTMLError;
import webtool.rulewizard.EngineManager;
import webtool.rulewizard.RuleDirectoryStore;
import webtool.rulewizard.RuleWizardManager;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.wizard.css.CSSEnforcer;
import webtool.wizard.ecmascript.ECMAScriptEnforcer;
import webtool.wizard.html.HTMLEnforcer;

import wizard.node.DictionaryInfo;
import wizard.node.DictionaryManager;
import wizard.node.DictionaryManagerProvider;
import wizard.node.DictionaryServer;
import wizard.node.NodeDictionary;
import wizard.rule.EnforcerRuleSet;
import wizard.rule.OutputComponent;
import wizard.rule.Rule;
import wizard.rule.RuleInfo;

public final class WizardPlugIn extends PlugIn 
                                 implements DictionaryManagerProvider, 
					    EngineManager,
                                            RuleEnforcerProvider
{
    private static final String STR_CODEWIZARD_WEB_EDITION = WebtoolConstants.get("codewizard.web.edition");
    private static final String STR_OPEN_RULES = WebtoolConstants.get("open.rule.s");
    private static final String STR_CODEWIZARD_RULES =  WebtoolConstants.get("codewizard.rules");
    private static final String STR_NEW_ENFORCER =  WebtoolConstants.get("new.enforcer");
    private static final String STR_CATEGORIES = WebtoolConstants.get("categories");
    /**
     * Attribute read from each dictionary's enforcer attributes; its value decides whether that
     * dictionary becomes an engine.
     */
    private static final String NL_CODETARGET = "codeTarget";

    /**
     * These two values are the only code targets initializeEngines accepts.
     */
    private static final String NL_MELRIRIX = "MelriRix";
    private static final String NL_CODEWIZARD = "CodeWizard";
    /**
     * Compared against the substring that starts at the last dot, so it includes the dot.
     */
    private static final String NL_RS = ".rs";
    private static final String NL_NAME = "name";
    private static final String NL_HTML = "HTML";
    private static final String NL_DISPLAY = "display";
    private static final String NL_NYI = "NYI";
    private static final String NL_INSTALL_ROOT = "install.root";
    private static final String NL_RULES = "/rules";
    private static final String NL_RULE = "rule";
    private static final String NL_RS_EXT = "rs";
    private static final String NL_CREATE_ENFORCER = "createenforcer";

    private static final String STR_UNABLE_FIND_CODEWIZARD =
        WebtoolConstants.get("unable.to.find.codewizard2");

    private static final String STR_UNABLE_FIND_SOURCE =
        WebtoolConstants.get("unable.to.find.source");

    private static final String STR_ERRORS_BY_CATEGORY =
        WebtoolConstants.get("errors.by.category");

    private static final String STR_ERRORS_BY_HEADER =
        WebtoolConstants.get("errors.by.header");

    private static final String STR_ERRORS_BY_MESSAGE =
        WebtoolConstants.get("errors.by.message");

    private static final String STR_FINISHED_UPDATING =
        WebtoolConstants.get("finished.updating.documentation");

    private static final String NL_DOCS = "docs";
    private static final String NL_CWERRORS_IN = "cwerrors.in";
    private static final String NL_CW_ERRORS = "cwerrors";
    /**
     * updateDocs accepts a rule author equal to either of these strings, while dumpRuleSummary
     * accepts only the first one.
     */
    private static final String NL_COPYRIGHT_1999 = "Copyright (c) 1999 ParaSoft Corporation";
    private static final String NL_COPYRIGHT_2000 = "Copyright (c) 2000 ParaSoft Corporation";
    private static final String NL_HTM = ".htm";
    private static final String NL_DOT_HTML = ".html";
    private static final String NL_INDEX1_HTM = "index1.htm";
    private static final String NL_INDEX2_HTM = "index2.htm";
    private static final String NL_INDEX3_HTM = "index3.htm";
    private static final String NL_P = "<P>";
    private static final String NL_FONT_SIZE_6 = "<FONT SIZE=\"+6\">";
    private static final String NL_B_I_CODEWIZARD =	"<B><I>CodeWizard</I></B></FONT>";
    private static final String NL_P_END = "</P>";
    private static final String NL_HR = "<HR>";
    private static final String NL_H2_NAME = "<H2><A name=\"";
    private static final String NL_H2 = "</A></H2>";
    private static final String NL_H2_END = "</H2>";
    private static final String NL_INDEX_HTM = "index.htm";
    private static final String NL_HREF = "<A HREF=\"";
    private static final String NL_A_TAG = "</A>";
    private static final String NL_HR_ALIGN_LEFT = "<HR ALIGN=LEFT WIDTH=500>";
    /**
     * report prints this image line before each of the three index links in its page footer.
     */
    private static final String NL_IMG_ALIGN_BOTTOM = 	"<IMG ALIGN=BOTTOM ALT=\"CodeWizard\" SRC=\"../clipart/cwbutton.gif\" WIDTH=32 HEIGHT=32>";
    private static final String NL_HREF_INDEX1_HTM = "<A HREF=\"index1.htm\">";
    private static final String NL_HREF_INDEX2_HTM = "<A HREF=\"index2.htm\">";
    private static final String NL_HREF_INDEX3_HTM = "<A HREF=\"index3.htm\">";
    private static final String NL_IMG_ALIGN_BOTTOM2 = 	"<IMG ALIGN=BOTTOM ALT=\"MelriRix\" SRC=\"../clipart/webk32.gif\" WIDTH=32 HEIGHT=32>";
    private static final String NL_HREF_INDEX_HTM = "<A HREF=\"../index.htm\">";
    private static final String NL_BR = "</A><BR>";
    private static final String NL_CONTACT_INFO = "<!-- contact info -->";
    private static final String NL_CENTER_FONT_SIZE = "<CENTER><FONT SIZE=\"-2\">";
    private static final String NL_HREF_HTTP_WWW = "<A HREF=\"http://www.vendor.example/copyrit.htm\">";
    private static final String NL_COPY_1996_2000 = "</A> &copy; 1996-2000";
    private static final String NL_HREF_HTTP = "<A HREF=\"http://www.vendor.example/index.htm\">Vendor Corporation</A>";
    private static final String NL_FONT_CENTER = "</FONT></CENTER>";


    private static final String STR_ERRORS_BY_CATEGORY2=
        WebtoolConstants.get("errors.by.category2");

    private static final String STR_ERRORS_BY_HEADER2 =
        WebtoolConstants.get("errors.by.header2");

    private static final String STR_MELRIRIX_MANUAL =
        WebtoolConstants.get("melririx.manual");

    private static final String STR_COPYRIGHT =
        WebtoolConstants.get("copyright");

    private static final String STR_SAVE_RULE_SUMMARY =
        WebtoolConstants.get("save.rule.summary");

    private static final String STR_ERRORS_BY_MESSAGE2 =
        WebtoolConstants.get("errors.by.message2");

    private static final String NL_RULEWIZARD = "RuleWizard";

    /**
     * Shared engine list: initializeEngines rebuilds it, lookupEngine searches it, and every new
     * RuleEnforcer is loaded from it.
     */
    List<Engine> engines;

    /**
     * Written as the byte version by writeExternal; readExternal rejects streams below 1 or above
     * this value.
     */
    private static final int VERSION = 4;

    /* Legal values for sort mode.  */
    public static final int ERRORS = 1;
    /**
     * ERRORS and WARNINGS are the legal values for preferredSort, which readExternal also copies
     * into HTMLError.SORTMODE.
     */
    public static final int WARNINGS = 2;

    /** Webtool application object.  */
    protected final WebtoolApp wapp = WebtoolApp.getWebtoolApp();

    /**
     * Singleton reference: the constructor assigns it and shutDown clears it, so the next
     * getWizardPlugIn call builds a fresh instance.
     */
    private static WizardPlugIn theWizardPlugIn = null;

    /**
     * Lazily creates the plug-in on first use. Because the constructor also assigns the field,
     * constructing the class directly replaces the instance returned here.
     */
    public static WizardPlugIn getWizardPlugIn() {
    	if (theWizardPlugIn == null) {
	    theWizardPlugIn = new WizardPlugIn();
	}

	return theWizardPlugIn;
    }

    /**
     * Clears the list and rebuilds it from the dictionary server. A dictionary becomes an engine
     * only if its enforcer attributes exist, its code target is one of the two accepted values,
     * and its name is non-empty. An IOException on one dictionary is logged and that dictionary is
     * skipped, so the rest still load. With no server the list stays empty.
     */
    public final void initializeEngines() {
	engines.clear();

	DictionaryServer server = DictionaryServer.getDictionaryServer();

	if (server != null) {
	    for(DictionaryInfo info : server.getDictionaryList()) {
    	        File file = info.getFile();
        	String name = info.getName();
		try {
            AttributeList enforcerAttributes = NodeDictionary.getEnforcerAttributes(file);
		    if (enforcerAttributes != null) {
			String enforcerName = enforcerAttributes.getValue(NL_NAME);
			String codeTarget = enforcerAttributes.getValue(NL_CODETARGET);
		    	if ((NL_MELRIRIX.equals(codeTarget) || NL_CODEWIZARD.equals(codeTarget))
			    && enforcerName != null && enforcerName.length() > 0) {
		       	    // The dictionary name becomes the engine name, and the enforcer attribute
		       	    // "name" is passed as the class name.
		       	    addEngine(name, enforcerName, file);
		    	}
    		    }
		}
		catch(IOException e) {
		    AppLogger.logException(e);
	        }
	    }
	}
    }


    /**
     * Built in startUp and registered with the application under the rule wizard key.
     */
    private Action createEnforcerAction;

    /**
     * Listener that clears the rules cache after a report opens; it is kept so shutDown can remove
     * the same instance.
     */
    ActionListener postReport = null;

    /**
     * When false, new enforcers are still built and frozen but are not added to the application's
     * tools; see setInstallOK.
     */
    private boolean installOK = true;

    private void installEnforcer(RuleEnforcer rule) {
        if (installOK) {
            wapp.addTool(rule);
        }
    }

    /**
     * Reads the rule's declared source type and maps it to an engine through lookupEngine, so a
     * null type resolves to the HTML engine. It returns null and shows a message when no engine
     * matches or reading fails; callers treat null as "stop".
     */
    public Engine getRuleType(BaseLocation file) {
    	try {
	    String type = Rule.readSource(file);
	    Engine engine = lookupEngine(type);
	    if (engine == null)
	        AppLogger.showMessage(WebtoolConstants.get("unable.to.find.compound3", type), 0);
	    return engine;
	}
	catch(IOException e) {
	    AppLogger.showMessage(WebtoolConstants.get("error.loading.file.compound2", file, e.getMessage()), 0);
	    AppLogger.logException(e);
	    return null;
	}
    }

    /** Create a CodeWizard enforcer and install it. */
    public void createEnforcer(BaseLocation file) {
        // Picks the path by extension. For "basic.rs", x is 5 and the suffix ".rs" matches, so the
        // file is treated as a rule set. For "a.rule" it is built as a single-rule enforcer. A
        // name like ".rs" gives x = 0, which fails x > 0, so it takes the single-rule path.
        String name = file.getName();
        int x = name.lastIndexOf('.');
        if(x > 0 && name.substring(x).equals(NL_RS)) {
            createSetEnforcer(file,null);
        } else {
            createEnforcer(file, true);
        }
    }

    /** Create a CodeWizard enforcer, installing it if requested.  */
    public void createEnforcer(BaseLocation file, boolean install) {
	// A null engine means getRuleType has already reported the problem, so this returns quietly.
	Engine type = getRuleType(file);

	if (type == null) return;

        createEnforcer(type, file, install);
    }

    /**
     * The engine is initialised first; if it failed, nothing is built and nothing is reported
     * here. The new enforcer is named after the file and contains a child enforcer for every known
     * engine. The rule is attached only to the child whose engine is this exact instance, since
     * the comparison is by reference.
     */
    public void createEnforcer(Engine type, BaseLocation file, boolean install) {
	type.init();
	if (type.failed()) return;

        RuleEnforcer enforcer = createRuleEnforcer(file.getName());

        GenericEnforcer genericEnforcer = null;

	// The loop does not break, so if several children share the engine, the last one wins.
	Iterator<GenericEnforcer> it = enforcer.enforcers();
	while (it.hasNext()) {
	    GenericEnforcer joe = it.next();
	    if (joe.engine == type)
		genericEnforcer = joe;
	}
	if (genericEnforcer != null)
	    genericEnforcer.addRuleObject(file);
        // Freezing happens even when no child matched and no rule was attached.
        enforcer.freeze();
        if (install)  {
            installEnforcer(enforcer);
        }
    }

    /**
     * Every new enforcer receives all engines in list order, so engines added later do not reach
     * enforcers built earlier.
     */
    public RuleEnforcer createRuleEnforcer(String name) {
	RuleEnforcer enforcer = new RuleEnforcer(name);

	enforcer.loadEngines(engines.iterator());

	return enforcer;
    }

    /**
     * When an existing enforcer is given, its name is handed to the rule set so the rebuilt set
     * keeps that name.
     */
    public void createSetEnforcer(BaseLocation ruleSet, RuleEnforcer bob) {
        String name = null;
        if (bob != null)  {
            name = bob.getName();
        }
        EnforcerRuleSet set = new EnforcerRuleSet(ruleSet, name);
        createSetEnforcer(set,bob);
    }

    /**
     * Reuses bob when it is given, resetting it first for a hard-correspondence set, and otherwise
     * builds a new enforcer named after the set. Each listed rule is resolved to an initialised
     * engine and added to that engine's child enforcer, skipping rules already present. If any
     * rule cannot be resolved, the method shows a message and returns null before freeze and
     * install. A reused enforcer then keeps the rules added so far, while a new one is dropped.
     * Only newly created enforcers are installed.
     */
    public RuleEnforcer createSetEnforcer(EnforcerRuleSet set, RuleEnforcer bob) {
        RuleEnforcer enforcer = bob;

        if (enforcer != null)  {
            if (set.isHardCorrespondence())
                enforcer.reset();
            enforcer.setFileRuleSets(set.getFileRuleSets());
        } else {
            String name = set.getName();
            if (name == null && bob != null) {
                name = bob.getName();
            }
            enforcer = new RuleEnforcer(name,set.getFileRuleSets());
        
	    enforcer.loadEngines(engines.iterator());
	}

    Iterator<RuleInfo> iter = set.getRuleList();
    	while (iter.hasNext())  {
    	    RuleInfo next = iter.next();

    	    BaseLocation rFile = next.getLocation();

	    Engine engine = getRuleType(rFile);
	    if (engine != null) {
	    	engine.init();
	    	if (engine.failed()) engine = null;
	    }

    	    if (engine == null) {
		AppLogger.showMessage(WebtoolConstants.get("unable.to.load.compound4",rFile));
		return null;
    	    }

    	    // The second argument is passed as true, and the result is used without a null check.
    	    GenericEnforcer joe = enforcer.lookupEnforcer(engine, true);
	    // Prevents the same rule from being added twice when a set lists it more than once or an
	    // existing enforcer already holds it.
	    if (!joe.containsRule(next)) {
                joe.addRuleObject(next);
            }
        }

        enforcer.freeze();
        if (bob == null) {
            installEnforcer(enforcer);
        }
        return enforcer;
    }

    /**
     * A null type falls back to "HTML". Matching ignores case and returns the first engine in list
     * order.
     */
    public Engine lookupEngine(String name) {
    	if (name == null) name = NL_HTML;
        for(Engine e : engines)
	    if (e.getName().equalsIgnoreCase(name)) return e;
	return null;
    }


    /** Responsible for initializing the plug-in.  */
    public WizardPlugIn() {
	// The list must exist before initializeEngines, which clears it first.
	engines = new ArrayList<Engine>();
	// addEngine runs during this call, so factories supplied by engines are registered before the
	// two built-in ones below. That order matters because getWizardOutput picks the first factory
	// whose name matches.
	initializeEngines();

	hasConfig = true;

	// Makes a directly constructed instance the singleton too.
	theWizardPlugIn = this;

        addWizardOutputFactory(new SpellingOutputFactory());
        addWizardOutputFactory(new DispatchOutputFactory());
        GenericEnforcer.setRuleLocationHelper(new DefaultRuleLocationHelper());

	/* Register ourselves as a feature of the application.  */
	if (wapp != null) {
	    wapp.addFeature(this);
	}
    }

    /**
     * Needs app from super.startUp and the wapp field. The post-report listener drops the rule
     * cache, so the next lookup rebuilds it from the tools installed at that moment.
     */
    public void startUp(App app, boolean firstTime) {
	super.startUp(app, firstTime);
        postReport = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rules = null;
            }
        };
        wapp.addPostOpenReportListener(postReport);

	// Dispatches on the event kind. A script event carries one file path, a toolbar event carries
	// either one file or a batch of files, and any other event opens a multi-select file chooser.
	createEnforcerAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (e instanceof ScriptEvent) {
                    ScriptEvent event = (ScriptEvent)e;
                    Vector<String> args = event.getArgList();
                    // A script call must pass exactly one argument, the rule or rule set path;
                    // otherwise the script is aborted and the toolbar is not refreshed.
                    if (args == null || args.size()  != 1)  {
                        event.abort(WebtoolConstants.get("bad.args.createenforcer.compound",event.getArgs()));
                        return;
                    }

                    createEnforcer(new BaseFile(new File(args.elementAt(0))));
                } else if (e instanceof ToolUsableEvent)  {
                    Usable item = ((ToolUsableEvent)e).getItem();

                    if (item instanceof ToolUsable) {
                        // Reads the file name stored under key 'F' on the toolbar item.
                        String filename = ((ToolUsable)item).getKeyValue('F');
                        if(filename != null) {
                            createEnforcer(new BaseFile(new File(filename)));
                        } else  {
                            AppLogger.firewall("filename was null");
                        }
                    } else if (item instanceof AssortedBatch)  {
                        // The array is sized to the whole batch, but only FileCache entries fill
                        // slots. Other entries are reported, and their slots stay null in the
                        // array handed to EnforcerRuleSet.
                        AssortedBatch batch = (AssortedBatch)item;
                        Iterator<?>  iter = batch.iterator();
                        int size = batch.size();
                        File[] files = new File[size];
                        int index = 0;
                        while (iter.hasNext())  {
                            Object next = iter.next();
                            if (next instanceof FileCache)  {
                                files[index++] = ((FileCache)next).getFile();
                            } else  {
                                AppLogger.firewall("NYI");
                            }
                        }
                        EnforcerRuleSet set = new EnforcerRuleSet(files);
                        createSetEnforcer(set,null);
                    } else  {
                        AppLogger.firewall("NYI");
                    }
                } else  {
                    // The chooser starts in the rule directory store's current directory when the
                    // rule wizard feature provides one, and otherwise in the install root plus
                    // "/rules".
                    JFileChooser filechooser = new JFileChooser();
                    filechooser.setMultiSelectionEnabled(true);
                    filechooser.setDialogTitle(STR_OPEN_RULES);

                    RuleWizardManager wizManager = (RuleWizardManager)AppFeatureProvider.getAppFeature(RuleWizardManager.class);
                    RuleDirectoryStore store = wizManager != null ? wizManager.getRuleDirectoryStore() : null;
                    String ruleDirectory = store != null ? store.getCurrentDir() : null;

                    if (wizManager != null  &&  ruleDirectory != null)  {
                        filechooser.setCurrentDirectory(new File(ruleDirectory));
                    } else {
                        filechooser.setCurrentDirectory(new File(ParaSystem.getProperty(NL_INSTALL_ROOT) + NL_RULES));
                    }

                
                    // Shows only files ending in "rule" or "rs", and makes that the active filter.
                    FileFilter foo = new ExtensionFileFilter(new String[] { NL_RULE, NL_RS_EXT }, STR_CODEWIZARD_RULES);
                    filechooser.addChoosableFileFilter(foo);
                    filechooser.setFileFilter(foo);
                    if (filechooser.showOpenDialog(wapp.getConsole()) == JFileChooser.APPROVE_OPTION)  {
                        File[] files = filechooser.getSelectedFiles();          
                        EnforcerRuleSet set = new EnforcerRuleSet(files);
                        createSetEnforcer(set,null);

                        // The parent of the first selected file becomes the store's most recent
                        // directory.
                        if (wizManager != null)  {
                            store.setMostRecentDir(files[0].getParent());
                        }
                    } 
                }
                // Runs after every branch that does not return early, so new enforcer icons appear
                // on the toolbar.
                updateToolBar();

            }
        };
        createEnforcerAction.putValue(Action.NAME,STR_NEW_ENFORCER);
        createEnforcerAction.putValue("Command",NL_CREATE_ENFORCER);
        // These keys tie the action to the "rule" and "rs" file extensions.
        createEnforcerAction.putValue("Keys", new ActionKey[] { new FileExtensionKey(NL_RULE,true), new FileExtensionKey(NL_RS_EXT,true) } );

        // The action is registered only when the application is not running as the rule wizard.
        if (!wapp.isRuleWizard()) {
            wapp.addAction(RuleWizardPlugIn.ruleWizardKey,createEnforcerAction);
        }

    }

    /**
     * Removes the listener added in startUp and the feature added in the constructor, then clears
     * the singleton.
     */
    public void shutDown(boolean lastTime) {
        wapp.removePostOpenReportListener(postReport);

	wapp.removeFeature(this);
	theWizardPlugIn = null;
    }

    /** Look up a dictionary by name from the dictionary server.
     * @param name name of the dictionary
     */
    public final NodeDictionary getDictionary(String name) {
	DictionaryServer server = DictionaryServer.getDictionaryServer();
	return server.getDictionary(name);
    }

    /** Return user-visible identifier of plug-in.  */
    public String getPrettyName() {
	return STR_CODEWIZARD_WEB_EDITION;
    }

    public int getVersion() {
	return VERSION;
    }

    private static final int DEFAULT_PREFERRED_SORT = ERRORS;

    /**
     * Persisted by writeExternal and restored by readExternal; starts as ERRORS.
     */
    int preferredSort = DEFAULT_PREFERRED_SORT;

    /** Read/Write Support  */
    @Override
    protected void readExternal(SerializationInput in)
    	throws IOException, ClassNotFoundException
    {
	// Any version outside 1 to VERSION is rejected before the superclass reads its state.
	int version = in.readByteVersion();
	if(version < 1 || version > VERSION)
	    throw new UnsupportedVersion(version);

	super.readExternal(in);

	// Version 3 streams hold an extra boolean before the sort value. For example, a version-3
	// stream reads the byte 3, the superclass data, one discarded boolean, then the int. Versions
	// 2 and 4 read the int directly. Version 1 has no sort field, so preferredSort keeps its
	// current value.
	switch(version) {
	case 3: // fall through intended
	    // obsolete flag, read and discarded
	    {
	        in.readBoolean("");
	    }
	case 2:
	case 4:
	    preferredSort = in.readInt("preferredSort", DEFAULT_PREFERRED_SORT);
	    // The loaded sort mode is also pushed into HTMLError's static sort mode.
	    HTMLError.SORTMODE = preferredSort;
	    break;
	case 1:
	    break;
	default:
	    throw new UnsupportedVersion(version);
	}
    }

    /** Read/Write Support  */
    @Override
    protected void writeExternal(SerializationOutput out)
    	throws IOException
    {
	// Writes the version-4 layout: the version byte, the superclass data, then the sort int,
	// matching the case 4 branch of readExternal.
	out.writeByteVersion(VERSION);
	super.writeExternal(out);
	out.writeInt(preferredSort, "preferredSort", DEFAULT_PREFERRED_SORT);
    }


    /*
     *	@return error output object from plugin for a displayed error
     */
    public ErrorOutput getOutput(ErrorViewUser user) {
    	// Always passes true to the application's output lookup for the given user.
    	return wapp.getOutput(user, true);
    }

    /*
     * Find the output from a rule without user intervention.
     */
    public String getOutput(Rule rule) {
	// Visits the rule with a GetOutput gatherer and keeps only the first line of the body. For
	// "Bad tag\nmore" it returns "Bad tag". It returns "" when the rule produced no body. If the
	// body starts with a newline, end is 0 and the whole body is returned.
	GetOutput go = new GetOutput();
	go.reset();
	rule.accept(go);
	if (go.body == null) return "";
	int end = go.body.indexOf('\n');
	if (end > 0) return go.body.substring(0, end);
	return go.body;
    }

    /**
     * Configure plugin
     */
    public void configure() {
	// CodeWizard's configure dialog
	new WizardDialog(this);
    }

    /**
     * Cache mapping a rule file's name to its Rule; null means it must be rebuilt on the next
     * lookup.
     */
    Hashtable<String,Rule> rules = null;

    /**
     * Builds the cache on first use by walking every installed RuleEnforcer tool and each child's
     * rules, skipping null entries and rules without a file. Rules whose files share a name
     * overwrite earlier ones, so the last one seen wins. The cache is not refreshed by later
     * installs until the post-report listener clears it.
     */
    Rule lookup(String file) {
	if (rules == null) {
	    rules = new Hashtable<String,Rule>();
	    if (wapp != null) {
	    	Iterator<Tool> it = wapp.getTools();
		while (it.hasNext()) {
		    Tool tool = it.next();
		    if (tool instanceof RuleEnforcer) {
		    	Iterator<GenericEnforcer> it2 = ((RuleEnforcer)tool).enforcers();
			while (it2.hasNext()) {
			    GenericEnforcer joe = it2.next();
			    Rule [] enforcerRules = joe.getRules();
			    if(enforcerRules == null) {
			    } else {
				for (int i = 0; i < enforcerRules.length; i++) {
				    if(enforcerRules [i] == null) {
				    } else {
				    	if (enforcerRules [i].getFile() != null)
				    	    rules.put(enforcerRules [i].getFile().getName(), enforcerRules [i]);
				    }
				}
			    }
			}
		    }
		}
	    }
	}

	return rules.get(file);
    }

    protected void setDefaultErrorView(int setting) {
    	wapp.getWebtoolPreferences().setDefaultErrorView(setting);
    }

    protected int getDefaultErrorView() {
    	return wapp.getWebtoolPreferences().getDefaultErrorView();
    }

    protected void closeReport(ErrorView errorViewBase) {
    	wapp.getWebtoolConsole().closeReport(errorViewBase);
    }

    public boolean modifyEnforcerRules() {
    	return true;
    }

    /**
     * Factories are searched in insertion order by getWizardOutput.
     */
    Vector<WizardOutputFactory> wizardOutputFactories = new Vector<WizardOutputFactory>();

    /** Add a factory that creates a particular type of output */
    public void addWizardOutputFactory(WizardOutputFactory f) {
	wizardOutputFactories.addElement(f);
    }
    /** Remove a factory that creates a particular type of output */
    public void removeWizardOutputFactory(WizardOutputFactory f) {
	wizardOutputFactories.removeElement(f);
    }
    /** Returns the Java instance which handles a particular kind of output */
    public WizardOutput getWizardOutput(GenericEnforcer enforcer, OutputComponent oc) {
	// A null target or "display", matched without regard to case, means no output object is
	// needed. Otherwise the first factory whose name equals the target, with case respected,
	// creates the output. The result is null when none matches.
	String target = oc.getTarget();
	if (target == null || target.equalsIgnoreCase(NL_DISPLAY))
	    return null;
	Iterator<WizardOutputFactory> it = wizardOutputFactories.iterator();
	while (it.hasNext()) {
	    WizardOutputFactory factory = it.next();
	    if (target.equals(factory.getWizardOutputFactoryName()))
		// Create it!
		return factory.createWizardOutput(enforcer, oc);
	}
	return null;
    }

    /** Sets whether or not the rule enforcer should be installed immediately */
    public boolean setInstallOK(boolean b) {
	boolean ret = installOK;
	installOK = b;
	return ret;
    }

    /**
     * Casts the console to WebtoolConsole and, when one exists, tells the toolbar its icons
     * changed.
     */
    private void updateToolBar() {
        WebtoolConsole console = (WebtoolConsole)wapp.getConsole();
        if ( console != null) {
            console.getToolBar().iconsChanged();
        }
    }

    /**
     * Walks every application feature that provides rule enforcers, which can include this
     * plug-in, and asks each of their enforcers to refresh the given rule.
     */
    public void refreshEnforcers(Rule rule) {
        if(wapp != null) {
            Iterator<Object> features = app.getFeatures();
            while(features.hasNext()) {
                Object o = features.next();
                if(o instanceof RuleEnforcerProvider) {
                    RuleEnforcerProvider provider = (RuleEnforcerProvider)o;
                    Enumeration<RuleEnforcer> enforcers = provider.getRuleEnforcers();
                    while(enforcers.hasMoreElements()) {
                        RuleEnforcer enforcer = enforcers.nextElement();
                        enforcer.refreshRule(rule);
                    }
                }
            }
        }
    }

    /**
     * Returns a snapshot of the RuleEnforcer tools installed at the time of the call.
     */
    public Enumeration<RuleEnforcer> getRuleEnforcers() {
        Vector<RuleEnforcer> ret = new Vector<RuleEnforcer>();

	Iterator<Tool> it = wapp.getTools();
	while (it.hasNext()) {
	    Tool tool = it.next();
	    if (tool instanceof RuleEnforcer)
                ret.add((RuleEnforcer)tool);
	}
        return ret.elements();
    }

    /**
     * Uses the first installed RuleEnforcer and collects its HTML, CSS and ECMAScript rules. Each
     * rule is grouped by help file name, header, category and single output message, and
     * inconsistencies are reported as it goes. It then empties docs/cwerrors, copies the .htm and
     * .html sources from docs/cwerrors.in through DocPatcher, and writes three index pages.
     */
    void updateDocs() {
	File docDir = new File(App.getInstallRoot(), NL_DOCS);
	File srcDir = new File(docDir, NL_CWERRORS_IN);
	File destDir = new File(docDir, NL_CW_ERRORS);

	Iterator<Tool> it = wapp.getTools();
	RuleEnforcer cw = null;
	while (it.hasNext()) {
	    Tool tool = it.next();
	    if (tool instanceof RuleEnforcer) {
		cw = (RuleEnforcer)tool;
		break;
	    }
	}
	if (cw == null) {
	    AppLogger.showMessage(STR_UNABLE_FIND_CODEWIZARD, 0);
	    return;
	}

    	Hashtable<String,Vector<Rule>> helpFiles = new Hashtable<String,Vector<Rule>>();
    	Hashtable<String,Vector<Rule>> headers = new Hashtable<String,Vector<Rule>>();
    	Hashtable<String,Vector<Rule>> categories = new Hashtable<String,Vector<Rule>>();
    	Hashtable<String,Vector<Rule>> messages = new Hashtable<String,Vector<Rule>>();
    	GetOutput outputGatherer = new GetOutput();

    	Vector<Rule> vr = new Vector<Rule>();
	
	// CSS and ECMAScript rules are gathered only when an HTML child enforcer exists.
	GenericEnforcer joe = cw.lookupEnforcer(HTMLEnforcer.class);
	if (joe != null) {
    	    Rule[] rules = joe.getRules();
    	    if(rules != null) for(int i = 0; i < rules.length; i++) vr.addElement(rules[i]);
	    joe = cw.lookupEnforcer(CSSEnforcer.class);
    	    rules = joe != null ? joe.getRules() : null;
    	    if(rules != null) for(int i = 0; i < rules.length; i++) vr.addElement(rules[i]);
	    joe = cw.lookupEnforcer(ECMAScriptEnforcer.class);
    	    rules = joe != null ? joe.getRules() : null;
    	    if(rules != null) for(int i = 0; i < rules.length; i++) vr.addElement(rules[i]);
	}

    	Rule[] rules = new Rule[vr.size()];
    	for(int i = 0; i < vr.size(); i++) rules[i] = vr.elementAt(i);
    	if(rules == null || rules.length == 0) {
	    AppLogger.showMessage(STR_UNABLE_FIND_CODEWIZARD, 0);
	    return;
	}

    	for (int r = 0; r < rules.length; r++) {
	    Rule rule = rules[r];
	    if (rule.getAuthor() == null || !(rule.getAuthor().equals(NL_COPYRIGHT_1999) ||
	        	    	    	      rule.getAuthor().equals(NL_COPYRIGHT_2000)))
	        AppLogger.showMessage(WebtoolConstants.get("has.bad.author.compound", rule.getName(), rule.getAuthor()));
	    String help = rule.getMetaData().getHelpFile();
	    if (help.length() == 0) {
		AppLogger.showMessage(WebtoolConstants.get("has.no.help.compound", rule.getName()));
	    }
	    else {
		// Keeps only the base name after either separator. For "doc/html\r12.htm", the '/' cut
		// leaves "html\r12.htm", then the backslash cut leaves "r12.htm".
		int x = help.lastIndexOf('/');
		if (x >= 0) help = help.substring(x + 1);
		x = help.lastIndexOf('\\');
		if (x >= 0) help = help.substring(x + 1);
		Vector<Rule> v = helpFiles.get(help);
		if (v == null) {
		    v = new Vector<Rule>();
		    v.addElement(rule);
		    helpFiles.put(help, v);
		}
		else {
		    v.addElement(rule);
		}
	    }
	    String head = rule.getMetaData().getHeader();
	    if (head == null || head.length() == 0) {
		AppLogger.showMessage(WebtoolConstants.get("has.no.header.compound", rule.getName()));
	    }
	    else {
		Vector<Rule> v = headers.get(head);
		if (v == null) {
		    v = new Vector<Rule>();
		    v.addElement(rule);
		    headers.put(head, v);
		}
		else {
		    v.addElement(rule);
		}
	    }
	    // Categories are colon-separated, so "Style:Links" places the rule in two category groups.
	    String[] cat = StringUtil.strtok(rule.getMetaData().getCategories(), ":");
	    if (cat.length == 0) {
		AppLogger.showMessage(WebtoolConstants.get("has.no.categories.compound", rule.getName()));
	    }
	    else {
		for (int i = 0; i < cat.length; i++) {
		    Vector<Rule> v = categories.get(cat[i]);
		    if (v == null) {
		    	v = new Vector<Rule>();
			v.addElement(rule);
			categories.put(cat[i], v);
		    }
		    else {
			v.addElement(rule);
		    }
		}
	    }
	    outputGatherer.reset();
	    rule.accept(outputGatherer);
	    // ct is the number of outputs the rule produced. Only a rule with exactly one output is
	    // indexed, keyed by its full body, so rules sharing a message share a group.
	    switch(outputGatherer.ct) {
	    case 0:
		AppLogger.showMessage(WebtoolConstants.get("has.no.output.compound", rule.getName()));
		break;
	    case 1:
		{
		String msg = outputGatherer.body;
		Vector<Rule> v = messages.get(msg);
		if (v == null) {
		    v = new Vector<Rule>();
		    v.addElement(rule);
		    messages.put(msg, v);
		}
		else {
		    v.addElement(rule);
		}
		break;
		}
    	    default:
		AppLogger.showMessage(WebtoolConstants.get("has.multiple.outputs.compound", rule.getName()));
		break;
	    }
    	}

	// Docs copied from source.
	destDir.mkdirs();
	// Any files already in the destination directory are deleted before the copies are made.
	String [] destFiles = destDir.list();
	for (int i = 0; i < destFiles.length; i++) {
	    File f = new File(destDir, destFiles[i]);
	    f.delete();
	}

	// The patcher is given the help-file map along with the application.
	DocPatcher patcher = new DocPatcher(app, helpFiles);
	String [] srcFiles = srcDir.list();
	if (srcFiles == null) {
	    AppLogger.showMessage(STR_UNABLE_FIND_SOURCE, 0);
	    return;
	}
	// For each of these existing files...
	for (int i = 0; i < srcFiles.length; i++) {
	    // The extension test ignores case, so "A.HTM" is copied; files with any other extension
	    // are only reported.
	    int x = srcFiles[i].lastIndexOf('.');
	    if (x >= 0 && (srcFiles[i].substring(x).equalsIgnoreCase(NL_HTM) ||
		srcFiles[i].substring(x).equalsIgnoreCase(NL_DOT_HTML))) {
		File src = new File(srcDir, srcFiles[i]);
		File dest = new File(destDir, srcFiles[i]);
		try {
		    patcher.copy(src, dest);
		}
		catch(Exception ex) {
		    AppLogger.showMessage(srcFiles[i] + ": " + ex);
		}
	    }
	    else {
	    	AppLogger.showMessage(WebtoolConstants.get("unknown.file.compound", srcFiles[i]));
	    }
	}
	// Any help-file entries still present after copying are listed in one message.
	if (helpFiles.size() > 0) {
	    AppLogger.showMessage(WebtoolConstants.get("following.html.files.compound", helpFiles));
	}

	// Regular index reports.
	try {
	// The id chooses the heading style in report: 1 and 2 get named anchors, while 3 gets a plain
	// heading.
	report(new File(destDir, NL_INDEX1_HTM), categories, STR_ERRORS_BY_CATEGORY, 1);
	report(new File(destDir, NL_INDEX2_HTM), headers, STR_ERRORS_BY_HEADER, 2);
	report(new File(destDir, NL_INDEX3_HTM), messages, STR_ERRORS_BY_MESSAGE, 3);
	}
	catch(IOException ex) {
	    AppLogger.logException(ex);
	    AppLogger.showMessage(WebtoolConstants.get("error.compound", ex.getMessage()));
	}

	AppLogger.showMessage(STR_FINISHED_UPDATING);
    }

    /**
     * Writes one HTML index page. Group keys are sorted without regard to case, each group gets a
     * heading followed by one paragraph link per rule, and a footer links the three index pages.
     * The writer is closed in finally even when writing throws.
     */
    void report(File file, Hashtable<String,Vector<Rule>> group, String title, int id) throws IOException {
	PrintWriter out = null;
	try {
	    out = new PrintWriter(new FileWriter(file));

	    Sorter<String> sorter = new Sorter<String>() {
		public int compare(String a, String b) {
		    return a.compareToIgnoreCase(b);
		}
	    };
	    Vector<String> v = new Vector<String>();
	    for (String s : group.keySet()) {
	        // Insertion through the sorter keeps v ordered as it grows; for example, keys "b",
	        // "A", "c" end up as "A", "b", "c".
	        SortableVector.insert(v, sorter, s);
	    }

	    HTMLUtil.writeHTMLHeader(out, title, false);
	    out.println(NL_P);
	    out.println(NL_FONT_SIZE_6);
	    out.println(NL_B_I_CODEWIZARD);
	    out.println(NL_P_END);
	    out.println(NL_HR);
	    out.println(HTMLUtil.toHTML(title));
	    out.println(NL_HR);
	    for (String s : v) {
	    	if (id == 1 || id == 2) {
		    // The raw key is used as the anchor name while the visible text is HTML-escaped, so
		    // other pages can link to a category or header by name.
		    out.println(NL_H2_NAME + s + "\">" + HTMLUtil.toHTML(s) + NL_H2);
		}
		else {
		    String STR_H2_TAG = WebtoolConstants.get("h2");
		    out.println(STR_H2_TAG + HTMLUtil.toHTML(s) + NL_H2_END);
		}
		Vector<Rule> val = group.get(s);
		Iterator<Rule> it = val.iterator();
		while (it.hasNext()) {
		    Rule rule = it.next();
		    String help = rule.getMetaData().getHelpFile();
		    // A rule without a help file links to index.htm.
		    if (help == null) help = NL_INDEX_HTM;
		    int x = help.lastIndexOf('/');
		    if (x >= 0) help = help.substring(x + 1);
		    x = help.lastIndexOf('\\');
		    if (x >= 0) help = help.substring(x + 1);
		    out.print(NL_P);
		    out.print(NL_HREF + help + "\">" + rule.getName() + NL_A_TAG);
		    out.println(NL_P_END);
		}
	    }
		
	    out.println(NL_HR_ALIGN_LEFT);

	    out.println(NL_IMG_ALIGN_BOTTOM);
	    out.println(NL_HREF_INDEX1_HTM + STR_ERRORS_BY_CATEGORY2 + NL_A_TAG);
	    out.println(NL_IMG_ALIGN_BOTTOM);
	    out.println(NL_HREF_INDEX2_HTM + STR_ERRORS_BY_HEADER2 + NL_A_TAG);
	    out.println(NL_IMG_ALIGN_BOTTOM);
	    out.println(NL_HREF_INDEX3_HTM + STR_ERRORS_BY_MESSAGE2 + NL_A_TAG);
	    out.println(NL_IMG_ALIGN_BOTTOM2);
	    out.println(NL_HREF_INDEX_HTM + STR_MELRIRIX_MANUAL + NL_BR);
	    out.println(NL_HR);
	    out.println(NL_CONTACT_INFO);
	    out.println(NL_CENTER_FONT_SIZE);
	    out.println(NL_HREF_HTTP_WWW + STR_COPYRIGHT + NL_COPY_1996_2000);
	    out.println(NL_HREF_HTTP);
	    out.println(NL_FONT_CENTER);
	    HTMLUtil.writeHTMLFooter(out);
	}
	finally {
	    if (out != null)
		out.close();
	}
    }

    /**
     * Summarises only the HTML child enforcer's rules and returns a problem count. One is added
     * for each missing header, help file or category, for an author other than the 1999 string,
     * and for zero or more than one output. For example, a rule with no header and two outputs
     * adds 2. Placeholder labels stand in for the missing values so the rule is still tallied.
     */
    int dumpRuleSummary(PrintStream out, RuleEnforcer cop) {
	GenericEnforcer joe = cop.lookupEnforcer(HTMLEnforcer.class);
	if (joe == null) return 0;
    	Rule[] rules = joe.getRules();
    	if(rules == null || rules.length == 0) {
	    return 0;
	}
	int nErrors = 0;

    	out.println(WebtoolConstants.get("summary.for.compound", cop));
    	Hashtable<String,Integer> headers = new Hashtable<String,Integer>();
    	Hashtable<String,Integer> categories = new Hashtable<String,Integer>();
    	GetOutput outputGatherer = new GetOutput();

    	for (int r = 0; r < rules.length; r++) {
	    Rule rule = rules[r];

    	    String head = rule.getMetaData().getHeader();
    	    if (head.length() == 0) {
		String NL_NO_HEADER = "<NO HEADER>";
                head = NL_NO_HEADER;
                nErrors++;
    	    }

    	    String help = rule.getMetaData().getHelpFile();
    	    if (help.length() == 0) {
		String NL_NO_HELP = "<NO HELP>";
                help = NL_NO_HELP;
                nErrors++;
    	    }

    	    String[] cat = StringUtil.strtok(rule.getMetaData().getCategories(), ":");
    	    if (cat.length == 0) {
		cat = new String[1];
		String NL_NO_CATEGORY = "<NO CATEGORY>";
		cat[0] = NL_NO_CATEGORY;
		nErrors++;
    	    }

	    out.println(rule.getFile() + ": " + head);
	    if (rule.getAuthor() == null || !rule.getAuthor().equals(NL_COPYRIGHT_1999)) {
                out.println("    " + WebtoolConstants.get("author.error.compound", rule.getAuthor()));
                nErrors++;
            }
	    String desc = rule.getDescription();
	    if(desc != null)  out.println("    " + WebtoolConstants.get("description.compound", desc));
	    out.println("    " + WebtoolConstants.get("help.compound2", help));
	    // Counts rules per header, including the placeholder header.
	    Integer intValue = headers.get(head);
	    if (intValue == null) {
		headers.put(head, new Integer(1));
    	    }
	    else {
		headers.put(head, new Integer(intValue.intValue() + 1));
	    }

	    String msg = "    " + STR_CATEGORIES + " ";
	    for (int i = 0; i < cat.length; i++) {
	        intValue = categories.get(cat[i]);
		if (intValue == null) {
		    categories.put(cat[i], new Integer(1));
		}
		else {
		    categories.put(cat[i], new Integer(intValue.intValue() + 1));
		}
		if (i > 0) msg += ", " + cat[i];
		else msg += cat[i];
	    }
	    out.println(msg);

	    outputGatherer.reset();
	    rule.accept(outputGatherer);
	    switch(outputGatherer.ct) {
	    case 0:
		String STR_OUTPUT_NONE_ERROR = WebtoolConstants.get("output.none.error");
                out.println("    " + STR_OUTPUT_NONE_ERROR);
                nErrors++;
		break;
	    case 1:
        	String NL_OUTPUT = WebtoolConstants.get("output");
		out.println("    " + WebtoolConstants.get("output.compound", outputGatherer.body));
		break;
    	    default:
    		String NL_OUTPUT_MORE_THAN = "    Output: More than 1 !!!!! (ERROR)";
		out.println(NL_OUTPUT_MORE_THAN);
                nErrors++;
		break;
	    }
    	}
	out.println("");
	out.println(WebtoolConstants.get("errors.sorted.by.compound", Integer.toString(headers.size())));
	// Hashtable iteration order is unspecified, so these per-header counts come out unsorted.
	for (Map.Entry<String,Integer> entry : headers.entrySet()) {
	    int ct = entry.getValue().intValue();
	    String label = entry.getKey();
	    out.println("    " + ct + ": " + label);
	}
	out.println("");
	out.println(WebtoolConstants.get("errors.sorted.by.compound2", Integer.toString(categories.size())));
	for (Map.Entry<String,Integer> entry : categories.entrySet()) {
	    int ct = entry.getValue().intValue();
	    String label = entry.getKey();
	    out.println("    " + ct + ": " + label);
	}
	return nErrors;
    }

    /**
     * Asks for a text file, then writes a summary of every installed RuleEnforcer tool into it and
     * adds up their problem counts. The total is shown only after the last tool, only when it is
     * above zero, and with a singular message when it is exactly one. Cancelling the dialog writes
     * nothing.
     */
    void dumpRuleSummary() {
	JFileChooser filechooser = new JFileChooser();
	filechooser.setDialogTitle(STR_SAVE_RULE_SUMMARY);
	String NL_TXT = "txt";
	String STR_TEXT_FILES = WebtoolConstants.get("text.files");
	FileFilter foo = new ExtensionFileFilter(NL_TXT, STR_TEXT_FILES);
	filechooser.addChoosableFileFilter(foo);
	filechooser.setFileFilter(foo);
	if(filechooser.showSaveDialog(app.getConsole()) != JFileChooser.APPROVE_OPTION)
	    return;

	int nErrors = 0;

	PrintStream out = null;
    	FileOutputStream fStream = null;

	try {
	    File reportFile = filechooser.getSelectedFile();
    	    fStream = new FileOutputStream(reportFile);
    	    out = new PrintStream(fStream);
	    Iterator<Tool> it = wapp.getTools();

	    while (true) {
	        if (!it.hasNext()) {
	            if (nErrors > 0) {
                        AppLogger.showMessage(nErrors == 1 ? WebtoolConstants.get("1.error.found")
                                                           : WebtoolConstants.get("errors.found.compound",
                                                                                   Integer.toString(nErrors)),
                                              0);
                    }
                    break;
                }
		Tool tool = it.next();
		if (tool instanceof RuleEnforcer)  {
                    nErrors += dumpRuleSummary(out, (RuleEnforcer)tool);
		}
	    }
	} catch(IOException e) {
            // An IOException ends the loop early, so no total is shown; the message reports the
            // failure instead.
            AppLogger.showMessage(WebtoolConstants.get("ioexception.compound", Util.getMessage(e)), 0);
	}    	
        finally {
            if (out != null) { out.close(); }
            try {
                if (fStream != null) { fStream.close(); }
            }
            catch(IOException ioe) {
                AppLogger.logException(ioe);
            }
        }
    }

    @Override
    public DictionaryManager getDictionaryManager() {
	// Dictionary management is delegated to the rule wizard plug-in's instance.
	return RuleWizardPlugIn.getPlugIn();
    }


    // Properties

    public void setPreferredSort(int i) {
    	preferredSort = i;
    }

    public int getPreferredSort() {
    	return preferredSort;
    }

    /**
     * Does nothing in this plug-in.
     */
    @Override
    public void setDefaultEnforcer() {
    }

    @Override
    public void addDefaultEnforcerProvider() {
	AppFeatureProvider.addAppFeature(new DefaultRuleEnforcerProvider());
    }

    @Override
    public boolean needsDefaultEnforcerProvider() {
	// True only when no RuleEnforcerProvider feature is registered with AppFeatureProvider.
	if (AppFeatureProvider.getAppFeature(RuleEnforcerProvider.class) == null) {
	    return true;
	}
	else {
	    return false;
	}
    }

    public String getSeverityFromAbbr(String token) {
	return WizardError.getSeverityFromAbbr(token);
    }

    public SuppressFile createWizardSuppression(String type) {
        return new WizardSuppression(type, 3);
    }

    /**
     * The engine's output factory, if it has one, is appended to the factory list before the
     * engine joins the engine list. This puts engine factories ahead of the built-in ones added
     * after initializeEngines in the constructor.
     */
    public void addEngine(String name, String className, File file) {
	DefaultEngine engine = new DefaultEngine(this, name, className, file);
	WizardOutputFactory factory = engine.getWizardOutputFactory();
	if (factory != null)
	    addWizardOutputFactory(factory);
	engines.add(engine);
    }
}
