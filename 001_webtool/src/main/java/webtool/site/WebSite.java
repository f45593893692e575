/*
 * Models one web site inside a project: a source Location, a list of TargetLocations with one
 * marked current, a tree of items under a WebRoot, site-level auxiliary data, a cookie jar and a
 * set of transient URL arguments. Path lookups first strip the source's HTTP base or local
 * directory from a URL or file name, then walk the tree one segment at a time, creating
 * directories when asked. Connections opened through the site get headers, locale settings and
 * cookies, and openURLJava checks the response code and stores cookies from successful responses
 * back in the jar. writeExternal always writes format version 26, while readExternal accepts
 * versions 14 to 26 and moves or discards the fields of older layouts. Case sensitivity is
 * recomputed from the source and the usable targets after reading, and it decides both path
 * comparisons and the ordering of the transient argument set.
 */
package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.app.App;
import com.ellelia.app.ObsoleteVersion;
import com.ellelia.file.BaseFile;
import com.ellelia.file.FileUtil;
import com.ellelia.gui.AdaptorFactory;
import com.ellelia.gui.Console;
import com.ellelia.net.HttpUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLOpener;
import com.ellelia.net.URLUtil;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.swing.SwingUtil;
import com.ellelia.textedit.TextEditManager;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.BatchWrapper;
import com.ellelia.tool.SingleBatch;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.tool.Usable;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.AppLogger;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationProvider;
import com.ellelia.util.Branch;
import com.ellelia.util.Cache;
import com.ellelia.util.DirtyCheckable;
import com.ellelia.util.DirtyStatus;
import com.ellelia.util.EmptyEnumeration;
import com.ellelia.util.EmptyIterator;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.Sorter;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.file.Load;
import webtool.file.Loader;
import webtool.gui.WebtoolConsole;
import webtool.locale.AppWebLocaleManagerProvider;
import webtool.locale.WebLocale;
import webtool.monkey.MonkeyInfo;
import webtool.monkey.MonkeyPaths;
import webtool.path.BrowserItem;
import webtool.path.PathData;
import webtool.path.PathItem;
import webtool.path.PathManager;
import webtool.project.PathRelocator;
import webtool.project.WebProject;
import webtool.project.gui.RefreshDialog;
import webtool.site.gui.TextEditDialog;
import webtool.suppress.Suppression;
import webtool.suppress.SuppressionList;

/**
 * Serves as a tool batch, a tree branch under its container, a URL opener and password provider
 * for its own connections, a base-location provider through its project, and a dirty-checkable
 * document.
 */
public final class WebSite implements BatchUsable, Branch, URLOpener,
    PasswordProvider, BaseLocationProvider, DirtyCheckable, ArgInfoProvider {

  private static final String STR_TEXT_EDITS;
  private static final String STR_DEFAULT;
  private static final String STR_FILE_CONTAINS_BAD;
  private static final String STR_NO_OUTSTANDING_EDITS;
  private static final String STR_NOTHING_DO;
  private static final String STR_STOPPING_DUE_403;
  static {
    STR_TEXT_EDITS = WebtoolConstants.get("text.edits");
    STR_DEFAULT = WebtoolConstants.get("default");
    STR_FILE_CONTAINS_BAD = WebtoolConstants.get("file.contains.bad.data");
    STR_NO_OUTSTANDING_EDITS = WebtoolConstants.get("there.are.no.outstanding2");
    STR_NOTHING_DO = WebtoolConstants.get("nothing.to.do2");
    STR_STOPPING_DUE_403 = WebtoolConstants.get("stopping.due.to.403");
  }

  /**
   * Literal keys, class and feature names, and URL prefixes used in serialization, loader data and
   * URL comparison; unlike the texts above they are not looked up.
   */
  private static final String NL_SITE = "site";
  private static final String NL_FILE = "file";
  private static final String NL_WEBTOOL_SITE_WEB_SITE = "webtool.site.WebSite";
  private static final String NL_WEB_PROJECT = "WebProject";
  private static final String NL_WEB_SITE = "WebSite";
  private static final String NL_FTP = "ftp";
  private static final String NL_HTTP = "http://";
  private static final String NL_HTTPS = "https://";
  private static final String NL_USER_AGENT = "User-Agent";
  private static final String NL_HEAD = "HEAD";
  private static final String NL_NO_LOADER_AVAILABLE = "No loader available for serialization";
  private static final String NL_MISSING_PROJECT = "Missing project.";
  public static final String NL_AUTOMATICALLY_ADDED = "Automatically added";

  /**
   * The file extension for saved sites, the same text as NL_SITE.
   */
  public static final String EXTENSION = NL_SITE;
  /**
   * Selectors for getHTTPBase and getLocation: TARGET_DISK, TARGET_FTP and TARGET_HTTP pick the
   * current target, while every other value, NO_PREFERENCE and the SOURCE_ ones included, picks
   * the source.
   */
  public static final int
      NO_PREFERENCE = 0,
      SOURCE_DISK = 1,
      SOURCE_FTP = 2,
      SOURCE_HTTP = 3,
      TARGET_DISK = 4,
      TARGET_FTP = 5,
      TARGET_HTTP = 6;
  /**
   * One cache shared by all sites because the field is static; its byte limit starts at 4 * 1024 *
   * 1024 = 4,194,304 and setCacheSize replaces it.
   */
  static Cache htmlCache = new Cache(2, 4 * 1024 * 1024);

  /**
   * Changes the limit for every site at once, since the cache is static.
   */
  public static void setCacheSize(int maxBytes) {
    htmlCache.setMaxBytes(maxBytes);
  }

  /**
   * Seeded from the low 32 bits of the current time in milliseconds, so the value can be negative;
   * readExternal replaces it for format version 19 and up, and getSiteID returns it.
   */
  private int id = (int)System.currentTimeMillis();
  private String name;
  protected Location source;
  /**
   * Always one of the entries in targets after construction; removeTarget moves it to the first
   * remaining target when the current one is removed.
   */
  private TargetLocation currentTarget;
  private Vector<TargetLocation> targets;
  /**
   * Root of the item tree; it may be null, and most methods below then return an empty, false,
   * zero or null result instead of walking.
   */
  protected WebRoot dir;
  /**
   * Not serialized; may be null when the site was built from a container alone, and
   * getBaseLocation, getPassword, addPassword, isLocked and isRestricted then fall back to null or
   * false.
   */
  private transient WebProject project;
  private transient WebSiteCollectionManipulator container;
  /**
   * Created lazily by putSiteData; clearSiteData() sets it back to null, and getSiteData then
   * returns an empty iterator.
   */
  private Hashtable<String,AuxData> auxilliaryData;
  private CookieJar jar;
  private DirtyStatus status;
  private WebItemReference startingURLRef;
  /**
   * Default depth handed to WebSiteLoader by refresh; -1 means no default.
   */
  private int loadingDepth;
  /**
   * Ordered by a comparator that reads caseSensitive on every call, so after that flag changes the
   * set must be rebuilt by reorderTransientArgs.
   */
  private TreeSet<String> transientArgs;
  /**
   * Not serialized; readFrom sets it through updateCaseSensitive once the source and targets are
   * known.
   */
  private transient boolean caseSensitive;

  /**
   * Uses the project's sites container as the parent branch, so project must not be null here.
   */
  public WebSite(WebProject project) {
    this(project, new CookieJar());
  }

  public WebSite(WebProject project, CookieJar cj) {
    this(project, project.getSitesContainer(), cj);
  }

  /**
   * Builds a site with no project; methods that consult the project then return null or false.
   */
  public WebSite(WebSiteCollectionManipulator container, CookieJar jar) {
    this(null, container, jar);
  }

  /**
   * Every site starts with one target named by STR_DEFAULT with id 0, so targets is never empty
   * and getUniqueTargetId never returns 0. The project field is first set to null and then to the
   * argument, and a null cookie jar is replaced by a new empty one.
   */
  public WebSite(WebProject project, WebSiteCollectionManipulator container, CookieJar cj) {
    this.project = null;
    source = new Location();
    targets = new Vector<>();
    currentTarget = new TargetLocation(STR_DEFAULT, 0);
    targets.addElement(currentTarget);
    dir = null;
    this.project = project;
    status = new DirtyStatus();
    loadingDepth = -1;
    // The comparator reads the caseSensitive field on each comparison instead of capturing its
    // value, which lets updateCaseSensitive switch the ordering later.
    transientArgs = new TreeSet<String>(new Comparator<String>() {
      public int compare(String o1, String o2) {
        if (caseSensitive) {
          return o1.compareTo(o2);
        }
        return o1.compareToIgnoreCase(o2);
      }

      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        return false;
      }
    });
    // Set after the comparator is created; the set is still empty, so no order has to be rebuilt.
    caseSensitive = true;
    if (cj == null) {
      cj = new CookieJar();
    }
    jar = cj;
    this.container = container;
  }

  public Branch getParentBranch() {
    return container;
  }

  /**
   * A site without a root counts as a success. When the tool asks for the root to be wrapped, it
   * runs on a BatchWrapper around the root; otherwise the root iterates its own items.
   */
  public boolean iterate(Tool tool, BatchContext bc, Context context)
      throws InterruptedException {
    if (dir == null) {
      return true;
    }
    if (tool.wrapBatchUsable(dir)) {
      return ToolUtil.isSuccess(tool, new BatchWrapper(dir), bc, context);
    }
    return dir.iterate(tool, bc, context);
  }

  public boolean hasNestedItems() {
    if (dir == null) {
      return false;
    }
    return dir.hasNestedItems();
  }

  public boolean contains(ToolUsable item, boolean checkDeep) {
    if (dir == null) {
      return false;
    }
    return dir.contains(item, checkDeep);
  }

  /**
   * Returns null rather than an empty vector when there is no root.
   */
  public Vector<String> getArguments() {
    if (dir == null) {
      return null;
    }
    return dir.getArguments();
  }

  public BaseLocation getBaseLocation() {
    return project != null ? project.getBaseLocation() : null;
  }

  /**
   * Adds one tree node per child of dir, recursing into subdirectories so the nodes mirror the
   * file layout depth first. A child for which the factory returns null is skipped together with
   * everything below it.
   */
  private final void createNodesBFL(DefaultMutableTreeNode top, WebDirectory dir, AdaptorFactory gad) {
    if (dir == null) {
      return;
    }
    Vector<StaticItem> children = dir.getChildren();
    for (StaticItem item : children) {
      DefaultMutableTreeNode sub = gad.create(item);
      if (sub != null) {
        if (item instanceof WebDirectory) {
          sub.setAllowsChildren(true);
          top.add(sub);
          WebDirectory dirChild = (WebDirectory)item;
          createNodesBFL(sub, dirChild, gad);
        } else {
          top.add(sub);
        }
      }
    }
  }

  public final void createNodesByFileLayout(DefaultMutableTreeNode top,
                                            AdaptorFactory gad) {
    createNodesBFL(top, dir, gad);
  }

  /**
   * An explicit name wins; otherwise the display string of a TargetLocation source or the plain
   * name of any other source is used.
   */
  public final String getName() {
    return name != null ? name :
         (source instanceof TargetLocation) ? ( (TargetLocation) source).displayString() :
          source.getName();
  }

  public final boolean hasName() {
    return name != null ? true : false;
  }

  public final Location getSource() {
    return source;
  }

  public final TargetLocation getTarget() {
    return currentTarget;
  }

  /**
   * Tries an exact, case-sensitive name match first, then compares the StringUtil.smush forms of
   * the two names ignoring case; returns null when neither pass finds a target.
   */
  public final TargetLocation getTarget(String name) {
    for (Iterator it = targets.iterator(); it.hasNext(); ) {
      TargetLocation tl = (TargetLocation) it.next();
      if (tl.getName().equals(name)) {
        return tl;
      }
    }
    name = StringUtil.smush(name);
    for (TargetLocation t : targets) {
      String loopName = StringUtil.smush(t.getName());
      if (loopName.equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }

  /**
   * Linear search by id; null when no target carries it.
   */
  public final TargetLocation getTarget(int id) {
    for (Iterator it = targets.iterator(); it.hasNext(); ) {
      TargetLocation t = (TargetLocation)it.next();
      if (t.getID() == id) {
        return t;
      }
    }
    return null;
  }

  /**
   * Each pass over the targets bumps q whenever q equals a target's id, and passes repeat until
   * one finds no clash. q only moves past ids that are in use, so the result is the smallest
   * unused id from 1 up. Example: with target ids 0, 1 and 2 in that order, the first pass raises
   * q from 1 to 2 to 3, the second pass finds no 3, and 3 is returned.
   */
  public final int getUniqueTargetId() {
    boolean tryAgain = true;
    int q = 1;
    while (tryAgain) {
      tryAgain = false;
      for (TargetLocation t : targets) {
        if (t.getID() == q) {
          tryAgain = true;
          ++q;
        }
      }
    }
    return q;
  }

  /**
   * Refuses to remove the last target, keeping at least one. When the current target goes, the
   * first remaining one becomes current. Each item then forgets the target: its "targets" data is
   * cleared as a whole when AuxTargetInfo.remove reports true, and its "source" LocationHash drops
   * the entry for the target.
   */
  public final void removeTarget(TargetLocation t) {
    if (targets.size() < 2) {
      return;
    }
    targets.removeElement(t);
    if (t == currentTarget) {
      currentTarget = targets.elementAt(0);
    }
    if (dir != null) {
      for (Enumeration<StaticItem> enumr = dir.allElements(); enumr.hasMoreElements(); ) {
        StaticItem item = enumr.nextElement();
        AuxTargetInfo ati = (AuxTargetInfo)item.getData("targets");
        if (ati != null && ati.remove(t.getID())) {
          item.clearData("targets");
        }
        LocationHash lh = (LocationHash)item.getData("source");
        if (lh != null) {
          lh.remove(t);
        }
      }
    }
  }

  /**
   * An unknown name gives a null target and thus a false result.
   */
  public final boolean setTarget(String name) {
    return setTarget(getTarget(name));
  }

  /**
   * Returns false for null or for the target already current. Per-item "component" data is cleared
   * and the site tree refreshed only when the console is a WebtoolConsole.
   */
  public final boolean setTarget(TargetLocation l) {
    if (l == null || currentTarget == l) {
      return false;
    }
    currentTarget = l;
    Console c = App.getApp().getConsole();
    if (c instanceof WebtoolConsole) {
      clearData("component");
      ( (WebtoolConsole) c).refreshSiteTree(null);
    }
    return true;
  }

  /**
   * Sets the display name; an empty name is stored as null.
   */
  public final void setName(String string) {
    if (string != null && string.length() == 0) {
      string = null;
    }
    name = string;
  }

  /**
   * Any selector other than the three target ones falls through to the source.
   */
  public final String getHTTPBase(int which) {
    switch (which) {
      case TARGET_DISK:
      case TARGET_FTP:
      case TARGET_HTTP:
        return currentTarget.getHTTPBase();
      default:
        return source.getHTTPBase();
    }
  }

  /**
   * A "file" protocol resolves against the source's local directory; every other protocol resolves
   * against its HTTP base.
   */
  public final WebDirectory findDirectory(String protocol, String file,
                                          boolean createIfNecessary) {
    if (protocol.equals(NL_FILE)) {
      return findLocalDirectory(file, createIfNecessary);
    }
    return findDirectory(file, createIfNecessary);
  }

  /**
   * Finds a directory based on an input URL
   *
   * @param url   the input url
   * @param createIfNotFound  create missing elements if true
   * @return the resulting directory (or if createIfNotFound is true, the
   *   lowermost directory)
   */
  public final WebDirectory findDirectory(String url, boolean createIfNotFound) {
    // The prefix test uses the URL with backslashes turned to slashes, but the prefix is cut from
    // the unchanged URL; with no HTTP base the URL is taken as already relative. Example: a base
    // of "/docs/" and the URL "/docs/a/b.html" leave "a/b.html" for findDirectory2.
    String httpBase = source.getHTTPBase();
    if (httpBase != null) {
      if (! url.replace('\\', '/').startsWith(httpBase)) {
        return null;
      }
      url = url.substring(httpBase.length());
    }
    return findDirectory2(url, createIfNotFound);
  }

  /**
   * Finds a directory based on an input file
   *
   * @param file  the input file
   * @param createIfNotFound  create missing elements if true
   * @return the resulting directory (or if createIfNotFound is true, the
   *   lowermost directory)
   */
  public final WebDirectory findLocalDirectory(String file,
                                               boolean createIfNotFound) {
    String localBase = source.getLocalDirectory();
    // A slash before a drive letter is dropped so it can match a local directory, e.g.
    // "/C:/site/a.html" becomes "C:/site/a.html".
    if (file.charAt(0) == '/' && file.length() > 2 && file.charAt(2) == ':') {
      file = file.substring(1);
    }
    if (localBase != null) {
      // Both sides are compared with slashes and case-sensitively; a file outside the local
      // directory gives null.
      if (! file.replace('\\', '/').startsWith(localBase.replace('\\', '/'))) {
        return null;
      }
      file = file.substring(localBase.length());
    }
    return findDirectory2(file, createIfNotFound);
  }

  /**
   * Walks only the segments that end in a separator, so the last segment, usually the file name,
   * is ignored. Example: "a/b/c.html" walks a and then b and returns directory b. Leading
   * separators and doubled ones are skipped, "." is ignored, and ".." climbs, giving null above
   * the root. URL arguments are cut off first. this.dir must exist once any segment is walked,
   * since lookup is called on it.
   */
  private final WebDirectory findDirectory2(String url, boolean createIfNotFound) {
    if (url.startsWith("/") || url.startsWith("\\")) {
      url = url.substring(1);
    }
    String orig = url;
    WebDirectory dir = this.dir;
    int idx = SiteUtil.findURLArguments(this.dir, url);
    if (idx >= 0) {
      url = url.substring(0, idx);
    }
    for (; ; ) {
      int t = SiteLookupResult.staticIndexOfSeparator(url);
      if (t < 0) {
        break;
      }
      if (t == 0) {
        url = url.substring(1);
        continue;
      }
      String subDir = url.substring(0, t);
      int semiIndex = subDir.indexOf(';');
      // drop path parameters after ';'
      if (semiIndex >= 0) {
        subDir = subDir.substring(0, semiIndex);
      }
      url = url.substring(t + 1);
      if (subDir.equals(".")) {
        continue;
      }
      if (subDir.equals("..")) {
        if (dir.getParent() != null) {
          dir = dir.getParent();
          continue;
        }
        return null;
      } else {
        // With createIfNotFound a missing segment becomes a new directory; without it the walk
        // ends in null below.
        StaticItem fromItem = dir.lookup(subDir);
        if (fromItem == null && createIfNotFound) {
          fromItem = WebDirectory.create(dir, subDir);
        }
        if (fromItem != null) {
          if (fromItem instanceof WebDirectory) {
            dir = (WebDirectory) fromItem;
          } else {
            // An untested or redirect item standing where a directory is needed is replaced by a
            // new directory; the old item is removed first unless it carries "manually added"
            // data.
            if (fromItem.isUntested() || fromItem.isRedirect()) {
              if (fromItem.getData("manually added") == null) {
                dir.remove(fromItem);
              }
              fromItem = WebDirectory.create(dir, subDir);
            }
            // The result of create is checked again, because only a WebDirectory lets the walk go
            // on.
            if (fromItem instanceof WebDirectory) {
              dir = (WebDirectory) fromItem;
            } else {
              // a plain file stands where a directory is needed
              boolean trimmed = false;
              // If the original path ended in separators, they are all dropped and the walk
              // restarts, so the last name is treated as a file and not walked. Example:
              // "a/b.html/" restarts as "a/b.html" and returns directory a.
              while (orig.endsWith("\\") || orig.endsWith("/")) {
                trimmed = true;
                orig = orig.substring(0, orig.length() - 1);
              }
              if (trimmed) {
                return findDirectory2(orig, createIfNotFound);
              }
              // turn the file into a directory that keeps it as its default page
              WebDirectory wd = new WebDirectory(fromItem.getParent(), fromItem.getName());
              String defaultName = (String) wd.getData("defaultpage");
              if (defaultName == null) {
                try {
                  defaultName = new DefaultPageFinder().findDefaultPage(wd);
                } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                }
                if (defaultName == null) {
                  defaultName = "";
                }
              }
              // The page inside the new directory takes over the file's auxiliary data and is
              // marked as the persistent default page, while the old item points to it through
              // disposable "converteditem" data before it destroys itself. The new directory is
              // returned at once, without walking any remaining segments and even when
              // createIfNotFound is false.
              StaticItem si = new WebOther(wd, defaultName, fromItem.getMIMEType());
              si.auxilliaryData = fromItem.auxilliaryData;
              si.putData("default", WebItem.PERSISTENT_TRUE);
              fromItem.putDisposableData("converteditem", si);
              fromItem.selfDestruct();
              return wd;
            }
          }
        } else {
          return null;
        }
      }
    }
    return dir;
  }

  /**
   * Finds the StaticItem which corresponds to the given location. If createIfNotFound
   * is true, missing intermediate directories are created.
   *
   * @param url     the URL of a StaticItem to be located.
   * @param createIfNotFound  whether to create non-existent directories along the way
   * @return The StaticItem with this location, or null if no such item exists.
   */
  public final StaticItem lookup(TargetLocation which, String url,
                                 boolean createIfNotFound, LookupInfo info) {
    // Strips the source's HTTP base the same way findDirectory does; a URL outside the base gives
    // null.
    String httpBase = source.getHTTPBase();
    if (httpBase != null) {
      if (! url.replace('\\', '/').startsWith(httpBase)) {
        return null;
      }
      url = url.substring(httpBase.length());
    }
    return lookup2(which, url, createIfNotFound, info);
  }

  /**
   * Unlike findDirectory2, the last segment is looked up too, through the target-aware lookup, and
   * the item found is returned. The argument part of the URL is passed to info before walking.
   * Only intermediate segments are created on demand (url is null for the last one), so a missing
   * final item gives null. An empty path or one ending in a separator returns the directory
   * reached.
   */
  public final StaticItem lookup2(TargetLocation which, String url,
                                  boolean createIfNotFound, LookupInfo info) {
    if (url.startsWith("/") || url.startsWith("\\")) {
      url = url.substring(1);
    }
    WebDirectory dir = this.dir;
    int idx = SiteUtil.findURLArguments(this.dir, url);
    String args = null;
    if (idx >= 0) {
      args = url.substring(idx);
      url = url.substring(0, idx);
    }
    if (info != null) {
      info.setArg(args);
    }
    for (; ; ) {
      if (url == null || url.length() == 0) {
        break;
      }
      String subDir;
      int t = SiteLookupResult.staticIndexOfSeparator(url);
      if (t < 0) {
        subDir = url;
        url = null;
      } else {
        if (t == 0) {
          url = url.substring(1);
          continue;
        }
        subDir = url.substring(0, t);
        url = url.substring(t + 1);
      }
      int semiIndex = subDir.indexOf(';');
      // drop path parameters after ';'
      if (semiIndex >= 0) {
        subDir = subDir.substring(0, semiIndex);
      }
      if (subDir.equals(".")) {
        continue;
      }
      if (subDir.equals("..")) {
        if (dir.getParent() != null) {
          dir = dir.getParent();
          continue;
        }
        return null;
      } else {
        StaticItem fromItem = dir.lookup(which, subDir);
        if (fromItem == null && createIfNotFound && url != null) {
          fromItem = WebDirectory.create(dir, subDir);
        }
        if (fromItem != null) {
          if (fromItem instanceof WebDirectory) {
            dir = (WebDirectory) fromItem;
          } else {
            // An untested file with more path after it becomes a directory and the walk goes on;
            // unlike findDirectory2, no "manually added" check is made here.
            if (url != null && fromItem.isUntested()) {
              // tried to open a simple file in the middle of a URL
              // e.g. path/foo.html/junk
              dir.remove(fromItem);
              fromItem = WebDirectory.create(dir, subDir);
              dir = (WebDirectory)fromItem;
              continue;
            }
            // A tested file with path left over is returned, and the leftover path plus any
            // arguments becomes info's argument. Example: "cgi/run.pl/extra/x" with run.pl a
            // tested file returns run.pl with the argument "extra/x".
            if (info != null && url != null) {
              info.setArg(args == null ? url : url + args);
            }
            return fromItem;
          }
        } else {
          return null;
        }
      }
    }
    return dir;
  }

  /**
   * The refresh dialog is shown only with a console and a source that has an HTTP connection;
   * otherwise the refresh goes ahead without asking. The site's stored loading depth is passed to
   * the loader.
   */
  public final void refresh(WebtoolApp wa) throws InterruptedException {
    boolean doIt = true;
    WebtoolConsole wc = wa.getWebtoolConsole();
    if (wc != null && source.hasHTTPConnection()) {
      doIt = RefreshDialog.getRefreshDialog(this);
    }
    if (doIt) {
      WebSiteLoader wsl = new WebSiteLoader(wa, project, this, loadingDepth);
      wsl.refresh();
    }
  }

  /**
   * A loader is built only when none is passed. With wait set, the caller must not be on the Swing
   * thread, which is asserted, because waitUntilDone blocks until loading ends.
   */
  public final void load(WebSiteLoader prop, WebtoolApp wa,
                         boolean wait, int inputLoadingDepth) throws InterruptedException {
    if (prop == null) {
      prop = new WebSiteLoader(wa, project, this, inputLoadingDepth);
    }
    prop.load();
    if (wait) {
      SwingUtil.assertNotSwingThread();
      prop.waitUntilDone();
    }
    prop = null;
  }

  public final int getFileCount() {
    return calculateSize(dir);
  }

  /**
   * Counts non-directory items at any depth; directories themselves add nothing, and a null
   * directory or one with no files gives 0.
   */
  private final int calculateSize(WebDirectory item) {
    int ret = 0;
    if (item != null) {
      Vector<StaticItem> children = item.getChildren();
      for (StaticItem child : children) {
        if (child instanceof WebDirectory) {
          WebDirectory subItem = (WebDirectory) child;
          ret += calculateSize(subItem);
        } else {
          ++ret;
        }
      }
    }
    return ret;
  }

  /**
   * Returns the path of the given item below the current target's local directory.
   *
   * @param item  the item for which to create the path
   * @return the path of the given item in the current target
   */
  public final String getTargetPath(StaticItem item) {
    return currentTarget.getLocalDirectory() + File.separator +
           item.getRelativePath(currentTarget, File.separatorChar);
  }

  /**
   * Decides by the root class name recorded in the file, not by its extension.
   */
  public static boolean isSiteFile(BaseLocation file) {
    return NL_WEBTOOL_SITE_WEB_SITE.equals(WebProject.getRootClassName(file));
  }

  /**
   * Registers a Loader feature only when none exists, so a nested load shares the outer one and
   * only the call that registered it finishes and removes it. Deferred work queued while reading,
   * such as old dictionaries and suppression lists, runs at finish with the project and site
   * stored under NL_WEB_PROJECT and NL_WEB_SITE. The DirtyStatus that wrapped the input stream
   * becomes the site's status, which isDirty consults. I/O and class errors show a message and
   * give null.
   */
  public static WebSite loadFile(WebtoolApp wa, WebProject project,
                                 BaseLocation file) {
    Loader property = null;
    WebSite site = null;
    if (AppFeatureProvider.getAppFeature(Loader.class) == null) {
      property = new Loader();
      AppFeatureProvider.addAppFeature(property);
    }
    try {
      DirtyStatus status = new DirtyStatus();
      SerializationInput si = status.openInputStream(file.openInputStream());
      try {
        site = readFrom(project, si);
      } finally {
        si.close();
      }
      if (site != null) {
        site.status = status;
        // The project is locked unless the file is a BaseFile whose file can be written.
        if (file instanceof BaseFile &&
            ( (BaseFile) file).getFile().canWrite()) {
          ;
        }
        else {
          //If the file we're reading is not writable, lock the project.
          if (project != null) {
            project.lock();
          }
        }
        if (project != null) {
          project.add(site);
        }
        if (property != null) {
          property.putData(NL_WEB_PROJECT, project);
          property.putData(NL_WEB_SITE, site);
          property.finish();
        }
      }
    }
    catch (IOException e2) {
      AppLogger.showMessage(WebtoolConstants.get("i.o.error.compound", file.toString(),
        Util.getMessage(e2)), 0);
      site = null;
    }
    catch (ClassNotFoundException e3) {
      AppLogger.showMessage(STR_FILE_CONTAINS_BAD, 0);
      site = null;
    }
    finally {
      if (property != null) {
        AppFeatureProvider.removeAppFeature(property);
      }
    }
    return site;
  }

  public final void accept(WebSiteVisitor visitor) {
    visitor.visit(dir);
  }

  protected final void readExternal(SerializationInput si) throws
      IOException, ClassNotFoundException {
    // The version comes first; targets and currentTarget are emptied so that only the stream
    // supplies them.
    int version = si.readIntVersion();
    targets.removeAllElements();
    currentTarget = null;
    // Versions 14 to 23 keep nothing in this switch, 24 and 25 add the loading depth, and 26 reads
    // transient arguments, auxiliary data, the target list with its current flag, and the loading
    // depth here instead of further down. Versions 1 to 13 raise ObsoleteVersion and any other
    // unknown number raises UnsupportedVersion.
    switch (version) {
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
        break;
      case 24:
      case 25:
        loadingDepth = si.readInt("loadingDepth", -1);
        break;
      case 26:
        FileUtil.readUTF(si, "transientArg", transientArgs);
        // Entries go through putSiteData, so relocatable branches get this site as their parent.
        Hashtable<String,AuxData> data = new Hashtable<>();
        AuxDataHelper.readAuxData(si, data, this);
        for (Map.Entry<String,AuxData> entry : data.entrySet()) {
          putSiteData(entry.getKey(), entry.getValue());
        }
        int targetCount = si.startList("target");
        for (int i = 0; i < targetCount; ++i) {
          si.prepareForListItem();
          boolean current = si.readBoolean("currentTarget");
          TargetLocation l = (TargetLocation)Location.readFrom(si);
          targets.addElement(l);
          if (current) {
            currentTarget = l;
          }
        }
        si.endList();
        loadingDepth = si.readInt("loadingDepth", -1);
        break;
      default:
        if (1 <= version && version <= 13) {
          throw new ObsoleteVersion(version);
        } else {
          throw new UnsupportedVersion(version);
        }
    }
    // From version 23 a flag tells whether a handle follows; version 22 stored only a string,
    // which becomes a NamedReference; older versions have no starting URL.
    if (version >= 23) {
      if (si.readBoolean("startingURLRef")) {
        startingURLRef = WebItemHandle.readFrom(si, null);
      }
    } else if (version == 22) {
      String s = FileUtil.readUTF(si, "startingURLRef");
      if (s != null) {
        startingURLRef = new NamedReference(s);
      }
    }
    // Before version 19 no id was stored, and the time-based id from construction stays.
    if (version >= 19) {
      id = si.readInt("id", 0);
    }
    // These fields are read only to keep the stream in step; their values are dropped.
    if (version >= 16 && version < 20) {
      si.readBoolean("storePageOrigins");
    }
    if (version >= 15 && version < 19) {
      si.readInt("currentUniqueId");
    }
    // Before version 26 the transient arguments were a counted list of strings at this point.
    if (version < 26) {
      for (int q = si.readInt("transientArgsSize"); q > 0; --q) {
        transientArgs.add(FileUtil.readUTF(si, "arg"));
      }
    }
    // Pre-22 restrictions move to the project's scanning options; without a project they are read
    // and lost.
    if (version < 22) {
      for (int q = si.readInt("restrictionsSize"); q > 0; --q) {
        String url = FileUtil.readUTF(si, "url");
        if (project != null) {
          project.getScanningOptions().addStableRestriction(url, false);
        }
      }
    }
    // The cookie jar is present in every supported version, at this position.
    jar.readExternal(si);
    // Pre-18 suppression lists are queued on the Loader and merged into the project's list when
    // loading finishes.
    if (version < 18) {
      addSuppressionList(SuppressionList.readFrom(si));
    }
    // Pre-21 passwords move to the project; without a project they are read and lost.
    if (version < 21) {
      for (int q = si.readInt("passwordsSize"); q > 0; --q) {
        RealmPassword r = RealmPassword.readFrom(si);
        if (project != null) {
          project.addPassword(r);
        }
      }
    }
    // Pre-26 auxiliary data is a counted list of keyed entries; entries that read as null are
    // skipped.
    if (version < 26) {
      int count = si.readInt("auxDataSize");
      for (int q = 0; q < count; ++q) {
        String name = si.readUTF("key");
        AuxData aux = AuxDataHelper.readFrom(si, false, this);
        if (aux != null) {
          putSiteData(name, aux);
        }
      }
    }
    if (version < 17) {
      si.readBoolean("globalFilters");
    }
    // Pre-26 targets, each preceded by a flag that marks the current one.
    if (version < 26) {
      int howMany = si.readInt("targetsSize");
      for (int i = 0; i < howMany; ++i) {
        boolean b = si.readBoolean("target");
        Location l = Location.readFrom(si);
        targets.addElement( (TargetLocation) l);
        if (b) {
          currentTarget = (TargetLocation) l;
        }
      }
    }
    // Pre-17 dictionaries are merged into the project's dictionary through the Loader, and the
    // "disallowed" object is read and dropped.
    if (version < 17) {
      String allowableChars = AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars();
      addDictionary(WordDictionary.readFrom(si, allowableChars), allowableChars);
      si.readObject("disallowed");
    }
    // Before version 25 a root was always written; from 25 a flag comes first. The short-circuit
    // means no flag is read for older versions.
    if (version < 25 || si.readBoolean("dir")) {
      dir = (WebRoot) StaticItem.readFrom(null, si, false);
    }
    name = (String) si.readObject("name");
    if (version < 17) {
      si.readInt("");
    }
    source = Location.readFrom(si);
    // Pre-22 files turn the source URL into a scanning restriction. At this point caseSensitive
    // still holds the constructor's true, because updateCaseSensitive runs only after readExternal
    // returns.
    if (version < 22) {
      URL url = source.getURL();
      if (url != null) {
        String s = url.toString();
        if (project != null) {
          // older files: turn the source URL into a scanning restriction
          project.getScanningOptions().insertRestriction(s, true, false, true,
              isCaseSensitive());
        }
      }
    }
    if (version < 17) {
      si.readBoolean("onMenu");
    }
    // Links the root back to this site.
    if (dir != null) {
      dir.setSite(this);
    }
    // Pre-19 path and monkey data are handed to the PathRelocator and removed from the site. The
    // removal goes through the values iterator of the live table, so it really deletes the
    // entries.
    if (version < 19) {
      Iterator<AuxData> it = getSiteData();
      while (it.hasNext()) {
        Object o = it.next();
        if (o instanceof PathData) {
          PathRelocator r = PathRelocator.get();
          r.add(this, (PathData) o);
          it.remove();
        } else if (o instanceof MonkeyPaths) {
          PathRelocator r = PathRelocator.get();
          r.add(this, (MonkeyPaths) o);
          it.remove();
        } else if (o instanceof MonkeyInfo) {
          PathRelocator r = PathRelocator.get();
          r.add(this, (MonkeyInfo) o);
          it.remove();
        }
      }
    }
  }

  /**
   * project must not be null, since its sites container becomes the new site's parent.
   */
  public static WebSite readFrom(WebProject project, SerializationInput si) throws
      IOException, ClassNotFoundException {
    return readFrom(si, project, project.getSitesContainer());
  }

  /**
   * Reads the site into a new, empty WebProject.
   */
  public static WebSite readFrom(SerializationInput si) throws
      IOException, ClassNotFoundException {
    return readFrom(new WebProject(), si);
  }

  /**
   * Checks the recorded class name before reading, and computes case sensitivity only after
   * readExternal, when the source and targets are known.
   */
  public static WebSite readFrom(SerializationInput si,
                                 WebProject project,
                                 WebSiteCollectionManipulator container) throws
      IOException, ClassNotFoundException {
    si.startClass();
    String className = si.readClassName();
    if (className.equals(NL_WEBTOOL_SITE_WEB_SITE)) {
      WebSite item = new WebSite(project, container, new CookieJar());
      item.readExternal(si);
      si.endClass();
      item.updateCaseSensitive();
      return item;
    } else {
      throw new ClassNotFoundException(className);
    }
  }

  /**
   * The site is case-insensitive if the source is, or if any usable target is; targets that are
   * not usable are ignored. The transient argument set is reordered in every case, even when the
   * flag is unchanged.
   */
  public final void updateCaseSensitive() {
    if (! source.getCaseSensitive()) {
      caseSensitive = false;
      reorderTransientArgs();
      return;
    }
    for (Iterator it = targets.iterator(); it.hasNext(); ) {
      Location loc = (Location) it.next();
      if (loc.isUsable()) {
        if (! loc.getCaseSensitive()) {
          caseSensitive = false;
          reorderTransientArgs();
          return;
        }
      }
    }
    caseSensitive = true;
    reorderTransientArgs();
  }

  /**
   * A TreeSet keeps the order its elements had when they were added, so after the comparator
   * changes, every entry is added again. Going to case-insensitive merges entries that differ only
   * in case: with "ID" and "id", the case-sensitive order puts "ID" first, so "ID" is kept and
   * "id" is rejected as a duplicate.
   */
  private void reorderTransientArgs() {
    // re-insert so the set is ordered by the current case sensitivity
    Vector<String> saved = new Vector<>();
    for (String t : transientArgs) {
      saved.add(t);
    }
    transientArgs.clear();
    for (String t : saved) {
      transientArgs.add(t);
    }
  }

  public final boolean isCaseSensitive() {
    return caseSensitive;
  }

  /**
   * Always writes the version 26 layout. The order must match what readExternal reads for 26: the
   * switch branch first, then the starting URL, id, cookie jar, root flag and root, name and
   * source.
   */
  protected final void writeExternal(SerializationOutput so) throws IOException {
    so.writeIntVersion(26);
    FileUtil.writeUTF(so, transientArgs, "transientArg");
    AuxDataHelper.writeAuxData(so, auxilliaryData);
    so.startList("target", targets.size());
    for (Iterator it = targets.iterator(); it.hasNext(); ) {
      so.prepareForListItem();
      TargetLocation l = (TargetLocation) it.next();
      so.writeBoolean(l == currentTarget, "currentTarget");
      l.writeOn(so);
    }
    so.endList();
    so.writeInt(loadingDepth, "loadingDepth", -1);
    if (startingURLRef == null) {
      so.writeBoolean(false, "startingURLRef");
    } else {
      so.writeBoolean(true, "startingURLRef");
      startingURLRef.writeHandle(so, null);
    }
    so.writeInt(id, "id", 0);
    jar.writeExternal(so);
    so.writeBoolean(dir != null, "dir");
    if (dir != null) {
      dir.writeOn(so, false);
    }
    so.writeObject(name, "name");
    source.writeOn(so);
  }

  /**
   * WebtoolConsole.applyChanges runs before any byte is written, then the class name and the
   * fields are wrapped in a class block that readFrom checks.
   */
  public final void writeOn(SerializationOutput so) throws IOException {
    WebtoolConsole.applyChanges();
    so.startClass(this);
    so.writeClassName();
    writeExternal(so);
    so.endClass();
  }

  public final boolean isDirty() {
    return status.isDirty(this);
  }

  public final String toString() {
    return getName();
  }

  /**
   * Visits every item, directories included because dirAction routes to action, and clears the key
   * on each item and on each of its script items.
   */
  public final void clearData(final String extension) {
    if (dir != null) {
      dir.accept(new VisitorAdaptor() {
        public void action(WebItem item) {
          item.clearData(extension);
          AuxDataVector adv = item.getScriptArgs();
          if (adv != null) {
            for (Iterator it = adv.iterator(); it.hasNext(); ) {
              ScriptItem si = (ScriptItem)it.next();
              si.clearData(extension);
            }
          }
        }
        public void dirAction(WebDirectory item) {
          action(item);
        }
      });
    }
  }

  public final WebRoot getRoot() {
    return dir;
  }

  /**
   * Replaces any existing tree with an empty root.
   */
  public void createRoot() {
    dir = new WebRoot(this);
  }

  /**
   * Splits "host:port" at the first colon (a colon at position 0 is not taken as a separator), and
   * a missing port counts as -1 on both sides. The old port is compared as text with URL.getPort,
   * which gives -1 when the URL names no port. Example: "host" matches a source URL without a
   * port, while "host:8080" needs port 8080. A bad new port shows a message and changes nothing.
   * Only the source is updated, never the targets.
   */
  public void updateHost(String oldHost, String newHost) {
    if (oldHost == null || newHost == null) {
      return;
    }
    String _oldHost = oldHost;
    String _oldPort = Integer.toString( -1);
    int t = oldHost.indexOf(':');
    if (t > 0) {
      _oldHost = oldHost.substring(0, t);
      _oldPort = oldHost.substring(t + 1);
    }
    String _newHost = newHost;
    int _newPort = -1;
    t = newHost.indexOf(':');
    if (t > 0) {
      _newHost = newHost.substring(0, t);
      String newPort = newHost.substring(t + 1);
      try {
        _newPort = Integer.decode(newPort).intValue();
      }
      catch (NumberFormatException e2) {
        AppLogger.showMessage(WebtoolConstants.get("bad.port.compound", newPort));
        return;
      }
    }
    URL u = source.getURL();
    if (u != null && hostMatches(_oldHost, source)) {
      if (_oldPort.equals(Integer.toString(u.getPort()))) {
        try {
          source.setURL(new URL(u.getProtocol(), _newHost, _newPort, u.getFile()));
        } catch (MalformedURLException e) {
          // not expected: only host and port change
          AppLogger.logException(e);
        }
      }
    }
  }

  /**
   * The location's URL must not be null. The host is compared ignoring case first, then against
   * each alias with wildcards.
   */
  static boolean hostMatches(final String host, Location loc) {
    String _host = loc.getURL().getHost();
    if (StringUtil.equalsIgnoreCase(host, _host)) {
      return true;
    }
    Iterator<String> it = loc.getAliases();
    while (it.hasNext()) {
      _host = it.next();
      if (StringUtil.equalsWithWildCard(host, _host, true)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares the ports URLUtil.getPort reports for the two URLs.
   */
  static boolean portMatches(URL test, URL base) {
    if (URLUtil.getPort(test) == URLUtil.getPort(base)) {
      return true;
    }
    return false;
  }

  /**
   * Case-insensitive substring test, e.g. "docs" matches a site named "My Docs".
   */
  private static final boolean matches(String test, String source) {
    test = test.toLowerCase();
    source = source.toLowerCase();
    if (source.indexOf(test) >= 0) {
      return true;
    }
    return false;
  }

  /**
   * Filter for text searches: the site matches when the text appears in its name, HTTP base, local
   * directory or FTP host.
   */
  public final boolean matches(String test) {
    String siteName = getName();
    String source;
    if (siteName != null && matches(test, siteName)) {
      return true;
    }
    if ( (source = this.source.getHTTPBase()) != null) {
      if (matches(test, source)) {
        return true;
      }
    }
    if ( (source = this.source.getLocalDirectory()) != null) {
      if (matches(test, source)) {
        return true;
      }
    }
    if ( (source = this.source.getFTPHost()) != null) {
      if (matches(test, source)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A file URL matches only a local source, by path prefix with the platform's case rule. An FTP
   * URL needs the same host, ignoring case, and a directory prefix under the site's case rule. Any
   * other protocol is checked against the source when it has an HTTP connection, else against the
   * current target: host or alias, exact protocol, port, then the HTTP base as a prefix of the
   * file, with an empty file read as "/". A source with HTTP that fails the test never falls
   * through to the target.
   */
  public final boolean matches(URL test) {
    String protocol = test.getProtocol();
    if (protocol.equals(NL_FILE)) {
      if (source.isLocal()) {
        String file = test.getFile();
        if (file.charAt(0) == '/' && file.length() > 2 && file.charAt(2) == ':') {
          file = file.substring(1);
        }
        file = file.replace('\\', '/');
        String test2 = source.getLocalDirectory().replace('\\', '/');
        if (FileUtil.isCaseSensitive()) {
          if (file.startsWith(test2)) {
            return true;
          }
        }
        else {
          if (StringUtil.startsWithIgnoreCase(file, test2)) {
            return true;
          }
        }
      }
    } else if (protocol.equals(NL_FTP)) {
      if (source.hasFTPConnection() &&
          StringUtil.equalsIgnoreCase(test.getHost(), source.getFTPHost())) {
        String path = test.getPath();
        if (startsWith(path, source.getFTPDirectory())) {
          return true;
        }
      }
    } else {
      if (source.hasHTTPConnection()) {
        if (hostMatches(test.getHost(), source) &&
            source.getURL().getProtocol().equals(protocol) &&
            portMatches(test, source.getURL())) {
          String httpBase = source.getHTTPBase();
          if (httpBase != null) {
            String file = test.getFile();
            if (file.length() == 0) {
              file = "/";
            }
            return file.startsWith(httpBase);
          } else {
            return true;
          }
        } else {
          return false;
        }
      } else if (currentTarget.hasHTTPConnection()) {
        if (hostMatches(test.getHost(), currentTarget) &&
            currentTarget.getURL().getProtocol().equals(protocol) &&
            portMatches(test, currentTarget.getURL())) {
          String httpBase = currentTarget.getHTTPBase();
          if (httpBase != null) {
            String file = test.getFile();
            if (file.length() == 0) {
              file = "/";
            }
            return file.startsWith(httpBase);
          } else {
            return true;
          }
        } else {
          return false;
        }
      }
    }
    return false;
  }

  /**
   * These enumerations return an empty one when there is no root; the SpecificTarget overloads
   * unwrap their target first.
   */
  public final Enumeration<StaticItem> elements() {
    if (dir == null) {
      return new EmptyEnumeration();
    }
    return dir.elements();
  }

  public final Enumeration<StaticItem> elements(TargetLocation t) {
    if (dir == null) {
      return new EmptyEnumeration();
    }
    return dir.elements(t);
  }

  public final Enumeration<StaticItem> elements(SpecificTarget t) {
    if (dir == null) {
      return new EmptyEnumeration();
    }
    return dir.elements(t.getTarget());
  }

  public final Enumeration<StaticItem> allElements() {
    if (dir == null) {
      return new EmptyEnumeration();
    }
    return dir.allElements();
  }

  public final Enumeration<StaticItem> allElements(TargetLocation t) {
    if (dir == null) {
      return new EmptyEnumeration();
    }
    return dir.allElements(t);
  }

  public final Enumeration<StaticItem> allElements(SpecificTarget t) {
    if (dir == null) {
      return new EmptyEnumeration();
    }
    return dir.allElements(t.getTarget());
  }

  /**
   * Returns the live vector, so changes made through it change the site's targets directly.
   */
  public final Vector<TargetLocation> getTargets() {
    return targets;
  }

  /**
   * Creates the table on first use and replaces any entry under the same key; relocatable entries
   * get this site as their parent branch. Hashtable rejects null keys and values with a
   * NullPointerException.
   */
  public final void putSiteData(String key, AuxData extra) {
    if (auxilliaryData == null) {
      auxilliaryData = new Hashtable<>();
    }
    if (extra instanceof RelocatableBranch) {
      ( (RelocatableBranch) extra).setParentBranch(this);
    }
    auxilliaryData.put(key, extra);
  }

  public final AuxData getSiteData(String extension) {
    return (auxilliaryData == null) ? null : (AuxData) auxilliaryData.get(extension);
  }

  public final void clearSiteData(String extension) {
    if (auxilliaryData != null) {
      auxilliaryData.remove(extension);
    }
  }

  /**
   * Drops the whole table, not just its entries.
   */
  public final void clearSiteData() {
    auxilliaryData = null;
  }

  /**
   * Iterates the live table, so remove on the iterator deletes the entry, as readExternal uses.
   */
  public final Iterator<AuxData> getSiteData() {
    if (auxilliaryData == null) {
      return new EmptyIterator();
    }
    return auxilliaryData.values().iterator();
  }

  /**
   * With allTargets, any usable target is enough; otherwise only the current target counts.
   */
  public final boolean isPublishable(boolean allTargets) {
    if (allTargets) {
      Vector targets = getTargets();
      for (Iterator i = targets.iterator(); i.hasNext(); ) {
        TargetLocation t = (TargetLocation) i.next();
        if (t.isUsable()) {
          return true;
        }
      }
      return false;
    } else {
      return currentTarget.isUsable();
    }
  }

  /**
   * Does nothing without a console or root. Items whose "textedits" manager holds any edits are
   * handed to a TextEditDialog; when there are none, an information message is shown instead.
   */
  public final void flushTextEdits(Console console) {
    if (console == null) {
      return;
    }
    Vector<StaticItem> todo = new Vector<>();
    if (dir == null) {
      return;
    }
    int ct = 1;
    Enumeration<StaticItem> e = dir.elements();
    while (e.hasMoreElements()) {
      StaticItem item = e.nextElement();
      TextEditManager tem = (TextEditManager)item.getData("textedits");
      if (tem != null && tem.size() > 0) {
        todo.addElement(item);
      }
    }
    if (todo.size() > 0) {
      Vector<StaticItem> items = new Vector<>();
      for (StaticItem item : todo) {
        items.add(item);
        ++ct;
      }
      new TextEditDialog(items, STR_TEXT_EDITS);
    } else {
      JOptionPane.showMessageDialog(console,
        STR_NO_OUTSTANDING_EDITS,
        STR_NOTHING_DO,
        JOptionPane.INFORMATION_MESSAGE);
    }
  }

  public final boolean hasTextEdits() {
    if (dir == null) {
      return false;
    }
    Enumeration<StaticItem> e = dir.elements();
    while (e.hasMoreElements()) {
      StaticItem item = e.nextElement();
      if (item.hasTextEdits()) {
        return true;
      }
    }
    return false;
  }

  public final void sort(Sorter sorter) {
    if (dir != null) {
      dir.sort(sorter);
    }
  }

  public final Location getLocation(int which) {
    switch (which) {
      case TARGET_DISK:
      case TARGET_FTP:
      case TARGET_HTTP:
        return currentTarget;
      default:
        return source;
    }
  }

  /**
   * True when any item for the current target has a non-empty "prepublish" vector.
   */
  public final boolean hasPrePublish() {
    Enumeration<StaticItem> e = allElements(currentTarget);
    while (e.hasMoreElements()) {
      StaticItem item = e.nextElement();
      Object o = item.getData("prepublish");
      if (o != null) {
        Vector v = (Vector)o;
        if (v.size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Commands set on the current target count first; after that, each item's post-publish commands
   * for the current target are checked.
   */
  public final boolean hasPostPublish() {
    Vector v = currentTarget.getPostPublishCommands();
    if (v != null && v.size() > 0) {
      return true;
    }
    Enumeration<StaticItem> e = allElements(currentTarget);
    while (e.hasMoreElements()) {
      StaticItem item = e.nextElement();
      AuxTargetInfo ati = (AuxTargetInfo)item.getData("targets");
      if (ati != null) {
        TargetInfo ti = ati.getTarget(currentTarget);
        if (ti == null) {
          continue;
        }
        v = ti.getPostPublish();
        if (v != null && v.size() > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Detaches the item from its parent and from the console tree before deleting it through its
   * source location; an item without a parent is only deleted. The result is the location's own.
   */
  public final boolean deleteSource(StaticItem si) {
    WebDirectory parent = si.getParent();
    if (parent != null) {
      parent.remove(si);
      WebtoolConsole wc = WebtoolApp.getWebtoolApp().getWebtoolConsole();
      if (wc != null) {
        wc.removeNode(si);
      }
    }
    Location loc = si.getSource();
    return loc.delete(si);
  }

  public final boolean deleteTarget(StaticItem si) {
    Location loc = si.getTarget();
    return loc.delete(si);
  }

  /**
   * Switches currentTarget to each target in turn, calls deleteTarget, and restores the old
   * current target afterwards. Every target is tried, and false is returned if any delete failed.
   */
  public final boolean deleteTargets(StaticItem si) {
    TargetLocation old = currentTarget;
    boolean ret = true;
    for (Iterator it = targets.iterator(); it.hasNext(); ) {
      currentTarget = (TargetLocation) it.next();
      if (!deleteTarget(si)) {
        ret = false;
      }
    }
    currentTarget = old;
    return ret;
  }

  /**
   * Needs a project. A project password whose path does not parse as a URL is logged and skipped;
   * the others are kept only when matches(URL) accepts their URL.
   */
  public final Vector<RealmPassword> getPasswords() {
    Vector<RealmPassword> passwords = new Vector<>();
    Iterator<RealmPassword> it = project.getPasswords().iterator();
    while (it.hasNext()) {
      try {
        RealmPassword pass = it.next();
        String path = pass.getPath();
        URL url = new URL(path);
        if (matches(url)) {
          passwords.add(pass);
        }
      }
      catch (MalformedURLException e) {
        AppLogger.logException(e);
      }
    }
    return passwords;
  }

  public final RealmPassword getPassword(String realm, URL url,
                                         boolean create,
                                         boolean ntlm) {
    if (project != null) {
      return project.getPassword(realm, url, create, ntlm);
    }
    return null;
  }

  public void addPassword(RealmPassword password) {
    if (project != null) {
      project.addPassword(password);
    }
  }

  /**
   * Does not recompute caseSensitive; updateCaseSensitive does that.
   */
  public final void setSource(Location loc) {
    source = loc;
  }

  /**
   * Compares two URLs or paths, treating default ports as equal and
   * honouring the site's case sensitivity.
   */
  public boolean equals(String file, String url) {
    int port = -1;
    int t = 0;
    if (StringUtil.startsWithIgnoreCase(file, NL_HTTP) &&
        StringUtil.startsWithIgnoreCase(url, NL_HTTP)) {
      t = 7;
      port = 80;
    } else if (StringUtil.startsWithIgnoreCase(file, NL_HTTPS) &&
               StringUtil.startsWithIgnoreCase(url, NL_HTTPS)) {
      t = 8;
      port = 443;
    }
    if (t > 0) {
      file = file.substring(t);
      url = url.substring(t);

      int t2 = file.indexOf('/');
      String host1 = t2 == -1 ? file : file.substring(0, t2);
      file = t2 == -1 ? "" : file.substring(t2 + 1);
      t2 = host1.indexOf(":");
      int port1 = t2 == -1 ? port : getPort(host1.substring(t2 + 1), port);
      host1 = t2 == -1 ? host1 : host1.substring(0, t2);

      t2 = url.indexOf('/');
      String host2 = t2 == -1 ? url : url.substring(0, t2);
      url = t2 == -1 ? "" : url.substring(t2 + 1);
      t2 = host2.indexOf(":");
      int port2 = t2 == -1 ? port : getPort(host2.substring(t2 + 1), port);
      host2 = t2 == -1 ? host2 : host2.substring(0, t2);

      if (! host1.equalsIgnoreCase(host2) || port1 != port2) {
        return false;
      }
    }
    if (caseSensitive) {
      return file.equals(url);
    } else {
      return file.equalsIgnoreCase(url);
    }
  }

  /**
   * Falls back to defaultValue when the text does not parse as an integer.
   */
  private static int getPort(String s, int defaultValue) {
    try {
      return new Integer(s).intValue();
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public boolean startsWith(String file, String url) {
    return startsWith(file, url, caseSensitive);
  }

  public static boolean startsWith(String file, String url, boolean caseSensitive) {
    int port = -1;
    int t = 0;
    if (StringUtil.startsWithIgnoreCase(file, NL_HTTP) &&
        StringUtil.startsWithIgnoreCase(url, NL_HTTP)) {
      t = 7;
      port = 80;
    } else if (StringUtil.startsWithIgnoreCase(file, NL_HTTPS) &&
               StringUtil.startsWithIgnoreCase(url, NL_HTTPS)) {
      t = 8;
      port = 443;
    }
    if (t > 0) {
      file = file.substring(t);
      url = url.substring(t);

      int t2 = file.indexOf('/');
      String host1 = t2 == -1 ? file : file.substring(0, t2);
      file = t2 == -1 ? "" : file.substring(t2 + 1);
      t2 = host1.indexOf(":");
      int port1 = t2 == -1 ? port : getPort(host1.substring(t2 + 1), port);
      host1 = t2 == -1 ? host1 : host1.substring(0, t2);

      t2 = url.indexOf('/');
      String host2 = t2 == -1 ? url : url.substring(0, t2);
      url = t2 == -1 ? "" : url.substring(t2 + 1);
      boolean empty = t2 == -1;
      t2 = host2.indexOf(":");
      int port2 = t2 == -1 ? port : getPort(host2.substring(t2 + 1), port);
      host2 = t2 == -1 ? host2 : host2.substring(0, t2);

      if (empty && StringUtil.startsWithIgnoreCase(host1, host2) &&
          port1 == port2) {
        return true;
      }
      if (! host1.equalsIgnoreCase(host2) || port1 != port2) {
        return false;
      }
    }
    if (caseSensitive) {
      return file.startsWith(url);
    } else {
      return StringUtil.startsWithIgnoreCase(file, url);
    }
  }

  /**
   * The comparison with the flag true decides unless it reports a tie, which the comparison with
   * the flag false then breaks.
   */
  public static int compare(String file, String url) {
    int ret = StringUtil.compareTo(file, url, true);
    if (ret != 0) {
      return ret;
    }
    return StringUtil.compareTo(file, url, false);
  }

  /**
   * Set the HTTP request headers for a connection to this site.
   * @param request the connection to set properties on
   */
  public final void setRequestProperties(URLConnectionHandle request) {
    setRequestProperties(request, null);
  }

  /**
   * Set the HTTP request headers for a connection to this site.
   * @param request the connection to set properties on
   * @param extraHeaders any extra headers to set on this connection
   */
  public final void setRequestProperties(URLConnectionHandle request,
                                         Hashtable extraHeaders) {
    // Headers go on in a fixed order: user agent, locale, Accept-Encoding, preference defaults,
    // extra headers, and cookies last.
    String agentName =
        AppPreferenceProvider.getScanningPreferenceProvider().getAgentName();
    if (agentName != null) {
      request.setRequestProperty(NL_USER_AGENT, agentName);
    }
    WebLocale locale = this.getLocale();
    if (locale != null) {
      locale.setRequestProperty(request);
    }
    request.setRequestProperty("Accept-Encoding", "gzip, deflate");

    // default headers from the preferences, then the extra headers
    Hashtable table = WebtoolApp.getWebtoolApp().getWebtoolPreferences().getDefaultRequestProperties();
    // Pass 0 applies the preference defaults and pass 1 the extra headers; a missing table, key or
    // value is skipped.
    for (int q = 0; q < 2; ++q) {
      Hashtable <String, String> headers = q == 0 ? table : extraHeaders;
      if (headers != null) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
          Object key = entry.getKey();
          Object value = entry.getValue();
          if (key != null && value != null) {
            request.setRequestProperty( (String) key, (String) value);
          }
        }
      }
    }
    // cookies
    applyCookies(request);
  }

  public URLConnectionHandle openConnection(URL url) throws IOException,
      InterruptedException {
    return openConnection(url, (Hashtable) null);
  }

  /**
   * Open an HTTP connection through this site.
   *
   * @param url   the URL to open
   * @param extraHeaders any extra headers to send with this request
   * @return the opened connection
   */
  public URLConnectionHandle openConnection(URL url, Hashtable extraHeaders) throws
      IOException, InterruptedException {
    // Passes this site twice to SiteUtil.openConnection.
    return SiteUtil.openConnection(this, this, url, extraHeaders);
  }

  public URLConnectionHandle openPostConnection(URL url, byte[] postData) throws
      IOException, InterruptedException {
    return openPostConnection(url, postData, null);
  }

  /**
   * Open a POST HTTP connection through this site; without POST data a
   * plain connection is opened.
   *
   * @param url   the URL to open
   * @param postData the POST data
   * @param extraHeaders any extra headers to send along with this request
   * @return the opened connection
   */
  public URLConnectionHandle openPostConnection(URL url, byte[] postData,
                                                Hashtable extraHeaders) throws
      IOException, InterruptedException {
    // Without POST data a plain connection is opened, with the same extra headers.
    if (postData == null) {
      return openConnection(url, extraHeaders);
    }
    return SiteUtil.openPostConnection(this, this, url, postData, extraHeaders);
  }

  public final Reader getReader(URL url) throws IOException,
      InterruptedException {
    // The reader comes from openURLJava, so an error response throws before any text is read.
    return URLUtil.createReader(openURLJava(url));
  }

  public final Reader getReader(URL url, byte[] postData) throws IOException,
      InterruptedException {
    return URLUtil.createReader(openURLJava(url, postData));
  }

  public final URLConnectionHandle openURLHead(URL url) throws IOException,
      InterruptedException {
    // Sends a HEAD request with the site's headers and hands the connection to
    // RealmPasswordAuthenticator; no response code check is done here.
    URLConnectionHandle connection = URLUtil.openConnection(SiteUtil.checkURL(url, this));
    setRequestProperties(connection);
    connection.setRequestMethod(NL_HEAD);
    return RealmPasswordAuthenticator.authenticate(this, this, connection, url, null);
  }

  public final URLConnectionHandle openURL(URL url) throws IOException,
      InterruptedException {
    return openURLJava(url);
  }

  public final URLConnectionHandle openURL(URL url, byte[] postData) throws IOException,
      InterruptedException {
    return openURLJava(url, postData);
  }

  public final URLConnectionHandle openURLJava(URL url) throws IOException,
      InterruptedException {
    return openURLJava(url, null);
  }

  /**
   * Open a connection through this site and check the response code.
   *
   * @param url   the URL to open
   * @param postData the POST data, or null for a plain request
   * @return the connection to use for further processing
   */
  public final URLConnectionHandle openURLJava(URL url, byte[] postData) throws IOException,
      InterruptedException {
    URLConnectionHandle connection;
    if (postData == null) {
      connection = openConnection(url);
    } else {
      connection = SiteUtil.openPostConnection(this, this, url, postData);
    }
    int code = connection.getResponseCode();
    // A 403 with WebtoolApp.stopOn403 set ends the load: a message is shown and an
    // InterruptedException is thrown. Any other code from 300 up, 3xx included, becomes a
    // ConnectException with the code's name and number. Cookies are stored only from responses
    // below 300.
    if (code == 403 && WebtoolApp.stopOn403) {
      AppLogger.showMessage(WebtoolConstants.get("terminating.load.due.compound", url));
      connection.disconnect();
      throw new InterruptedException(STR_STOPPING_DUE_403);
    }
    if (code >= 300) {
      // close the connection before reporting the error
      connection.disconnect();
      throw new ConnectException(WebtoolConstants.get("unable.to.access.compound2", url.toString(),
          HttpUtil.lookupCode(code), Integer.toString(code)));
    }
    addCookies(connection);
    return connection;
  }

  /**
   * Add cookies (if any) from a URLConnection to our current CookieJar
   *
   * @param connection The URLConnection to consider for cookies
   */
  public void addCookies(URLConnectionHandle connection) {
    jar.addCookies(connection);
  }

  /**
   * Needs a root; the path is resolved from its first element.
   */
  public final StaticItem restoreItem(String[] path) {
    return dir.restore(path, 0);
  }

  /**
   * Every site uses the locale manager's default locale.
   */
  public WebLocale getLocale() {
    return AppWebLocaleManagerProvider.getLocaleManager().getDefaultLocaleInstance();
  }

  /**
   * Cookies are sent only when the source allows passing cookies.
   */
  void applyCookies(URLConnectionHandle request) {
    if (!source.getPassCookies()) {
      return;
    }
    jar.applyCookies(request);
  }

  public CookieJar getCookieJar() {
    return jar;
  }

  public WebProject getProject() {
    return project;
  }

  public void setProject(WebProject wp) {
    project = wp;
  }

  /**
   * SiteContext entries are collected before any startup runs, so a startup that adds or removes
   * site data does not change the Hashtable while it is being iterated.
   */
  public void startup(WebtoolApp wa) {
    Vector<SiteContext> toStart = null;
    Iterator<AuxData> it = getSiteData();
    while (it.hasNext()) {
      AuxData o = it.next();
      if (o instanceof SiteContext) {
        if (toStart == null) {
          toStart = new Vector<>();
        }
        toStart.add( (SiteContext) o);
      }
    }
    if (toStart != null) {
      for (SiteContext sc : toStart) {
        sc.startup(wa, this);
      }
    }
  }

  public void saving(WebtoolApp wa) {
    Iterator<AuxData> it = getSiteData();
    while (it.hasNext()) {
      AuxData o = it.next();
      if (o instanceof SiteContext) {
        ( (SiteContext) o).saving(wa, this);
      }
    }
  }

  /**
   * Runs saving first, then shuts each SiteContext down in a second pass.
   */
  public void shutdown(WebtoolApp wa) {
    saving(wa);
    Iterator<AuxData> it = getSiteData();
    while (it.hasNext()) {
      AuxData o = it.next();
      if (o instanceof SiteContext) {
        ( (SiteContext) o).shutdown(wa, this);
      }
    }
  }

  public void cleanTemps(EraseListener listener) {
    cleanTemps(true, listener);
  }

  public void cleanTemps(boolean killUnloaded) {
    cleanTemps(killUnloaded, null);
  }

  /**
   * Empty directories are removed by default, except for local and FTP sources.
   */
  public void cleanTemps(boolean killUnloaded, EraseListener listener) {
    boolean killEmpty = true;
    if (source.isLocal() || source.hasFTPConnection()) {
      killEmpty = false;
    }
    cleanTemps(killEmpty, killUnloaded, listener);
  }

  public void cleanTemps(boolean killEmpty, boolean killUnloaded) {
    cleanTemps(killEmpty, killUnloaded, null);
  }

  public void cleanTemps(boolean killEmpty, boolean killUnloaded, EraseListener listener) {
    if (dir != null) {
      dir.cleanTemps(killEmpty, killUnloaded, listener);
    }
  }

  /**
   * Only HTTP sources are compared: this site's host is checked against the other's host and
   * aliases, so the test is not symmetric.
   */
  public boolean matches(WebSite site) {
    if (source.hasHTTPConnection() && site.source.hasHTTPConnection()) {
      String host = source.getURL().getHost();
      return hostMatches(host, site.source);
    }
    return false;
  }

  /**
   * Replaces a directory by one WebOther of the same name in its parent, marked "do not open", and
   * turns every file below into a script item on it. The new item's URL is recorded under
   * "converted" site data for isConverted and convertToDirectory. cleanTemps then runs with both
   * flags set and the console refreshes the tree later on the Swing thread. The root, having no
   * parent, is left unchanged.
   */
  public void convertToScript(WebDirectory dir) {
    WebDirectory parent = dir.getParent();
    if (parent == null) {
      return;
    }
    WebOther item = new WebOther(parent, dir.getName());
    item.putData("do not open", WebItem.PERSISTENT_TRUE);
    String base = dir.getRelativePath('/');
    convertToScript(dir, item, base);
    AuxDataVector v = (AuxDataVector)getSiteData("converted");
    if (v == null) {
      v = new AuxDataVector();
      putSiteData("converted", v);
    }
    try {
      v.add(new AuxString(new URL(item.getURL()).toString()));
    } catch (MalformedURLException e1) {
      AppLogger.logException(e1);
    }
    cleanTemps(true, true);
    final WebtoolConsole wc = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (wc != null) {
      SwingUtil.invokeSoonest(new Runnable() {
        public void run() {
          wc.refreshNodeSlow(WebSite.this.dir);
        }
      });
    }
  }

  /**
   * Walks children from last to first, so removals from the vector during the walk only affect
   * positions already visited. Each file's argument is its path with the base prefix cut off: base
   * "cgi/run" and path "cgi/run/a" give "/a". Items marked "do not open" get no script item of
   * their own, but their existing script items still move, with their arguments appended to the
   * path and their data kept.
   */
  private void convertToScript(WebDirectory src, StaticItem dest, String base) {
    Vector<StaticItem> v = src.getChildren();
    for (int i = v.size() - 1; i >= 0; --i) {
      StaticItem si = v.elementAt(i);
      if (si instanceof WebDirectory) {
        convertToScript( (WebDirectory) si, dest, base);
      } else {
        String arg = si.getRelativePath('/').substring(base.length());
        ScriptItem newScr = null;
        if (si.getData("do not open") == null) {
          newScr = new ScriptItem(dest, arg);
          newScr.setMIMEType(si.getMIMEType());
          dest.addScriptItem(newScr);
        }
        AuxDataVector aux = si.getScriptArgs();
        if (aux != null) {
          for (Iterator it = aux.iterator(); it.hasNext(); ) {
            ScriptItem scr = (ScriptItem) it.next();
            ScriptItem copy = new ScriptItem(dest, arg + scr.getArg());
            copy.setMIMEType(si.getMIMEType());
            copy.auxilliaryData = scr.auxilliaryData;
            dest.addScriptItem(copy);
          }
        }
        si.clearData("scriptargs");
        if (newScr != null) {
          newScr.auxilliaryData = si.auxilliaryData;
        }
        si.selfDestruct();
      }
    }
  }

  /**
   * Compares through equals(String, String), so default ports, host case and the site's case rule
   * apply.
   */
  public boolean isConverted(WebItem item) {
    AuxDataVector v = (AuxDataVector)getSiteData("converted");
    if (v != null) {
      String url = item.getURL();
      for (Iterator it = v.iterator(); it.hasNext(); ) {
        String s = ((AuxData)it.next()).toString();
        if (equals(s, url)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Undoes convertToScript: removes the first matching record from "converted", creates a
   * directory with the item's name, and rebuilds each script as an item found or created from the
   * root. A script URL is split at the index SiteUtil.findURLArguments returns: the part before is
   * the path, and the part after becomes a script item on that path unless one already exists. The
   * item is then destroyed, temporary items cleaned, and the tree refreshed.
   */
  public void convertToDirectory(StaticItem item) {
    try {
      String url = item.getURL();
      AuxDataVector v = (AuxDataVector)getSiteData("converted");
      if (v != null) {
        for (Iterator it = v.iterator(); it.hasNext(); ) {
          AuxString str = (AuxString)it.next();
          if (equals(str.toString(), url)) {
            v.removeElement(str);
            break;
          }
        }
      }
      new WebDirectory(item.getParent(), item.getName());
      AuxDataVector scripts = item.getScriptArgs();
      if (scripts != null) {
        SiteLookupResult slr = new SiteLookupResult(this);
        for (Iterator i = scripts.iterator(); i.hasNext(); ) {
          ScriptItem scr = (ScriptItem) i.next();
          WebItem newItem = null;
          url = scr.getURL();
          int idx = SiteUtil.findURLArguments(url, url);
          String base = (idx < 0) ? url : url.substring(0, idx);
          String args = (idx < 0) ? null : url.substring(idx);
          slr.createIfNecessary(this.dir, this.dir, base, args != null);
          StaticItem si = slr.getItem();
          if (si != null) {
            if (args != null) {
              newItem = si.lookupScript(args);
              if (newItem == null) {
                newItem = new ScriptItem(si, args);
                si.addScriptItem( (ScriptItem) newItem);
              }
            } else {
              newItem = si;
            }
            if (newItem != null) {
              newItem.setMIMEType(scr.getMIMEType());
              newItem.auxilliaryData = scr.auxilliaryData;
            }
          }
        }
      }
      item.selfDestruct();
      cleanTemps(true, true);
      final WebtoolConsole wc = WebtoolApp.getWebtoolApp().getWebtoolConsole();
      if (wc != null) {
        SwingUtil.invokeSoonest(new Runnable() {
          public void run() {
            wc.refreshNodeSlow(WebSite.this.dir);
          }
        });
      }
    } catch (MalformedURLException e2) {
      AppLogger.logException(e2);
    } catch (InterruptedException e2) {
      AppLogger.logException(e2);
    }
  }

  /**
   * Iterates the live set in the order of its comparator.
   */
  public Iterator<String> getTransientArgs() {
    return transientArgs.iterator();
  }

  public boolean isTransientArg(String arg) {
    return isTransientArg(arg, getName());
  }

  /**
   * The site's own set is asked only when url starts with the site name under the site's case
   * rule; otherwise, or if the argument is not found, the container is asked, so the container
   * must not be null.
   */
  public boolean isTransientArg(String arg, String url) {
    boolean ret = false;
    if (isCaseSensitive() && StringUtil.startsWith(url, getName()) ) {
      ret = transientArgs.contains(arg);
    } else if (!isCaseSensitive() && StringUtil.startsWithIgnoreCase(url, getName())) {
      ret = transientArgs.contains(arg);
    }
    if (!ret) {
      ret = container.isTransientArg(arg, url);
    }
    return ret;
  }

  /**
   * Membership follows the comparator, so in a case-insensitive site "Foo" and "foo" count as the
   * same argument.
   */
  public void removeTransientArg(String arg) {
    transientArgs.remove(arg);
  }

  public boolean addTransientArg(String arg) {
    return transientArgs.add(arg);
  }

  /**
   * Empty dictionaries are skipped. The words are added to the project's dictionary only when the
   * registered Loader finishes, as loadFile arranges; without a Loader the firewall message is
   * logged and the words are dropped.
   */
  private void addDictionary(final WordDictionary dictionary, final String allowableChars) {
    if (dictionary.size() == 0) {
      return;
    }
    Loader loader = (Loader) AppFeatureProvider.getAppFeature(Loader.class);
    if (loader == null) {
      AppLogger.firewall(NL_NO_LOADER_AVAILABLE);
    } else {
      loader.add(new Load() {
        public void finish(Loader property) {
          WebProject wp = (WebProject)property.getData(NL_WEB_PROJECT);
          if (wp != null) {
            WordDictionary wd = wp.getDictionary();
            for (Enumeration<String> enumr = dictionary.getWords(); enumr.hasMoreElements(); ) {
              wd.add(enumr.nextElement(), allowableChars);
            }
          } else {
            AppLogger.firewall(NL_MISSING_PROJECT);
          }
        }
      });
    }
  }

  /**
   * Same deferral as addDictionary, merging the suppressions into the project's list when loading
   * finishes.
   */
  private void addSuppressionList(final SuppressionList list) {
    if (list.size() == 0) {
      return;
    }
    Loader property = (Loader) AppFeatureProvider.getAppFeature(Loader.class);
    if (property == null) {
      AppLogger.firewall(NL_NO_LOADER_AVAILABLE);
    } else {
      property.add(new Load() {
        public void finish(Loader property) {
          WebProject wp = (WebProject)property.getData(NL_WEB_PROJECT);
          if (wp != null) {
            SuppressionList s = wp.getSuppressionList();
            for (Iterator it = list.iterator(); it.hasNext(); ) {
              s.add((Suppression) it.next());
            }
          } else {
            AppLogger.firewall(NL_MISSING_PROJECT);
          }
        }
      });
    }
  }

  public boolean isLocked() {
    return project != null ? project.isLocked() : false;
  }

  public int getSiteID() {
    return id;
  }

  /**
   * Collects the distinct sites reachable from a usable, in order of first appearance.
   */
  public static Iterator<WebSite> collectSites(Usable usable) {
    Vector<WebSite> sites = new Vector<>();
    collectSites(usable, sites);
    return sites.iterator();
  }

  /**
   * The type tests run in order and the first match wins. Projects and containers give their
   * sites, path managers and assorted batches recurse into their members, items give their own
   * site, browser items walk up through their parents collecting the sites of their path items,
   * and wrappers recurse into what they wrap. A ToolUsable whose getSpecific returns itself is not
   * followed, which stops the recursion.
   */
  private static void collectSites(Object usable, Vector<WebSite> sites) {
    WebSite site = null;
    if (usable instanceof WebProject) {
      for (Iterator it = ( (WebProject) usable).getSites(); it.hasNext(); ) {
        site = (WebSite) it.next();
        if (!sites.contains(site)) {
          sites.add(site);
        }
      }
    }
    else if (usable instanceof WebSiteCollectionManipulator) {
      for (Iterator it = ( (WebSiteCollectionManipulator) usable).getSites();
           it.hasNext(); ) {
        site = (WebSite) it.next();
        if (!sites.contains(site)) {
          sites.add(site);
        }
      }
    }
    else if (usable instanceof PathManager) {
      for (Iterator it = ( (PathManager) usable).getLeaves(); it.hasNext(); ) {
        BrowserItem bi = (BrowserItem) it.next();
        collectSites(bi, sites);
      }
    }
    else if (usable instanceof WebSite) {
      site = (WebSite) usable;
      if (!sites.contains(site)) {
        sites.add(site);
      }
    }
    else if (usable instanceof WebItem) {
      site = ( (WebItem) usable).getSite();
      if (site != null && !sites.contains(site)) {
        sites.add(site);
      }
    }
    else if (usable instanceof AssortedBatch) {
      for (Iterator it = ( (AssortedBatch) usable).iterator(); it.hasNext(); ) {
        collectSites(it.next(), sites);
      }
    }
    else if (usable instanceof BrowserItem) {
      BrowserItem item = (BrowserItem)usable;
      while (item != null) {
        PathItem[] items = item.getPathItems();
        if (items != null) {
          for (int i = 0; i < items.length; ++i) {
            collectSites(items[i], sites);
          }
        }
        item = item.getParent();
      }
    }
    else if (usable instanceof SingleBatch) {
      collectSites( ( (SingleBatch) usable).getUsable(), sites);
    }
    else if (usable instanceof BatchWrapper) {
      collectSites( ( (BatchWrapper) usable).getSpecific(), sites);
    }
    else if (usable instanceof ToolUsable) {
      Object o = ( (ToolUsable) usable).getSpecific();
      if (o != usable) {
        collectSites(o, sites);
      }
    }
  }

  public void setStartingURLRef(WebItemReference startingUrlRef) {
    this.startingURLRef = startingUrlRef;
  }

  public String getStartingURL() {
    if (startingURLRef != null) {
      return startingURLRef.displayString(true);
    }
    return null;
  }

  public WebItemReference getStartingURLRef() {
    return startingURLRef;
  }

  /**
   * Without a project nothing is restricted.
   */
  public boolean isRestricted(URL url) {
    if (project != null) {
      return project.isRestricted(url);
    }
    return false;
  }

  /**
   * Gets the default loading depth for this site.
   * @return the default loading depth for this site, or -1 if no default exists.
   */
  public int getLoadingDepth() {
    return loadingDepth;
  }

  /**
   * Sets the default loading depth for this site, or -1 if no default exists.
   * @param depth the default loading depth for this site, or -1 if no default exists
   */
  public void setLoadingDepth(int depth) {
    loadingDepth = depth;
  }

  public String getStartingLocation() {
    if (getStartingURL() != null) {
      return getStartingURL();
    }
    else if (source.getURL() != null) {
      return source.getURL().toString();
    }
    else if (source.getLocalDirectory() != null) {
      return source.getLocalDirectory();
    }
    else if (source.getFTPHost() != null) {
      return NL_FTP + "://" + source.getFTPHost() + source.getFTPDirectory();
    }
    return "";
  }

  public WebSiteCollectionManipulator getContainer() {
    return container;
  }
}
