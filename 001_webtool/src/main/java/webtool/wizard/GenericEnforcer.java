package webtool.wizard;

import com.ellelia.api.UserMethodException;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.AppVariableResolverComposite;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationFactory;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.DataSerializationInputStream;
import com.ellelia.util.LineProvider;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;
import com.ellelia.util.VariableResolverUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.errview.ErrorContextSourceRange;
import webtool.errview.ExceptionError;
import webtool.mime.MIMEType;
import webtool.site.WebItemReference;
import webtool.wizard.rules.BuiltInRuleLocation;

import wizard.WizardConstants;
import wizard.node.NodeDictionary;
import wizard.rule.OutputComponent;
import wizard.rule.Rule;
import wizard.rule.RuleFile;
import wizard.rule.RuleInfo;

/**
 * Top-level class used to apply a Wizard engine to a single file.  The
 * GenericEnforcer is the class which output is generated during wizard run.
 * For easy navigation Wizard output is generated for each file, and each
 * Rule toolused. GenericEnforcer is used as parameter for more
 * specialized <code>print()</code> debug methods.
 * GenericEnforcer is also object to which source code mapping
 * information is associated during the wizard run.
 */
public abstract class GenericEnforcer
                   implements WizardEnforcer, RelocatableBranch {

    private static final String NL_UNEXPECTED_CASE;
    private static final String STR_NO_RULES;
    private static final String NL_COLON;
    /**
     * Format version written by writeExternal; readExternal accepts 1 through this value and
     * rejects anything outside that range.
     */
    private static final int VERSION = 4;

    static {
        NL_UNEXPECTED_CASE = "Unexpected case: "; //$NON-NLS-1$
        STR_NO_RULES = WebtoolConstants.get("no.rules"); //$NON-NLS-1$
        NL_COLON = ": "; //$NON-NLS-1$
    }


    /**
     * objects of type Rule or RuleFile
     */
    protected Vector<RuleFile> ruleObjects = new Vector<RuleFile>();
/**
 * Holds the rules for this enforcer.
 */
protected Rule[] rules = null;
protected boolean persistRelative;
protected RuleEnforcer enforcer;
protected Engine engine;
private Enforcement localEnforcement;
protected int offset;

protected GenericClientCreator creator;

protected transient Branch parentBranch;
/**
 * Rebuild rules affects <code>ruleObjects</code>. GenericEnforcer will try to load
 * rules from file based on this vector.
 */
private transient boolean rebuildRules = true;

/**
 * Strategy for dealing with rule file resolution.
 */
private static GenericEnforcerRuleLocationHelper ruleLocationHelper = null;

protected GenericEnforcer(Engine engine, RuleEnforcer e) {
    this.engine = engine;
    this.enforcer = e;
    offset = 0;
}

//    --------  Accessor methods

/**
 * @return the <code>GenericClientCreator</code> for this enforcer.
 */
public GenericClientCreator getClientCreator(){
    return creator;
}

/**
 * The parent branch of this GenericEnforcer is the site branch it is
 * directly associated with.
 */
// from RelocatableBranch
@Override
public Branch getParentBranch() {
    return parentBranch;
}

/**
 * The parent branch of this GenericEnforcer is the site branch it is
 * directly associated with.
 */
// from RelocatableBranch
@Override
public void setParentBranch(Branch parent) {
    parentBranch = parent;
}

/**
 * Accesses the Enforcement this enforcers uses. See the
 * <code>Enforcement</code> description for more information.
 * @returns the associated Enforcement object
 */
private Enforcement getEnforcement(){
    // Built lazily and kept for the life of this object. If it is first built before any rules
    // exist, it starts with a null enforcer array.
    if(localEnforcement==null){
        SingleEnforcer[] enforcers = null;

        if(rules!=null){
            enforcers = new SingleEnforcer[rules.length];
        }

        localEnforcement = new Enforcement(enforcers);
    }

    return localEnforcement;
}

/**
 * Gets the enforcers currently associated with this GE.
 * @returns the SingleEnforcers associated with this GE
 */
protected SingleEnforcer[] getEnforcers(){
    return getEnforcement().getEnforcers();
}


/**
 * Sets the enforcers associated with this GE. The default GE broadcasts events.
 * Subclasses that do not support event broadcasting may differ.
 */
protected void setEnforcers(SingleEnforcer[] se){
    getEnforcement().setEnforcers(se);
}


/**
 * Creates a single enforcer from a single rule.
 */
protected SingleEnforcer create(Rule rule) {
    return creator.create(createRuleContext(rule, enforcer, this));
}

/**
 * Creates a <code>RuleContext</code> for each rule
 */
public RuleContext createRuleContext(Rule rule, RuleEnforcer re, GenericEnforcer ge) {
    return new RuleContext(rule, re, ge);
}

/**
 * Access to the currently associated WebItemReference group
 *
 * @return the current WebItemReference group associated with the rule enforcer.
 */
public WebItemReference getWebItemReference() {
    WebItemReference    ref = null;
    if (enforcer != null) {
        ref = enforcer.currPage();
    }
    return ref;
}

/**
 * @return the Wizard dictionary being used.
 */
// from WizardEnforcer
@Override
public final NodeDictionary getDictionary() {
    return engine.getDictionary();
}

/**
 * @return the name of this engine
 */
public final String getEngineName() {
    return engine.getName();
}

/**
 * Called before attempting to iterate over, add to, or remove from
 * <code>ruleObjects</code>.
 */
protected synchronized void bootstrap() {
    // Loading happens only when the flag is set, so repeat calls are cheap until a change to
    // ruleObjects sets it again.
    if (!rebuildRules) {
        return;
    }

    this.rules = null;
    // The flag is cleared before loading so that any load failure below can set it back, and the
    // next call retries.
    rebuildRules = false;

    // The bound is read once. That is valid because each entry is replaced in the same slot rather
    // than added or removed.
    final int size = ruleObjects.size();
    for (int index = 0; index < size; index++) {
        final Object next = ruleObjects.elementAt(index);

        // Load rule from file if this was stored as a RuleFile
        if (next instanceof Rule) {
            //everything is good
        } else if (next instanceof RuleFile) {

            Rule rule;
            try {
                rule = Rule.getRule(((RuleFile) next).getLocation());
            } catch (IOException e) {
                // The unloadable RuleFile stays in the list. The second pass then leaves a null
                // rule and a null enforcer at that index.
                rebuildRules = true;
                BatchContext context = enforcer.getBatchContext();
                if (context == null) {
                    AppLogger.logException(e);
                } else {
                    context.reportFatalError(e);
                }
                continue;
            }
            // A null rule is reported only when a batch context exists. Otherwise it is skipped
            // without a log entry.
            if (rule == null) {
                rebuildRules = true;
                BatchContext context = enforcer.getBatchContext();
                if (context != null) {
                    String errorMsg = WizardConstants.get("unable.to.open.rule.from.file");
                    if (((RuleFile) next).getLocation() != null) {
                        errorMsg = errorMsg + " " + ((RuleFile) next).getLocation();
                    }
                    context.reportFatalError(new FileNotFoundException(errorMsg));
                }
                continue;
            }

            // update enabled state
            rule.setPersistRelative(((RuleFile) next).getPersistRelative());
            // The loaded Rule takes the entry's flags before it takes the entry's slot, so the
            // list keeps the user's enabled and relative settings.
            rule.setEnabled(((RuleFile) next).isEnabled());

            // and update vector to contain rule *not* RuleFile
            ruleObjects.removeElementAt(index);
            ruleObjects.insertElementAt(rule, index);
        }
    }

    // rules, enforcers and ruleObjects share indexes, so index i in each refers to the same entry.
    final int rulesCount = ruleObjects.size();
    rules = new Rule[rulesCount];
    SingleEnforcer[] enforcers = new SingleEnforcer[rulesCount];
    for (int i = 0; i < rulesCount; i++) {
        final Object next = ruleObjects.elementAt(i);
        if (next instanceof Rule) {
            rules[i] = (Rule)next;
            enforcers[i] = create(rules[i]);
        } else {
            // Any entry that is still not a Rule, such as one that failed to load, leaves a null
            // slot here.
            rules[i] = null;
            AppLogger.firewall("Expected Rule but found: " + Util.debugString(next)); //$NON-NLS-1$
        }
    }

    // Enforcers are replaced as a whole array after every slot is filled.
    setEnforcers(enforcers);
    // Refresh rule combos
    updateCombos();
}

/**
 * Creates a rule file based on subclass implementation.
 */
protected RuleFile getRuleFile(BaseLocation loc, boolean enabled, boolean relative) {
    return new RuleFile(loc, enabled, relative);
}

/**
 * Resolves path to proper base location.
 */
private BaseLocation getBaseLocation(String path) {
    BaseLocation loc = BaseLocationFactory.getLocation(path);

    // If the base location is a BaseFile, and its a relative location
    // then try to resolve it relative to a location that acts as a parent
    // to the rule enforcer
    if (loc instanceof BaseFile) {
        // Only relative file paths are re-resolved. Absolute paths and non-file locations are used
        // as they stand.
        if (!((BaseFile) loc).getFile().isAbsolute()) {
            // Resolve the parent base location for the rule enforcer
            BaseLocation location = BranchUtil.getBaseLocation(this);
            // If this branch has no base location, or resolution yields nothing, the unresolved
            // location from the factory is kept.
            if (location != null) {
                location = location.resolvePath(path);
                if (location != null) {
                    loc = location;
                }
            }
        }
    }
    return loc;
}

/**
 * Freezes this rule enforcer. This asserts that no further modifications
 * will be made to it.
 */
public final void freeze() {
}

/**
 * Whether this <code>ToolUsable</code> can have Wizard enforcement
 * done on it or not.
 * @param usable the file to be checked
 **/
public abstract boolean accepts(ToolUsable usable, MIMEType type);

/**
 * Applies the Wizard engine to a file
 * @param usable the file to be enforced
 * @throws InterruptedException if the thread that is running this method is
 * interrupted
 */
public abstract boolean apply(ToolUsable usable, BatchContext cxt) throws InterruptedException;

//////// Rule manipulation

/**
 * Removes the a rule object from the list. The rule object
 * has not been loaded yet.
 * @param rule the RuleFile object that represents the rule
 * file to remove.
 */
public void removeRule(RuleFile rule) {
    // The flag is set even when rule is null, so the next bootstrap reloads anyway.
    rebuildRules = true;
    if (rule == null) {
        return;
    }

    // Every matching entry is removed, not just the first.
    Iterator<RuleFile> iter = ruleObjects.iterator();
    while (iter.hasNext()) {
        RuleFile next = iter.next();
        if (rule.matches(next)) {
            iter.remove();
        }
    }
}

/**
 * sets the enforcer's current rule
 * @param rule the new current rule
 */
protected void setCurrentRule(Rule rule){
    getEnforcement().setCurrentRule(rule);
}

/**
 * Reads a rule from a location.
 * @param location the location to load the rule from
 * @return a Rule object built from the given location
 * @exception throws an IOException if the rule file can't be read
 */
public Rule readRule(BaseLocation location) throws IOException {
    NodeDictionary dictionary = getDictionary();
    InputStream fStream = location.openInputStream();
    SerializationInput in = new DataSerializationInputStream(fStream);
    Rule rule = null;

    try {
        rule = Rule.readFrom(dictionary, in, location);

        // A rule that was read but carries an error message is treated as a failed read.
        String msg = rule.getErrorMessage();
        if (msg != null) {
            throw new IOException(WebtoolConstants.get("error.loading.rule.compound",
                                  location, msg));
        }
    } finally {
        // Close failures are only logged, so they never hide an exception thrown by the read or
        // the one raised above.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }

        if (fStream != null) {
            try {
                fStream.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }

    return rule;
}

// -------------------------------------------------------------------
// rule enable/disable
// -------------------------------------------------------------------
Rule[] getRules() {
    bootstrap();
    return rules;
}

/**
 * @return <code>true</code> if this rule from the given index
 * is enabled
 */
public boolean isEnabled(int n) {
    // Reads the raw list without bootstrapping. An index outside the list throws from
    // Vector.elementAt.
    RuleFile rule = ruleObjects.elementAt(n);
    return rule.isEnabled();
}

/**
 * @return <code>true</code> if any rules are enabled for this
 * enforcer.
 */
public boolean isEnabled() {
    for (RuleFile next : ruleObjects) {
        if (next.isEnabled()) {
            return true;
        }
    }
    return false;
}

/**
 * Sets the enabled state of a rule
 */
public void setEnabled(int n, boolean b) {
    RuleFile rule = ruleObjects.elementAt(n);
    rule.setEnabled(b);
}

/**
 * Resets this rule enforcer so that it runs no rules.
 */
public void reset() {
    rebuildRules = true;
    // Enforcers are dropped before the list is cleared. The set flag makes the next bootstrap
    // build empty arrays.
    setEnforcers(null);
    ruleObjects.clear();
}

// -------------------------------------------------------------------
// end rule enable/disable
// -------------------------------------------------------------------
Vector<String> getDisabled() {
    Vector<String> disabled = new Vector<String>();
    for (RuleFile next : ruleObjects) {
        // Entries without a backing file are left out of the result, because they have no path to
        // report.
        if (!next.isEnabled() && next.getFile() != null) {
            disabled.add(next.getFile().getAbsolutePath());
        }
    }
    return disabled;
}

/**
 * Translates the node passed in into another node defined. Possessing a
 * NodeDictionary is a unique characteristic of a rule enforcer. Without the
 * NodeDictionary this translation could not be performed.
 * @param source the source node
 * @return the bound node
 */
@Override
public Object getExposedNode(Object source) {
    return source;
}

/**
 * Returns the value of named property for this filename using the
 * mapping created in the dictionary.
 * @return the named property, or null if not found
 */
public String lookup(Object obj, String s) {
    String ret = null;
    Lookup theLookup = null;

    try {
        // The property is a dotted path, applied one segment at a time. For "a.b", lookup "a" runs
        // on obj, and lookup "b" runs on that result.
        StringTokenizer tokenizer = new StringTokenizer(s, "."); //$NON-NLS-1$

        while (tokenizer.hasMoreTokens() && obj != null) {
            theLookup = creator.createLookup(tokenizer.nextToken());
            // An unknown segment name, or a null value partway along the path, ends the walk with
            // a null result.
            if (theLookup == null) {
                obj = null;
            } else {
                obj = getExposedNode(theLookup.lookup(obj));
            }
        }

        if (obj != null) {
            ret = obj.toString();
        }
    } catch (IllegalArgumentException e) {
        // A bad segment is logged, and the method returns null rather than throwing.
        AppLogger.logException(e);
    }

    return ret;
}

/**
 * Returns the Rule loaded from the given file name.
 *
 * @param fileName the rule filename to look up
 * @return the Rule for <code>fileName</code>
 */
public Rule lookup(String fileName) {
    File file = new File(fileName);
    return lookup(file);
}

public Rule lookup(File file) {
    // Only the first matching entry is handled. The method returns as soon as it finds one.
    for (int index = 0; index < ruleObjects.size(); index++) {
        final RuleFile next = ruleObjects.elementAt(index);

        // Replace a matching RuleFile entry with a Rule
        if (next.matches(file)) {
            if (next instanceof Rule) {
                return (Rule)next;
            } else {
                Rule rule = null;
                try {
                    rule = Rule.getRule(file);
                } catch (IOException e) {
                    AppLogger.logException(e);
                    return null;
                }

                // swap for rule object
                ruleObjects.removeElementAt(index);
                // The flags are copied from the old entry, which is still held in next after the
                // swap.
                ruleObjects.insertElementAt(rule != null ? rule : next, index);

                if (rule != null) {
                    rule.setEnabled(next.isEnabled());
                    rule.setPersistRelative(next.getPersistRelative());
                } else {
                    AppLogger.firewall("rule is null for file: " + file.getAbsolutePath()); //$NON-NLS-1$
                }

                return rule;
            }
        }
    }

    // none matches the given name ...return null
    return null;
}

/**
 * Loads older versions of this object.
 */
protected void readOldExternal(SerializationInput in, int version) throws IOException {

    int ct = in.readInt("ruleObjectsSize");
    if(ct > 0) {
        for(int i = 0; i < ct; i++) {
            String fileString = FileUtil.readUTF(in, "location");

            boolean enabled = true;
            // Files older than version 3 stored no enabled flag, so their rules default to
            // enabled.
            if (version >= 3) {
                enabled = in.readBoolean("enabled");
            }
            // The relative flag comes from how the stored path string was written.
            RuleFile ruleFile = getRuleFile(getBaseLocation(fileString), enabled, FileUtil.isRelative(fileString));
            ruleObjects.add(ruleFile);
        }
    }
}


protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    in.startClass();
    int version = in.readByteVersion();

    // The range is checked before the switch, so only valid versions reach it.
    if (version < 1 || version > VERSION) {
        throw new UnsupportedVersion(version);
    }

    // Versions 1 to 3 store the rule list after a count instead of as a list, and are read in the
    // block below.
    switch (version) {
    case 1:
    case 2:
    case 3:
        break;

    case 4:
        int size = in.startList("rule");
        // Each item must be read in the order writeExternal writes it: location first, then
        // enabled flag.
        for (int i = 0; i < size; i++) {
            in.prepareForListItem();
            RelativeLocation location = RelativeLocation.readFrom(in, this);
            location = updateLocation(location);
            BaseLocation loc = location.getFile(VariableResolverUtil.getDefaultResolver());
            boolean persistRelative = location.getPersistAsRelativePath();
            boolean enabled =  in.readBoolean("enabled");
            RuleFile ruleFile = getRuleFile(loc, enabled, persistRelative);
            ruleObjects.add(ruleFile);
        }

        in.endList();
        break;

    default:
        throw new UnsupportedVersion(version);
    }

    // The field order differs by version. Version 1 stores a path string, version 2 a location
    // plus a relative flag, and version 3 a relative location. Every version ends with the enabled
    // flag.
    if (version < 4) {
        // read in old format
        int ct = in.readInt("ruleObjectsSize");
        if (ct > 0) {
            BaseLocation loc;
            boolean persistRelative;
            String fileString;

            for (int i = 0; i < ct; i++) {
                if (version == 1) {
                    fileString = FileUtil.readUTF(in, "location");
                    // Paths written with backslashes are converted to this platform's separator
                    // before the relative check.
                    fileString = fileString.replace('\\', File.separatorChar);
                    persistRelative = FileUtil.isRelative(fileString);
                    loc = getBaseLocation(fileString);
                } else if (version == 2) {
                    loc = BaseLocation.readFrom(in);
                    persistRelative = in.readBoolean("persistRelative");
                } else {
                    // V3 format
                    RelativeLocation location = RelativeLocation.readFrom(in, this);
                    location = updateLocation(location);
                    loc = location.getFile(VariableResolverUtil.getDefaultResolver());
                    persistRelative = location.getPersistAsRelativePath();
                }

                boolean enabled =  in.readBoolean("enabled");
                RuleFile ruleFile = getRuleFile(loc, enabled, persistRelative);
                ruleObjects.add(ruleFile);
            }
        }
    }
    // Must pair with in.startClass above, as writeExternal pairs startClass and endClass.
    in.endClass();
}

protected void writeExternal(SerializationOutput out) throws IOException {
    out.startClass(this);
    // Always writes the newest format, so an object that was read from an older version is saved
    // back as version 4.
    out.writeByteVersion(VERSION);
    out.startList("rule", ruleObjects.size());
    for (RuleFile rule : ruleObjects) {
        out.prepareForListItem();
        // Entries are written in list order. On reading, each item is matched by position, not by
        // name.
        RelativeLocation location = createRelativeLocation(rule);
        location.writeOn(out);
        out.writeBoolean(rule.isEnabled(), "enabled");
    }

    out.endList();
    out.endClass();
}
//-------------------------------------------------------
//  Helpers
//-------------------------------------------------------
/**
 * If the location does not have an associated file, then try to resolve
 * it to a built-in rule.
 */
private RelativeLocation updateLocation(RelativeLocation location) {
    BaseLocation file = location.getFile(VariableResolverUtil.getDefaultResolver());
    // A missing file is looked up among built-in rules by file name alone.
    if (!file.exists()) {
        // try to lookup as a built in rule
        File[] files = BuiltInRuleLocation.getRuleFilesByFileName(file.getName());
        for (int j = 0; j < files.length; j++) {
            RuleInfo ruleInfo = RuleInfo.readFromFile(files[j]);
            if (accepts(ruleInfo)) {
                String ruleId = ruleLocationHelper.getRuleIdFromRuleInfo(ruleInfo);
              // When the helper gives no rule id, the original location is kept.
              if (ruleId != null) {
                    location = new RelativeLocation(new BuiltInRuleLocation(ruleId), this);
                }
                // The search stops at the first built-in rule this engine accepts, even if no id
                // was found for it.
                break;
            }
        }
    }
    return location;
}

/**
 * Create a relative location for the given <code>RuleFile</code>
 */
private RelativeLocation createRelativeLocation(RuleFile ruleFile) {
    BaseLocation location = ruleFile.getLocation();
    String filePath = insertVariablesIfPossible(location);
    boolean hasVariables = AppVariableResolverComposite.containsVariables(filePath);
    // An encoded workspace variable forces relative persistence, whatever the entry's own flag
    // says.
    boolean persistRelative = hasVariables ? true : ruleFile.getPersistRelative();
    RelativeLocation ret = new RelativeLocation(location, this, persistRelative);
    return ret;
}

/**
 * If the base location's identifier contains the location of the workspace,
 * then try to encode it with a workspace variable.
 */
private String insertVariablesIfPossible(BaseLocation base) {
    // With no helper installed, the identifier is written unchanged.
    if (ruleLocationHelper != null) {
        return ruleLocationHelper.encodeWorkspaceVariables(base.getIdentifier());
    }
    return base.getIdentifier();
}

/**
 * Updates the data in the combo view for the enforcer
 * rule objects.
 **/
public void updateCombos() {
}
// end update combos

public abstract String getName();

// -------------------------------------------------------------------
// ProblemCallback implementation
// -------------------------------------------------------------------

/**
 * Reports a generated error
 * @param error the error
 */
public void report(ErrorContext error) {
    enforcer.report(error);
}

/**
 * Reports a generated error
 * @param error the error
 * @param fatal whether the error is fatal
 */
public void report(ErrorContext error, boolean fatal) {
    enforcer.report(error, fatal);
}
// end ProblemCallback implementation


/**
 * Returns the rule currently being enforced, or the first enabled
 * rule if no current rule is set.
 *
 * @returns the current rule
 */
protected Rule getCurrentRule(){
    Rule ret = getEnforcement().getCurrentRule();

    // The current rule set on the Enforcement takes priority over the fallback below.
    if (ret == null) {

        // bootstrap is triggered only when rules has never been built. A pending rebuild is not
        // forced here.
        if (rules == null) {
            bootstrap();
        }

        // no current rule was set on this client - so just use the first enabled rule
        if ((rules != null) && (rules.length > 0)) {
            // Null slots left by failed loads are skipped. The first enabled rule in list order
            // wins.
            for (int i = 0; ret == null && i < rules.length; i++) {
                if (rules[i] != null && rules[i].isEnabled()) {
                    ret = rules[i];
                }
            }
        }

    }
    return ret;
}

/**
 * Reports a generated error
 * @param line the line number where the error occured
 * @param message the error message
 */
public void report(int line, String message) {
    report(line, 0, message);
}

/**
 * Reports a generated error
 * @param line the line number where the error occured
 * @param col the column where the error occured
 * @param message the error message
 */
public void report(int line, int col, String message) {
    report(new WizardError(getCurrentRule(), enforcer.currPage(),
                           new ErrorContextSourceRange(line, col),
                           message));
}

/**
 * Reports a runtime error reported by the Wizard toolused
 * @param e the UserMethodException to report
 * @param line the line number where the error occured
 */
public void reportFatalError(UserMethodException e, int line) {
    Rule rule = getCurrentRule();

    String msg = e.getMessage();

    if (rule != null) {
        // For example, a rule named "Check" and the message "bad value" give "Check: bad value".
        msg = rule.getName() + NL_COLON + msg;
    }

    // A new exception carries the prefixed message and keeps the original cause.
    e = new UserMethodException(msg, e.getCause());
    report(new ExceptionError(enforcer.currPage(), line, e));
}

/**
 * Helper function to implement the {@link WizardEnforcer#getEnforcer(Class)}
 * method. This asks the contained rule enforcer for an enforcer of the
 * given type and returns the result, or null if the given enforcer class
 * cannot be found.
 * @param type the type of rule enforcer to look for
 * @return the requested enforcer, or null if not found
 */
public WizardEnforcer getEnforcer(Class<?> type) {
    return enforcer.getEnforcer(type);
}

/**
 * Returns the enforcer for a given MIME type.  If the GE doesn't support
 * the given MIME type then this method should return null.
 *
 * @param type the MIME type for which the enforcer is requested
 * @return the enforcer for the given mime type.  Null is returned if the
 * GE doesn't support the given MIME type.
 */
public GenericEnforcer getEnforcer(MIMEType type) {
    return enforcer.getEnforcer(type);
}

/**
 * Debug method
 */
public void debug() {
    int size = ruleObjects.size();

    if (size == 0) {
        System.out.println("  " + STR_NO_RULES);
    } else {
        System.out.println("  " + WebtoolConstants.get("toload.compound", Integer.toString(size)));
    }
}

/**
 * Returns whether this has any enabled rules.
 * @return whether this has any enabled rules.
 */
public boolean hasEnabledRules() {
    for (RuleFile next : ruleObjects) {
        if (next.isEnabled()) {
            return true;
        }
    }
    return false;
}

/**
 * write out an object
 * @param out the output stream to write the object on
 * @exception IOException thrown if an error occurs
 */
public void writeOn(SerializationOutput out) throws IOException {
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
}

@Override
public String toString() {
    return engine.toString();
}

/**
 * Sets the offset of the initial line of source code relative
 * to the beginning of the file.
 * @param lineNumber the offset of the file
 */
public void setOffset(int lineNumber) {
    offset = lineNumber;
}

/**
 * @return the offset value for this wizard enforcer.
 */
public int getOffset() {
    return offset;
}

/**
 * Add the offset set with {@link #setOffset} to the line determined by
 * {@link #getLineIgnoringOffset}.
 *
 * @param node the node to get the line from
 * @see #getLineIgnoringOffset
 */
public final int getLine(Object node) {
    int line = getLineIgnoringOffset(node);

    // Only positive lines are shifted. For example, line 5 with offset 10 gives 15, while 0 or a
    // negative line stays 0.
    if (line > 0) {
        line += offset;
    } else {
        line = 0;
    }

    return line;
}

/**
 * Returns the line number of the passed node.
 * Subclass should override if they are who want to return a line no.
 * Though the offset
 * is *not* included in the lineno.
 * @return the line number of the given unexposed node,
 *         or 0 if a line number cannot be found.
 */
public int getLineIgnoringOffset(Object node) {
    // Wrappers are unwrapped recursively until a LineProvider or some other node is reached.
    if (node instanceof NodeProvider) {
        return getLineIgnoringOffset(((NodeProvider) node).getNode());
    }

    if (node instanceof LineProvider) {
        return ((LineProvider)node).getLine();
    }

    return 0;
}

/**
 * Accessor method returning the <code>Engine</code> being used.
 */
public final Engine getEngine() {
    return engine;
}

// from WizardEnforcer
@Override
public WizardOutput getWizardOutput(OutputComponent oc) {
    return enforcer.getWizardOutput(this, oc);
}

/**
 * Gets the currently processed <code>ToolUsable</code>.
 * @return the current file.
 */
public final ToolUsable currUsable() {
    return enforcer.currUsable();
}

/**
 * Returns the MIME type most appropriate for this enforcer when generating output.
 */
public MIMEType getDefaultType() {
    // subclass should override
    return null;
}

/**
 * Set persistRelative for all ruleFile objects.
 */
public void setPersistRelative(boolean persist) {
    rebuildRules = true;
    for (RuleFile next : ruleObjects) {
        next.setPersistRelative(persist);
    }
}

/**
 * Tests for equality.
 *
 * @return if two GenericEnforcer objects are the same class, have equal
 *         engines and share the same rule enforcer
 */
@Override
public boolean equals(Object obj) {
    if (this == obj) {
        return true;
    }

    boolean result = false;

    if (obj instanceof GenericEnforcer) {
        final GenericEnforcer other = (GenericEnforcer) obj;

        // The enforcer is compared by identity and the engine by equals, so equal enforcers must
        // share one RuleEnforcer.
        if ((this.getClass() == obj.getClass())
                && this.engine.equals(other.engine)
                && enforcer == other.enforcer) {
            result = true;
        }
    }

    return result;
}

/**
 * Returns hash code of this class for use in hash tables.
 */
@Override
public int hashCode() {
    // Hashes by class only. That is consistent with equals, since equal objects always share a
    // class.
    return this.getClass().hashCode();
}

/**
 * Gets this enforcer's batch context.
 * @return this enforcer's batch context.
 */
public RuleEnforcerBatchContext getBatchContext() {
    return enforcer.getBatchContext();
}

/**
 * @return an iterator over the list of rule objects
 */
public Iterator<RuleFile> ruleObjectIterator() {
    return ruleObjects.iterator();
}

/**
 * Add a rule to the rule object list.
 */
public void addRuleObject(Object ruleObject) {
    // The flag is set even when the object is rejected below.
    rebuildRules = true;

    if (ruleObject instanceof RuleFile) {
        ruleObjects.add((RuleFile) ruleObject);
    } else if (ruleObject instanceof File) {
        // Bare files and locations are added as enabled and persisted relative.
        RuleFile ruleFile = new RuleFile((File)ruleObject, true, true);
        ruleObjects.add(ruleFile);
    } else if (ruleObject instanceof BaseLocation) {
        RuleFile ruleFile = new RuleFile((BaseLocation)ruleObject, true, true);
        ruleObjects.add(ruleFile);
    } else {
        // Unsupported types are logged and not added.
        AppLogger.firewall(NL_UNEXPECTED_CASE + Util.debugString(ruleObject));
    }
}

/**
 * Test whether this enforcer contains the <tt>ruleFile</tt>
 */
public boolean containsRule(RuleFile ruleFile) {
    for (RuleFile rule : ruleObjects) {
        if (ruleFile.matches(rule)) {
            return true;
        }
    }
    return false;
}

/**
 * Test whether this enforcer can accept the a given RuleFile object.
 * @param rule a representation of a rule
 * @return <tt>true</tt> if the given RuleFile matches this engine else <tt>false</tt>
 */
public boolean matches(RuleFile rule) {
    // Matching compares names only. Both names being null also counts as a match.
    return Util.equals(engine.getName(), rule.getDictionaryName());
}

/**
 * Refresh the given rule
 * @param rule the rule that may need to be refreshed
 */
public void refreshRule(Rule rule) {
    rebuildRules = true;
    int index = 0;
    for (index = 0 ; index < ruleObjects.size(); index++) {
        final RuleFile next = ruleObjects.elementAt(index);

        // Every matching slot is replaced by the same rule object, so the flags of the last match
        // are the ones that remain.
        if (next.matches(rule)) {
            // update enabled state
            rule.setEnabled(next.isEnabled());
            rule.setPersistRelative(next.getPersistRelative());

            // and update vector to contain rule *not* RuleFile
            ruleObjects.removeElementAt(index);
            ruleObjects.insertElementAt(rule, index);
        }
    }
}

/**
 * Get the source file's character encoding or null if default from
 * project configuration should be used.
 */
public String getCurrentDataEncoding() {
    return null;
}

/**
 * Set the strategy for dealing with rule file resolution.
 */
public static void setRuleLocationHelper(GenericEnforcerRuleLocationHelper helper) {
    // Static, so one helper serves every enforcer. Null disables variable encoding.
    ruleLocationHelper = helper;
}

/**
 * @return the active <code>GenericEnforcerRuleLocationHelper</code>
 */
public static GenericEnforcerRuleLocationHelper getRuleLocationHelper() {
    return ruleLocationHelper;
}

/**
 * @return <code>true</code> if this enforcer is compatible with the
 * given rule info.
 */
public boolean accepts(RuleInfo ruleInfo) {
    if (ruleInfo != null) {
        WizardPlugIn enforcerManager = WizardPlugIn.getWizardPlugIn();
        String dictionaryName = ruleInfo.getDictionaryName();
        Engine engine = enforcerManager.lookupEngine(dictionaryName);
        if (engine != null) {
            // Acceptance requires the plug-in to map the dictionary name to this exact Engine
            // instance. An equal but separate engine is rejected.
            if (engine == this.engine) {
                return true;
            } else {
                return false;
            }
        }
    }
    return false;
}
}
