/*
 * Stores one site-walking profile: its walk type (random, fixed paths, weighted paths or
 * scripted), exit and back-button chances, step limit, delay, form data, agent and locale, tools,
 * and a load type for each kind of page link. writeOn and readFrom save and restore it through a
 * versioned stream, and readExternal must read fields in the same order that writeExternal writes
 * them. Per-item options and tool names live on project items under the "MonkeyTools" key, with
 * one entry per profile, and fixed paths live in project data under "MonkeyPaths". A transient
 * table holds run state (the unique lock, current loop and current fixed path), which is lost on
 * save. Tool lists are built by resolveTools, which merges global, item and option tool names and
 * looks up custom tools before application tools.
 */
package webtool.monkey;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.app.App;
import com.ellelia.app.ObsoleteVersion;
import com.ellelia.data.DataSourceUser;
import com.ellelia.data.DataSourceUserVisitor;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.ControlFactory;
import com.ellelia.gui.Pasteable;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.TopBatchContext;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.NamedObject;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.ecmascript.interpret.ECMAConfiguration;
import webtool.file.Load;
import webtool.file.Loader;
import webtool.form.Form;
import webtool.link.FormLink;
import webtool.link.FrameLink;
import webtool.link.ImageLink;
import webtool.link.LinkType;
import webtool.link.OtherLink;
import webtool.link.SoundLink;
import webtool.link.UserLink;
import webtool.monkey.gui.MonkeyProfilePanel;
import webtool.path.BrowserItem;
import webtool.path.BrowserItemHandle;
import webtool.path.PathItem;
import webtool.project.ProjectIterator;
import webtool.project.ProjectVisitor;
import webtool.project.WebProject;
import webtool.site.AuxDataHolder;
import webtool.site.AuxDataVector;
import webtool.site.ScriptItem;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebSite;

/**
 * The DataSourceUser methods do no data-source work of their own and forward to the profile's
 * fixed paths and form tests; the ToolUsable methods return fixed stubs.
 */
public class MonkeyProfile
                implements DataSourceUser,
                               RelocatableBranch,
                               Pasteable,
                               NamedObject,
                               ToolUsable,
                               ControlFactory
{

/**
 * Key under which getOptions, getAllTools, getTools and resolveTools find an item's MonkeyTools
 * entry.
 */
private static final String NL_MONKEY_PATHS = "MonkeyPaths";
private static final String NL_MONKEY_TOOLS = "MonkeyTools";
private static final String NL_UNIQUE_LOCK = "UniqueLock";
private static final String NL_CURRENT_LOOP = "CurrentLoop";
private static final String NL_CURRENT_FIXED_PATH = "CurrentFixedPath";

/**
 * Display strings returned by getTypeString, one for each type code below.
 */
private static final String STR_RANDOM = WebtoolConstants.get("random");
private static final String STR_FIXED_PATHS = WebtoolConstants.get("fixed.paths");
private static final String STR_WEIGHTED_PATHS = WebtoolConstants.get("weighted.paths");
private static final String STR_SCRIPTED = WebtoolConstants.get("scripted");
/**
 * Logged when Tool.readFrom returns null while a saved profile is being read.
 */
private static final String NL_LOST_TOOL = "Lost tool: ??";
private static final String NL_WEBTOOL_MONKEY_MONKEY_PROFILE = "webtool.monkey.MonkeyProfile";
private static final String NL_SYNCHRONIZE = "Synchronize";
/**
 * Format written by writeExternal; readExternal accepts versions 19 through this value.
 */
private static final int VERSION = 24;
private static final String NL_WEBTOOL_FILE_LOADER = "webtool.file.Loader";
private static final String NL_WEB_PROJECT = "WebProject";
private static final String NL_WEB_SITE = "WebSite";
/**
 * Type codes kept in type; getMonkeyForm hands out forms only for DEFAULT and SCRIPTED.
 */
public static final int DEFAULT = 0;
public static final int FIXED_PATH = 1;
public static final int WEIGHTED_PATH = 2;
public static final int SCRIPTED = 3;
public static final String MONKEYPATHS = "MonkeyPaths";
public static final String MONKEYTOOLS = "MonkeyTools";

/**
 * Keys into auxData for run state that is not saved.
 */
private static final String UNIQUELOCK = "UniqueLock";
private static final String CURRENTLOOP = "CurrentLoop";
private static final String CURRENTFIXEDPATH = "CurrentFixedPath";
/**
 * Transient, so readFrom sets it again after loading.
 */
private transient Branch parentBranch;
private static final int DEFAULT_CHANCE_OF_BACK_BUTTON = 2;
private static final int DEFAULT_CHANCE_OF_EXIT = 5;
private static final int DEFAULT_DELAY = 1000;
private static final int DEFAULT_MAX_STEPS = 20;
private static final int DEFAULT_MAX_TEXT_INPUT_LENGTH = 100;
/**
 * Stays null until first use, when setDefaults fills in the default table; a saved profile with a
 * negative links size also leaves it null.
 */
String           name = null;
String           script = null;
MonkeyLink[]     links = null;
/**
 * Holds resolved Tool objects, but it is saved as their toString names and resolved again on load.
 */
Vector           globalTools;
int              chanceOfExit = DEFAULT_CHANCE_OF_EXIT;
int              chanceOfBackButton = DEFAULT_CHANCE_OF_BACK_BUTTON;
int              maxSteps = DEFAULT_MAX_STEPS;
long             delay = DEFAULT_DELAY;
/**
 * Readers that iterate it lock on the vector itself, so runs that look up or add forms do not
 * clash.
 */
Vector           allForms;
int              maxTextInputLength = DEFAULT_MAX_TEXT_INPUT_LENGTH;
int              numberOfLoops = 0;
Vector           customTools;
int              type;
String           agentName = null;
String           locale = null;
boolean          cookiesEnabled = true;
boolean          useAnchors = true;
boolean          isUnique = false;
String           machineLabel = null;
/**
 * Created lazily by putData; being transient, it starts out null after a load.
 */
transient Hashtable       auxData = null;
transient boolean         valid = true;
boolean          rawMode = false;
/**
 * links stays null here so the default table is built only when something first needs it.
 */
public MonkeyProfile()
{
    globalTools = new Vector();
    allForms = new Vector();
    customTools = new Vector();
    type = DEFAULT;
}

public Branch getParentBranch()
{
    return parentBranch;
}

public void setParentBranch(Branch parent)
{
    parentBranch = parent;
}

/**
 * Reads this profile's options from the item's MonkeyTools entry. If create is false and the item
 * has no entry, this returns null. If create is true, it first attaches a new MonkeyTools to the
 * item, then passes create on to MonkeyTools.getOptions.
 */
public MonkeyProfileOptions getOptions(AuxDataHolder item, boolean create)
{
    MonkeyTools mt = (MonkeyTools)item.getData(NL_MONKEY_TOOLS);
    if (mt == null) {
        if (!create) {
            return null;
        }
        mt = new MonkeyTools();
        item.putData(NL_MONKEY_TOOLS, mt);
    }
    return mt.getOptions(this, create);
}

/**
 * The switch falls through, so newer versions read more leading fields. Version 24 or 23 reads
 * rawMode, machineLabel and script. Versions 22 or 21 start at machineLabel, 20 reads only script,
 * and 19 reads none of them, so those fields keep their defaults. Versions 1–18 raise
 * ObsoleteVersion and any other value raises UnsupportedVersion.
 */
protected void readExternal(SerializationInput in)
                throws IOException,
                               ClassNotFoundException
{
    int version = in.readByteVersion();
    switch (version) {
    case 24:
    case 23:
        rawMode = in.readBoolean("rawMode");
    case 22:
    case 21:
        machineLabel = FileUtil.readUTF(in, "machineLabel");
    case 20:
        script = FileUtil.readUTF(in, "script");
    case 19:
        break;
    default:
        if (1 <= version && version <= 18) {
            throw new ObsoleteVersion(version);
        } else {
            throw new UnsupportedVersion(version);
        }
    }
    type = in.readInt("type");
    isUnique = in.readBoolean("isUnique");
    // The default argument matches the one writeExternal passes for the same field.
    useAnchors = in.readBoolean("useAnchors", true);
    int n;
    // A tool that cannot be read is logged and skipped, so customTools can end up with fewer tools
    // than the stored count.
    for (n = in.readInt("customToolsSize"); n > 0; n -= 1) {
        Tool tool = Tool.readFrom(in, this);
        if (tool != null) {
            if (customTools == null) {
                customTools = new Vector();
            }
            customTools.addElement(tool);
        } else {
            AppLogger.firewall(NL_LOST_TOOL);
        }
    }
    agentName = FileUtil.readUTF(in, "agentName");
    locale = FileUtil.readUTF(in, "locale");
    cookiesEnabled = in.readBoolean("cookiesEnabled", true);
    numberOfLoops = in.readInt("numberOfLoops");
    maxTextInputLength = in.readInt("maxTextInputLength", DEFAULT_MAX_TEXT_INPUT_LENGTH);
    for (n = in.readInt("allFormsSize"); n > 0; n -= 1) {
        allForms.addElement(MonkeyForm.readFrom(in, false, this));
    }
    // Versions before 22 held one more int at this point; it is read and dropped so the fields
    // after it line up.
    if (version < 22) {
        in.readInt("");
    }
    chanceOfExit = in.readInt("chanceOfExit", DEFAULT_CHANCE_OF_EXIT);
    chanceOfBackButton = in.readInt("chanceOfBackButton", DEFAULT_CHANCE_OF_BACK_BUTTON);
    maxSteps = in.readInt("maxSteps", DEFAULT_MAX_STEPS);
    // delay was stored as an int before version 24 and as a long from then on.
    if (version < 24) {
        delay = in.readInt("delay", DEFAULT_DELAY);
    } else {
        delay = in.readLong("delay", DEFAULT_DELAY);
    }
    // Global tools are stored by name. They are resolved with no item, so a name that matches no
    // custom or application tool is logged and dropped.
    Vector globalToolNames = new Vector();
    for (n = in.readInt("globalToolsSize"); n > 0; n -= 1) {
        globalToolNames.addElement(FileUtil.readUTF(in, "globalTool"));
    }
    resolveTools(globalTools, globalToolNames, null);

    // A negative count leaves links null, and setDefaults rebuilds the table later.
    n = in.readInt("linksSize");
    if (n >= 0) {
        links = new MonkeyLink[n];
        for (int i = 0; i < links.length; i += 1) {
            links[i] = new MonkeyLink(LinkType.readFrom(in), in.readInt("link"));
        }
    }

    name = FileUtil.readUTF(in, "name");
}

/**
 * Checks the class name before building the profile, and sets the parent before readExternal so
 * the parent is in place while the tools and forms are read.
 */
public static MonkeyProfile readFrom(SerializationInput in, Branch parent)
                throws IOException,
                               ClassNotFoundException
{
    in.startClass();
    String className = in.readClassName();
    if (className.equals(NL_WEBTOOL_MONKEY_MONKEY_PROFILE)) {
        MonkeyProfile profile = new MonkeyProfile();
        profile.setParentBranch(parent);
        profile.readExternal(in);
        in.endClass();
        return profile;
    }
    throw new ClassNotFoundException(className);
}

/**
 * Writes the version-24 layout, field for field in the order readExternal reads it.
 */
protected void writeExternal(SerializationOutput out)
                throws IOException
{
    out.writeByteVersion(VERSION);
    out.writeBoolean(rawMode, "rawMode");
    FileUtil.writeUTF(out, machineLabel, "machineLabel");
    FileUtil.writeUTF(out, script, "script");
    out.writeInt(type, "type");
    out.writeBoolean(isUnique, "isUnique");
    out.writeBoolean(useAnchors, "useAnchors", true);
    // A null customTools is written as a count of zero, so it reads back as an empty vector.
    if (customTools != null) {
        out.writeInt(customTools.size(), "customToolsSize");
        Enumeration enumr = customTools.elements();
        while (enumr.hasMoreElements()) {
            ((Tool)enumr.nextElement()).writeOn(out);
        }
    } else {
        out.writeInt(0, "customToolsSize");
    }
    FileUtil.writeUTF(out, agentName, "agentName");
    FileUtil.writeUTF(out, locale, "locale");
    out.writeBoolean(cookiesEnabled, "cookiesEnabled", true);
    out.writeInt(numberOfLoops, "numberOfLoops");
    out.writeInt(maxTextInputLength, "maxTextInputLength", DEFAULT_MAX_TEXT_INPUT_LENGTH);
    out.writeInt(allForms.size(), "allFormsSize");
    Enumeration enumr = allForms.elements();
    while (enumr.hasMoreElements()) {
        ((MonkeyForm)enumr.nextElement()).writeOn(out, false);
    }
    out.writeInt(chanceOfExit, "chanceOfExit", DEFAULT_CHANCE_OF_EXIT);
    out.writeInt(chanceOfBackButton, "chanceOfBackButton", DEFAULT_CHANCE_OF_BACK_BUTTON);
    out.writeInt(maxSteps, "maxSteps", DEFAULT_MAX_STEPS);
    out.writeLong(delay, "delay", DEFAULT_DELAY);
    out.writeInt(globalTools.size(), "globalToolsSize");
    enumr = globalTools.elements();
    while (enumr.hasMoreElements()) {
        // toString is the name that resolveTools, hasTool and getCustomTool match on when the
        // profile is read back.
        String s = enumr.nextElement().toString();
        FileUtil.writeUTF(out, s, "globalTool");
    }
    // Builds the default table first, so a saved profile always has a full links list.
    if (links == null) {
        setDefaults();
    }
    out.writeInt(links.length, "linksSize");
    for (int i = 0; i < links.length; i += 1) {
        links[i].getLinkType().writeOn(out);
        out.writeInt(links[i].getLoadType(), "link");
    }
    FileUtil.writeUTF(out, name, "name");
}

public final void writeOn(SerializationOutput out)
                throws IOException
{
    out.startClass(this);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
}

public void setName(String name)
{
    this.name = name;
}

public String toString()
{
    return getName();
}

public String getName()
{
    return name;
}

public int getType()
{
    return type;
}

public void setType(int type)
{
    this.type = type;
}

public String getTypeString()
{
    return getTypeString(type);
}

/**
 * Maps codes 0–3 to their display strings; any other code throws IllegalArgumentException.
 */
public static String getTypeString(int type)
{
    switch (type) {
    case DEFAULT:
        return STR_RANDOM;
    case FIXED_PATH:
        return STR_FIXED_PATHS;
    case WEIGHTED_PATH:
        return STR_WEIGHTED_PATHS;
    case SCRIPTED:
        return STR_SCRIPTED;
    default:
        throw new IllegalArgumentException(WebtoolConstants.get("bad.type.compound", Integer.toString(type)));
    }
}

/**
 * Returns the live array, so changes to its MonkeyLink entries change the profile.
 */
public MonkeyLink[] getMonkeyLinks()
{
    if (links == null) {
        setDefaults();
    }
    return links;
}

/**
 * Replaces the global tools with the tools named in v; names that match no tool are logged and
 * left out.
 */
public void setTools(Vector v)
{
    globalTools.removeAllElements();
    resolveTools(globalTools, v, null);
}

/**
 * Compares by toString against the global tools only; custom tools that are not also global do not
 * count.
 */
public boolean hasTool(String tool)
{
    if (tool == null) {
        return false;
    }
    Enumeration en = globalTools.elements();
    while (en.hasMoreElements()) {
        Tool t = (Tool)en.nextElement();
        if (t.toString().equals(tool)) {
            return true;
        }
    }
    return false;
}

/**
 * chanceOfExit is a percentage. With chance 5, a random value of 0.03 gives 3 < 5 and exits, while
 * 0.07 gives 7 and does not, so about 5 calls in 100 return true. A chance of 0 or less never
 * exits, and 100 or more always does.
 */
public boolean randomlyExit()
{
    if (chanceOfExit > 0) {
        double d = Math.random();
        if (d * 100 < chanceOfExit) {
            return true;
        }
    }
    return false;
}

public int getChanceOfExit()
{
    return chanceOfExit;
}

public void setChanceOfExit(int chance)
{
    chanceOfExit = chance;
}

/**
 * Same percentage test as randomlyExit, using chanceOfBackButton.
 */
public boolean randomlyUseBackButton()
{
    if (chanceOfBackButton > 0) {
        double d = Math.random();
        if (d * 100 < chanceOfBackButton) {
            return true;
        }
    }
    return false;
}

public int getChanceOfBackButton()
{
    return chanceOfBackButton;
}

public void setChanceOfBackButton(int chance)
{
    chanceOfBackButton = chance;
}

public int getMaxSteps()
{
    return maxSteps;
}

public void setMaxSteps(int steps)
{
    maxSteps = steps;
}

public long getDelay()
{
    return delay;
}

public void setDelay(long delay)
{
    this.delay = delay;
}

/**
 * Builds the full table of 29 link kinds; each MonkeyLink is made from its link type alone, so its
 * load type comes from MonkeyLink's own constructor.
 */
private void setDefaults()
{
    links = new MonkeyLink[29];
    links[0] = new MonkeyLink(UserLink.A_HREF);
    links[1] = new MonkeyLink(UserLink.AREA_HREF);
    links[2] = new MonkeyLink(SoundLink.BGSOUND_SRC);
    links[3] = new MonkeyLink(OtherLink.BLOCKQUOTE_CITE);
    links[4] = new MonkeyLink(ImageLink.BODY_BACKGROUND);
    links[5] = new MonkeyLink(OtherLink.EMBED_PLUGINSPACE);
    links[6] = new MonkeyLink(OtherLink.EMBED_SRC);
    links[7] = new MonkeyLink(FormLink.FORM_ACTION);
    links[8] = new MonkeyLink(OtherLink.FRAME_LONGDESC);
    links[9] = new MonkeyLink(FrameLink.FRAME_SRC);
    links[10] = new MonkeyLink(OtherLink.HEAD_PROFILE);
    links[11] = new MonkeyLink(FrameLink.IFRAME_SRC);
    links[12] = new MonkeyLink(OtherLink.ILAYER_SRC);
    links[13] = new MonkeyLink(ImageLink.IMG_DYNSRC);
    links[14] = new MonkeyLink(OtherLink.IMG_LONGDESC);
    links[15] = new MonkeyLink(ImageLink.IMG_LOWSRC);
    links[16] = new MonkeyLink(ImageLink.IMG_SRC);
    links[17] = new MonkeyLink(ImageLink.INPUT_SRC);
    links[18] = new MonkeyLink(OtherLink.LAYER_SRC);
    links[19] = new MonkeyLink(OtherLink.LINK_HREF);
    links[20] = new MonkeyLink(OtherLink.META_URL);
    links[21] = new MonkeyLink(OtherLink.Q_CITE);
    links[22] = new MonkeyLink(OtherLink.SCRIPT_SRC);
    links[23] = new MonkeyLink(ImageLink.TABLE_BACKGROUND);
    links[24] = new MonkeyLink(SoundLink.TABLE_BGSOUND);
    links[25] = new MonkeyLink(ImageLink.TD_BACKGROUND);
    links[26] = new MonkeyLink(SoundLink.TD_BGSOUND);
    links[27] = new MonkeyLink(ImageLink.TH_BACKGROUND);
    links[28] = new MonkeyLink(SoundLink.TH_BGSOUND);
}

/**
 * Finds the entry with the same LinkType class, attribute and tag (compared with
 * StringUtil.equals), and returns 2 when no entry matches.
 */
public int getLoadType(LinkType linkType)
{
    if (links == null) {
        setDefaults();
    }
    for (int i = 0; i < links.length; i += 1) {
        LinkType lt = links[i].getLinkType();
        if (linkType.getClass().equals(lt.getClass())
                        && StringUtil.equals(lt.getAttribute(), linkType.getAttribute())
                        && StringUtil.equals(lt.getTag(), linkType.getTag())) {
            return links[i].getLoadType();
        }
    }
    return 2;
}

/**
 * Collects every item in the project's HTTP sites whose options for this profile mark it as a
 * start page. It also collects the script items attached to each static item. When useAnchors is
 * on, it then adds the manager's anchors that are not already in the list. The list is rebuilt on
 * every call.
 */
public Vector getEntryPoints(MonkeyManager manager)
{
    Vector v = new Vector();

    // Collect the items in the project's HTTP sites marked as start pages for this profile.
    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    Iterator sites = project.getHTTPSites();
    while (sites.hasNext()) {
        WebSite site = (WebSite)sites.next();
        Enumeration items = site.elements();
        while (items.hasMoreElements()) {
            WebItem item = (WebItem)items.nextElement();
            MonkeyProfileOptions options = getOptions(item, false);
            if (options != null && options.isStart()) {
                v.add(item);
            }
            if (item instanceof StaticItem) {
                AuxDataVector vec = ((StaticItem)item).getScriptArgs();
                if (vec != null) {
                    Iterator scripts = vec.iterator();
                    while (scripts.hasNext()) {
                        ScriptItem si = (ScriptItem)scripts.next();
                        options = getOptions(si, false);
                        if (options != null && options.isStart()) {
                            v.add(si);
                        }
                    }
                }
            }
        }
    }

    if (useAnchors) {
        Vector anchors = manager.getAnchors();
        if (anchors != null) {
            Iterator it = anchors.iterator();
            while (it.hasNext()) {
                WebItem item = (WebItem)it.next();
                if (!v.contains(item)) {
                    v.add(item);
                }
            }
            return v;
        }
    }

    return v;
}

/**
 * Builds the whole entry-point list just to test whether it is empty.
 */
public boolean hasEntryPoints(MonkeyManager manager)
{
    if (getEntryPoints(manager).size() > 0) {
        return true;
    }
    return false;
}

/**
 * The index is the floor of random × size, so it falls in 0..size−1; with 3 entries and a random
 * value of 0.7, it is 2. With no entries, this logs and returns null.
 */
public WebItem getRandomEntryPoint(MonkeyManager manager)
{
    Vector startPages = getEntryPoints(manager);

    if (startPages.size() == 0) {
        //We can't go anywhere.
        AppLogger.firewall("");
        return null;
    }
    int index = (int)(Math.random() * startPages.size());
    return (WebItem)startPages.elementAt(index);
}

/**
 * Rebuilds the fixed-path list on each call, so a caller that loops on this count fetches it again
 * each time.
 */
public int getNumberOfPaths()
{
    Vector paths = getFixedPaths();
    return (paths == null ? 0 : paths.size());
}

/**
 * Returns null when there are no paths or n is outside 0..size−1.
 */
public BrowserItem getFixedPath(int n)
{
    Vector paths = getFixedPaths();
    if (paths != null && n >= 0 && n < paths.size()) {
        return (BrowserItem)paths.elementAt(n);
    }
    return null;
}

/**
 * Returns −1 both when there are no paths and when fixedPath is not in the list (indexOf's
 * result).
 */
public int getFixedPathId(BrowserItem fixedPath)
{
    Vector paths = getFixedPaths();
    if (paths == null) {
        return -1;
    }
    return paths.indexOf(fixedPath);
}

/**
 * Picks a path at random; with 4 paths and a random value of 0.6, n is 2.
 */
public BrowserItem getFixedPath()
{
    Vector paths = getFixedPaths();
    if (paths == null) {
        return null;
    }
    int n = (int)(Math.random() * paths.size());
    if (n == paths.size()) {
        n = 0;
    }
    return (BrowserItem)paths.elementAt(n);
}

public boolean isSynchronize(BrowserItem item)
{
    // Returns false when the item has no options for this profile.
    MonkeyProfileOptions options = getOptions(item, false);
    if (options != null && options.isSynchronize()) {
        return true;
    }
    return false;
}

/**
 * Writes the Synchronize marker on the item and the flag in its options together, so the two stay
 * in step; options are created if missing.
 */
public void setSynchronize(BrowserItem item, boolean b)
{
    MonkeyProfileOptions options = getOptions(item, true);
    if (b) {
        item.putData(NL_SYNCHRONIZE, WebItem.PERSISTENT_TRUE);
    } else {
        item.clearData(NL_SYNCHRONIZE);
    }
    options.setSynchronize(b);
}

public int getMaxTextInputLength()
{
    return maxTextInputLength;
}

public void setMaxTextInputLength(int length)
{
    maxTextInputLength = length;
}

public Vector getForms()
{
    return allForms;
}

public int getNumberOfLoops()
{
    return numberOfLoops;
}

public void setNumberOfLoops(int n)
{
    numberOfLoops = n;
}

/**
 * Starts with the global tools, then visits every project item that has tool names for this
 * profile and adds those tools without duplicates. Because an item is passed to resolveTools, any
 * name that no longer matches a tool is removed from that item's stored list as a side effect.
 */
public Vector getAllTools()
{
    final Vector allTools = new Vector();
    Enumeration en = globalTools.elements();
    while (en.hasMoreElements()) {
        Tool tool = (Tool)en.nextElement();
        if (!allTools.contains(tool)) {
            allTools.addElement(tool);
        }
    }
    ProjectVisitor pv =
                    new ProjectVisitor() {
        public void action(AuxDataHolder item)
        {
            MonkeyTools mt = (MonkeyTools)item.getData(NL_MONKEY_TOOLS);
            if (mt == null) {
                return;
            }
            Vector names = mt.get(MonkeyProfile.this);
            if (names == null) {
                return;
            }
            resolveTools(allTools, names, item);
        }
    };
    ProjectIterator.visit(pv);
    return allTools;
}

/**
 * When neither the item nor its closest web item's options name any tools, this returns
 * globalTools itself, so changing that result changes the profile. Otherwise it returns a copy of
 * the global tools with the item's tools added, then the options' tools.
 */
public Vector getToolsForPage(MonkeyItem item)
{
    Vector itemTools = item.getTools(this);
    WebItem closestItem = item.getClosestItem();
    Vector optionTools = null;
    MonkeyProfileOptions options = getOptions(closestItem, false);
    if (options != null) {
        optionTools = options.tools;
    }
    if (itemTools == null && optionTools == null) {
        return globalTools;
    }
    Vector tools;
    if (globalTools == null) {
        tools = new Vector();
    } else {
        tools = (Vector)globalTools.clone();
    }
    if (itemTools != null) {
        resolveTools(tools, itemTools, item);
    }
    if (optionTools != null) {
        resolveTools(tools, optionTools, closestItem);
    }
    return tools;
}

/**
 * Appends the tools named in names to tools, skipping duplicates and trying custom tools before
 * application tools. An unknown name is removed from item's stored list for this profile when item
 * is given, and logged otherwise. The loop runs over a copy of names so that, if names is that same
 * stored list, the removal does not disturb the iteration.
 */
void resolveTools(List<Tool> tools, List<String> names, AuxDataHolder item)
{
    if (names == null) {
        return;
    }
    WebtoolApp wapp = WebtoolApp.getWebtoolApp();
    for (String toolName : new Vector<String>(names)) {
        // Custom tools are looked up first, so a custom tool hides an application tool of the same
        // name.
        Tool tool = getCustomTool(toolName);
        if (tool == null) {
            tool = wapp.lookupTool(toolName);
        }
        if (tool == null) {
            if (item != null) {
                MonkeyTools mt = (MonkeyTools)item.getData(NL_MONKEY_TOOLS);
                if (mt == null) {
                    continue;
                }
                List<String> v = mt.get(this);
                if (v == null) {
                    continue;
                }
                // Drops the first occurrence of the unmatched name from the item's stored list, so
                // later calls skip it.
                v.remove(toolName);
            } else {
                AppLogger.firewall(toolName);
            }
            continue;
        }
        if (!tools.contains(tool)) {
            tools.add(tool);
        }
    }
}

/**
 * Stores a shallow copy, so later adds or removes on v do not change the profile's list.
 */
public void setCustomTools(Vector v)
{
    customTools = (Vector)v.clone();
}

public Vector getCustomTools()
{
    return customTools;
}

/**
 * Returns the first custom tool whose toString equals toolName, or null when there are no custom
 * tools.
 */
public Tool getCustomTool(String toolName)
{
    if (customTools != null) {
        Enumeration en = customTools.elements();
        while (en.hasMoreElements()) {
            Tool tool = (Tool)en.nextElement();
            if (tool.toString().equals(toolName)) {
                return tool;
            }
        }
    }
    return null;
}

/**
 * A blank or all-space name is stored as null, which makes getAgentName fall back to the scanning
 * preference.
 */
public void setAgentName(String name)
{
    if (name != null) {
        name = name.trim();
        if (name.length() == 0) {
            name = null;
        }
    }
    agentName = name;
}

/**
 * Returns only the profile's own value; null means the preference value is in use.
 */
public String _getAgentName()
{
    return agentName;
}

public String getAgentName()
{
    if (agentName != null) {
        return agentName;
    }
    return AppPreferenceProvider.getScanningPreferenceProvider().getAgentName();
}

/**
 * A profile with its own agent name gets a fresh configuration created from that name; otherwise
 * the application's configuration is returned.
 */
public ECMAConfiguration getConfiguration()
{
    if (agentName != null) {
        ECMAConfiguration config = new ECMAConfiguration();
        config.create(agentName);
        return config;
    }
    return WebtoolApp.getWebtoolApp().getWebtoolPreferences().getConfiguration();
}

/**
 * Only DEFAULT and SCRIPTED profiles hand out forms. The lookup and the add run under the lock on
 * allForms, so two callers for the same form and origin cannot both add one. It returns the first
 * form matching the form's signature and origin, or null when there is none and create is false.
 */
MonkeyForm getMonkeyForm(Form form, StaticItem origin, boolean create)
{
    if (type != DEFAULT && type != SCRIPTED) {
        return null;
    }
    synchronized (allForms) {
        Iterator it = allForms.iterator();
        while (it.hasNext()) {
            MonkeyForm f = (MonkeyForm)it.next();
            if (!f.matches(form.getSignature(), origin)) {
                continue;
            }
            return f;
        }
        if (!create) {
            return null;
        }
        MonkeyForm mf = new MonkeyForm(form);
        allForms.addElement(mf);
        return mf;
    }
}

/**
 * Clears the skip flag on every stored form.
 */
public void resetForms()
{
    synchronized (allForms) {
        Iterator it = allForms.iterator();
        while (it.hasNext()) {
            MonkeyForm form = (MonkeyForm)it.next();
            form.skip = false;
        }
    }
}

WebItemReference lookup(String displayString)
{
    return WebItemHandle.create(displayString);
}

/**
 * Compares with WebItemReference.matches instead of equals.
 */
public static boolean contains(Vector list, WebItemReference page)
{
    Enumeration enumr = list.elements();
    while (enumr.hasMoreElements()) {
        WebItemReference p = (WebItemReference)enumr.nextElement();
        if (p.matches(page)) {
            return true;
        }
    }
    return false;
}

/**
 * Keeps its own index next to the enumeration, removes the first match, and returns straight away
 * so the enumeration is not used after the change.
 */
public static boolean removeElement(Vector list, WebItemReference page)
{
    int index = 0;
    Enumeration enumr = list.elements();
    while (enumr.hasMoreElements()) {
        WebItemReference p = (WebItemReference)enumr.nextElement();
        if (p.matches(page)) {
            list.removeElementAt(index);
            return true;
        }
        index += 1;
    }
    return false;
}

public DataFlavor canPaste(Transferable t)
{
    return new MonkeyProfileClipboardItem().isCompatible(t);
}

public ClipboardItem getClipboardCopy()
{
    return new MonkeyProfileClipboardItem(this);
}

/**
 * Returns null when the project has no MonkeyPaths entry; otherwise it returns what MonkeyPaths
 * builds for this profile.
 */
public Vector getFixedPaths()
{
    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    Vector ret = null;
    MonkeyPaths paths = (MonkeyPaths)project.getProjectData(MONKEYPATHS);
    if (paths != null) {
        ret = paths.add(ret, this);
    }
    return ret;
}

/**
 * Removes this profile's paths and drops the project entry once no profile has any left.
 */
public void clearFixedPaths()
{
    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    MonkeyPaths mp = (MonkeyPaths)project.getProjectData(MONKEYPATHS);
    if (mp != null) {
        mp.remove(this);
        if (mp.isEmpty()) {
            project.clearProjectData(MONKEYPATHS);
        }
    }
}

/**
 * Uses the browser item's own project rather than the application's current one, and creates the
 * MonkeyPaths entry on first use.
 */
public void addPath(BrowserItem bi)
{
    WebProject project = bi.getProject();
    MonkeyPaths paths = (MonkeyPaths)project.getProjectData(MONKEYPATHS);
    if (paths == null) {
        paths = new MonkeyPaths();
        project.putProjectData(MONKEYPATHS, paths);
    }
    paths.add(this, bi);
}

/**
 * Hands the load to the registered Loader feature, or logs when there is no loader.
 */
static void defer(Load load)
{
    Loader loader = (Loader)AppFeatureProvider.getAppFeature(NL_WEBTOOL_FILE_LOADER);
    if (loader == null) {
        AppLogger.firewall("!");
    } else {
        loader.add(load);
    }
}

static WebProject getLoaderProject()
{
    Loader loader = (Loader)AppFeatureProvider.getAppFeature(NL_WEBTOOL_FILE_LOADER);
    if (loader == null) {
        AppLogger.firewall("!");
        return null;
    }
    return getLoaderProject(loader);
}

/**
 * Prefers the loader's project, then the project of the loader's site; when neither is set, it
 * logs and returns null.
 */
static WebProject getLoaderProject(Loader loader)
{
    WebProject project = (WebProject)loader.getData(NL_WEB_PROJECT);
    if (project == null) {
        WebSite site = (WebSite)loader.getData(NL_WEB_SITE);
        if (site == null) {
            AppLogger.firewall("!");
            return null;
        }
        project = site.getProject();
    }
    return project;
}

/**
 * When the item has a key item, that key is resolved against the project before it is shown.
 */
public static String getDisplayString(WebProject project, BrowserItem item)
{
    PathItem key = item.getKeyItem();
    if (key == null) {
        return item.displayString();
    }
    key.resolve(project);
    return key.displayString();
}

public String address()
{
    String text = super.toString();
    return text.substring(text.indexOf('@'));
}

public void setCookiesEnabled(boolean b)
{
    cookiesEnabled = b;
}

public boolean getCookiesEnabled()
{
    return cookiesEnabled;
}

public String getLocale()
{
    return locale;
}

public void setLocale(String name)
{
    if (name != null) {
        name = name.trim();
        if (name.length() == 0) {
            name = null;
        }
    }
    locale = name;
}

public boolean useAnchors()
{
    return useAnchors;
}

public void useAnchors(boolean use)
{
    useAnchors = use;
}

public boolean getUnique()
{
    return isUnique;
}

public void setUnique(boolean b)
{
    isUnique = b;
}

/**
 * Creates the aux table on first use.
 */
public void putData(String key, Object value)
{
    if (auxData == null) {
        auxData = new Hashtable();
    }
    auxData.put(key, value);
}

public Object getData(String key)
{
    if (auxData == null) {
        return null;
    }
    return auxData.get(key);
}

public void clearData(String key)
{
    if (auxData != null) {
        auxData.remove(key);//ok if not there
    }
}

/**
 * Drops all run state, including a held unique lock.
 */
public void clear()
{
    auxData = null;
}

/**
 * Test-and-set under the profile's monitor: the first caller stores the lock and gets true, and
 * later callers get false until releaseLock.
 */
public synchronized boolean getLock()
{
    Object o = getData(UNIQUELOCK);
    if (o == null) {
        putData(UNIQUELOCK, App.TRUE);
        return true;
    }
    return false;
}

public synchronized void releaseLock()
{
    clearData(UNIQUELOCK);
}

public boolean isLocked()
{
    if (getData(UNIQUELOCK) != null) {
        return true;
    }
    return false;
}

public void setCurrentLoop(int loop)
{
    // Run state only; it is not saved with the profile.
    putData(CURRENTLOOP, new Integer(loop));
}

/**
 * Returns 0 when no loop has been recorded.
 */
public int getCurrentLoop()
{
    Integer ct = (Integer)getData(CURRENTLOOP);
    if (ct == null) {
        return 0;
    }
    return ct.intValue();
}

/**
 * Wraps n into range: with 3 paths, n = 7 stores 1. With no paths, this stores nothing and returns
 * false.
 */
public boolean setCurrentFixedPath(int n)
{
    if (getNumberOfPaths() == 0) {
        return false;
    }
    putData(CURRENTFIXEDPATH, new Integer(n % getNumberOfPaths()));
    return true;
}

/**
 * Returns 0 when nothing has been stored.
 */
public int getCurrentFixedPath()
{
    Integer ct = (Integer)getData(CURRENTFIXEDPATH);
    if (ct == null) {
        return 0;
    }
    return ct.intValue();
}

public String getScript()
{
    return script;
}

public void setScript(String script)
{
    this.script = script;
}

public boolean isValid()
{
    return valid;
}

public void setValid(boolean v)
{
    valid = v;
}

public String getMachineLabel()
{
    return machineLabel;
}

public void setMachineLabel(String label)
{
    machineLabel = label;
}

public Component createControl()
{
    return new MonkeyProfilePanel(this);
}

/**
 * Copies every form's tests under the allForms lock and returns an iterator over the copy, so
 * callers iterate outside the lock.
 */
private Iterator getMonkeyTests()
{
    synchronized (allForms) {
        Vector v = new Vector();
        Iterator it = allForms.iterator();
        while (it.hasNext()) {
            MonkeyForm form = (MonkeyForm)it.next();
            for (int i = 0;i < form.getNumTests();i++) {
                v.add(form.getTestAt(i));
            }
        }
        return v.iterator();
    }
}

/**
 * Fixed paths come first, then form tests; callers cast each one to DataSourceUser.
 */
private Iterator getDataSourceUsers()
{
    Vector v = new Vector();
    Iterator it;
    // 1. fixed paths
    Vector paths = getFixedPaths();
    if (paths != null) {
        it = paths.iterator();
        while (it.hasNext()) {
            v.add(it.next());
        }
    }
    // 2. monkey tests
    it = getMonkeyTests();
    while (it.hasNext()) {
        v.add(it.next());
    }
    return v.iterator();
}

public void addDataSources(TopBatchContext context)
{
    Iterator it = getDataSourceUsers();
    while (it.hasNext()) {
        DataSourceUser user = (DataSourceUser)it.next();
        user.addDataSources(context);
    }
}

/**
 * Only form tests are told about the rename; fixed paths are not.
 */
public void dataSourceNameChanged(String oldName, String newName)
{
    Iterator it = getMonkeyTests();
    while (it.hasNext()) {
        MonkeyTest test = (MonkeyTest)it.next();
        test.dataSourceNameChanged(oldName, newName);
    }
}

/**
 * The profile itself uses no data source; its paths and tests report their own use.
 */
public boolean directlyUsesDataSource(String name)
{
    return false;
}

/**
 * Visits the profile before its paths and tests.
 */
public void acceptVisitor(DataSourceUserVisitor visitor)
{
    visitor.visit(this);
    Iterator it = getDataSourceUsers();
    while (it.hasNext()) {
        DataSourceUser user = (DataSourceUser)it.next();
        user.acceptVisitor(visitor);
    }
}

public void addReferencedColumnNames(Set columnNames)
{
}

/**
 * Maps each project item to its tool names for this profile. Web items are used as keys directly,
 * and browser items are wrapped in a BrowserItemHandle first; other item kinds are left out.
 */
public Hashtable getTools()
{
    final Hashtable tools = new Hashtable();
    ProjectVisitor pv =
                    new ProjectVisitor() {
        public void action(AuxDataHolder item)
        {
            MonkeyTools mt = (MonkeyTools)item.getData(NL_MONKEY_TOOLS);
            if (mt == null) {
                return;
            }
            Vector v = mt.get(MonkeyProfile.this);
            if (v == null) {
                return;
            }
            if (item instanceof WebItem) {
                tools.put((WebItem)item, v);
            } else if (item instanceof BrowserItem) {
                tools.put(new BrowserItemHandle((BrowserItem)item), v);
            }
        }
    };
    ProjectIterator.visit(pv);
    return tools;
}

/**
 * Returns an empty vector when the project has no paths for this profile.
 */
public Vector getFixedPathReferences()
{
    Vector ret = new Vector();
    WebProject project = WebtoolApp.getWebtoolApp().getProject();
    MonkeyPaths paths = (MonkeyPaths)project.getProjectData(MONKEYPATHS);
    if (paths != null) {
        Vector v = paths.get(this);
        if (v != null) {
            Iterator it = v.iterator();
            while (it.hasNext()) {
                ret.add(new BrowserItemHandle((BrowserItem)it.next()));
            }
            return ret;
        }
    }
    return ret;
}

public boolean getRawMode()
{
    return rawMode;
}

public void setRawMode(boolean b)
{
    rawMode = b;
}

public String getKeyValue(char key)
{
    return null;
}

public Object getSpecific()
{
    return this;
}

public boolean setFileAliasing(boolean enabled)
{
    return false;
}

public IToolInput getToolInput()
{
    return new ToolInputWrapper(this);
}

}
