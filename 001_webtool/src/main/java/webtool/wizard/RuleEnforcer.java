/*
 * Runs a set of per-language rule enforcers over web items as one batch tool, and collects the
 * errors they report into views, logs, HTML reports and e-mail summaries. Each GenericEnforcer in
 * genericEnforcers decides by MIME type whether it accepts an item. doApply hands every accepting
 * enforcer the item together with a RuleEnforcerBatchContext. That context is kept in a
 * thread-local field, so report, currPage and the other per-item calls only work between
 * createBatchContext (or setBatchContext) and endBatch on the same thread. readExternal and
 * writeExternal persist the enforcers, file rule sets and outputs in a versioned format, and
 * reading can merge changes from updated rule set files back into the enforcers.
 */
package webtool.wizard;

import com.ellelia.api.Context;
import com.ellelia.api.Hook;
import com.ellelia.api.UserMethodException;
import com.ellelia.app.App;
import com.ellelia.file.FileFiltersProvider;
import com.ellelia.file.FileUtil;
import com.ellelia.file.WriteContext;
import com.ellelia.gui.Console;
import com.ellelia.gui.ResultWindow;
import com.ellelia.gui.ToolControl;
import com.ellelia.html.HTMLUtil;
import com.ellelia.reporting.AttributeHandler;
import com.ellelia.reporting.Test;
import com.ellelia.scripting.DefaultHook;
import com.ellelia.tool.ActionKey;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.NamedOutputProvider;
import com.ellelia.tool.NamedToolOutputProvider;
import com.ellelia.tool.OutputProvider;
import com.ellelia.tool.OutputProviderProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolManager;
import com.ellelia.tool.ToolOutputProvider;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.DeserializationListener;
import com.ellelia.util.DeserializationListenerProvider;
import com.ellelia.util.ExtensionFileFilter;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.SortableVector;
import com.ellelia.util.StringSorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.MenuElement;
import javax.swing.filechooser.FileFilter;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorLog;
import webtool.errview.ErrorOutput;
import webtool.errview.ErrorOutputFactory;
import webtool.errview.ErrorProducer;
import webtool.errview.ErrorView;
import webtool.errview.ErrorViewUser;
import webtool.file.FileAdaptor;
import webtool.mime.DefaultMIMETypeProvider;
import webtool.mime.HTMLKey;
import webtool.mime.MIMEType;
import webtool.mime.XMLKey;
import webtool.packet.TextUsable;
import webtool.report.ReportEngine;
import webtool.report.Reportable;
import webtool.report.ReportableInfo;
import webtool.rulewizard.RuleWizardPlugIn;
import webtool.scripting.DefaultHookManager;
import webtool.site.WebItemReference;
import webtool.test.TestFactory;
import webtool.test.TestSuite;
import webtool.tool.InputUsable;
import webtool.tool.WebTool;
import webtool.wizard.css.CSSEnforcer;
import webtool.wizard.ecmascript.ECMAScriptEnforcer;
import webtool.wizard.files.FileEnforcer;
import webtool.wizard.gui.RuleEnforcerToolControl;
import webtool.wizard.gui.RuleEnforcerToolTest;
import webtool.wizard.html.HTMLEnforcer;
import webtool.wizard.xml.XMLEnforcer;

import wizard.rule.CodeComponent;
import wizard.rule.EnforcerRuleSet;
import wizard.rule.FileRuleSet;
import wizard.rule.OutputComponent;
import wizard.rule.Rule;
import wizard.rule.RuleFile;
import wizard.rule.RuleInfo;
import wizard.rule.RuleTraversal;
import wizard.rule.RuleVisitor;
import wizard.rule.SummaryRuleInfo;

/**
 * Rule Enforcer tool
 */
public class RuleEnforcer extends WebTool
        implements ErrorViewUser, 
        ErrorProducer,
        FileFiltersProvider, 
        Reportable,
        NamedOutputProvider,
        OutputProviderProvider, 
        TestFactory,
        DefaultMIMETypeProvider {

    /**
     * Localized strings are looked up once, when the class loads, and reused for hook failures,
     * report text and e-mail headings.
     */
    private static final String  STR_ERROR_HOOK_FAILED
        = WebtoolConstants.get("error.hook.failed");
    private static final String  STR_CODEWIZARD_MELRIRIX
        = WebtoolConstants.get("codewizard.melririx");
    private static final String  STR_CLICKING_LINK_WILL
        = WebtoolConstants.get("clicking.this.link.will");
    private static final String  STR_CODEWIZARD_REVOLUTIONARY
        = WebtoolConstants.get("codewizard.s.revolutionary.parsing");
    private static final String  STR_NUMBER_PAGES
        = WebtoolConstants.get("number.of.pages.with");
    private static final String  STR_TOTAL_NUMBER_ERRORS
        = WebtoolConstants.get("total.number.of.errors");
    private static final String  STR_EXPECTED_ERRORVIEW
        = WebtoolConstants.get("expected.errorview");
    private static final String  STR_MESSAGES
        = WebtoolConstants.get("messages");
    private static final String  STR_REPORT_CATEGORY
        = WebtoolConstants.get("report.category.coding.standards");

    /**
     * Fixed markup fragments and keys; NL_DOT_RULE is five characters long, and setAttributes
     * relies on that when it strips the suffix.
     */
    private static final String  NL_DOT_RULE =  ".rule" ;
    private static final String  NL_RULEENFORCER =  "RuleEnforcer" ;
    private static final String  NL_ERRORS =  "Errors" ;
    private static final String  NL_CODEWIZARD =  "CodeWizard" ;
    private static final String  NL_TRANSFORMED_SOURCE =  "Transformed Source" ;
    private static final String  NL_FILES =  "Files" ;
    private static final String  NL_JAVASCRIPT =  "JavaScript" ;
    private static final String  NL_XML =  "XML" ;
    private static final String  NL_CSS =  "CSS" ;
    private static final String  NL_HTML =  "HTML" ;
    private static final String  NL_CODEWIZARD_LOWER =  "codewizard" ;
    private static final String  NL_P =  "<P>" ;
    private static final String  NL_BR =  "<BR>" ;
    private static final String  NL_P_END =  "</P>" ;
    private static final String  NL_TABLE =  "<table>" ;
    private static final String  NL_TR_TD =  "<tr><td>" ;
    private static final String  NL_TD_ALIGN =  "</td><td align=right>" ;
    private static final String  NL_TD_TR =  "</td></tr>" ;
    private static final String  NL_TD_TD_TR =  "</td><td></td></tr>" ;
    private static final String  NL_TABLE_END =  "</table>" ;
    private static final String  NL_P2 =  "<p>" ;
    private static final String  NL_P_END2 =  "</p>" ;
    private static final String  NL_UL_UL =  "</ul></ul>" ;
    private static final String  NL_H2 =  "<h2>" ;
    private static final String  NL_H2_END =  "</h2>" ;
    private static final String  NL_UL =  "<ul>" ;
    private static final String  NL_UL_END =  "</ul>" ;
    private static final String  NL_LI =  "<li>" ;
    private static final String  NL_LI_HREF =  "<li><a href=\"" ;
    private static final String  NL_A_END =  "</a>:" ;
    private static final String  NL_A_END2 =  "</a>" ;
    private static final String  NL_LOG =  "-log" ;
    private static final String  NL_C_CW_RAW =  "c:\\cw.raw" ;
    private static final String  NL_RULE_SET1 =  "<RuleSet" ;
    private static final String  NL_RULE_SET2 =  "</RuleSet>" ;
    private static final String  NL_RULE =  "<Rule" ;
    private static final String  NL_NAME =  "name" ;

    public static String DEFAULT_ICON = NL_RULEENFORCER;
    /**
     * Format number written by writeExternal; readExternal accepts 1 up to this value and rejects
     * anything outside that range.
     */
    private static final int VERSION = 18;
    
    /**
     * When false and at least one message output exists, hasErrorOutput returns 1; otherwise it
     * returns 2.
     */
    private boolean showMessages = false;
    /**
     * Downstream tools that receive the batch results in endBatch; addOutput keeps only Tool
     * instances and skips any that are already present.
     */
    private List<Tool> outputTools;

    /**
     * Filled lazily by getToolManager on first use, so construction does not depend on the app
     * feature being registered.
     */
    private ToolManager toolManager;
    
    String ruleName;
    
    /**
     * Holds the batch context per thread, because report, currPage, getContext and the file-output
     * calls take no context argument and must find the one for the current batch.
     */
    private final ThreadLocal<BatchContext>  threadLocalBatchContext = new ThreadLocal<BatchContext>();
    
    DefaultHookManager hookManager = new DefaultHookManager();

    /**
     * The single hook, named NL_ERRORS, that report invokes with each error before recording it;
     * getHook exposes it by that name.
     */
    DefaultHook errorHook = new DefaultHook(NL_ERRORS);

    Vector<GenericEnforcer> genericEnforcers = new Vector<GenericEnforcer>();

    ToolOutputProvider sourceOutputs;

    String version;
    
    /**
     * May be null when the tool was built without rule set files; writeExternal then writes a size
     * of 0, and updateCorrespondence does nothing.
     */
    Vector<FileRuleSet> fileRuleSets;

    /**
     * Equality compares the output tools, the message flag, the enforcers, the source outputs and
     * the base-tool state through toolEquals. hashCode uses only genericEnforcers, which equal
     * objects always share.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        RuleEnforcer other = (RuleEnforcer) obj;
        boolean result = outputTools.equals(other.outputTools)
                        && (showMessages == other.showMessages)
                        && genericEnforcers.equals(other.genericEnforcers)
                        && toolEquals(obj)
                        && sourceOutputs.equals(other.sourceOutputs);
        return result;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        return genericEnforcers.hashCode();
    }

    /**
     * Constructor for RuleEnforcer.
     */
    public RuleEnforcer() {
        this(NL_CODEWIZARD);
    }

    public RuleEnforcer(String name) {
        this(name, null);
    }

    /**
     * The source-output provider is parented to this tool, and the error hook is registered with
     * hookManager, before anything can call getHook or getOutputProviders.
     */
    public RuleEnforcer(String name, Vector<FileRuleSet> fileRuleSets) {
        super(name, DEFAULT_ICON);
        ruleName = name;
        sourceOutputs = new NamedToolOutputProvider(NL_TRANSFORMED_SOURCE);
        sourceOutputs.setParentBranch(this);
        setName(name);
        outputTools = new ArrayList<Tool>();
        toolManager = null;
        hookManager.addHook(errorHook);
        analysisType = "static_analysis";
        this.fileRuleSets = fileRuleSets;
    }

    /**
     * Always true, so several tools of this kind may carry the same name.
     */
    protected boolean allowDuplicates(String name) {
        return true;
    }

    /**
     * Outputs that are not Tool instances are silently ignored, and contains() uses equals, so an
     * equal tool is never added twice.
     */
    public void addOutput(RelocatableBranch output) {
        if (output instanceof Tool) {
            if (!outputTools.contains(output)) {
                outputTools.add((Tool)output);
            }
        }
    }

    /**
     * Same filtering as addOutput above; the index goes straight to List.add, so it must lie
     * between 0 and the current number of outputs.
     */
    public void addOutput(RelocatableBranch output, int index) {
        if (output instanceof Tool) {
            if (!outputTools.contains(output)) {
                outputTools.add(index, (Tool)output);
            }
        }
    }

    public boolean isValidOutput(Object output) {
        return getToolManager().canCreateToolFrom(output);
    }

    private ToolManager getToolManager() {
        if (toolManager == null) {
            toolManager = (ToolManager)AppFeatureProvider.getAppFeature(ToolManager.class);
        }
        return toolManager;
    }
    
    /**
     * @see webtool.wizard.GenericEnforcer#freeze()
     */
    public void freeze() {
        // Freezing is delegated to each enforcer in list order; this tool has no frozen state of
        // its own.
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            joe.freeze();
        }
        return ;
    }

    /**
     * An engine whose createEnforcer returns null is reported to the user and skipped, so the rest
     * of the engines still load.
     */
    public void loadEngines(Iterator<Engine> engines) {
        while (engines.hasNext()) {
            Engine engine = engines.next();
            GenericEnforcer theEnforcer = engine.createEnforcer(this);
            if (theEnforcer == null) {
                AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound14", engine.getName() ));
            } else {
                add(theEnforcer);
            }
        }
    }

    /**
     * @see WebTool#accepts(ToolUsable)
     */
    public boolean accepts(ToolUsable item) {
        // With no enforcers at all, every non-null item is accepted without consulting
        // super.accepts. Otherwise the first enforcer that has enabled rules and accepts the
        // item's MIME type defers the final answer to super.accepts.
        if (item == null) {
            return false;
        }
        if (genericEnforcers.size() > 0) {
            MIMEType type = getType(item);

            for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
                GenericEnforcer joe = (GenericEnforcer)i.next();
                if (joe.hasEnabledRules() && joe.accepts(item, type)) {
                    return super.accepts(item);
                }
            }
            return false;
        }
        return true;
    }

    public RelocatableBranch createOutput(Object outputType) {
        return getToolManager().createTool(outputType);
    }

    public Iterator<Tool> getOutputs() {
        return this.outputTools.iterator();
    }

    public Iterator<?> getPossibleOutputs(Vector<?> currentOutputs) {
        return getToolManager().getToolDescriptors();
    }

    /**
     * Synchronized, so one item is processed at a time even though the batch context is
     * thread-local. The error count is captured before reset so that isSuccess can compare it with
     * the count after this item.
     */
    public synchronized boolean doApply(ToolUsable input, BatchContext bc, Context c) throws InterruptedException {
        
        RuleEnforcerBatchContext batchContext = (RuleEnforcerBatchContext)bc;
        int ct = batchContext.getErrors();

        threadLocalBatchContext.set(batchContext);

        Object item = input.getSpecific();

        batchContext.reset();
        batchContext.setParentContext(c);
        // A bare File that did not arrive as an InputUsable is wrapped in a FileAdaptor, so
        // enforcers always see a ToolUsable.
        if (!(input instanceof InputUsable) && item instanceof File) {
            batchContext.setUsable(new FileAdaptor((File)item));
        } else {
            batchContext.setUsable(input);
        }
        boolean failed = false;
        try {
            batchContext.setWebItemReference(getWebItemReference(input));
            MIMEType type = getType(input);
            // Every accepting enforcer with enabled rules runs, even after an earlier one fails.
            // Pages are counted once per enforcer that runs, so an item handled by two enforcers
            // adds 2 to the page count.
            for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
                GenericEnforcer joe = (GenericEnforcer)i.next();
                if (joe.hasEnabledRules() && joe.accepts(input, type)) {
                    batchContext.incrementPages();
                    if (!joe.apply(input, batchContext)) {
                        failed = true;
                    }
                }
            }

            boolean success = batchContext.isSuccess(sourceOutputs.getOutputs(), getOutputs(), true, failed, ct);
            return success;
        } finally {
            batchContext.reset();
        }
    }

    public ToolControl getNewControl() {
        return new RuleEnforcerToolControl(this,
                                            WizardPlugIn.getWizardPlugIn(),
                                            RuleWizardPlugIn.getPlugIn());
    }

    /**
     * Formats fall through from newer to older versions. Each case reads only the fields that
     * first appeared at that version, so the order of reads must mirror writeExternal exactly.
     */
    protected void readExternal(SerializationInput in)
        throws IOException, ClassNotFoundException {

        try {
            WizardPlugIn enforcerManager = WizardPlugIn.getWizardPlugIn();
            int version = in.readByteVersion();
            if (version < 1 || version > VERSION) {
                throw new UnsupportedVersion(version);
            }
            super.readExternal(in);
            Vector<FileRuleSet> savedFileRuleSets = new Vector<FileRuleSet>();
            // When the stream can report created objects, each enforcer found by name is announced
            // to the listener before its state is read.
            DeserializationListener listener = null;
            if (in instanceof DeserializationListenerProvider) {
                listener = ((DeserializationListenerProvider)in).getDeserializationListener();
            }
            GenericEnforcer joe;

            // Newer formats fall through into the fields they share with older ones
            switch(version) {
                case 18:
                {
                    // Version 18 stores enforcers as a list, keyed by engine dictionary name.
                    // lookupEnforcer(String) creates a missing enforcer, and an unknown engine
                    // fails the whole read with an IOException.
                    int size = in.startList("genericEnforcer");
                    for (int i = 0; i < size; i++) {
                        in.prepareForListItem();
                        String dictionaryName = in.readUTF("dictionaryName");
                        joe = lookupEnforcer(dictionaryName);
                        if (joe == null) {
                            throw new IOException(
                                    WebtoolConstants.get("could.not.find.compound", dictionaryName));
                        } else if (listener != null) {
                            listener.createdObject(joe);
                        }
                        in.startClass();
                        joe.readExternal(in);
                        in.endClass();
                    }
                    in.endList();
                }
                case 17:
                {
                    // Versions 17 and later store complete FileRuleSet records.
                    int size = in.readInt("fileRuleSetsSize");
                    while (size > 0) {
                        FileRuleSet temp = FileRuleSet.readFrom(in);
                        savedFileRuleSets.add(temp);
                        size--;
                    }
                }
                case 16:
                {
                    // Version 16 stored only base locations; each becomes a FileRuleSet with an
                    // empty name and a correspondence of 0, which updateCorrespondence later
                    // skips.
                    if (version == 16) {
                        int size = in.readInt("fileRuleSetsSize");
                        while (size > 0) {
                            savedFileRuleSets.add(new FileRuleSet(BaseLocation.readFrom(in), "", 0));
                            size--;
                        }
                    }
                }
                case 15:
                {
                    // Version 15 stored at most one rule set location, guarded by a boolean flag.
                    if (version == 15) {
                        if (in.readBoolean("fileRuleSet")) {
                            savedFileRuleSets.add(new FileRuleSet(BaseLocation.readFrom(in), "", 0));
                        }
                    }
                }
                case 14:
                {
                    showMessages = in.readBoolean("showMessages");
                }
                case 13:
                case 12:
                {
                    sourceOutputs = ToolOutputProvider.readFrom(in, this);
                }
                case 11:
                case 10:
                {
                    int numOutputs = in.readInt("outputToolsSize");
                    for (int i = 0; i < numOutputs; i++) {
                        outputTools.add((Tool)Tool.readFrom(in, this));
                    }
                }
                case 9:
                {
                    // Versions 9 to 17 kept the enforcer count as a plain int after the outputs,
                    // rather than in the leading list that version 18 uses.
                    if (version < 18) {
                        int ct = in.readInt("genericEnforcersSize");

                        while (ct > 0) {
                            String dictionaryName = in.readUTF("dictionaryName");

                            joe = lookupEnforcer(dictionaryName);
                            if (joe == null) {
                                throw new IOException(
                                    WebtoolConstants.get("could.not.find.compound", dictionaryName));
                            } else if (listener != null) {
                                listener.createdObject(joe);
                            }
                            in.startClass();
                            joe.readExternal(in);
                            in.endClass();
                            ct--;
                        }
                    }
                    // Versions 9 and 10 still carried a rule set name, a modification time and a
                    // code; these are read and discarded to keep the stream aligned.
                    if (version < 11) {
                        FileUtil.readUTF(in, "");
                        in.readLong("");
                        in.readInt("");
                    }
                    break;
                }
                case 8:
                {
                    // Version 8 identified enforcers by class name. A class with no existing
                    // enforcer is instantiated reflectively, and the reflection exceptions are
                    // rethrown below as IOException.
                    int ct = in.readInt("genericEnforcersSize");

                    while (ct > 0) {
                        in.startClass();
                        String name = in.readClassName();
                        Class<?> toolClass = App.lookupClass(name);
                        joe = lookupEnforcer(toolClass);
                        if (joe == null) {
                            joe = (GenericEnforcer)toolClass.newInstance();
                            if (joe == null) {
                                throw new IOException(WebtoolConstants.get("could.not.find.compound", name));
                            }
                            add(joe);
                        }
                        in.endClass();
                        in.startClass();
                        joe.readExternal(in);
                        in.endClass();
                        ct--;
                    }
                    FileUtil.readUTF(in, "rulesetname");
                    in.readLong("rulesetmodified");
                    in.readInt("code");
                    break;
                }
                case 7:
                {
                    // Versions 1 to 7 had a fixed set of enforcers. Each case fetches or creates
                    // its enforcer and lets it read its own state, and the fall-through yields the
                    // order File, ECMAScript, XML, CSS, HTML.
                    joe = lookupEnforcer(FileEnforcer.class);
                    if (joe == null) {
                        joe = new FileEnforcer(enforcerManager.lookupEngine(NL_FILES), this);
                        add(joe);
                    }
                    in.startClass();
                    joe.readExternal(in);
                    in.endClass();
                }
                case 6:
                {
                    joe = lookupEnforcer(ECMAScriptEnforcer.class);
                    if (joe == null) {
                        joe = new ECMAScriptEnforcer(enforcerManager.lookupEngine(NL_JAVASCRIPT), this);
                        add(joe);
                    }
                    in.startClass();
                    joe.readExternal(in);
                    in.endClass();
                    joe = lookupEnforcer(XMLEnforcer.class);
                    if (joe == null) {
                        joe = new XMLEnforcer(enforcerManager.lookupEngine(NL_XML), this);
                        add(joe);
                    }
                    in.startClass();
                    joe.readExternal(in);
                    in.endClass();
                }
                case 5:
                {
                    joe = lookupEnforcer(CSSEnforcer.class);
                    if (joe == null) {
                        joe = new CSSEnforcer(enforcerManager.lookupEngine(NL_CSS), this);
                        add(joe);
                    }
                    in.startClass();
                    joe.readExternal(in);
                    in.endClass();
                    joe = lookupEnforcer(HTMLEnforcer.class);
                    if (joe == null) {
                        joe = new HTMLEnforcer(enforcerManager.lookupEngine(NL_HTML), this);
                        add(joe);
                    }
                    in.startClass();
                    joe.readExternal(in);
                    in.endClass();
                }
                case 4:
                {
                    // Legacy rule set name and modification time, read only to advance the stream.
                    FileUtil.readUTF(in, "rulesetname");
                    in.readLong("rulesetmodified");
                }
                case 3:
                case 2:
                {
                    in.readInt("code");
                }
                case 1:
                {
                    // Versions 1 to 4 stored only HTML rules in an older layout, which the HTML
                    // enforcer parses itself through readOldExternal.
                    if (version < 5) {
                        joe = lookupEnforcer(HTMLEnforcer.class);
                        if (joe == null) {
                            joe = new HTMLEnforcer(enforcerManager.lookupEngine(NL_HTML), this);
                            add(joe);
                        }
                        joe.readOldExternal(in, version);
                    }
                    break;
                }
                default:
                {
                    throw new UnsupportedVersion(version);
                }
            }
            // Locations of the saved rule sets are turned into an EnforcerRuleSet and handed to
            // the plug-in. The saved sets are then compared with whatever fileRuleSets holds after
            // that call, so that rule changes can be reported and applied.
            if (savedFileRuleSets.size() > 0) {
                Vector<BaseLocation> ruleLocations = new Vector<BaseLocation>();
                Iterator iter = savedFileRuleSets.iterator();
                while (iter.hasNext()) {
                    FileRuleSet set = (FileRuleSet)iter.next();
                    ruleLocations.add(set.getBaseLocation());
                }
                EnforcerRuleSet set = new EnforcerRuleSet();
                set.add(ruleLocations);
                WizardPlugIn.getWizardPlugIn().createSetEnforcer(set, this);
                updateCorrespondence(savedFileRuleSets, fileRuleSets);
            }
            // Before version 13 the icon was not restored by the base class, so it is reset to the
            // default.
            if (version < 13) {
                setIconName(DEFAULT_ICON);
            }
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Only old sets with a non-zero correspondence are synchronized. Each one is matched to the
     * first new set with an equal location, and an old set with no match is left alone.
     */
    private void updateCorrespondence(Vector<FileRuleSet> oldFileRuleSets,
                                      Vector<FileRuleSet> newFileRuleSets) {
        if (newFileRuleSets == null) {
            return ;
        }
        Iterator oldFileRules = oldFileRuleSets.iterator();

        while (oldFileRules.hasNext()) {
            FileRuleSet fileSet = (FileRuleSet)oldFileRules.next();

            if (fileSet.getCorrespondence() != 0) {
                Iterator sets = newFileRuleSets.iterator();
                FileRuleSet match = null;

                while (sets.hasNext() && match == null) {
                    FileRuleSet set = (FileRuleSet)sets.next();

                    if (set.getLocation().equals(fileSet.getLocation())) {
                        match = set;
                    }
                }
                if (match != null) {
                    updateFileRuleSet(fileSet, match);
                }
            }
        }
    }
    
    /**
     * Builds one user message for the changes. Rules missing from the new set are removed from the
     * enforcers, and a rule whose enabled flag changed is updated on its RuleFile. Rules present
     * only in the new set are listed as added but are not loaded here.
     */
    private void updateFileRuleSet(FileRuleSet oldSet, FileRuleSet newSet) {
        
        StringBuffer buffer = new StringBuffer();
        StringBuffer enabled = new StringBuffer();
        StringBuffer disabled = new StringBuffer();

        Iterator it = oldSet.getRules();

        while (it.hasNext()) {
            SummaryRuleInfo oldInfo = (SummaryRuleInfo)it.next();
            SummaryRuleInfo newInfo = newSet.getEquivalent(oldInfo);

            if (newInfo == null) {
                BaseLocation loc = BaseLocationFactory.getLocation(oldSet.getBaseLocation(), oldInfo.getLocation());
                addAutomaticUpdateMessage(WebtoolConstants.get("removed.compound", loc.getName()),
                                          buffer, true);
                removeFromRuleEnforcer(oldInfo, oldSet.getBaseLocation());
            } else {
                boolean newInfoIsEnabled = newInfo.isEnabled();

                if (newInfoIsEnabled != oldInfo.isEnabled()) {
                    RuleFile rFile = findRule(newInfo, oldSet.getBaseLocation());

                    if (rFile != null) {
                        rFile.setEnabled(newInfoIsEnabled);
                        BaseLocation loc = BaseLocationFactory.getLocation(newSet.getBaseLocation(), newInfo.getLocation());
                        // Each enabled or disabled entry ends with the platform line separator, so
                        // these buffers are later appended to the message without an extra
                        // newline.
                        final String NL_LINE_SEPARATOR = "line.separator";
                        if (newInfoIsEnabled) {
                            enabled.append(" ");
                            enabled.append(WebtoolConstants.get("enabled.compound", loc.getName()));
                            enabled.append(System.getProperty(NL_LINE_SEPARATOR));
                        } else {
                            disabled.append(" ");
                            disabled.append(WebtoolConstants.get("disabled.compound", loc.getName()));
                            disabled.append(System.getProperty(NL_LINE_SEPARATOR));
                        }
                    }
                }
            }
        }
        it = newSet.getRules();
        while (it.hasNext()) {
            SummaryRuleInfo info = (SummaryRuleInfo)it.next();
            if (!oldSet.contains(info)) { // new info is not in old set
                BaseLocation loc = BaseLocationFactory.getLocation(oldSet.getBaseLocation(), info.getLocation());
                addAutomaticUpdateMessage(WebtoolConstants.get("added.compound", loc.getName()), buffer, true);
            }
        }
        addAutomaticUpdateMessage(enabled.toString(), buffer, false);
        addAutomaticUpdateMessage(disabled.toString(), buffer, false);
        // Nothing is shown when no rule was added, removed or toggled, because every append goes
        // through addAutomaticUpdateMessage, which ignores empty text.
        if (buffer.length() > 0) {
            AppLogger.showMessage(buffer.toString());
        }
    }

    /**
     * The heading naming this tool is added only once, before the first non-empty message, so an
     * update that changes nothing leaves the buffer empty.
     */
    private void addAutomaticUpdateMessage( String message, StringBuffer buffer, boolean addNewline) {
        final String NL_LINE_SEPARATOR = "line.separator";
        if (message.length() > 0) {
            if (buffer.length() == 0) {
                buffer.append(WebtoolConstants.get("automatically.updated.rule.compound", getName()) +
                              System.getProperty(NL_LINE_SEPARATOR));
            }
            buffer.append(message);
            if (addNewline) {
                buffer.append(System.getProperty(NL_LINE_SEPARATOR));
            }
        }
    }

    /**
     * The rule's location is resolved against its parent set before comparing. All matching files
     * in the first enforcer that holds the rule are removed through the iterator; enforcers after
     * that one are not searched.
     */
    private void removeFromRuleEnforcer(SummaryRuleInfo rule, BaseLocation parentLocation) {

        BaseLocation badLocation = BaseLocationFactory.getLocation(parentLocation, rule.getLocation());
        Iterator it = genericEnforcers.iterator();
        boolean found = false;

        while (it.hasNext() && !found) {
            GenericEnforcer type = (GenericEnforcer)it.next();

            for (Iterator<RuleFile> objects = type.ruleObjectIterator(); objects.hasNext(); ) {
                RuleFile next = objects.next();

                if (next.getLocation().equals(badLocation)) {
                    objects.remove();
                    found = true;
                }
            }
        }
    }

    /**
     * Returns the first rule file, over all enforcers in list order, whose resolved location
     * matches; null if there is none.
     */
    private RuleFile findRule(SummaryRuleInfo rule, BaseLocation parentLocation) {
        BaseLocation matchLocation = BaseLocationFactory.getLocation(parentLocation, rule.getLocation());
        Iterator it = genericEnforcers.iterator();

        while (it.hasNext()) {
            GenericEnforcer type = (GenericEnforcer)it.next();
            Iterator<RuleFile> objects = type.ruleObjectIterator();

            while (objects.hasNext()) {
                RuleFile next = objects.next();

                if (next.getLocation().equals(matchLocation)) {
                    return next;
                }
            }
        }
        return null;
    }

    public void removeOutput(RelocatableBranch output) {
        outputTools.remove(output);
    }

    public void removeOutputs() {
        outputTools.clear();
    }

    /**
     * Field order here must match the fall-through from case 18 in readExternal: the version byte,
     * the base state, the enforcer list, the file rule sets, showMessages, the source outputs,
     * then the output tools.
     */
    protected void writeExternal(SerializationOutput out)
        throws IOException {

        out.writeByteVersion(VERSION);
        super.writeExternal(out);
        out.startList("genericEnforcer", genericEnforcers.size());
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            out.prepareForListItem();
            // The engine dictionary name is written ahead of each enforcer's state, so reading can
            // locate or create the right enforcer before delegating to it.
            out.writeUTF(joe.getEngineName(), "dictionaryName");
            out.startClass(joe);
            joe.writeExternal(out);
            out.endClass();
        }
        out.endList();
        int size = 0;
        if (fileRuleSets != null) {
            size = fileRuleSets.size();
        }
        out.writeInt(size, "fileRuleSetsSize");
        for (int i = 0; i < size; i++) {
            FileRuleSet set = (FileRuleSet)fileRuleSets.elementAt(i);
            set.writeOn(out);
        }
        out.writeBoolean(showMessages, "showMessages");
        sourceOutputs.writeOn(out);
        out.writeInt(outputTools.size(), "outputToolsSize");
        for (Tool tool : outputTools) {
            tool.writeOn(out);
        }
    }

    public ResultWindow createResultWindow(Console console) {
        return (ResultWindow)createErrorView(console);
    }

    public ErrorView createErrorView(Console console) {
        ErrorOutputFactory factory = (ErrorOutputFactory) AppFeatureProvider.getAppFeature(ErrorOutputFactory.class);
        return factory.createErrorView(name);
    }

    public void report(ErrorContext error) {
        report(error, false);
    }

    /**
     * Any user-supplied error hook runs first. If it throws, its failure is shown and the error is
     * still recorded, so a broken hook cannot drop errors. A batch context must already be set on
     * the calling thread.
     */
    public void report(ErrorContext error, boolean fatal) {
        RuleEnforcerBatchContext batchContext = getBatchContext();

        if (!errorHook.isEmpty()) {
            try {
                errorHook.invoke(new Object[] {error}, batchContext.getContext());
            } catch (UserMethodException e) {
                e.showMessage(STR_ERROR_HOOK_FAILED + ' ', 0);
            }
        }
        batchContext.report(error, fatal);
    }

    /**
     * Six action keys: HTML, XML, JavaScript, CSS, ASP and VBScript.
     */
    public ActionKey[] getManagerKeys() {
        MIMEType js = MIMEType.TEXT_JAVASCRIPT;
        MIMEType css = MIMEType.TEXT_CSS;
        MIMEType asp = MIMEType.TEXT_ASP;
        MIMEType vb = MIMEType.TEXT_VBSCRIPT;
        ActionKey html = new HTMLKey();
        ActionKey xml = new XMLKey();
        return new ActionKey[] {html, xml, js, css, asp, vb};
    }

    public String getReportDirectory() {
        return NL_CODEWIZARD_LOWER;
    }

    /**
     * Returns null when the result window is missing or is not an ErrorView, which
     * showEmailSummary treats as an unexpected state.
     */
    public ErrorView getReportView() {
        ResultWindow win = getResultWindow();
        if (win instanceof ErrorView) {
            return (ErrorView)win;
        } else {
            return null;
        }
    }

    public String getReportName() {
        return STR_CODEWIZARD_MELRIRIX;
    }

    /**
     * With header set, it prints the intro text and a table of pages and total errors. Otherwise
     * it prints the grouped error list, and it returns true in both cases.
     */
    public boolean showReportSummary(ReportEngine engine, ReportableInfo info, PrintWriter out, boolean header)
        throws IOException {

        if (header) {
            out.println(NL_P);
            out.println(STR_CLICKING_LINK_WILL + NL_BR);
            out.println(STR_CODEWIZARD_REVOLUTIONARY);
            out.println(NL_P_END);
            out.println(NL_TABLE);
            out.println(NL_TR_TD + STR_NUMBER_PAGES + NL_TD_ALIGN + StringUtil.l2ac(info.getNPages()) +
                        NL_TD_ALIGN + engine.percent(info.getNPages()) + NL_TD_TR);
            out.println(NL_TR_TD + STR_TOTAL_NUMBER_ERRORS  + NL_TD_ALIGN +
                        StringUtil.l2ac(getBatchContext().getErrors()) + NL_TD_TD_TR);
            out.println(NL_TABLE_END);
            return true;
        } else {
            out.println(NL_P2 + WebtoolConstants.get("codewizards.revolutionary.parsing.compound", engine.getSite()) + NL_P_END2);
            ErrorView view = info.getView();

            // Grouping below assumes sorted order, because headings and messages change only
            // between neighbouring errors. For example, the errors (A,m1), (A,m1), (A,m2), (B,m1)
            // give heading A with m1 listing two pages, then m2, then heading B.
            view.justSort(new WizardErrorSorter());
            Iterator<ErrorContext> it = view.getErrors();
            String lastHeader = null;
            String lastMessage = null;

            while (it.hasNext() ) {
                WizardError error = (WizardError)it.next();
                // Headings and messages are compared ignoring case. A new heading closes both open
                // lists of the previous group and resets lastMessage, so the first message under
                // it always opens a fresh list.
                if (lastHeader == null || !lastHeader.equalsIgnoreCase(error.getHeader())) {
                    if (lastHeader != null) {
                        out.println(NL_UL_UL);
                    }
                    lastHeader = error.getHeader();
                    out.println(NL_H2 + HTMLUtil.toHTML(error.getHeader()) + NL_H2_END);
                    out.println(NL_UL);
                    lastMessage = null;
                }
                if (lastMessage == null || !lastMessage.equalsIgnoreCase(error.getMessage())) {
                    if (lastMessage != null) {
                        out.println(NL_UL_END);
                    }
                    lastMessage = error.getMessage();
                    out.println(NL_LI + HTMLUtil.toHTML(error.getMessage()));
                    out.println(NL_UL);
                }
                WebItemReference ref = error.getReferringPage();
                if (error.getLine() > 0) {
                    out.println(NL_LI_HREF +
                        engine.getRelative(1, ref) + "#" + getReportName() + "\">" +
                        HTMLUtil.toHTML(ref.displayString()) + NL_A_END + error.getLine());
                } else {
                    out.println(NL_LI_HREF +
                        engine.getRelative(1, ref) + "#" + getReportName() + "\">" +
                        HTMLUtil.toHTML(ref.displayString()) + NL_A_END2);
                }
            }

            // Closes the two lists left open by the last group; nothing is emitted when there were
            // no errors.
            if (lastHeader != null) {
                out.println(NL_UL_UL);
            }
        }
        return true;
    }

    /**
     * Plain-text version of the grouped listing, which returns how many errors were written. The
     * ct argument limits the output: ct 3 stops after three errors, while 0 or a negative value
     * never reaches zero on decrement, so every error is written.
     */
    public int showEmailSummary(ReportEngine engine, ReportableInfo info, PrintWriter out, int ct)
        throws IOException {

        ErrorView view = getReportView();

        if (view == null) {
            AppLogger.firewall(STR_EXPECTED_ERRORVIEW);
            return 0;
        }
        int CT = 0;

        view.justSort(new WizardErrorSorter());
        Iterator<ErrorContext> it = view.getErrors();
        String lastHeader = null;
        String lastMessage = null;

        // The intro line is written only when there is at least one error.
        if (it.hasNext()) {
            out.println(WebtoolConstants.get("codewizards.revolutionary.parsing.compound", engine.getSite()) + '\n');
        }

        while (it.hasNext()) {
            CT++;
            WizardError error = (WizardError)it.next();
            if (lastHeader == null || !lastHeader.equalsIgnoreCase(error.getHeader())) {
                if (lastHeader != null) {
                    out.println("");
                }
                lastHeader = error.getHeader();
                out.println(error.getHeader() + '\n');
                lastMessage = null;
            }
            if (lastMessage == null || !lastMessage.equalsIgnoreCase(error.getMessage())) {
                if (lastMessage != null) {
                    out.println("");
                }
                lastMessage = error.getMessage();
                out.println(" - " + error.getMessage());
            }
            WebItemReference ref = error.getReferringPage();
            if (error.getLine() > 0) {
                out.println("    " + ref.displayString() + ":" + error.getLine());
            } else {
                out.println("    " + ref.displayString());
            }
            if (--ct == 0) {
                break;
            }
        }

        if (lastHeader != null) {
            out.println("");
        }
        return CT;
    }

    protected BatchContext createBatchContext(
        BatchUsable batch
    ,   boolean isRecursive
    ,   int setupFlags
    ,   Context context
    ,   Test test
    ,   BatchContext parent)
    throws InterruptedException {

        // Any batch argument beginning with NL_LOG opens an ErrorLog at the fixed NL_C_CW_RAW
        // path. If opening fails, the failure is only shown and output keeps its previous value.
        ErrorOutput output = null;
        Vector args = null;
        if (batch != null) {
            args = batch.getArguments();
        }

        if (args != null) {
            Iterator it = args.iterator();
            while (it.hasNext()) {
                String arg = (String)it.next();
                if (arg.startsWith(NL_LOG)) {
                    try {
                        output = new ErrorLog(NL_C_CW_RAW);
                    } catch (IOException io) {
                        AppLogger.showMessage(WebtoolConstants.get("codewizard.log.failed.compound", io.getMessage()));
                    }
                }
            }
        }
        RuleEnforcerBatchContext result = new RuleEnforcerBatchContext(this
        ,   isRecursive, context, test, parent, output, this);
        // Storing the new context on this thread lets report and the other context-free calls find
        // it during the batch.
        threadLocalBatchContext.set(result);

        return result;
    }

    public boolean endBatch(BatchContext b, Context thisContext, boolean toolResult)
    throws InterruptedException {

        RuleEnforcerBatchContext rebc = (RuleEnforcerBatchContext)b;
        
        boolean success;
        try {
            // A false result from finish turns toolResult false, and the combined value decides
            // what writeToOutputs receives.
            toolResult &= rebc.finish();

            success = rebc.writeToOutputs(outputTools, thisContext, toolResult);
        } finally {
            // The log file is closed in finally, so it is released even if writing to the output
            // tools throws.
            ErrorOutput out = rebc.getOutput();

            if (out instanceof ErrorLog) {
                ((ErrorLog)out).close();
            }
        }
        if (!rebc.endBatches(thisContext, success)) {
            success = false;
        }
        if (rebc.getContext() != null) {
            rebc.getContext().clear();
        }
        // Clearing the thread-local makes later calls on this thread see no batch, so currPage,
        // currUsable and getContext return null.
        threadLocalBatchContext.set(null);

        return success;
    }

    /**
     * Matches enforcers by engine identity, not equality. When create is true and none matches, a
     * new enforcer is built from the engine and added; failure is reported and null is returned.
     */
    public GenericEnforcer lookupEnforcer(Engine engine, boolean create) {
        if (engine == null) {
            return null;
        }
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            if (joe.engine == engine) {
                return joe;
            }
        }

        if (create) {
            GenericEnforcer joe = engine.createEnforcer(this);
            if (joe != null) {
                add(joe);
                return joe;
            } else {
                AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound14", engine.getName()));
            }
        }
        return null;
    }

    /**
     * Exact class match only, so a subclass of toolClass is not found.
     */
    public GenericEnforcer lookupEnforcer(Class<?> toolClass) {
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            if (joe.getClass() == toolClass) {
                return joe;
            }
        }
        return null;
    }

    /**
     * Creates a missing enforcer by default; readExternal depends on this to rebuild enforcers
     * from their dictionary names.
     */
    public GenericEnforcer lookupEnforcer(String dictionaryName) {
        return lookupEnforcer(dictionaryName, true);
    }

    /**
     * Returns null without creating anything when the plug-in is absent or no engine carries that
     * name; the unknown name is shown to the user.
     */
    public GenericEnforcer lookupEnforcer(String dictionaryName, boolean create) {
        WizardPlugIn enforcerManager = WizardPlugIn.getWizardPlugIn();
        if (enforcerManager == null) {
            return null;
        }
        Engine engine = enforcerManager.lookupEngine(dictionaryName);
        if (engine == null) {
            AppLogger.showMessage(WebtoolConstants.get("unable.to.create.compound15", dictionaryName));
            return null;
        }
        return lookupEnforcer(engine, create);
    }

    public void reset() {
        genericEnforcers.clear();
    }

    /**
     * Concatenates each enforcer's disabled names in enforcer order; duplicates across enforcers
     * are kept.
     */
    public Vector<String> getDisabled() {
        Vector<String> v = new Vector<String>();
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            Vector<String> v2 = joe.getDisabled();
            if (v2 != null) {
                for (Iterator j = v2.iterator(); j.hasNext(); ) {
                    String str = (String)j.next();
                    v.add(str);
                }
            }
        }
        return v;
    }

    /**
     * The first enforcer, in list order, that resolves the file wins.
     */
    public Rule lookup(String file) {
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            Rule r = joe.lookup(file);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    public void refreshRule(Rule rule) {
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            if (joe.matches(rule)) {
                joe.refreshRule(rule);
            }
        }
    }

    public void updateCombos() {
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            joe.updateCombos();
        }
    }

    public GenericEnforcer getEnforcer(Class<?> type) {
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer o = (GenericEnforcer)i.next();
            if (o.getClass() == type) {
                return o;
            }
        }
        return null;
    }

    /**
     * Passes a null item, so the answer depends on the MIME type alone; the first accepting
     * enforcer is returned.
     */
    public GenericEnforcer getEnforcer(MIMEType type) {
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer bob = (GenericEnforcer)i.next();
            if (bob.accepts(null, type)) {
                return bob;
            }
        }
        return null;
    }

    /**
     * Prints each enforcer numbered from 1, followed by that enforcer's own debug output.
     */
    public void debug() {
        int ct = 1;
        for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            System.out.println(ct + ": " + joe);
            joe.debug();
            ct++;
        }
        return ;
    }

    /**
     * Returns null outside a batch, when no context is set on this thread.
     */
    public WebItemReference currPage() {
        RuleEnforcerBatchContext batchContext = getBatchContext();

        return batchContext == null ? null : batchContext.currPage();
    }
    
    public final ToolUsable currUsable() {
        RuleEnforcerBatchContext batchContext = getBatchContext();

        return batchContext == null ? null : batchContext.getUsable();
    }

    public Context getContext() {
        RuleEnforcerBatchContext batchContext = getBatchContext();

        return batchContext == null ? null : batchContext.getContext();
    }

    public Iterator<GenericEnforcer> enforcers() {
        return genericEnforcers.iterator();
    }

    /**
     * Parent links are set before the enforcer joins the list, so relocation and path lookups
     * through this tool work as soon as it is visible.
     */
    public void add(GenericEnforcer enforcer) {
        enforcer.setParentBranch(this);
        genericEnforcers.add(enforcer);
    }

    public WizardOutput getWizardOutput(GenericEnforcer enforcer, OutputComponent oc) {
        WizardPlugIn enforcerManager = WizardPlugIn.getWizardPlugIn();
        return enforcerManager.getWizardOutput(enforcer, oc);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect this tool directly.
     */
    public Vector<GenericEnforcer> getEnforcers() {
        return genericEnforcers;
    }

    public String getRuleName() {
        return ruleName;
    }
    
    public boolean isSuccessIndicator() {
        return true;
    }
    
    public Hook getHook(String hookName) {
        if (hookName.equals(NL_ERRORS)) {
            return errorHook;
        }
        return null;
    }

    public webtool.test.Test createTest(TestSuite suite) {
        return new RuleEnforcerToolTest(this, suite);
    }

    /**
     * @see webtool.mime.DefaultMIMETypeProvider#getDefaultMIMEType()
     */
    public MIMEType getDefaultMIMEType() {

        // The first enforcer, in list order, with a default type decides. In MelriRix the result
        // may be null.
        MIMEType ret = null;

        for (GenericEnforcer enforcer : genericEnforcers) {
            if (enforcer.getDefaultType() != null) {
                ret = enforcer.getDefaultType();
                break;
            }
        }
        if (ret == null && !WebtoolApp.isMelriRix()) {
            // Outside MelriRix, fall back to XML
            ret = MIMEType.TEXT_XML;
        }
        return(ret);
    }

    /**
     * @see com.ellelia.file.FileFiltersProvider#getFileFilters
     */
    public Iterator<FileFilter> getFileFilters() {
        // StringSorter with insertUnique keeps the filters sorted and drops duplicates across
        // enforcers.
        SortableVector<FileFilter> filters = new SortableVector<FileFilter>();
        StringSorter<FileFilter> sorter = new StringSorter<FileFilter>();

        for (GenericEnforcer enforcer : genericEnforcers) {
            // Enforcers with no rules add no filter at all.
            if (enforcer.getRules() == null ||
                enforcer.getRules().length <= 0) {

                continue;
            }
            if (enforcer instanceof FileFiltersProvider) {
                Iterator<FileFilter> iter= ((FileFiltersProvider)enforcer).getFileFilters();
                while (iter.hasNext()) {
                    FileFilter foo = null;
                    try {
                        // An element of the wrong type is logged and skipped, so one bad entry
                        // does not stop the listing.
                        foo = iter.next();
                    } catch (ClassCastException e) {
                        AppLogger.logException(e);
                    }
                    if (foo != null) {
                        filters.insertUnique(sorter, foo);
                    }
                }
            } else {
                // Enforcers that do not supply filters get one extension filter built from their
                // default MIME type, provided that type lists at least one extension.
                MIMEType type = enforcer.getDefaultType();
                if (type == null) {
                    continue;
                }
                String[] ext = type.getExtensions();
                if (ext != null && ext.length > 0) {
                    filters.insertUnique(sorter, new ExtensionFileFilter(ext, type.toString()));
                }
            }
        }
        return filters.iterator();
    }

    /**
     * @see com.ellelia.tool.NamedOutputProvider#getOutputProviderName()
     */
    public String getOutputProviderName() {
        return STR_MESSAGES;
    }

    /**
     * @see com.ellelia.tool.OutputProviderProvider#getOutputProviders()
     */
    public Iterator<OutputProvider> getOutputProviders() {
        // Two providers: this tool for messages, and sourceOutputs for the transformed source
        // files.
        Vector<OutputProvider> providers = new Vector<OutputProvider>();

        providers.addElement(this);
        providers.addElement(sourceOutputs);
        return providers.iterator();
    }

    public boolean useFileOutputs() {
        return !sourceOutputs.isEmpty();
    }

    public boolean doFileOutputs(TextUsable textUsable, boolean success)
            throws InterruptedException {
        // Requires an active batch context on this thread.
        RuleEnforcerBatchContext batchContext = getBatchContext();

        return batchContext.doFileOutputs(sourceOutputs, textUsable, batchContext.getContext(), success);
    }

    public RuleEnforcerBatchContext getBatchContext() {
        return (RuleEnforcerBatchContext)threadLocalBatchContext.get(); 
    }

    public boolean isReady() {
        // Ready only when the base tool is ready and at least one enforcer is enabled.
        if (super.isReady()) {
            for (ListIterator i = genericEnforcers.listIterator(); i.hasNext(); ) {
                GenericEnforcer genericEnforcer = (GenericEnforcer)i.next();
                if (genericEnforcer.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int hasErrorOutput() {
        if (!showMessages && getMessageOutputs().getOutputs().hasNext()) {
            return 1;
        }
        return 2;
    }

    public boolean hasNonErrorOutput() {
        return false;
    }

    public OutputProvider getMessageOutputs() {
        return this;
    }

    public boolean getShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean b) {
        showMessages = b;
    }

    public void addSpecificPopupMenuItems(MenuElement menu) {
        addSpecificPopupMenuItems(this, menu);
    }

    /**
     * Copies the rule set list, which is a shallow Vector clone, and converts each rule file to a
     * RuleInfo. Files that are not RuleInfo are read with Rule.readRuleInfo; if that yields
     * nothing, a placeholder keeps the location, enforcer name, enabled flag and
     * relative-persistence flag, with empty strings for the rest.
     */
    public EnforcerRuleSet createRuleSet() {
        EnforcerRuleSet ruleSet = new EnforcerRuleSet(getName());
        Vector<FileRuleSet> v = fileRuleSets != null ? (Vector<FileRuleSet>)fileRuleSets.clone() : null;
        ruleSet.setFileRuleSets(v);

        for (Iterator it = genericEnforcers.iterator(); it.hasNext(); ) {
            GenericEnforcer type = (GenericEnforcer)it.next();
            for (Iterator<RuleFile> objects = type.ruleObjectIterator(); objects.hasNext(); ) {
                RuleFile next = objects.next();
                if (next instanceof RuleInfo) {
                    ruleSet.add((RuleInfo)next);
                } else {
                    RuleInfo info = Rule.readRuleInfo(next);
                    if (info != null) {
                        ruleSet.add(info);
                    } else {
                        info = new RuleInfo(next.getLocation(),
                                            type.getName(),
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",next.isEnabled(),
                                            next.getPersistRelative());
                        ruleSet.add(info);
                    }
                }
            }
        }
        return ruleSet;
    }

    public void setAttributes(AttributeHandler handler) {
        super.setAttributes(handler);
        for (Iterator it = genericEnforcers.iterator(); it.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)it.next();

            Rule[] rules = joe.getRules();
            if (rules != null) {
                for (int i = 0; i < rules.length; i++) {
                    if (rules[i] != null) {
                        String id = rules[i].getName();
                        // Strips the five-character suffix, so "header.rule" becomes the attribute
                        // key "Rule:header", whose value is the rule's categories.
                        if (id.endsWith(NL_DOT_RULE)) {
                            id = id.substring(0, id.length() - 5);
                        }
                        String s = rules[i].getMetaData().getCategories();
                        handler.setAttribute("Rule:" + id, s);
                    }
                }
            }
        }
    }
    
    public void setBatchContext(RuleEnforcerBatchContext c) {
        threadLocalBatchContext.set(c);
    }

    /**
     * For each rule, the enforcer of its engine is found or created. The rule is added only if
     * that enforcer matches it, and rules whose engine is unknown are skipped because
     * lookupEnforcer returns null.
     */
    public void setRuleObjects(Iterator<RuleInfo> ruleObjects) {
        WizardPlugIn enforcerManager = WizardPlugIn.getWizardPlugIn();

        while (ruleObjects.hasNext()) {
            RuleInfo nextObject = ruleObjects.next();
            String engineName = nextObject.getDictionaryName();
            Engine engine = enforcerManager.lookupEngine(engineName);

            GenericEnforcer enforcer = lookupEnforcer(engine, true);
            if (enforcer != null && enforcer.matches(nextObject)) {
                enforcer.addRuleObject(nextObject);
            }
        }
    }
    
    public void setFileRuleSets(Vector<FileRuleSet> fileRuleSets) {
        this.fileRuleSets = fileRuleSets;
    }
    
    public void update(EnforcerRuleSet set) {
        setRuleObjects(set.getRuleList());
        fileRuleSets = set.getFileRuleSets();
    }

    /**
     * Looks only at the first file rule set and compares its correspondence with 2; with no sets
     * the answer is false.
     */
    public boolean isHardCorrespondence() {
        boolean ret = false;

        if (fileRuleSets != null && fileRuleSets.size() > 0) {
            FileRuleSet fileRuleSet = (FileRuleSet)fileRuleSets.elementAt(0);
            ret = fileRuleSet.getCorrespondence() == 2;
        }
        return ret;
    }

    public Vector<FileRuleSet> getFileRuleSets() {
        return fileRuleSets;
    }
    
    public boolean usesCodeComponent(String name) {

        // A one-element array lets the anonymous visitor set a flag that this method can read
        // after each rule.
        final boolean[] used = new boolean[1];

        RuleVisitor visitor = new RuleTraversal() {
            public Object visit(CodeComponent c) {
                if (StringUtil.equals(name, c.getName())) {
                    used[0] = true;
                }
                return super.visit(c);
            }
        };
        // Only enabled, non-null rules are visited, and the search stops after the first rule that
        // uses the component.
        for (Iterator i = genericEnforcers.iterator(); i.hasNext(); ) {
            GenericEnforcer joe = (GenericEnforcer)i.next();
            Rule[] rules = joe.getRules();
            if (rules != null) {
                for (int j = 0; j < rules.length; j++) {
                    if (rules[j] != null) {
                        if (rules[j].isEnabled()) {
                            rules[j].accept(visitor);
                            if (used[0]) {
                                return true;
                            }
                        }
                    }
                }
            }
         }
        return false;
    }

    /**
     * A null name collects the rules of every enforcer. Otherwise it collects only the named
     * enforcer's rules, without creating one, so an unknown name yields an empty vector.
     */
    public Vector<Rule> getRules(String dictionaryName) {
        Vector<Rule> v = new Vector<Rule>();
        if (dictionaryName == null) {
            for (Iterator i = genericEnforcers.iterator(); i.hasNext(); ) {
                GenericEnforcer joe = (GenericEnforcer)i.next();
                collectRules(joe, v);
            }
            return v;
        }
        GenericEnforcer joe = lookupEnforcer(dictionaryName, false);
        if (joe != null) {
            collectRules(joe, v);
        }
        return v;
    }
    
    private void collectRules(GenericEnforcer joe, Vector<Rule> v) {
        Rule[] rules = joe.getRules();
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                // Null slots in the rule array are copied as they are.
                v.add(rules[i]);
            }
        }
    }

    /**
     * Overridden. Returns "static_analysis".
     */
    public String getAnalysisType() {
        return "static_analysis";
    }

    /**
     * Requires an active batch context on this thread.
     */
    public void setCurrPage(WebItemReference currentInput) {
        RuleEnforcerBatchContext batchContext = getBatchContext();

        batchContext.setWebItemReference(currentInput);
    }

    /**
     * Returns the coding-standards category when the WebtoolApp mode check is true, and the
     * governance rules type otherwise.
     */
    public String getReportType() {
        if (WebtoolApp.isMelriRix()) {
            return STR_REPORT_CATEGORY;
        }
        return WebtoolConstants.get("governance.rules.type");
    }

    /**
     * Writes one RuleSet element per enforcer, with a Rule element for each distinct header among
     * its enabled rules. The set is cleared after each enforcer, so headers are deduplicated per
     * enforcer and not across them, and HashSet order leaves their output order unspecified.
     */
    public void writeAuxiliaryData(Writer out, WriteContext wc) throws IOException {
        Set<String> headerSet = new HashSet<String>();

        for (GenericEnforcer enforcer : genericEnforcers) {
            out.write(NL_RULE_SET1);
            out.write(XMLUtil.getAttribute(NL_NAME, enforcer.getName()));
            out.write(">");
            Rule[] rules = enforcer.getRules();
            if (rules != null) {
                for (int index = 0; index < rules.length; index++) {
                    Rule rule = rules[index];
                    if (rule != null && rule.isEnabled()) {
                        headerSet.add(rule.getHeader());
                    }
                }
            }
            for (String header : headerSet) {
                out.write("<Rule");
                out.write(XMLUtil.getAttribute("type", header));
                out.write("/>");
            }
            headerSet.clear();
            out.write(NL_RULE_SET2);
        }
    }
}
