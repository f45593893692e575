/*
 * Keeps one node of a tree of recorded browsing paths. Each node holds an array of PathItems for
 * the pages loaded at that step, a vector of child nodes, a parent link, and a keyed
 * auxiliary-data store that carries almost every optional setting: form test, layout, tools,
 * description, PRs, regression controls and code-fragment options. Serialization goes through
 * writeOn/readFrom, which recurse into children, and readExternal moves older record versions
 * forward. During a walk, scan(...) reuses items marked "SCANNING", and cleanupScanning afterwards
 * removes or flags the items that were not revisited. Form-test nodes find their forms in the
 * parent node's form list, so most form methods need a non-null parent.
 */
package webtool.path;

import com.ellelia.app.App;
import com.ellelia.app.ObsoleteVersion;
import com.ellelia.data.DataSource;
import com.ellelia.data.VirtualDataSourceColumnFilter;
import com.ellelia.file.BaseFile;
import com.ellelia.grs.PRProvider;
import com.ellelia.gui.Pasteable;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.swing.SwingUtil;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.ClipboardItem;
import com.ellelia.util.CopyFailedException;
import com.ellelia.util.CopyUtil;
import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.RelativeLocation;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.ReverseEnumerator;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.data.ArgumentVariable;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.form.FormErrorCollector;
import webtool.form.FormProvider;
import webtool.form.FormSignature;
import webtool.form.FormTest;
import webtool.form.SignedFormData;
import webtool.form.gui.FormDialog;
import webtool.gui.SiteTreeUtil;
import webtool.gui.WebtoolConsole;
import webtool.html.HTMLRenderer;
import webtool.html.LinkIdentifier;
import webtool.html.Renderable;
import webtool.imagetest.ImageVerifier;
import webtool.monkey.MonkeyTest;
import webtool.project.WebProject;
import webtool.scripting.MethodTool;
import webtool.site.AuxData;
import webtool.site.AuxDataHolder;
import webtool.site.AuxDataVector;
import webtool.site.AuxHashtable;
import webtool.site.AuxHolder;
import webtool.site.AuxInteger;
import webtool.site.AuxString;
import webtool.site.AuxStrings;
import webtool.site.BooleanAuxData;
import webtool.site.DynamicItem;
import webtool.site.NamedReference;
import webtool.site.PostData;
import webtool.site.ScriptItem;
import webtool.site.SiteUtil;
import webtool.site.StaticItem;
import webtool.site.WebDirectory;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.site.WebSite;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.RegressionInfo;

/**
 * Only root nodes built with the WebProject constructor hold their project directly. Nodes made
 * with the parent constructors append themselves to the parent's children as soon as they are
 * constructed.
 */
public final class BrowserItem implements AuxDataHolder, com.ellelia.tool.BatchUsable,
  Branch, com.ellelia.tool.BatchUsableGroupProvider,
  com.ellelia.data.DataSourceUser, Pasteable, com.ellelia.data.VirtualDataSourceOwner,
  PRProvider, Renderable
{

  /**
   * The STR_ values are localized texts from WebtoolConstants shown to the user. The NL_ strings
   * below are literal aux-data keys, icon names or log texts, and getData/putData look entries up
   * by these exact strings.
   */
  private static final String STR_ENTER_PATH_INFO = WebtoolConstants.get("enter.path.info");
  private static final String STR_EXTRACTED = WebtoolConstants.get("extracted2");
  private static final String STR_PLEASE_ENTER_A_NAME_FOR_RECORDED_PATH = WebtoolConstants.get("please.enter.a.name.for.recorded.path");
  private static final String STR_PLEASE_ENTER_A_PR_NUMBER_FOR_PATH = WebtoolConstants.get("please.enter.a.pr.number.for.path");

  private static final String STR_JAVA_SCRIPT = WebtoolConstants.get("javascript2");

  private static final String STR_UNKNOWN = WebtoolConstants.get("unknown2");

  private static final String STR_USE_VALID_JAVA_CHARS = WebtoolConstants.get("use.valid.java.chars");

  private static final String STR_PATHS = WebtoolConstants.get("paths");

  private static final String STR_PATH = WebtoolConstants.get("path3");

  private static final String STR_PATH_ITEMS = WebtoolConstants.get("path.items");

  private static final String STR_PATH_ITEM = WebtoolConstants.get("path.item2");

  private static final String STR_PATH_ON_CLIPBOARD = WebtoolConstants.get("path.on.clipboard.is");

  private static final String STR_SELECT_FORM = WebtoolConstants.get("select.form");

  private static final String NL_ADDASSERTIONFORLOADINGTIME = "addassertionforloadingtime"; // NORES

  private static final String NL_APPLETS = "APPLETS";

  private static final String NL_CODEFRAGMENTNAMES = "codefragmentsnames"; // NORES

  private static final String NL_DESCRIPTION = "DESCRIPTION"; // NORES
  private static final String NL_PR = "PR"; // NORES
  private static final String NL_FRAGMENTCLASS = "fragmentclass"; // NORES

  private static final String NL_FRAGMENTJAR = "fragmentjar"; // NORES

  private static final String NL_JUMPLINK = "JUMPLINK";

  private static final String NL_LAYOUT = "LAYOUT";

  private static final String NL_AUX_BROWSER_TOOLS = "AuxBrowserTools";

  private static final String NL_MAXLOADINGTIME = "maxloadingtime"; // NORES

  private static final String NL_PATHBLOCK = "PATHBLOCK";

  private static final String NL_PATHFORMS = "PATHFORMS";

  private static final String NL_PATHSCRIPT = "PATHSCRIPT";

  private static final String NL_PERSISTASRELATIVE = "persistasrelative"; // NORES

  private static final String NL_EMPTYBROWSERCONTEXT = "EMPTYBROWSERCONTEXT";

  private static final String NL_UNTESTED = "UNTESTED";

  private static final String NL_UNRESOLVED_FORMTEST = "UNRESOLVED_FORMTEST";

  private static final String NL_BROWSERFORMTEST = "BROWSERFORMTEST";

  private static final String NL_REGRESSIONCONTROLS = "REGRESSIONCONTROLS";

  private static final String NL_WEB_PROJECT = "WebProject";

  /**
   * Joined with the item's display string and NL_DOES_NOT_HAVE to form the firewall message in
   * cleanupScanning.
   */
  private static final String NL_REQUIRED_ITEM = "Required item ";

  private static final String NL_DOES_NOT_HAVE = " does not have regression control.";

  private static final String NL_BRUTEFORCE = "Bruteforce";

  private static final String NL_BROKEN = "broken"; // NORES

  private static final String NL_BROWSERITEM = "browseritem"; // NORES

  private static final String NL_MULTIBROWSERITEM = "multibrowseritem"; // NORES

  private static final String NL_BROWSERITEM2 = "browseritem2"; // NORES

  private static final String NL_MULTIBROWSERITEM2 = "multibrowseritem2"; // NORES

  private static final String NL_FORM_INVOKED_BUT = "Form invoked, but no form: ";

  private static final String NL_GET_FORM_JUST_FAILED = "getForm just failed";

  private static final String NL_CLEARCOOKIES = "clearCookies";

  /**
   * Public because readExternal compares a scripted node's legacy comment against this text and
   * does not turn that comment into a description.
   */
  public static final String NL_WINDOW_CLOSE = "window.close()"; // NORES

  /**
   * Layout kinds stored under the LAYOUT key. LAYOUT_1_SIMPLE is the default and is represented by
   * the key being absent, see setLayout(int) and getLayout.
   */
  public static final int LAYOUT_1_SIMPLE = 0;

  public static final int LAYOUT_2_SIMPLE = 1;

  public static final int LAYOUT_1_FRAME = 2;

  public static final int LAYOUT_2_FRAME = 3;

  /**
   * Public names for the aux-data keys, so other classes can test for the same entries. Each one
   * equals its NL_ literal.
   */
  public static final String APPLETS = NL_APPLETS;

  public static final String JUMPLINK = NL_JUMPLINK;

  private static final String LAYOUT = NL_LAYOUT;

  private static final String AUXTOOLS = NL_AUX_BROWSER_TOOLS;

  public static final String PATHBLOCK = NL_PATHBLOCK;

  public static final String PATHFORMS = NL_PATHFORMS;

  public static final String PATHSCRIPT = NL_PATHSCRIPT;

  public static final String NL_IMAGE_CHECK = "ImageCheck"; // NORES

  public static final String EMPTYBROWSERCONTEXT = NL_EMPTYBROWSERCONTEXT;

  public static final String UNTESTED = NL_UNTESTED;

  public static final String UNRESOLVED_FORMTEST = NL_UNRESOLVED_FORMTEST;

  /**
   * Same string as NL_BROWSERFORMTEST, so getAuxFormTest and the FORMTEST-based accessors all read
   * and write one entry.
   */
  private static final String FORMTEST = NL_BROWSERFORMTEST;

  public static final String REGRESSIONCONTROLS = NL_REGRESSIONCONTROLS;

  /**
   * Drawn from the project's id counter in the constructors and in generateUniqueId, and written
   * to the stream by writeExternal.
   */
  private int uniqueId;

  /**
   * Reported by getForm(FormErrorCollector) when the parent node has no form list at all.
   */
  private static final String STR_NO_FORMS = WebtoolConstants.get("the.page.where.the4");

  /**
   * Inner record version written by writeExternal. readExternal accepts 3 to 6 and rejects 1 and 2
   * as obsolete.
   */
  private static final int VERSION = 6;

  /**
   * Pages loaded during this step, in load order. items[0] is the key item. readExternal and
   * cleanupScanning store null instead of an empty array, and add(PathItem) grows the array one
   * slot at a time.
   */
  PathItem items[];

  /**
   * Null until the first child is added or read. getChildren hands out this vector itself.
   */
  Vector<BrowserItem> children;

  /**
   * Replaced by the holder that AuxHolder returns on every put and clear, so always go through
   * putDisposableData/clearData and never keep an old reference.
   */
  private AuxHolder auxilliaryData = null;

  /**
   * Null for a root node. setParent changes only this link and does not update any children
   * vector.
   */
  BrowserItem parent = null;

  /**
   * When it is a valid link, it takes priority over every other label in displayString.
   */
  private LinkIdentifier identifier;

  /**
   * Used only by readFrom for nodes whose parent branch is neither a project nor a site. uniqueId
   * stays 0 until readExternal fills it.
   */
  private BrowserItem() {
  }

public BrowserItem(BrowserItem parent)
  {
    this(parent, null);
  }

  /**
   * The parent must be non-null and must reach a project, because its id counter is read here. The
   * new node is appended at the end of the parent's children.
   */
  public BrowserItem(BrowserItem parent, LinkIdentifier identifier)
  {
    this.parent = parent;
    parent.add(this);
    this.uniqueId = parent.getProject().getUniqueId();
    this.identifier = identifier;
  }

/**
 * A root node holds its project under NL_WEB_PROJECT and clears cookies by default. It is not
 * added to any children vector.
 */
public BrowserItem(WebProject project)
  {
    parent = null;
    this.uniqueId = project.getUniqueId();
    putDisposableData(NL_WEB_PROJECT, project);
    setClearCookies(true);
  }

  /**
   * Returns the parent node, or for a root the stored project. If neither exists it logs and falls
   * back to the site of the top node's first item, which can itself be null.
   */
  public Branch getParentBranch()
  {
    if (parent != null) {
      return parent;
    }
    WebProject project = (WebProject) getData(NL_WEB_PROJECT);
    if (project != null) {
      return project;
    }
    AppLogger.firewall("");
    return getRoot();
  }

  /**
   * Outer envelope with a fixed version byte 1, which readFrom checks. writeExternal writes its
   * own inner version inside it.
   */
  public final void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeByteVersion(1);
    writeExternal(out);
    out.endClass();
  }

  /**
   * The field order must match readExternal exactly: version, identifier flag and identifier,
   * uniqueId, item count and items, child count and each child as a full nested record, then the
   * aux data.
   */
  public void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    if (identifier == null) {
      out.writeBoolean(false, "identifier");
    } else {
      out.writeBoolean(true, "identifier");
      identifier.writeOn(out);
    }
    out.writeInt(uniqueId, "uniqueId");
    if (items != null) {
      out.writeInt(items.length, "itemsSize");
      for (int i = 0; i < items.length; i++) {
        items[i].writeOn(out, false);
      }
    } else {
      out.writeInt(0, "itemsSize");
    }
    if (children != null) {
      out.writeInt(children.size(), "childrenSize");
      for (Iterator it = children.iterator(); it.hasNext();) {
        BrowserItem child = (BrowserItem) it.next();
        child.writeOn(out);
      }
    } else {
      out.writeInt(0, "childrenSize");
    }
    // Aux data is written last, after the whole child subtree, so the reader must finish the
    // children before it reads this node's store.
    WebItem.writeAuxData(out, auxilliaryData, false);
  }

  /**
   * Chooses the constructor from the parent branch type. Project and site parents produce a root
   * node. Any other parent uses the bare constructor, with the parent link set directly and no
   * add, because readExternal of the caller appends the child itself.
   */
  public static BrowserItem readFrom(SerializationInput in, Branch parentBranch)
    throws IOException, ClassNotFoundException
  {
    in.startClass();
    int v = in.readByteVersion();
    if (v != 1) {
      throw new UnsupportedVersion(v);
    }
    BrowserItem bi;
    if (parentBranch instanceof WebProject) {
      bi = new BrowserItem((WebProject) parentBranch);
    } else if (parentBranch instanceof WebSite) {
      bi = new BrowserItem(((WebSite) parentBranch).getProject());
    } else {
      bi = new BrowserItem();
      if (parentBranch instanceof BrowserItem) {
        bi.parent = (BrowserItem) parentBranch;
      }
    }
    bi.readExternal(in, parentBranch);
    in.endClass();
    return bi;
  }

  /**
   * The switch relies on fall-through: versions 6 and 5 read an identifier flag and object,
   * version 4 reads a raw id and type, and version 3 has no identifier. All of them then share the
   * common body. For example, a version-4 record enters case 4, reads "id" and "type", and
   * continues at uniqueId.
   */
  public void readExternal(SerializationInput in, Branch parentBranch)
    throws IOException, ClassNotFoundException
  {
    int v = in.readByteVersion();
    int len;
    switch (v) {
    case 6:
    case 5:
      if (in.readBoolean("identifier")) {
        identifier = LinkIdentifier.readFrom(in);
      }
    case 4:
      if (v < 5) {
        // Older versions stored the identifier's id and type directly
        String id = in.readString("id");
        int type = in.readInt("type");
        identifier = new LinkIdentifier(id, type);
      }
      // fall through ...
    case 3:
      // ... and proceed to default version
      uniqueId = in.readInt("uniqueId");
      len = in.readInt("itemsSize");
      if (len != 0) {
        items = new PathItem[len];
        for (int i = 0; i < len; i++) {
          items[i] = PathItem.readFrom(in, false, (v == 1));
          // Links each restored item back to this node, as add(PathItem) does for live items.
          items[i].bi = this;
        }
      } else {
        items = null;
      }
      len = in.readInt("childrenSize");
      if (len != 0) {
        children = new Vector<>();
        for (int i = 0; i < len; i++) {
          // Each child is a complete nested record, so reading recurses through readFrom with this
          // node as the parent branch.
          BrowserItem child = BrowserItem.readFrom(in, this);
          child.parent = this;
          children.add(child);
        }
      } else {
        children = null;
      }
      // Replaces whatever the constructor stored, including the project and the clear-cookies
      // flag. That is why the project key is stored again right after this.
      auxilliaryData = WebItem.readAuxData(in, false, this);
      if (parentBranch instanceof WebProject) {
        putDisposableData(NL_WEB_PROJECT, parentBranch);
      } else if (parentBranch instanceof WebSite) {
        putDisposableData(NL_WEB_PROJECT, ((WebSite) parentBranch).getProject());
      }
      // Records older than version 6 carry a free-text comment. Only its first trimmed line
      // becomes the description and the rest is dropped with the "comments" key. For example,
      // "Login\nsecond" gives the description "Login". A scripted node whose comment is exactly
      // window.close() keeps its comment.
      if (v < 6)
      {
        // The comments migrate over to the description
        // It is not needed to save this under the new version
        String comment = getDisplayComment();
        if (comment != null &&
            (!isScripted() ||
             !comment.equals(NL_WINDOW_CLOSE)))
        {
          clearData("comments"); // NORES
          setDescription(comment);
        }
      }
      // Runs only after the items are in place, because it refreshes each item's virtual data
      // sources.
      refreshVirtualDataSources();
      break;
    // Versions 1 and 2 are recognized but refused. Any other number, such as 0 or 7, counts as
    // unsupported.
    case 1:
    case 2:
      throw new ObsoleteVersion(v);
    default:
      throw new UnsupportedVersion(v);
    }
  }

  /**
   * Resolves every path item against the project and recurses into all children. The return value
   * reports only whether this node or a descendant needsRepair; resolving items does not change
   * it.
   */
  public boolean resolve(WebProject project)
  {
    boolean ret = false;
    if (needsRepair()) {
      ret = true;
    }
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        items[i].resolve(project);
      }
    }
    if (children != null) {
      for (Iterator it = children.iterator(); it.hasNext();) {
        BrowserItem child = (BrowserItem) it.next();
        ret |= child.resolve(project);
      }
    }
    return ret;
  }

  /**
   * Removes the key from each item of this node, then from each descendant subtree, then from this
   * node itself.
   */
  public final void clearDataRecursive(String key)
  {
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        items[i].clearData(key);
      }
    }
    if (children != null) {
      for (Iterator it = children.iterator(); it.hasNext();) {
        BrowserItem child = (BrowserItem) it.next();
        child.clearDataRecursive(key);
      }
    }
    clearData(key);
  }

  /**
   * AuxData values and arbitrary objects share one store, so both put methods overwrite each
   * other's entries under the same key.
   */
  public void putData(String key, AuxData value)
  {
    putDisposableData(key, value);
  }

  /**
   * A RelocatableBranch value is reparented to this node before it is stored, so it reports this
   * node as its parent branch.
   */
  public void putDisposableData(String key, java.lang.Object value)
  {
    if (value instanceof RelocatableBranch) {
      ((RelocatableBranch) value).setParentBranch(this);
    }
    auxilliaryData = AuxHolder.createOrAddData(key, value, auxilliaryData);
  }

  /**
   * Returns null when nothing has been stored on this node yet.
   */
  public Object getData(String key)
  {
    if (auxilliaryData != null) {
      return auxilliaryData.getData(key);
    }
    return null;
  }

  /**
   * The holder may shrink to a different object or to null, so the result is assigned back.
   */
  public void clearData(String key)
  {
    if (auxilliaryData != null) {
      auxilliaryData = auxilliaryData.clearData(key);
    }
  }

  /**
   * Drops every entry. On a root this includes the stored project, after which getParentBranch
   * takes its fallback path.
   */
  public void clearData()
  {
    auxilliaryData = null;
  }

  /**
   * Returns the internal vector or null. Changing it changes the tree directly.
   */
  public Vector<BrowserItem> getChildren()
  {
    return children;
  }

  public BrowserItem getParent()
  {
    return parent;
  }

  /**
   * Only the link changes. paste and _pop add the node to the new parent's children themselves.
   */
  public void setParent(BrowserItem newParent)
  {
    parent = newParent;
  }

  /**
   * Logs when this node has no children. Removing an item that is not a child leaves the vector
   * unchanged.
   */
  public void remove(BrowserItem item)
  {
    if (children == null) {
      AppLogger.firewall("");
    } else {
      children.removeElement(item);
    }
  }

  /**
   * Climbs to the top node and returns the site of its first item, or null when that top node has
   * no items.
   */
  public WebSite getRoot()
  {
    BrowserItem root = this;
    while (root.parent != null) {
      root = root.parent;
    }
    if (root.items == null) {
      return null;
    }
    return root.items[0].getSite();
  }

  /**
   * Collects this node and its ancestors bottom-up, then reverses them. For a node at depth 2 the
   * result is [root, middle, this].
   */
  public BrowserItem[] getPath()
  {
    Vector path = new Vector();
    BrowserItem itemAdd = this;
    while (itemAdd != null) {
      path.add(itemAdd);
      itemAdd = itemAdd.getParent();
    }
    int size = path.size();
    BrowserItem[] array = new BrowserItem[size];
    for (int i = 0; i < size; i++) {
      array[i] = (BrowserItem) path.elementAt(size - i - 1);
    }
    return array;
  }

  public String displayString()
  {
    return displayString(false);
  }

  /**
   * Chooses the label in this order: valid link identifier, the JavaScript text for scripted
   * nodes, the form test's own label, the unknown text (with a log) when there are no items, and
   * otherwise the first item's label.
   */
  public String displayString(boolean bFullURL)
  {
    AuxFormTest test = (AuxFormTest) getData(FORMTEST);
    String display = null;
    if (identifier != null && identifier.isValidLink()) {
      display = identifier.toString();
    } else if (isScripted()) {
      display = STR_JAVA_SCRIPT;
    } else if (test != null) {
      display = test.displayString();
    } else if (items == null || items.length == 0) {
      AppLogger.firewall("!");
      display = STR_UNKNOWN;
    } else {
      display = items[0].displayString(bFullURL);
    }
    return display;
  }

  public void add(BrowserItem item)
  {
    int index = (children != null) ? children.size() : 0;
    add(item, index);
  }

  /**
   * An index at or past the end appends the item. A smaller index inserts it and shifts later
   * children right. The item's parent link is not touched here.
   */
  public void add(BrowserItem item, int index)
  {
    if (children == null) {
      children = new Vector<>();
    }
    if (index >= children.size()) {
      children.add(item);
    } else {
      children.insertElementAt(item, index);
    }
  }

  /**
   * Sets the back-link, then copies into a one-larger array. For example, two items become an
   * array of three with the new item at index 2.
   */
  public void add(PathItem item)
  {
    item.bi = this;
    if (items != null) {
      PathItem ni[] = new PathItem[items.length + 1];
      for (int i = 0; i < items.length; i++) {
        ni[i] = items[i];
      }
      ni[items.length] = item;
      items = ni;
      return;
    } else {
      items = new PathItem[1];
    }
    items[0] = item;
  }

  /**
   * The root is depth 0, and each step up adds 1.
   */
  public int getDepth()
  {
    if (parent == null) {
      return 0;
    } else {
      return 1 + parent.getDepth();
    }
  }

  /**
   * Counts the parent steps from this node up to ancestor, so it returns 0 when ancestor is this
   * node. It returns -1 and logs when ancestor is not on the chain.
   */
  public int getDistance(BrowserItem ancestor)
  {
    int d = 0;
    for (BrowserItem node = this; node != null; node = node.getParent()) {
      if (node == ancestor) {
        return d;
      }
      d++;
    }
    // ancestor is not in my hierarchy
    AppLogger.firewall("!");
    return -1;
  }

  public PathItem getFirstItem()
  {
    if (items == null || items.length == 0) {
      return null;
    }
    return items[0];
  }

  /**
   * Unlike getFirstItem, this returns null for scripted and form-test nodes even when they have
   * items, so every check built on the key item skips those nodes.
   */
  public PathItem getKeyItem()
  {
    if (items == null) {
      return null;
    }
    if (!isScripted() && !isFormTest()) {
      return items[0];
    } else {
      return null;
    }
  }

  /**
   * Only the first item's removed state decides; later items are ignored.
   */
  public boolean isInvalid()
  {
    if (items == null) {
      return false;
    }
    if (items[0].isRemoved()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the "frames" snapshot of the nearest node, starting with this one and moving up toward
   * the root.
   */
  public BrowserSnapshot getSnapshot()
  {
    BrowserItem node = this;
    while (node != null) {
      BrowserSnapshot snapshot = (BrowserSnapshot) node.getData("frames");
      if (snapshot != null) {
        return snapshot;
      }
      node = node.parent;
    }
    return null;
  }

  public AuxDataVector getFormList()
  {
    return (AuxDataVector) getData(PATHFORMS);
  }

  /**
   * A null vector removes the key, so getFormList returns null rather than an empty list
   * afterwards.
   */
  public void setFormList(AuxDataVector vec)
  {
    if (vec == null) {
      clearData(PATHFORMS);
    } else {
      putData(PATHFORMS, vec);
    }
  }

  public SignedFormData getFormData(BrowserContainer c)
  {
    AuxDataVector vec = getFormList();
    if (vec == null) {
      return null;
    }
    return _getFormData(vec, c.signature());
  }

  public SignedFormData getFormData(String sig)
  {
    AuxDataVector vec = getFormList();
    if (vec == null) {
      return null;
    }
    return _getFormData(vec, sig);
  }

  /**
   * Returns the first entry whose signature equals sig. sig must be non-null because it is the
   * receiver of equals.
   */
  private SignedFormData _getFormData(AuxDataVector vec, String sig)
  {
    for (Iterator it = vec.iterator(); it.hasNext();) {
      SignedFormData data = (SignedFormData) it.next();
      if (sig.equals(data.getSignature())) {
        return data;
      }
    }
    return null;
  }

  /**
   * Flattens the forms of every FormData entry into one enumeration, and returns an empty
   * enumeration rather than null.
   */
  public Enumeration getForms()
  {
    Vector v = getFormVector();
    if (v == null) {
      return new EmptyEnumeration();
    } else {
      return v.elements();
    }
  }

  /**
   * Skips entries with no forms and returns null, not an empty vector, when none of them hold a
   * form.
   */
  public Vector getFormVector()
  {
    Vector v = null;
    AuxDataVector vec = getFormList();
    if (vec != null) {
      FormData data;
      for (Iterator it = vec.iterator(); it.hasNext();) {
        data = (FormData) it.next();
        if (data.size() > 0) {
          if (v == null) {
            v = new Vector();
          }
          for (Iterator formIt = data.iterator(); formIt.hasNext();) {
            v.add(formIt.next());
          }
        }
      }
    }
    return v;
  }

  public boolean hasForms()
  {
    AuxDataVector v = getFormList();
    if (v != null) {
      for (Iterator it = v.iterator(); it.hasNext();) {
        FormData data = (FormData) it.next();
        if (data.size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * For these flags only the presence of the key counts; the stored value is never inspected.
   */
  public boolean isFormTest()
  {
    if (getData(NL_BROWSERFORMTEST) != null) {
      return true;
    }
    return false;
  }

  public boolean isMailTo()
  {
    PathItem key = getKeyItem();
    if (key != null && key.isMailTo()) {
      return true;
    }
    return false;
  }

  public boolean isScripted()
  {
    if (getData(PATHSCRIPT) != null) {
      return true;
    }
    return false;
  }

  public boolean isAddedManually()
  {
    if (getData(JUMPLINK) != null) {
      return true;
    }
    return false;
  }

  /**
   * Stores WebItem.PERSISTENT_TRUE as a marker; isAddedManually only checks that the key exists.
   */
  public void setAddedManually()
  {
    putData(JUMPLINK, WebItem.PERSISTENT_TRUE);
  }

  public void unsetAddedManually()
  {
    clearData(JUMPLINK);
  }

  public boolean isBlocked()
  {
    if (getData(PATHBLOCK) != null) {
      return true;
    }
    return false;
  }

  /**
   * Dropping the cached "component" makes the tree rebuild this node's element. The refresh itself
   * is queued on the Swing thread, and nothing is queued when there is no console or path tree.
   */
  public void iconStateChanged()
  {
    clearData("component"); // NORES // force recreation of tree element if
    // necessary
    final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console == null) {
      return;
    }
    final PathTree tree = console.getPathTree();
    if (tree != null) {
      SwingUtil.invokeSoonest(new Runnable() {
        public void run()
        {
          SiteTreeUtil.refreshTree(console, tree, BrowserItem.this);
        }
      });
    }
  }

  /**
   * Decided by the key item, so scripted and form-test nodes always report false.
   */
  public boolean isUntested()
  {
    PathItem key = getKeyItem();
    if (key == null) {
      return false;
    }
    return key.isUntested();
  }

  /**
   * The enumeration reads the items field on each call, so it follows the array the node holds at
   * that moment.
   */
  public Enumeration getItems()
  {
    if (items == null) {
      return new EmptyEnumeration();
    }
    return new Enumeration() {
      int ct = 0;

      public boolean hasMoreElements()
      {
        if (ct < items.length) {
          return true;
        }
        return false;
      }

      public Object nextElement()
      {
        return items[ct++];
      }
    };
  }

  public PathItem[] getPathItems()
  {
    return items;
  }

  /***
   * Returns 'true' if another child has the same key item as 'bi' with the
   * same important arguments.
   */
public boolean hasChildLike(BrowserItem bi)
  {
    if (children == null) {
      return false;
    }
    if (bi == null || bi.getParent() != this) {
      return false;
    }
    PathItem pKey = bi.getKeyItem();
    if (pKey == null) {
      return false;
    }
    BrowserItem child;
    PathItem cKey;
    for (Iterator it = children.iterator(); it.hasNext();) {
      child = (BrowserItem) it.next();
      cKey = child.getKeyItem();
      if (child == bi) {
        continue;
      }
      if (cKey != null && pKey.getItem() == cKey.getItem() &&
          ScriptItem.sameImportantArgs(pKey.getItem(), pKey.getArg(),
              cKey.getArg()))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Gives this node's position among its siblings. Roots use the project's path manager instead.
   * The result is -1 when the node is not found.
   */
  public int getId()
  {
    if (parent == null) {
      WebProject project = getProject();
      PathManager paths = project.getPaths();
      return paths.indexOf(this);
    } else {
      return parent.indexOf(this);
    }
  }

  public int indexOf(BrowserItem child)
  {
    if (children == null) {
      return -1;
    }
    return children.indexOf(child);
  }

  /**
   * Throws when this node has no children, because the vector is then null.
   */
  public BrowserItem elementAt(int i)
  {
    return children.elementAt(i);
  }

  /**
   * Blocked nodes count as success without running anything. A ToolCounter triggers a dry run that
   * only asks ToolUtil whether each item would succeed: this node's items, and every ancestor's as
   * well when the batch is recursive. Otherwise a PathWalker replays the path up to this node.
   */
  public boolean iterate(com.ellelia.tool.Tool tool,
    com.ellelia.tool.BatchContext batch, com.ellelia.api.Context context)
    throws InterruptedException
  {
    boolean ret = true;
    if (isBlocked()) {
      return true;
    }
    boolean dryrun = false;
    if (tool instanceof com.ellelia.gui.ToolCounter) {
      dryrun = true;
    }
    if (dryrun) {
      BrowserItem bi = this;
      while (bi != null) {
        if (bi.items != null) {
          for (int i = 0; i < bi.items.length; i++) {
            boolean succeed = com.ellelia.tool.ToolUtil.isSuccess(tool,
                bi.items[i], batch, context);
            if (!succeed) {
              ret = false;
            }
          }
        }
        if (batch.isRecursive()) {
          bi = bi.getParent();
        } else {
          bi = null;
        }
      }
      return ret;
    }
    PathWalker pw = null;
    // Batches that collect error output get the reporting walker, so missing required items reach
    // them (see cleanupScanning).
    if (batch instanceof ErrorOutputBatchContext) {
      pw = new ErrorReportingPathWalker(getProject(), context,
          (ErrorOutputBatchContext) batch);
    } else {
      pw = new PathWalker(getProject(), context);
    }
    pw.useLock = false;
    pw.toolHook = tool;
    pw.toolBatchContext = batch;
    // A non-recursive batch limits the tool to this node's own items while the walker still loads
    // the ancestors.
    if (!batch.isRecursive()) {
      pw.toolRestrict = this;
    }
    ret = pw.applyPath(this);
    return ret;
  }

  public boolean hasNestedItems()
  {
    if (parent != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Compares only PathItems, and by identity. Recursion walks up through the ancestors, never down
   * into the children.
   */
  public boolean contains(com.ellelia.tool.ToolUsable usable, boolean recurse)
  {
    if (usable instanceof PathItem) {
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          if (usable == items[i]) {
            return true;
          }
        }
      }
      if (parent != null && recurse) {
        return parent.contains(usable, recurse);
      }
    }
    return false;
  }

  public Vector<String> getArguments()
  {
    return null;
  }

  /**
   * A path counts as one group of size 1 in batch tools.
   */
  public boolean isGroup()
  {
    return true;
  }

  public int getGroupSize()
  {
    return 1;
  }

  public String getGroupName(boolean plural)
  {
    return (plural ? STR_PATHS : STR_PATH);
  }

  public String getChildrenName(boolean plural)
  {
    return (plural ? STR_PATH_ITEMS : STR_PATH_ITEM);
  }

  public String toString()
  {
    return displayString();
  }

  public boolean isExpandable()
  {
    if (items != null && items.length > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * An absent LAYOUT key means LAYOUT_1_SIMPLE.
   */
  public int getLayout()
  {
    AuxInteger data = (AuxInteger) getData(LAYOUT);
    if (data == null) {
      return LAYOUT_1_SIMPLE;
    } else {
      return data.getValue();
    }
  }

  /**
   * A context of size above 1 maps to LAYOUT_2_FRAME or LAYOUT_2_SIMPLE depending on frames. A
   * single context maps to LAYOUT_1_SIMPLE when simple and LAYOUT_1_FRAME otherwise.
   */
  public void setLayout(BrowserContext context)
  {
    if (context.size() > 1) {
      if (context.hasFrames()) {
        setLayout(LAYOUT_2_FRAME);
      } else {
        setLayout(LAYOUT_2_SIMPLE);
      }
    } else {
      if (context.isSimple()) {
        setLayout(LAYOUT_1_SIMPLE);
      } else {
        setLayout(LAYOUT_1_FRAME);
      }
    }
  }

  /**
   * Storing the default removes the key, which keeps the aux store small.
   */
  public void setLayout(int type)
  {
    if (type == LAYOUT_1_SIMPLE) {
      clearData(LAYOUT);
    } else {
      putData(LAYOUT, new AuxInteger(type));
    }
  }

  /**
   * Reuses an item still marked "SCANNING" when it is a WriteItem for the same underlying item
   * with equal text, and prepares it to open again. Otherwise it builds a new WriteItem for this
   * node.
   */
  PathItem scan(WebItem item, String text)
  {
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        if (items[i] instanceof WriteItem &&
            items[i].getData("SCANNING") != null &&
            items[i].getItem() == item.getItem() &&
            ((WriteItem) items[i]).getText().equals(text))
        {
          items[i].prepareToOpen();
          return items[i];
        }
      }
    }
    return new WriteItem(this, item, text);
  }

  /**
   * Matches the request against items still marked "SCANNING". The first pass takes, in array
   * order, the first item that satisfies its branch. If nothing matches, a second pass tries
   * redirects. A reused item gets the new referrer, arguments and post data; otherwise a new
   * PathItem is created.
   */
  PathItem scan(StaticItem item, String args, String post, String referrer,
    boolean updateFirstItem)
  {
    PathItem pi;
    if (items != null) {
      pi = null;
      for (int i = 0; i < items.length; i++) {
        if (items[i].getData("SCANNING") != null) {
          // With updateFirstItem, the first item is reused whatever it pointed at, and it is
          // retargeted to the new WebItem.
          if (i == 0 && updateFirstItem) {
            pi = items[i];
            pi.setItem(item);
            break;
          } else if (items[i].getItem() == item) {
            // The same WebItem matches only when the argument names and post-data names agree.
            // Argument values may differ.
            if (ArgumentVariable.sameArgNames(items[i].getArg(), args) &&
                ArgumentVariable.sameArgNames(items[i].getPostData(), post)) {
              pi = items[i];
              break;
            }
          } else if (item instanceof WebDirectory) {
            String itemUrl = item.getURL();
            if (itemUrl.endsWith("/")) { // NORES
              itemUrl = itemUrl.substring(0, itemUrl.length() - 1);
            }
            if (itemUrl.equals(items[i].getItem().getURL())) {
              pi = items[i];
              break;
            }
          } else if (items[i].getItem() == null) {
            String url = items[i].getURL();
            if (url != null) {
              String piArgs = null;
              int idx = SiteUtil.findURLArguments(url);
              if (idx > -1) {
                piArgs = url.substring(idx);
                url = url.substring(0, idx);
              }
              if (item.getURL().equals(url) &&
                  ArgumentVariable.sameArgNames(piArgs, args) &&
                  ArgumentVariable.sameArgNames(items[i].getPostData(), post))
              {
                pi = items[i];
                pi.setItem(item);
                break;
              }
            }
          }
        }
      }
      // Starts at index 1 because it looks at the previous item. If item i-1 redirected to
      // "/next?x=1" and the request is "/next" with args "?x=1", item i is reused.
      if (pi == null) {
        for (int i = 1; i < items.length; i++) {
          if (items[i].getData("SCANNING") != null) {
            String parentRedirect = items[i - 1].getRedirect();
            if (parentRedirect != null) {
              String url = item.getURL();
              if (args != null) {
                url += args;
              }
              if (parentRedirect.equals(url)) {
                pi = items[i];
                pi.setItem(item);
                break;
              }
            }
          }
        }
      }
      if (pi != null) {
        pi.putData("referrer", new AuxString(referrer)); // NORES
        pi.prepareToOpen();
        pi.setArg(args);
        pi.setPostData(post);
        return pi;
      }
    }
    // Regression info saved earlier for a matching item is reclaimed. If there is none, and the
    // node does not depend on a data source and already has regression controls, a fresh
    // RegressionInfo is attached.
    pi = new PathItem(this, item);
    pi.putData("referrer", new AuxString(referrer)); // NORES
    pi.setArg(args);
    pi.setPostData(post);
    RegressionInfo info = getRegressionInfo(pi);
    if (info == null && !dependsOnDataSource() && hasRegressionControls()) {
      info = new RegressionInfo();
    }
    pi.putData("RegressionTests", info); // NORES
    return pi;
  }

  /**
   * Runs after a walk. Items still marked "SCANNING" were not revisited. Required ones stay and
   * are flagged MISSING and reported. Optional ones have their regression info saved to this node
   * and are removed. Revisited items lose MISSING and are marked intermediate when the walker did
   * not load them.
   */
  void cleanupScanning(PathWalker walker)
  {
    if (items == null) {
      return;
    }
    int ct = 0;
    for (int i = 0; i < items.length; i++) {
      if (items[i].getData("SCANNING") != null) {
        if (items[i].isRequired()) {
          items[i].putData("MISSING", WebItem.PERSISTENT_TRUE);
          RegressionInfo info = RegressionInfo.getInfo(items[i], false);
          if (info == null) {
            AppLogger.firewall(NL_REQUIRED_ITEM +
                items[i].displayString() + NL_DOES_NOT_HAVE);
          } else {
            info.setStatus(2);
          }
          if (walker instanceof ErrorReportingPathWalker) {
            ((ErrorReportingPathWalker) walker).reportMissingRequiredItem(
                this, items[i]);
          }
        } else {
          saveRegressionInfo(items[i]);
          ct++;
        }
      } else {
        items[i].clearData("MISSING");
        items[i].setIntermediate(!walker.isLoaded(items[i]));
      }
    }
    // ct counts the optional unvisited items. For example, [A visited, B optional unvisited, C
    // required unvisited] gives ct=1 and the new array [A, C]. If every item is removed, items
    // becomes null.
    if (ct > 0)
    {
      if (items.length != ct) {
        PathItem nitems[] = new PathItem[items.length - ct];
        for (int i = 0, j = 0; i < items.length; i++) {
          if (items[i].getData("SCANNING") == null ||
              items[i].isRequired()) {
            nitems[j++] = items[i];
          }
        }
        items = nitems;
      } else {
        items = null;
      }
      // Forces the tree element to be rebuilt because the item list changed.
      clearData("component"); // NORES
    }
  }

  /**
   * Finds the signed data that holds the form and resolves its origin. It logs and returns null
   * when no entry holds the form or there is no form list.
   */
  public PathItem getOrigin(Form form)
  {
    AuxDataVector vec = getFormList();
    if (vec != null) {
      for (Iterator it = vec.iterator(); it.hasNext();) {
        SignedFormData data = (SignedFormData) it.next();
        if (data.contains(form)) {
          return getOrigin(data);
        }
      }
      AppLogger.firewall("!");
      return null;
    } else {
      AppLogger.firewall("!");
      return null;
    }
  }

/**
 * A missing match is expected only when this node is marked UNTESTED; in every other case it is
 * logged.
 */
public SignedFormData lookupData(Form form)
  {
    AuxDataVector vec = getFormList();
    if (vec != null) {
      for (Iterator it = vec.iterator(); it.hasNext();) {
        SignedFormData data = (SignedFormData) it.next();
        if (data.contains(form)) {
          return data;
        }
      }
    }
    if (getData(UNTESTED) == null) {
      AppLogger.firewall("!");
    }
    return null;
  }

  /**
   * A null id means the form came from this node's key item. A negative depth goes straight to the
   * brute-force search. Otherwise it climbs depth parents and matches that node's items by base
   * URL and important arguments. Every failure falls back to the brute-force search.
   */
  public PathItem getOrigin(SignedFormData sig)
  {
    if (sig.getId() == null) {
      return getKeyItem();
    } else if (sig.getDepth() < 0) {
      AppLogger.firewall("!");
      return getOriginBruteforce(sig.getId());
    } else {
      BrowserItem target = this;
      for (int i = 0; i < sig.getDepth(); i++) {
        target = target.getParent();
        if (target == null) {
          break;
        }
      }
      if (target != null && target.items != null) {
        String id, s1, arg1, base1, arg2, base2;
        int idx;
        id = sig.getId();
        // Scans from the last item back, so the most recently loaded page with a matching URL
        // wins.
        for (int i = target.items.length - 1; i >= 0; i--) {
          s1 = target.items[i].displayString();
          idx = SiteUtil.findURLArguments(s1);
          base1 = ((idx != -1) ? s1.substring(0, idx) : s1);
          arg1 = ((idx != -1) ? s1.substring(idx) : null);
          idx = SiteUtil.findURLArguments(id);
          base2 = ((idx != -1) ? id.substring(0, idx) : id);
          arg2 = ((idx != -1) ? id.substring(idx) : null);
          if (base1.equals(base2)) {
            if (DynamicItem.sameImportantArgs(target.items[i].getItem(), arg1,
                arg2)) {
              return target.items[i];
            }
          }
        }
      }
    }
    AppLogger.firewall(NL_BRUTEFORCE);
    return getOriginBruteforce(sig.getId());
  }

  /***
   * Matches the id against the items of this item and its ancestors.
   */
private PathItem getOriginBruteforce(String id)
  {
    if (items != null) {
      for (int i = items.length - 1; i >= 0; i--) {
        if (id.equals(items[i].displayString().replace('\\', '/'))) {
          return items[i];
        }
      }
    }
    if (parent != null) {
      return parent.getOriginBruteforce(id);
    }
    return null;
  }

  public boolean isPathDependent()
  {
    return false;
  }

  /**
   * Looks for a WebProject among the enclosing branches and falls back to the application's
   * current project. It can return null when neither exists.
   */
  public WebProject getProject()
  {
    WebProject project = (WebProject) BranchUtil.getBranch(this,
        WebProject.class);
    if (project == null) {
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      project = (app != null) ? app.getProject() : null;
    }
    return project;
  }

  /**
   * Yields root first, like getPath, but as an enumeration.
   */
  public Enumeration getPathElements()
  {
    Vector v = new Vector();
    for (BrowserItem node = this; node != null; node = node.getParent()) {
      v.add(node);
    }
    return new ReverseEnumerator(v);
  }

public boolean hasAlias()
  {
    if (getKeyItem() != null && !isExpandable()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Object.toString yields "ClassName@hash"; keeping the text from the '@' gives an identity tag
   * for this instance.
   */
  public String address()
  {
    String text = super.toString();
    return text.substring(text.indexOf('@'));
  }

  public javax.swing.Icon getIcon()
  {
    return App.getAppIcon(getIconName());
  }

  /**
   * A broken key item overrides the layout icon. An unknown layout value yields null.
   */
  public String getIconName()
  {
    PathItem key = getKeyItem();
    if (key != null && key.isBroken()) {
      return NL_BROKEN;
    }
    switch (getLayout()) {
    case LAYOUT_1_SIMPLE:
      return NL_BROWSERITEM;
    case LAYOUT_2_SIMPLE:
      return NL_MULTIBROWSERITEM;
    case LAYOUT_1_FRAME:
      return NL_BROWSERITEM2;
    case LAYOUT_2_FRAME:
      return NL_MULTIBROWSERITEM2;
    default:
      return null;
    }
  }

  /**
   * The test id comes from the parent's signed data that holds the form, and stays null when none
   * does. Any existing form test on this node is replaced, and the parent must be non-null.
   */
  private void setForm(Form form, String name, MonkeyTest test)
  {
    SignedFormData data;
    String id;
    data = parent.lookupData(form);
    id = null;
    if (data != null) {
      id = data.getId();
    }
    putData(FORMTEST, new AuxFormTest(form, id, name, test));
  }

  /**
   * Copies the test onto this node, then removes it from the form, so the test moves rather than
   * being duplicated.
   */
  public void stealTest(Form form, FormTest test)
  {
    copyTest(form, test);
    form.removeTest(test);
  }

  /***
   * @param keepName -
   *                ignored
   */
public void stealTest(Form form, FormTest test, boolean keepName)
  {
    String name = getTestName();
    setForm(form, name, MonkeyTest.copyTest(form, test));
    form.removeTest(test);
  }

  /**
   * The name is made unique among the parent's children by the form. The original test stays on
   * the form.
   */
  private void copyTest(Form form, FormTest test)
  {
    String name = form.getUniqueTestName(parent, test.getName());
    setForm(form, name, MonkeyTest.copyTest(form, test));
  }

  /**
   * The test is copied from the form from, but it is attached to this node under form.
   */
  public void copyTest(Form form, Form from, FormTest test)
  {
    String name = form.getUniqueTestName(parent, test.getName());
    setForm(form, name, MonkeyTest.copyTest(from, test));
  }

  /***
   * Finds a provider and a form that best match the FormTest. Matching names
   * are best, preferring a form with the same action; mismatched names are
   * second best. If a collector is supplied, errors are reported there.
   */
public FormResult getForm(Collection providers,
    FormErrorCollector collector)
  {
    boolean hasFormWithName = false;
    FormProvider data;
    FormResult result;
    FormResult bestFormResult;
    Iterator it = providers.iterator();
    Vector possibleMatches = new Vector();
    while (it.hasNext()) {
      data = (FormProvider) it.next();
      for (Iterator formIt = data.getFormIterator(); formIt.hasNext();) {
        Form form = (Form) formIt.next();
        if (form.getName().equals(getFormName())) {
          hasFormWithName = true;
        }
      }
      result = getFormResult(data, true, collector);
      if (result != null) {
        possibleMatches.add(result);
      }
    }
    bestFormResult = null;
    Iterator matches = possibleMatches.iterator();
    if (matches.hasNext())
    {
      bestFormResult = (FormResult) matches.next();
      FormSignature fs = getFormSignature();
      String actionFromTest = (fs != null) ? fs.getAction() : null;
      while (matches.hasNext())
      {
        FormResult currentFormResult = (FormResult) matches.next();
        Form currentForm = currentFormResult.getForm();
        if (currentForm != null && StringUtil.equals(actionFromTest,
            currentForm.getAction()))
        {
          bestFormResult = currentFormResult;
          break;
        }
      }
    }
    if (bestFormResult != null) {
      return bestFormResult;
    }

    it = providers.iterator();
    while (it.hasNext()) {
      data = (FormProvider) it.next();
      result = getFormResult(data, false, null);
      if (result != null) {
        return result;
      }
    }
    // The name error is reported only when no provider has a form with the test's name at all, not
    // merely when nothing matched.
    if (!hasFormWithName &&
        collector != null) {
      collector.report(WebtoolConstants.get("the.form.named.compound",
          getFormName()));
    }
    return null;
  }

  /**
   * Needs a form test with a MonkeyTest, because mt is dereferenced. Whether the name was already
   * checked is passed on to matchPossible.
   */
  private boolean formMatches(Form form,
    boolean checkFormName, FormErrorCollector collector)
  {
    if (checkFormName && !StringUtil.equals(form.getName(), getFormName())) {
      return false;
    }
    MonkeyTest mt = getTest();
    FormSignature fs = getFormSignature();
    return mt.matchPossible(fs, form, !checkFormName, collector);
  }

  private FormResult getFormResult(FormProvider provider,
    boolean checkFormName, FormErrorCollector collector)
  {
    Form form;
    for (Iterator it = provider.getFormIterator(); it.hasNext();) {
      form = (Form) it.next();
      if (formMatches(form, checkFormName, collector)) {
        return new FormResult(provider, form);
      }
    }
    return null;
  }

  public Form getForm()
  {
    return getForm((FormErrorCollector) null);
  }

  /**
   * Searches the parent's form list, so it requires a parent. It reports STR_NO_FORMS when that
   * list is missing.
   */
  public Form getForm(FormErrorCollector collector)
  {
    AuxDataVector forms = parent.getFormList();
    if (forms == null) {
      if (collector != null) {
        collector.report(STR_NO_FORMS);
      }
      return null;
    }
    FormResult result = getForm(forms.getVector(), collector);
    if (result != null) {
      return result.getForm();
    } else {
      return null;
    }
  }

  /**
   * Same search as getForm, but without a collector, so failures are not reported.
   */
  public FormResult getFormResult()
  {
    AuxDataVector forms = parent.getFormList();
    if (forms != null) {
      return getForm(forms.getVector(), null);
    } else {
      return null;
    }
  }

  public AuxFormTest getAuxFormTest()
  {
    return (AuxFormTest) getData(NL_BROWSERFORMTEST);
  }

  public MonkeyTest getTest()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft == null) {
      return null;
    } else {
      return aft.getTest();
    }
  }

  public String getFormName()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft == null) {
      return null;
    } else {
      return aft.getForm();
    }
  }

  public FormSignature getFormSignature()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft == null) {
      return null;
    } else {
      return aft.getSignature();
    }
  }

  public void setFormSignature(FormSignature sig)
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft != null) {
      aft.setSignature(sig);
    }
  }

  public String getFormId()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft == null) {
      return null;
    } else {
      return aft.getId();
    }
  }

  public String getTestName()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft == null) {
      return null;
    } else {
      return aft.getTestName();
    }
  }

  /**
   * Logs when this node is not a form test, because there is no entry to rename.
   */
  public void setTestName(String name)
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft != null) {
      aft.setTestName(name);
    } else {
      AppLogger.firewall("");
    }
  }

  /***
   * true if no sibling has the same form name and the given test name
   */
public boolean nameIsOk(String test)
  {
    String name = getFormName();
    Vector v = parent.getChildren();
    if (v != null) {
      BrowserItem sibling;
      for (Iterator it = v.iterator(); it.hasNext();) {
        sibling = (BrowserItem) it.next();
        if (sibling == this) {
          continue;
        }
        if (StringUtil.equals(sibling.getFormName(), name) &&
            StringUtil.equals(sibling.getTestName(), test)) {
          return false;
        }
      }
    }
    return true;
  }

  /***
   * true if no child has the given form name and test name
   */
public boolean nameIsOk(String form, String test)
  {
    Vector v = getChildren();
    if (v != null) {
      BrowserItem child;
      for (Iterator it = v.iterator(); it.hasNext();) {
        child = (BrowserItem) it.next();
        if (StringUtil.equals(child.getFormName(), form) &&
            StringUtil.equals(child.getTestName(), test)) {
          return false;
        }
      }
    }
    return true;
  }

  public int getUniqueId()
  {
    return uniqueId;
  }

  public void setUniqueId(int id)
  {
    this.uniqueId = id;
  }

  /**
   * Returns null unless the tools entry exists and its before method is switched on.
   * getRunAfterMethod follows the same rule.
   */
  public MethodTool getRunBeforeMethod()
  {
    AuxBrowserTools abt = (AuxBrowserTools) getData(AUXTOOLS);
    if (abt != null && abt.useRunBeforeMethod()) {
      return abt.getRunBeforeMethod();
    }
    return null;
  }

  public MethodTool getRunAfterMethod()
  {
    AuxBrowserTools abt = (AuxBrowserTools) getData(AUXTOOLS);
    if (abt != null && abt.useRunAfterMethod()) {
      return abt.getRunAfterMethod();
    }
    return null;
  }

  public java.util.Iterator getEnabledActions()
  {
    AuxBrowserTools abt = (AuxBrowserTools) getData(AUXTOOLS);
    if (abt != null && abt.useActions()) {
      return abt.getEnabledActions();
    } else {
      return new EmptyIterator();
    }
  }

  /**
   * Returns all actions, enabled or not, and a fresh empty vector when no tools are set.
   */
  public java.util.Vector getActions()
  {
    AuxBrowserTools abt = (AuxBrowserTools) getData(AUXTOOLS);
    if (abt == null) {
      return new Vector();
    } else {
      return abt.getActions();
    }
  }

  /**
   * With no actions and no methods, the whole tools entry is removed, including its use and
   * terminate flags. Otherwise the existing entry is updated in place or created.
   */
  public void setTools(MethodTool before, boolean useBefore,
    MethodTool after, boolean useAfter, Enumeration actions,
    boolean useActions, boolean beforeTerminates, boolean afterTerminates)
  {
    if (!actions.hasMoreElements() && after == null && before == null) {
      clearData(AUXTOOLS);
    } else {
      AuxBrowserTools abt = (AuxBrowserTools) getData(AUXTOOLS);
      if (abt == null) {
        abt = new AuxBrowserTools();
        putData(AUXTOOLS, abt);
      }
      abt.setRunBeforeMethod(before, useBefore);
      abt.setRunAfterMethod(after, useAfter);
      abt.setActions(actions, useActions);
      abt.setBeforeMethodTerminatesPath(beforeTerminates);
      abt.setAfterMethodTerminatesPath(afterTerminates);
    }
  }

  public AuxBrowserTools getTools()
  {
    return (AuxBrowserTools) getData(AUXTOOLS);
  }

  /**
   * True for a form test whose MonkeyTest is missing. resolve uses this to report that a repair
   * pass is needed.
   */
  boolean needsRepair()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    if (aft != null && aft.getTest() == null) {
      return true;
    }
    return false;
  }

  /**
   * A node that cannot be repaired is removed from its parent, and its subtree is not visited.
   * Children are iterated over a copy because a child may remove itself from this vector.
   */
  public void repair()
  {
    if (needsRepair() && !_repair()) {
      parent.remove(this);
      return;
    }
    if (children != null) {
      for (Iterator it = new Vector<>(children).iterator(); it.hasNext();) {
        BrowserItem child = (BrowserItem) it.next();
        child.repair();
      }
    }
  }

  /**
   * Looks in the parent's signed form data for the page the test came from, then for the form by
   * name and the test by name. On success it moves the test onto this node and takes the form's
   * signature. It is only called after needsRepair, so the form-test entry exists.
   */
  boolean _repair()
  {
    AuxFormTest aft = (AuxFormTest) getData(FORMTEST);
    AuxDataVector v = parent.getFormList();
    if (v == null) {
      AppLogger.firewall(NL_FORM_INVOKED_BUT + aft);
      return false;
    }
    String formId = aft.getId();
    SignedFormData data;
    for (Iterator it = v.iterator(); it.hasNext();) {
      data = (SignedFormData) it.next();
      // value based filter - must pick the same baseline URL and the same
      // important arguments
      if (formId != null && data.getId() != null &&
          !StringUtil.equals(formId, data.getId()))
      {
        String url1 = formId;
        String url2 = data.getId();
        int idx = SiteUtil.findURLArguments(url1);
        String base1 = ((idx != -1) ? url1.substring(0, idx) : url1);
        String arg1 = ((idx != -1) ? url1.substring(idx) : null);
        idx = SiteUtil.findURLArguments(url2);
        String base2 = ((idx != -1) ? url2.substring(0, idx) : url2);
        String arg2 = ((idx != -1) ? url2.substring(idx) : null);
        if (!base1.equals(base2)) {
          continue;
        }
        PathItem origin = parent.getOrigin(data);
        if (origin != null &&
            !ScriptItem.sameImportantArgs(origin.getItem(), arg1, arg2)) {
          continue;
        }
      }
      // look for the Form with same name
      Form f = data.lookup(aft.getForm());
      if (f != null) {
        // look for the same index
        String name = aft.getTestName();
        FormTest test;
        int id = f.lookupId(name);
        if (id >= 0) {
          test = f.getFormTest(id);
          aft.setSignature(f.getSignature());
          aft.test = MonkeyTest.copyTest(f, test);
          aft.test.setParentBranch(aft);
          f.removeTest(test);
          return true;
        }
      }
    }
    AppLogger.firewall(NL_GET_FORM_JUST_FAILED);
    return false;
  }

  /**
   * Gives this node and every descendant a fresh id from the project. paste calls it so a pasted
   * copy does not share ids with its source.
   */
  public void generateUniqueId(WebProject project)
  {
    this.uniqueId = project.getUniqueId();
    if (children != null) {
      for (Iterator it = children.iterator(); it.hasNext();) {
        BrowserItem child = (BrowserItem) it.next();
        child.generateUniqueId(project);
      }
    }
  }

  /**
   * A null or empty string removes the description instead of storing it.
   */
  public void setDescription(String str)
  {
    if (str != null && str.length() != 0) {
      putData(NL_DESCRIPTION, new AuxString(str));
    } else {
      clearData(NL_DESCRIPTION);
    }
  }

  public String getDescription()
  {
    Object desc = getData(NL_DESCRIPTION);
    if (desc instanceof AuxString) {
      return ((AuxString) desc).getValue();
    }
    return null;
  }

  /**
   * The value is trimmed first, so input that is only whitespace clears the entry.
   */
  public void setPRs(String prs)
  {
    if (prs != null) {
      prs = prs.trim();
    }
    if (prs != null && prs.length() != 0) {
      putData(NL_PR, new AuxString(prs));
    } else {
      clearData(NL_PR);
    }
  }

  public String getPRs()
  {
    Object desc = getData(NL_PR);
    if (desc instanceof AuxString) {
      return ((AuxString) desc).getValue();
    }
    return null;
  }

  /**
   * Splits on runs of commas, semicolons and whitespace. For example, "12, 34;56" gives [12, 34,
   * 56]. With nothing stored, the result is an empty vector.
   */
  public Vector<String> getPRVector()
  {
    String enteredPRs = getPRs();
    if (enteredPRs != null)
    {
      String[] prList = enteredPRs.split("(,|;|\\s)+");
      return new Vector<>(Arrays.asList(prList));
    }
    return new Vector<>();
  }

  /**
   * Legacy "comments" entry; readExternal moves it into the description for older records.
   */
  public String getComment()
  {
    AuxString s = (AuxString) getData("comments"); // NORES
    if (s != null) {
      return s.getValue();
    } else {
      return null;
    }
  }

  /**
   * Prefers the first line of the legacy comment. Without one, it builds a localized label from
   * the display string and the depth.
   */
  public String getFixedPathID()
  {
    String comment = getDisplayComment();
    if (comment != null && comment.length() > 0) {
      return comment;
    }
    return WebtoolConstants.get("depth.compound", displayString(),
        Integer.toString(getDepth()));
  }

  /**
   * Cuts at whichever of '\n' or '\r' comes first, then trims. For example, "abc\r\nxyz" has '\r'
   * at 3 before '\n' at 4, so the result is "abc".
   */
  protected String getDisplayComment()
  {
    String comment = getComment();
    if (comment != null) {
      int x = comment.indexOf('\n');
      int y = comment.indexOf('\r');
      if (x < 0 || y >= 0 && y < x) {
        x = y;
      }
      if (x >= 0) {
        comment = comment.substring(0, x);
      }
      comment = comment.trim();
      return comment;
    }
    return null;
  }

  public boolean dependsOnDataSource()
  {
    return dependsOnDataSource(true);
  }

  /**
   * A node depends on a data source when its form test names one, or when it is a manual jump link
   * whose key item's post data names one. With checkParents, the whole ancestor chain is checked,
   * because the parent call checks its own parents too.
   */
  public boolean dependsOnDataSource(boolean checkParents)
  {
    if (isFormTest()) {
      if (getTest().getDataSourceName() != null) {
        return true;
      }
    } else if (isAddedManually()) {
      PathItem keyItem = getKeyItem();
      if (keyItem != null) {
        PostData postData = keyItem.getPostData2();
        if (postData != null &&
            postData.getDataSourceName() != null) {
          return true;
        }
      }
    }
    if (checkParents &&
        parent != null) {
      return parent.dependsOnDataSource();
    } else {
      return false;
    }
  }

  /**
   * Ancestors are added first, so their sources come before this node's. Then come the form test
   * or the manual post data, the tools, and each item's extraction list.
   */
  public void addDataSources(com.ellelia.tool.TopBatchContext context)
  {
    if (parent != null) {
      parent.addDataSources(context);
    }
    if (isFormTest()) {
      MonkeyTest mt = getTest();
      if (mt != null) {
        mt.addDataSources(context);
      }
    } else if (isAddedManually()) {
      PathItem keyItem = getKeyItem();
      if (keyItem != null) {
        PostData postData = keyItem.getPostData2();
        if (postData != null) {
          postData.addDataSources(context);
        }
      }
    }
    AuxBrowserTools tools = getTools();
    if (tools != null) {
      tools.addDataSources(context);
    }
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        ExtractionList list = items[i].getExtractionList();
        if (list != null) {
          list.addDataSources(context);
        }
      }
    }
  }

  /**
   * Renames along the same sources as addDataSources, from the root down to this node. Descendants
   * are not visited.
   */
  public void dataSourceNameChanged(String oldName, String newName)
  {
    if (parent != null) {
      parent.dataSourceNameChanged(oldName, newName);
    }
    if (isFormTest()) {
      getTest().dataSourceNameChanged(oldName, newName);
    } else if (isAddedManually()) {
      PathItem keyItem = getKeyItem();
      if (keyItem != null) {
        PostData postData = keyItem.getPostData2();
        if (postData != null) {
          postData.dataSourceNameChanged(oldName, newName);
        }
      }
    }
    AuxBrowserTools tools = getTools();
    if (tools != null) {
      tools.dataSourceNameChanged(oldName, newName);
    }
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        ExtractionList list = items[i].getExtractionList();
        if (list != null) {
          list.dataSourceNameChanged(oldName, newName);
        }
      }
    }
  }

  public boolean directlyUsesDataSource(String name)
  {
    return false;
  }

  /**
   * Copies that are form tests or scripted nodes with no items take ids from this node's project.
   * Other copies must reach a site through their own top node, or the paste is cancelled with a
   * message. After that the copy is reparented, its icon is refreshed, and it is appended.
   */
  public void paste(BrowserItem copy)
  {
    copy.resolve(getProject());
    if ((copy.isFormTest() || copy.isScripted()) &&
        !copy.getItems().hasMoreElements()) {
      copy.generateUniqueId(getProject());
    } else {
      WebSite site = copy.getRoot();
      if (site == null) {
        AppLogger.showMessage(STR_PATH_ON_CLIPBOARD, JOptionPane.OK_OPTION);
        return;
      }
      copy.generateUniqueId(site.getProject());
    }
    copy.setParent(this);
    copy.iconStateChanged();
    add(copy);
  }

  /**
   * Any failure ends in null: no compatible flavor, the wrong payload type, or an exception, which
   * is logged.
   */
  public static BrowserItem getClipboardItem()
  {
    try {
      Transferable t = App.getApp().getClipboard();
      DataFlavor flavor = isCompatible(t);
      if (flavor == null) {
        return null;
      }
      Object data = t.getTransferData(flavor);
      if (!(data instanceof ClipboardItem)) {
        return null;
      }
      java.lang.Object pasteObj = ((ClipboardItem) data).getClipboardItem();
      if (!(pasteObj instanceof BrowserItem)) {
        return null;
      } else {
        return (BrowserItem) pasteObj;
      }
    } catch (Exception e) {
      AppLogger.firewall(e.getMessage());
      return null;
    }
  }

  /**
   * Delegates to a throwaway BrowserItemClipboardItem, which knows the accepted flavors.
   */
  public static DataFlavor isCompatible(Transferable t)
  {
    return new BrowserItemClipboardItem().isCompatible(t);
  }

  public DataFlavor canPaste(Transferable t)
  {
    return isCompatible(t);
  }

  public ClipboardItem getClipboardCopy()
  {
    return new BrowserItemClipboardItem(this);
  }

  /**
   * POST resolution runs only when the node is marked UNRESOLVED_FORMTEST, and the marker is
   * cleared either way. GET resolution takes the first GET form from which PathUtil builds a node,
   * and copies that node's form test. Matching POST forms are collected for either automatic
   * matching or a user dialog.
   */
  public boolean resolveFormTest(boolean isPost, PathWalker pathWalker)
  {
    if (isPost && getData(UNRESOLVED_FORMTEST) == null) {
      return false;
    }
    clearData(UNRESOLVED_FORMTEST);
    if (parent == null || getKeyItem() == null) {
      return false;
    }
    String url = getKeyItem().getURL();
    AuxDataVector vec = parent.getFormList();
    if (vec == null) {
      return false;
    }

    final Vector<Form> forms = new Vector<>();
    for (Iterator it = vec.iterator(); it.hasNext();) {
      SignedFormData data = (SignedFormData) it.next();
      if (data == null) {
        continue;
      }
      for (Iterator formIt = data.getFormIterator(); formIt.hasNext();) {
        Form form = (Form) formIt.next();
        if (isPost && form.getIsPost()) {
          String action = form.getAction();
          if (url != null && url.endsWith(action)) {
            forms.add(form);
          }
        } else if (!isPost && !form.getIsPost()) {
          BrowserItem bi = PathUtil.processForm(parent, form, url, null);
          if (bi != null) {
            putData(FORMTEST, (AuxFormTest) bi.getData(FORMTEST));
            return true;
          }
        }
      }
    }
    if (forms.size() == 0) {
      return false;
    }
    // When the walker skips all forms, an existing test with a matching signature is copied from
    // anywhere in the project, without asking the user.
    if (pathWalker.skipAllForms) {
      for (Iterator it = forms.iterator(); it.hasNext();) {
        if (findMatchingFormTest((Form) it.next())) {
          return true;
        }
      }
      return false;
    }
    // found valid Forms, but not the one(s) requested by this FormTest
    try {
      final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
      if (console == null) {
        return false;
      }
      // Runs on the Swing thread and waits, because it selects the node in the tree and may show
      // dialogs. The method returns true once the dialog flow finishes, whether or not a test was
      // attached.
      SwingUtil.invokeAndWait(new Runnable() {

        public void run()
        {
          PathTree tree = console.getPathTree();
          if (tree == null) {
            return;
          }
          TreePath treePath = tree.getTreePath(BrowserItem.this);
          tree.expandPath(treePath);
          tree.setSelectionPath(treePath);
          Form form = (Form) forms.elementAt(0);
          // Display a dialog box listing the possible forms to be tested
          if (forms.size() > 1) {
            form = (Form) JOptionPane.showInputDialog(
                console,
                WebtoolConstants.get("please.select.form.compound",
                    BrowserItem.this.displayString(),
                    Integer.toString(BrowserItem.this.getDepth())),
                STR_SELECT_FORM,
                JOptionPane.PLAIN_MESSAGE, null,
                forms.toArray(), form);
          }
          if (form != null) {
            if (pathWalker.skipForm(form)) {
              findMatchingFormTest(form);
            } else {
              FormDialog dialog;
              dialog = FormDialog.addNewTest(pathWalker, parent,
                  parent.getOrigin(form), form);
              // A confirmed dialog moves its new test onto this node. Cancelling falls back to
              // copying an existing matching test.
              if (dialog != null && (dialog.isOk())) {
                stealTest(form, dialog.getFormTest());
              } else {
                findMatchingFormTest(form);
              }
            }
          }
        }
      });
      return true;
    } catch (InterruptedException e) {
      AppLogger.logException(e);
    } catch (InvocationTargetException e) {
      AppLogger.logException(e);
    }
    return false;
  }

  /**
   * If the parent already loaded a non-key item with the same display string as this node, this
   * node is redundant and is folded into the parent.
   */
  public boolean pop()
  {
    if (parent != null) {
      PathItem pi;
      for (Enumeration en = parent.getItems(); en.hasMoreElements();) {
        pi = (PathItem) en.nextElement();
        if (pi != parent.getKeyItem() &&
            pi.displayString().equals(displayString())) {
          _pop();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Children move to the end of the parent's children before this node is removed. The tree
   * refresh and the path update then run on the Swing thread while this thread waits.
   */
  void _pop()
  {
    BrowserItem bi;
    if (children != null) {
      for (Iterator it = children.iterator(); it.hasNext();) {
        bi = (BrowserItem) it.next();
        bi.setParent(parent);
        parent.add(bi);
      }
    }
    parent.remove(this);
    final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console == null) {
      return;
    }
    try {
      SwingUtil.invokeAndWait(new Runnable() {

        public void run()
        {
          PathTree tree = console.getPathTree();
          BrowserItemCacheSystemModel model = (BrowserItemCacheSystemModel) tree.getModel();
          BrowserItemAdaptor node = model.find(parent);
          if (node != null) {
            node.refresh();
          }
          BrowserItem.this.getProject().getPaths().update();
        }
      });
    } catch (InterruptedException e) {
      AppLogger.logException(e);
    } catch (InvocationTargetException e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Stores the item's regression info in this node's table, keyed by PathItemInfo, and replaces
   * the value of an existing matching key. Items without info are ignored. These entries are the
   * hidden controls that scan(...) can reclaim.
   */
  public void saveRegressionInfo(PathItem item)
  {
    RegressionInfo info = RegressionInfo.getInfo(item, false);
    if (info == null) {
      return;
    }
    AuxHashtable ah = (AuxHashtable) getData(REGRESSIONCONTROLS);
    if (ah == null) {
      ah = new AuxHashtable();
      putData(REGRESSIONCONTROLS, ah);
    }
    PathItemInfo pii;
    for (Enumeration keys = ah.getHashtable().keys(); keys.hasMoreElements();) {
      pii = (PathItemInfo) keys.nextElement();
      if (pii.matches(item)) {
        ah.getHashtable().put(pii, info);
        return;
      }
    }
    ah.getHashtable().put(new PathItemInfo(item), info);
  }

  /**
   * Removes the entry it returns, so saved info can be reclaimed only once.
   */
  public RegressionInfo getRegressionInfo(PathItem item)
  {
    AuxHashtable ah = (AuxHashtable) getData(REGRESSIONCONTROLS);
    if (ah == null) {
      return null;
    }
    PathItemInfo pii;
    for (Enumeration keys = ah.getHashtable().keys(); keys.hasMoreElements();) {
      pii = (PathItemInfo) keys.nextElement();
      if (pii.matches(item)) {
        return (RegressionInfo) ah.getHashtable().remove(pii);
      }
    }
    return null;
  }

  public boolean hasHiddenControls()
  {
    AuxHashtable ah = (AuxHashtable) getData(REGRESSIONCONTROLS);
    if (ah != null && ah.getHashtable().size() > 0) {
      return true;
    }
    return false;
  }

  /**
   * True when any item currently carries a "RegressionTests" entry. The hidden table is not
   * consulted.
   */
  public boolean hasRegressionControls()
  {
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        if (items[i].getData("RegressionTests") != null) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  public boolean stopOnError(com.ellelia.tool.Tool tool)
  {
    if (tool != null) {
      AuxBrowserTools tools = getTools();
      if (tools != null) {
        return tools.stopOnError(tool);
      }
    }
    return false;
  }

  /**
   * Searches every root of the project's path data, depth first, for a form test whose signature
   * matches the form at its origin, and deep-copies it onto this node. A failed copy is logged and
   * reported as false.
   */
  private boolean findMatchingFormTest(Form form)
  {
    WebProject proj = getProject();
    if (proj == null) {
      return false;
    }
    PathData data = proj.getPathData(false);
    if (data == null) {
      return false;
    }
    BrowserItem bi;
    for (Iterator it = data.getRoots(); it.hasNext();) {
      bi = (BrowserItem) it.next();
      if (findMatchingFormTest(form, bi)) {
        return true;
      }
    }
    return false;
  }

  private boolean findMatchingFormTest(Form form, BrowserItem bi)
  {
    AuxFormTest aft = bi.getAuxFormTest();
    if (aft != null) {
      // The origin of form in the parent's form data must exist, because its item is dereferenced
      // here.
      if (aft.getSignature().matches(form.getSignature(),
          this.parent.getOrigin(form).getItem())) {
        try {
          setForm(form, aft.getTestName(), (MonkeyTest) CopyUtil.copy(aft
              .getTest()));
          return true;
        } catch (CopyFailedException e) {
          AppLogger.logException(e);
          return false;
        }
      }
    }
    Vector v = bi.getChildren();
    if (v != null) {
      for (Iterator it = v.iterator(); it.hasNext();) {
        if (findMatchingFormTest(form, (BrowserItem) it.next())) {
          return true;
        }
      }
    }
    return false;
  }

  /***
   * All the RegressionInfo objects under this item are returned to their
   * pristine initial state. The parent is recursively called.
   */
public void resetRegressionInfo()
  {
    RegressionInfo info;
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        info = RegressionInfo.getInfo(items[i], false);
        if (info != null) {
          info.reset();
        }
      }
    }
    if (parent != null) {
      parent.resetRegressionInfo();
    }
  }

  /***
   * @return the HTML link identifier, or null
   */
public LinkIdentifier getIdentifier()
  {
    return identifier;
  }

public void setIdentifier(LinkIdentifier identifier)
  {
    this.identifier = identifier;
  }

  public boolean hasValidLinkIdentifier()
  {
    if (identifier != null && identifier.isValidLink()) {
      return true;
    }
    return false;
  }

  /**
   * Does nothing when this node has no form test.
   */
  public void setFormTestTarget(String target)
  {
    MonkeyTest test = getTest();
    if (test != null) {
      test.setTarget(target);
    }
  }

  /**
   * Created and stored only on the first request with create true. Later calls return the same
   * stored verifier.
   */
  public ImageVerifier getImageVerifier(boolean create)
  {
    ImageVerifier verifyMe = (ImageVerifier) getData(NL_IMAGE_CHECK);
    if (verifyMe == null && create) {
      verifyMe = new ImageVerifier(this, 2.0);
      putData(NL_IMAGE_CHECK, verifyMe);
    }
    return verifyMe;
  }

  public boolean shouldClearCookies()
  {
    if (getData(NL_CLEARCOOKIES) != null) {
      return true;
    }
    return false;
  }

  public void setClearCookies(boolean clearCookies)
  {
    if (clearCookies) {
      putData(NL_CLEARCOOKIES, WebItem.PERSISTENT_TRUE);
    } else {
      clearData(NL_CLEARCOOKIES);
    }
  }

  public boolean usesExtractedValues()
  {
    MonkeyTest test = getTest();
    if (test != null) {
      return test.usesExtractedValues();
    }
    return false;
  }

  /**
   * Appends the first comment line and the description, each after " -- ". For example,
   * "login.jsp" with comment "first" and description "Login" becomes "login.jsp -- first --
   * Login".
   */
  public String displayStringWithComment()
  {
    return appendDisplayComment(displayString());
  }

  public WebItemReference createReference()
  {
    return new NamedReference(displayStringWithComment());
  }

  protected String appendDisplayComment(String str)
  {
    String comment = getDisplayComment();
    if (comment != null && comment.length() > 0) {
      str += " -- " + comment; // NORES
    }
    String desc = getDescription();
    if (desc != null && desc.length() > 0) {
      str += " -- " + desc; // NORES
    }
    return str;
  }

  public boolean promptForPathInfo() {
	  return promptForPathInfo(false);
  }
  
  /**
   * Repeats the dialog until the user cancels or confirms a usable name. When a Java name is
   * required and the squeezed name is not a valid identifier, the dialog reopens with the values
   * just entered. On cancel the description stays unchanged and the PRs are written back with
   * their previous value. Confirming with an empty name clears the description.
   */
  public boolean promptForPathInfo(boolean promptForValidJavaName)
  {
    String pathName = getDescription();
    if (pathName == null) {
      pathName = "";
    }
    String pr = getPRs();
    if (pr == null) {
      pr = "";
    }
    boolean ask = true;
    boolean okPressed = false;

    while (ask) {
      JTextField pathNameField = new JTextField(5);
      pathNameField.setText(pathName);
      JTextField prField = new JTextField(5);
      prField.setText(pr);

      String pathMsg = STR_PLEASE_ENTER_A_NAME_FOR_RECORDED_PATH;
      if (promptForValidJavaName) {
    	  pathMsg += "  " + STR_USE_VALID_JAVA_CHARS;    	  
      }
      String prMsg = STR_PLEASE_ENTER_A_PR_NUMBER_FOR_PATH;
      Object[] msg = {pathMsg, pathNameField, prMsg, prField};

      int result = JOptionPane.showOptionDialog(
        App.getAppConsole().getCurrentlyFocusedWindow(),
        msg, STR_ENTER_PATH_INFO, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE, null, null, pathName);
      if (result == JOptionPane.OK_OPTION) {
        pathName = pathNameField.getText().trim();
        pr = prField.getText();

        if (promptForValidJavaName && !StringUtil.isJavaIdentifier(StringUtil.smush(pathName))) {
            continue;
          }

        ask = false;
        okPressed = true;
      } else {
        ask = false;
        pathName = null;
      }
    }

    if (pathName != null) {
      setDescription(pathName);
    }

    if (pr != null) {
      setPRs(pr);
    }
    
    return okPressed;
  }

  public void displayInRenderer(HTMLRenderer renderer)
  {
    displayInRenderer(renderer, null);
  }

  /***
   * @param showItem
   *                can be a PathItem in the transient path
   */
public void displayInRenderer(final HTMLRenderer renderer,
    final PathItem showItem)
  {
    if (showItem != null && showItem.isRedirect()) {
      // Redirect items are not displayed.
      return;
    }
    new Thread() {

      public void run()
      {
        try {
          BrowserContainer window = null;
          // Get a new BrowserContext
          BrowserContextCreator creator = new BrowserContextCreator(
              BrowserItem.this);
          BrowserContext context = creator.getContext();
          BrowserContainer cont;
          PathItem pi;
          // Look for a BrowserContainer which matches the parameters
          // given to displayInRenderer
          for (Iterator it = context.getContainerList().iterator(); it
              .hasNext();) {
            cont = (BrowserContainer) it.next();
            pi = (PathItem) cont.getData("BWITEM");
            if (pi == null) {
              continue;
            }
            if (showItem == null && contains(pi, false)) {
              window = cont.getParentWindow();
              break;
            } else if (pi == showItem) {
              window = cont;
            }
          }
          String html, file;
          RendererContextReconstructor cr = new RendererContextReconstructor();
          // Items with a matching window or intermediate items are shown
          // from their cached HTML.
          if (showItem != null && window != null && window.size() > 0) {
            html = getHTML(showItem, window, cr);
            renderer.loadHTML(html, showItem.getEncoding(), showItem
                .getURL());
            return;
          }
          if (showItem != null && showItem.isIntermediate()) {
            html = getHTML(showItem, window, cr);
            renderer.loadHTML(html, showItem.getEncoding(), showItem
                .getURL());
            return;
          }
          file = cr.reconstruct(context, window);
          if (file != null) {
            renderer.loadURL(file);
          }
          return;
        } catch (InterruptedException e) {
        }
      }
    }.start();
  }

  /***
   * Returns the cached HTML of the item with its tags updated for the
   * reconstructed context. On a read error the cached HTML is returned as is.
   */
private String getHTML(PathItem showItem, BrowserContainer window,
    RendererContextReconstructor cr) throws InterruptedException
  {
    String html;
    html = showItem.getCachedHTML();
    try {
      HTMLData data = HTMLDataReader.getReader(null).parse(
          new StringReader(html), null);
      showItem.indexAndStoreHTMLData(data);
      cr.updateHTMLTags(data, window, showItem.getURL());
      html = data.getData();
    } catch (IOException e) {
      AppLogger.logException(e);
    }
    return html;
  }

  /**
   * True when any item has cached HTML. A node without items defers to its parent, and a node
   * whose items have no cache answers false.
   */
  public boolean canRender()
  {
    if (hasCachedHTML()) {
      return true;
    }
    if (items == null || items.length == 0) {
      if (parent != null) {
        return parent.canRender();
      }
      return false;
    } else {
      return false;
    }
  }

  private void refreshVirtualDataSources()
  {
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        items[i].refreshVirtualDataSources();
      }
    }
  }

  /**
   * The index is this node's depth, or one less for parentsOnly. For example, a node at depth 2
   * with parentsOnly uses index 1, so only the parent (depth 1) and the root (depth 0) contribute
   * column names.
   */
  public Vector getVirtualColumnNames(boolean parentsOnly)
  {
    int index = getDepth();
    if (parentsOnly) {
      index--;
    }
    return getAdditionalColumnNames(new com.ellelia.data.VirtualDataSourceIndex(
        -1, index));
  }

  public Vector<String> getAdditionalColumnNames()
  {
    return new Vector<>();
  }

  public Vector getAdditionalColumnNames(com.ellelia.data.VirtualDataSourceIndex index)
  {
    return getAdditionalColumnNames(index, null);
  }

  public Vector getAdditionalColumnNames(com.ellelia.data.VirtualDataSourceIndex index,
    VirtualDataSourceColumnFilter filter)
  {
    Vector names = new Vector();
    // Only nodes no deeper than the index add their items' creator columns. This node's names come
    // before those of its ancestors.
    if (getDepth() <= index.getIndex()) {
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          com.ellelia.data.VirtualDataSourceCreator creator = items[i].getVirtualDataSourceCreator();
          if (creator != null) {
            Vector creatorNames = creator.getColumnNames(filter);
            if (creatorNames != null) {
              names.addAll(creatorNames);
            }
          }
        }
      }
    }
    if (parent != null) {
      Vector parentNames = parent.getAdditionalColumnNames(index);
      names.addAll(parentNames);
    }
    return names;
  }

  public TreeMap getDataSourceMap()
  {
    return new TreeMap();
  }

  /**
   * Finds the nearest BrowserItem among the enclosing branches and indexes by its depth. It
   * returns null when there is none.
   */
  public com.ellelia.data.VirtualDataSourceIndex getIndex(Branch branch)
  {
    BrowserItem item = (BrowserItem) BranchUtil.getBranch(branch,
        BrowserItem.class);
    if (item != null) {
      return new com.ellelia.data.VirtualDataSourceIndex(-1, item.getDepth());
    } else {
      return null;
    }
  }

  /**
   * The same localized prefix is returned for every branch.
   */
  public String getPrefix(Branch branch)
  {
    return STR_EXTRACTED + " "; // NORES
  }

  public String getSafePrefix(Branch branch)
  {
    return getPrefix(branch);
  }

  public TreeMap getVirtualObjectsMap()
  {
    return new TreeMap();
  }

  public void updateVirtualDataSource(com.ellelia.data.VirtualDataSourceCreator creator,
    com.ellelia.data.VirtualDataSourceIndex index)
  {
  }

  public DataSource findBestDataSource(String name)
  {
    return getProject().findBestDataSource(name);
  }

  public SortedSet getDataSourceNames(Branch branch)
  {
    return getProject().getDataSourceNames(branch);
  }

  public SortedSet getPrimitiveDataSourceNames()
  {
    return getProject().getPrimitiveDataSourceNames();
  }

  public SortedSet getWritableDataSourceNames()
  {
    return getProject().getWritableDataSourceNames();
  }

  public DataSource resolveDataSource(String name)
  {
    return getProject().resolveDataSource(name);
  }

  public boolean hasCachedHTML()
  {
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        if (items[i].getCachedHTML() != null) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Matches the "RendererTmpFile" entry of this node's items first, then asks the ancestors.
   */
  public PathItem getItemFromTempFile(String tmpFilePath)
  {
    PathItem itemFromPath = null;
    if (items != null) {
      String itemPath;
      for (int i = 0; i < items.length; i++) {
        itemPath = (String) items[i].getData("RendererTmpFile");
        if (StringUtil.equals(itemPath, tmpFilePath)) {
          itemFromPath = items[i];
          break;
        }
      }
    }
    if (itemFromPath == null &&
        parent != null) {
      itemFromPath = parent.getItemFromTempFile(tmpFilePath);
    }
    return itemFromPath;
  }

  /**
   * Visits this node, its form test, the key item's post data, each extraction list and the tools,
   * then repeats the same for the parent. The post data is visited whether or not the node was
   * added manually.
   */
  public void acceptVisitor(com.ellelia.data.DataSourceUserVisitor visitor)
  {
    visitor.visit(this);
    MonkeyTest monkeyTest = getTest();
    if (monkeyTest != null) {
      monkeyTest.acceptVisitor(visitor);
    }
    PathItem keyItem = getKeyItem();
    if (keyItem != null) {
      PostData postData = keyItem.getPostData2();
      if (postData != null) {
        postData.acceptVisitor(visitor);
      }
    }
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        ExtractionList list = items[i].getExtractionList();
        if (list != null) {
          list.acceptVisitor(visitor);
        }
      }
    }
    AuxBrowserTools tools = getTools();
    if (tools != null) {
      tools.acceptVisitor(visitor);
    }
    if (parent != null) {
      parent.acceptVisitor(visitor);
    }
  }

  public void addReferencedColumnNames(Set columnNames)
  {
  }

  /**
   * A missing relativeness flag defaults to storing the path as relative.
   */
  public RelativeLocation getFragmentJarFile()
  {
    // Gets the file.
    AuxString fileName = (AuxString) getData(NL_FRAGMENTJAR);

    if (fileName != null) {
      // Gets the relativeness of the file.
      BooleanAuxData persist = (BooleanAuxData) getData(NL_PERSISTASRELATIVE);

      // Creates the basefile and the relativeLocation.
      BaseFile file = new BaseFile(fileName.getValue());
      RelativeLocation loc = new RelativeLocation(file, this,
          ((persist != null) ? persist.getValue() : true));

      return loc;
    } else {
      return null;
    }
  }

  /**
   * Resolves the location with the default variable resolver. A location that does not resolve
   * leaves the stored values as they were, and null removes both entries.
   */
  public void setFragmentJarFile(RelativeLocation loc)
  {
    if (loc != null) {
      BaseLocation file = loc.getFile(com.ellelia.util.VariableResolverUtil
          .getDefaultResolver());
      if (file != null) {
        AuxString as = new AuxString(file.getIdentifier());
        BooleanAuxData bad = new BooleanAuxData(loc.getPersistAsRelativePath());
        putData(NL_FRAGMENTJAR, as);
        putData(NL_PERSISTASRELATIVE, bad);
      }
    } else {
      // Removing the jar file.
      clearData(NL_FRAGMENTJAR);
      clearData(NL_PERSISTASRELATIVE);
    }
  }

  /***
   * Returns the fragment jar file name from the jar file's relative location.
   */
public String getFragmentJarFilePath()
  {
    // Returns a path only when the resolved location is a BaseFile; otherwise the result is null.
    RelativeLocation jarFileLocation = getFragmentJarFile();
    if (jarFileLocation != null) {
      BaseLocation bl = jarFileLocation
          .getFile(com.ellelia.util.VariableResolverUtil.getDefaultResolver());
      if (bl instanceof BaseFile) {
        return ((BaseFile) bl).getFile().getAbsolutePath();
      }
    }
    return null;
  }

  /***
   * Gets the enabled fragment names.
   */
public java.util.Vector getEnabledFragmentNames()
  {
    // Builds a new vector, so changing it does not change the stored names. With nothing stored,
    // it is empty.
    AuxStrings fragmentNames = (AuxStrings) getData(NL_CODEFRAGMENTNAMES);
    Vector enabledFragmentNames = new Vector();

    if (fragmentNames != null) {
      for (Iterator it = fragmentNames.iterator(); it.hasNext();) {
        enabledFragmentNames.add(it.next());
      }
      return enabledFragmentNames;
    } else {
      return enabledFragmentNames;
    }
  }

  /***
   * Sets the enabled fragment names.
   */
public void setEnabledFragmentNames(java.util.Vector fragments)
  {
    // Replaces the whole stored list, and every element must be a String.
    AuxStrings fragmentNames = new AuxStrings();

    // Putting all the enabled fragments on AuxStrings.
    for (Iterator it = fragments.iterator(); it.hasNext();) {
      fragmentNames.add((String) it.next());
    }

    // Adding them into the Auxilliary data for the tree.
    putData(NL_CODEFRAGMENTNAMES, fragmentNames);
  }

  public boolean getHttpUnitAddAssertionForLoadingTime()
  {
    BooleanAuxData bad = (BooleanAuxData) getData(NL_ADDASSERTIONFORLOADINGTIME);

    if (bad != null) {
      return bad.getValue();
    } else {
      // Defaults to false.
      return false;
    }
  }

  public void setHttpUnitAddAssertionForLoadingTime(boolean value)
  {
    BooleanAuxData bad = new BooleanAuxData(value);
    putData(NL_ADDASSERTIONFORLOADINGTIME, bad);
  }

  /**
   * Falls back to 5000 when no value has been set.
   */
  public int getHttpUnitMaxLoadingTime()
  {
    AuxInteger ai = (AuxInteger) getData(NL_MAXLOADINGTIME);
    if (ai != null) {
      return ai.getValue();
    } else {
      return 5000;
    }
  }

  public void setHttpUnitMaxLoadingTime(int maxLoadTime)
  {
    AuxInteger ai = new AuxInteger(maxLoadTime);
    putData(NL_MAXLOADINGTIME, ai);
  }

  /***
   * Returns the path items of this item and all its ancestors, root first.
   */
public java.util.Iterator getAllPathItemsInPath()
  {
    // Built from getPath, so the items come root first and in load order within each node, and
    // nodes without items are skipped.
    Vector v = new Vector();

    BrowserItem[] path = getPath();
    for (int i = 0; i < path.length; i++) {
      PathItem[] pathItems = path[i].getPathItems();
      if (pathItems != null) {
        for (int j = 0; j < pathItems.length; j++) {
          v.add(pathItems[j]);
        }
      }
    }
    return v.iterator();
  }

  /***
   * Returns true if this BrowserItem or any of its parents have extractions of
   * any kind.
   */
public boolean pathHasExtractions()
  {
    // Checks this node's items, then each ancestor's, and stops at the first non-empty extraction
    // list.
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        Vector extractions = items[i].getExtractions();
        if (extractions != null && (!extractions.isEmpty())) {
          return true;
        }
      }
    }
    if (parent != null) {
      return parent.pathHasExtractions();
    }
    return false;
  }

  public String getFragmentClass()
  {
    AuxString as = (AuxString) getData(NL_FRAGMENTCLASS);
    if (as != null) {
      return as.getValue();
    }
    return null;
  }

  public void setFragmentClass(String className)
  {
    AuxString as = new AuxString(className);
    putData(NL_FRAGMENTCLASS, as);
  }

  public Vector getNonStandardDataSourceColumns(com.ellelia.data.VirtualDataSourceIndex index)
  {
    return null;
  }

  public boolean isVirtualDataSourceCreatorVisible(
    com.ellelia.data.VirtualDataSourceIndex index,
    com.ellelia.data.VirtualDataSourceCreator one)
  {
    return false;
  }

  public List<String> getVirtualDataSourceColumnNames(String dataSourceName)
  {
    return null;
  }
}
