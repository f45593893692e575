package webtool.site;

import com.ellelia.api.tool.IToolInput;
import com.ellelia.app.App;
import com.ellelia.file.FileProvider;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLHandle;
import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.swing.SwingUtil;
import com.ellelia.textedit.TextEditManager;
import com.ellelia.tool.ActionSet;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.DefaultWindowsViewer;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolAction;
import com.ellelia.tool.ToolInputWrapper;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUsableAction;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.MessageStrategy;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.TestNameProvider;
import com.ellelia.util.UnreachableCodeException;
import com.ellelia.util.UnsupportedVersion;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;

import webtool.app.WebtoolApp;
import webtool.app.WebtoolConstants;
import webtool.browser.BrowserContext;
import webtool.file.FileData;
import webtool.form.Form;
import webtool.form.FormData;
import webtool.form.gui.FormDialog;
import webtool.gui.SiteTreeUtil;
import webtool.gui.WebtoolConsole;
import webtool.html.HTMLLinkReader;
import webtool.locale.WebLocale;
import webtool.mime.MIMEProvider;
import webtool.mime.MIMEType;
import webtool.mime.TransientMIMEType;
import webtool.path.BrowserItem;
import webtool.path.PathData;
import webtool.path.PathItem;
import webtool.path.PathUtil;
import webtool.project.WebProject;
import webtool.tfm.TempFile;
import webtool.tfm.TempFileManager;
import webtool.tool.ErrorOutputBatchContext;
import webtool.tool.WebTool;

/**
 * WebItem is an abstract base class that provides functionality common
 * to all items stored in a web site tree.
 *
 */

@SuppressWarnings({"HardCodedStringLiteral"})
public abstract class WebItem implements Branch, FileProvider, ToolUsable, WebItemReference, AuxDataHolder, MIMEProvider, TestNameProvider
{
  private static final String STR_ADD_FORM_TEST = WebtoolConstants.get("add.form.test");
  private static final String STR_SITE = WebtoolConstants.get("site");
  private static final String STR_PROJECT = WebtoolConstants.get("project");
  private static final String STR_CONVERT_SCRIPT = WebtoolConstants.get("convert.to.script");
  private static final String STR_CONVERT_DIRECTORY = WebtoolConstants.get("convert.to.directory");
  private static final String STR_DELETE_FROM_SOURCE = WebtoolConstants.get("delete.from.source");
  private static final String STR_REFRESH = WebtoolConstants.get("refresh");
  private static final String STR_CLEAR_RESTRICTION = WebtoolConstants.get("clear.restriction");
  private static final String STR_MARK_RESTRICTED = WebtoolConstants.get("mark.restricted");
  private static final String STR_BROWSE = WebtoolConstants.get("browse3");

  /** Whether parsed HTML is also stored in an ErrorOutputBatchContext */
  public static boolean storeExtraData = false;

  /** Code for action failure */
  public static MIMEType FAILED = new TransientMIMEType("melririx/failed");

  /** Code for untested url */
  public static MIMEType UNTESTED = new TransientMIMEType("melririx/untested");

  /** Code for restricted resource */
  public static MIMEType RESTRICTED = new TransientMIMEType("melririx/restricted");

  public static final BooleanAuxData PERSISTENT_FALSE = new BooleanAuxData(false);
  public static final BooleanAuxData PERSISTENT_TRUE = new BooleanAuxData(true);

  public static final TransientBoolean TRANSIENT_FALSE = new TransientBoolean(false);
  public static final TransientBoolean TRANSIENT_TRUE  = new TransientBoolean(true);

  /** Denotes a WebDirectory in the parent path */
  protected static final int WEBDIRECTORY        = 1;
  /** Denotes the root of a WebSite */
  protected static final int WEBROOT             = 7;
  /** Denotes some other dynamic directory in the parent path */
  protected static final int WEBOTHER            = 8;
  /** Denotes the cache directory */
  protected static final int WEBDIRECTORYCACHE   = 10;

  // These IDs are the stored form of well-known aux keys and are decoded by readAuxData. Existing
  // values must never be renumbered or reused, and mapAuxKey and getAuxKey must be changed
  // together.
  protected static final int KEY_OTHER          = 0;
  protected static final int KEY_ANCHOR         = 1;
  protected static final int KEY_DEFAULT        = 3;
  protected static final int KEY_DICTIONARY     = 4;
  protected static final int KEY_PREPUBLISH     = 6;
  protected static final int KEY_SOURCE         = 7;
  protected static final int KEY_TARGETS        = 8;
  protected static final int KEY_TOOLBLOCK      = 9;
  protected static final int KEY_SCRIPTARGS     = 10;
  protected static final int KEY_LOCALE         = 11;
  protected static final int KEY_FORMDATA       = 12;

  protected static final int KEY_STATISTICS     = 14;
  protected static final int KEY_REDIRECT       = 16;

  public static final String ANCHOR               = "anchor";
  public static final String COMMENTS             = "comments";
  public static final String COMPONENT            = "component";
  public static final String CONTENT_MISSING      = "contentmissing";
  public static final String CONVERTED            = "converted";
  public static final String CONVERTEDITEM        = "converteditem";
  public static final String COOKIE               = "cookie";
  public static final String DEFAULT              = "default";
  public static final String DEFAULTPAGE          = "defaultpage";
  public static final String DICTIONARY           = "dictionary";
  public static final String DO_NOT_OPEN          = "do not open";
  public static final String ERASE                = "erase";
  public static final String ETAG                 = "etag";
  public static final String FORMDATA             = "formdata";
  public static final String FRAMES               = "frames";
  public static final String GHOST                = "ghost";
  public static final String JUSTPUBLISHED        = "justpublished";
  public static final String LOADING              = "loading";
  public static final String LOCALE               = "locale";
  public static final String MAXSCRIPTS           = "maxscripts";
  public static final String OLDTEMP              = "oldtemp";
  public static final String ORIGIN               = "origin";
  public static final String PREPUBLISH           = "prepublish";
  public static final String REDIRECT             = "redirect";
  public static final String REFERRER             = "referrer";
  public static final String REPORTINFO           = "reportinfo";
  public static final String RESTRICTION          = "restriction";
  public static final String SCRIPTLIMIT          = "scriptlimit";
  public static final String SCRIPTARGS           = "scriptargs";
  public static final String SOURCE               = "source";
  public static final String STATISTICS           = "statistics";
  public static final String TARGETS              = "targets";
  public static final String TEXTEDITS            = "textedits";
  public static final String TIMEDOUT             = "timedout";
  public static final String TOOLBLOCK            = "toolblock";
  public static final String URLPARMS             = "urlparms";
  public static final String USED_BY_PATH         = "used by path";
  public static final String EXTRA_DATA           = "Extra Data";

  public static final String DO_NO_RESTRICT = "do not restrict";
  public static final String MANUALLY_ADDED      = "manually added";

  public static final String IS_RESTRICTED = "restricted";
  public static final String IS_UNTESTED   = "untested";

  private static final String OS_NAME = "os.name";

  private static final String WINDOWS = "Windows";

  private static final String JAVASCRIPT = "javascript:";

  private static final String NL_1 = "%1";
  private static final String NL_12 = "1";

  public static final int RESTRICTED_OTHER = -1;
  /** Reason for restriction: unable to authenticate */
  public static final int RESTRICTED_PASSWORD = 0;
  /** Reason for restriction: blocked by robot exclusion */
  public static final int RESTRICTED_ROBOTS = 1;
  /** Reason for restriction: to many timeout failures */
  public static final int RESTRICTED_TIMEOUT = 2;
  /** Reason for restriction: passed out maximum subdir depth */
  public static final int REJECTED_TOODEEP = 3;
  /** Reason for restriction: given a path that looks like a recursion of another  */
  public static final int REJECTED_POSSIBLERECURSION = 4;
  /** Reason for restriction: naughty filename */
  public static final int REJECTED_BADNAME = 5;

  /** Version */
  private static final int VERSION = 5;

  // Linked holder of all aux data; null while the item has none. Adding or clearing may return a
  // new head, so the field is always reassigned from the result.
  protected AuxHolder auxilliaryData = null;
  private Depth depth;

  /** @return the File for the pathname, or null if there is no pathname */
  public File getFile() {
    // Null when there is no pathname.
    final String path = getPathname();
    if (path == null) {
      return null;
    }
    return new File(path);
  }

  /** @return absolute path to the local file, name if the path is remote, or null if is neither */
  public abstract String getPathname();

  protected WebItem() {
    depth = null;
  }

  protected static boolean fileAliasing = false;

  /**
   * Saves the current value of file aliasing and sets the new value.
   * @param bState true to enable aliases, false to disable.
   */
  public boolean setFileAliasing(boolean bState) {
    // The flag is static and shared by every item. The previous value is returned so the caller
    // can restore it.
    boolean bReturn = fileAliasing;
    fileAliasing = bState;
    return bReturn;
  }

  /**
   * Returns full pathname to temp file containing contents of this WebItem.
   * @return the pathname for a temporary file containing a copy of the WebItem.
   */
  public String getTempFilePath() {
    // Copies the content into a temp file once and remembers its key under "ghost", the same entry
    // getGhost reads. Later calls reuse the file while the TempFileManager still reports it valid.
    // Returns null on any I/O failure or interrupt.
    InputStream is = null;
    FileOutputStream fOut = null;

    try {
      WebtoolApp app = WebtoolApp.getWebtoolApp();
      TempFileManager tfm = app.getTempFileManager();

      // see if a ghost copy exists already
      TransientInteger auxData = (TransientInteger) getData("ghost");
      if (auxData != null) {
        TempFile tf = tfm.lookup(auxData.getValue());
        // A temp file that is unknown or no longer valid drops the ghost entry, and the code falls
        // through to make a fresh copy.
        if ((tf != null) && tf.isValid()) {
          return tf.getFile().getCanonicalPath();
        } else {
          // temp file must be cleared
          clearData("ghost");
        }
      }
      InputStreamConnection isc = open(0);
      is = new BufferedInputStream(isc.getStream());

      TempFile temp;

      // The first extension of the MIME type becomes the suffix. For example, extensions {"html",
      // "htm"} give ".html". With no extensions, no suffix is added.
      String[] ext = getMIMEType().getExtensions();
      if (ext.length > 0) {
        temp = app.getTempFilename(getRelativePath(), "." + ext[0]);
      } else {
        temp = app.getTempFilename(getRelativePath());
      }
      File tmp = temp.getFile();

      fOut = new FileOutputStream(tmp);

      int c;
      // Copies one byte at a time. read returns 0..255, so the char cast keeps the value and write
      // stores that same byte.
      while ((c = is.read()) != -1) {
        fOut.write((char) c);
      }

      isc.close();

      // The temp file is linked back to this item before its key is cached.
      temp.setItem(this);
      temp.updateStatus();

      // cache temp file name
      putData("ghost", new TransientInteger(temp.getKey()));

      // A new ghost changes the item's state, so its tree node is refreshed.
      iconStateChanged();

      return tmp.getCanonicalPath();
    } catch (IOException e) {
      AppLogger.logException(e);
    } catch (InterruptedException ie) {
      AppLogger.logException(ie);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }

      if (fOut != null) {
        try {
          fOut.close();
        } catch (IOException e) {
          AppLogger.logException(e);
        }
      }
    }
    return null;
  }

  /**
   * Invoked by subclasses to do autorefresh on items never before refreshed.
   * Uses the supplied URLHandle.
   */
  protected void autoRefresh(URLHandle handle) throws IOException {
    // Only items still UNTESTED and reached through a URLConnectionHandle are updated. Only a 2xx
    // response sets the type. For example, 204 takes the type from the response, while 404 leaves
    // the item UNTESTED.
    if (getMIMEType().equals(UNTESTED) && handle instanceof URLConnectionHandle) {
      final URLConnectionHandle urlHandle = (URLConnectionHandle) handle;
      final int code = urlHandle.getResponseCode();

      // for now, just set up non-error types
      if (code >= 200 && code < 300) {
        setMIMEType(HttpLoader.getMIMEType(urlHandle));
      }
    }
  }

  /** @return parent Branch of this item */
  public Branch getParentBranch() {
    // An item with a parent directory reports that directory as its parent branch. An item without
    // a parent gets its site.
    Branch result = (Branch) getParent();
    if (result == null) {
      result = (Branch) getSite();
    }
    return result;
  }

  /**
   * Returns whether this WebItem is HTML.
   */
  public final boolean isHTML() {
    MIMEType type = getMIMEType();
    if (type != null && type.isHTML()) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether this WebItem is restricted.
   * Restricted WebItems are non-functional.
   */
  public final boolean isRestricted() {
    MIMEType type = getMIMEType();
    // Identity comparison: only the shared RESTRICTED instance counts, not another MIME type
    // object that merely compares equal.
    if (type == RESTRICTED) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether this WebItem is restricted.
   * Restricted WebItems in the core may be functional in the project by being
   * stored in the RestressionDB.
   *
   * @param checkProject If true, this will also check the merged restrictions database
   */
  public final boolean isRestricted(boolean checkProject) {
    boolean isRestricted = isRestricted();
    // The merged database is consulted only when the MIME type does not already mark the item, and
    // it is skipped when no ScanningEngineUser can be reached.
    if (!isRestricted && checkProject) {
      ScanningEngineUser user = getScanningEngineUser();
      if (user != null) {
        isRestricted = user.isRestricted(this);
      }
    }
    return isRestricted;
  }

  /** Returns true if this item and its MIMETYPE is UNTESTED. */
  public final boolean isUntested() {
    return UNTESTED.equals(getMIMEType());
  }

  /**
   * Returns the WebItem's post data.
   * @return The post data.
   */
  public String getPostData() {
    // base class returns nothing.
    return null;
  }

    /**
     * Returns the WebItem's post data in abstract form (String or binary)
     * @return The post data.
     */
    public PostData getPostData2() {
      // base class returns nothing.
      return null;
    }


  /** Retrieves the integer reason for restriction. */
  public final int getRestriction() {
    final AuxInteger aux = (AuxInteger) getData(RESTRICTION);

    // With no stored reason this returns -1, the value of RESTRICTED_OTHER.
    if (aux != null) {
      return aux.getValue();
    } else {
      return -1;
    }
  }

  /** Sets the integer reason for restriction. */
  public final void setRestriction(final int reason) {
    // -1 removes the entry instead of storing it. So RESTRICTED_OTHER is never stored;
    // getRestriction just reports it by default.
    if (reason == -1) {
      clearData(RESTRICTION);
    } else {
      putData(RESTRICTION, new AuxInteger(reason));
    }
  }

  /** Returns true if this WebItem can be written to (edits).  Default = false */
  public boolean isWritable() { return false; }

  /** Returns whether this WebItem is plain ASCII text (e.g. why you never want to
    * restrict and index.htm) * */
  public final boolean isText() {
    MIMEType type = getMIMEType();
    if (type != null && type.isText()) {
      return true;
    }
    return false;
  }

  /** Returns whether this WebItem is a redirect. */
  public final boolean isRedirect() {
    if (getData(REDIRECT) != null) {
      return true;
    }
    return false;
  }

  /** Gets the redirect URL; can be null */
  public final String getRedirect() {
    AuxString aux = (AuxString) getData(REDIRECT);
    if (aux == null) {
      return null;
    }
    return aux.getValue();
  }

  /** Sets/clears the redirect URL */
  public final void putRedirect(String path) {
    // Setting a redirect resets the type to CONTENT_UNKNOWN. Clearing one leaves the type
    // unchanged.
    if (path == null) {
      clearData(REDIRECT);
    } else {
      putData(REDIRECT, new AuxString(path));
      // set the redirect item's MIME type to unknown so that it can be redetermined on demand
      setMIMEType(MIMEType.CONTENT_UNKNOWN);
    }
  }

  /** Attaches contextual data. */
  public void putData(String val, AuxData data) {
    putDisposableData(val, data);
  }

  /**
   * Attaches data that may only be temporarily attached to this object.
   * The data object may be lost when the object is disposed.
   * @param val key to saved data
   * @param data data object
   */
  public void putDisposableData(String val, Object data) {
    // Relocatable data is reparented to this item before it is stored, so it points at the item
    // that holds it.
    if (data instanceof RelocatableBranch) {
      ((RelocatableBranch) data).setParentBranch(this);
    }
    // createOrAddData may return a new head, which must replace the field.
    auxilliaryData = AuxHolder.createOrAddData(val, data, auxilliaryData);
  }

  /** Retrieves contextual data. */
  public Object getData(String val) {
    if (auxilliaryData != null) {
      return auxilliaryData.getData(val);
    }
    return null;
  }

  /** Retrieves the set of script arguments--can be null */
  public AuxDataVector getScriptArgs() {
    return (AuxDataVector) getData(SCRIPTARGS);
  }

  /** Clears all data */
  public void clearData() {
    auxilliaryData = null;
  }

  /** Clears a set of user-specific contextual data. */
  public void clearData(String val) {
    if (auxilliaryData != null) {
      // The holder returns what remains, which is null once the last entry is removed.
      auxilliaryData = auxilliaryData.clearData(val);
    }
  }

  /**
   * Reads the complete WebItem object from the input stream.
   * @param in A <code>SerializationInput</code> object.
   * @param cache Boolean indicating whether this is being read from cache.
   */
  protected int readExternal(final SerializationInput in, final boolean cache) throws IOException, ClassNotFoundException {

    // When reading from cache no version byte is present, so the current VERSION is assumed. This
    // must mirror writeExternal, which writes the byte only when cache is false.
    int version;
    if (cache) {
      version = VERSION;
    } else {
      version = in.readByteVersion();
    }

    switch (version) {
      case 1:
        break;
      case 2:
      case 3:
      case 4:
      case 5:
        // Versions 2 and 3 carry a containsJavaScript flag. It is read and thrown away only to
        // keep the stream aligned; versions 4 and 5 do not have it.
        if (version < 4) {
          in.readBoolean("containsJavaScript");
        }
        break;
      // Zero, or any version above VERSION, is rejected. Raising VERSION needs a matching case
      // here.
      default:
        throw new UnsupportedVersion(version);
    }

    // load aux data
    auxilliaryData = readAuxData(in, cache, this);

    // attach items to script items in aux data
    AuxDataVector auxDataVector = getScriptArgs();

    // Every entry under SCRIPTARGS is cast to ScriptItem and this item to StaticItem, so script
    // arguments may only be stored on StaticItems.
    if (auxDataVector != null) {
      for (Iterator<AuxData> it = auxDataVector.iterator(); it.hasNext(); ) {
        ScriptItem s = (ScriptItem) it.next();
        s.setItem((StaticItem) this);
      }
    }

    // Depth is not serialized. A loaded item always restarts at depth 0 with no parent depth.
    setDepth(0, null);
    // Before version 5, origins were stored as plain AuxStrings. Each is rewritten as an AuxLink
    // with line 0, so later code such as getReferrer and addOriginPage can cast every origin entry
    // to AuxLink.
    if (version < 5) {
      final AuxDataVector vec = (AuxDataVector) getData(ORIGIN);
      if (vec != null) {
        AuxDataVector newVec = new AuxDataVector();
        for (Iterator<AuxData> it = vec.iterator(); it.hasNext(); ) {
          AuxString auxString = (AuxString) it.next();
          newVec.add(new AuxLink(auxString.toString(), 0));
        }
        putData(ORIGIN, newVec);
      }
    }
    // Before version 3, the PATHWINDOW entry holds an older browser signature, which is rewritten
    // here.
    if (version < 3) {
      fixBrowserSignature();
    }
    return version;
  }

  public static AuxHolder readAuxData(final SerializationInput in, boolean cache, Branch parent) throws IOException, ClassNotFoundException {

    AuxHolder aux = null;
    int count = in.readInt("dataSize");
    for (int i = 0; i < count; i++) {
      AuxData data;
      String key;
      // A keyID of KEY_OTHER means the full key string follows. Any other ID is a short code
      // decoded by getAuxKey. Keys are interned so repeated keys share one String instance.
      int keyID = in.readByte("keyID");
      if (keyID == KEY_OTHER) {
        key = in.readUTF("key").intern();
      } else {
        key = getAuxKey(keyID);
      }
      // The data is read even when the key is unknown, so the stream stays aligned for the next
      // entry.
      data = AuxDataHelper.readFrom(in, cache, parent);

      // Entries whose keyID has no mapping, or whose data reads as null, are dropped. A count of 0
      // leaves the holder null, which matches what writeAuxData writes for a null holder.
      if (key != null && data != null) {
        if (aux == null) {
          aux = new AuxHolder(key, data, null);
        } else {
          // putDataAtEnd keeps the entries in stream order.
          aux.putDataAtEnd(key, data);
        }
      }

    }
    return aux;
  }

  /**
   * Writes the complete WebItem object from the output stream.
   * @param out A <code>SerializationOutput</code> object.
   * @param cache Boolean indicating whether this is being read from cache.
   */

  protected void writeExternal(final SerializationOutput out, final boolean cache) throws IOException {
    // The version byte is written only for non-cache output; readExternal assumes VERSION in the
    // cache case.
    if (!cache) {
      out.writeByteVersion(VERSION);
    }

    writeAuxData(out, auxilliaryData, cache);
  }

  public static void writeAuxData(SerializationOutput out, AuxHolder aux, boolean cache) throws IOException {
    // A null holder is written as a count of 0, which readAuxData reads back as a null holder.
    if (aux == null) {
      out.writeInt(0, "dataSize");
    } else {
      aux.writeData(out, cache);
    }
  }

  /** Patch up old signature for MelriRix browser */
  private void fixBrowserSignature() {
    final AuxString auxString = (AuxString) getData("PATHWINDOW");
    if (auxString != null) {
      final String value = (String) auxString.getValue();
      final String newValue = BrowserContext.fixSignature(value);
      putData("PATHWINDOW", new AuxString(newValue));
    }
  }

  // Must stay the exact inverse of getAuxKey. A key mapped here but not there would come back as
  // an unknown ID and be dropped on load.
  protected static int mapAuxKey(String key) {
    if (key.equals(ANCHOR)) {
      return KEY_ANCHOR;
    }
    if (key.equals(DEFAULT)) {
      return KEY_DEFAULT;
    }
    if (key.equals(DICTIONARY)) {
      return KEY_DICTIONARY;
    }
    if (key.equals(FORMDATA)) {
      return KEY_FORMDATA;
    }
    if (key.equals(LOCALE)) {
      return KEY_LOCALE;
    }
    if (key.equals(PREPUBLISH)) {
      return KEY_PREPUBLISH;
    }
    if (key.equals(SCRIPTARGS)) {
      return KEY_SCRIPTARGS;
    }
    if (key.equals(SOURCE)) {
      return KEY_SOURCE;
    }
    if (key.equals(TARGETS)) {
      return KEY_TARGETS;
    }
    if (key.equals(TOOLBLOCK)) {
      return KEY_TOOLBLOCK;
    }
    if (key.equals(STATISTICS)) {
      return KEY_STATISTICS;
    }
    if (key.equals(REDIRECT)) {
      return KEY_REDIRECT;
    }
    return KEY_OTHER;
  }

  // An unknown ID returns null, which makes readAuxData drop the entry.
  protected static String getAuxKey(int id) {
    switch (id) {
      case KEY_ANCHOR:
        return ANCHOR;
      case KEY_DEFAULT:
        return DEFAULT;
      case KEY_DICTIONARY:
        return DICTIONARY;
      case KEY_FORMDATA:
        return FORMDATA;
      case KEY_LOCALE:
        return LOCALE;
      case KEY_PREPUBLISH:
        return PREPUBLISH;
      case KEY_SCRIPTARGS:
        return SCRIPTARGS;
      case KEY_SOURCE:
        return SOURCE;
      case KEY_STATISTICS:
        return STATISTICS;
      case KEY_REDIRECT:
        return REDIRECT;
      case KEY_TARGETS:
        return TARGETS;
      case KEY_TOOLBLOCK:
        return TOOLBLOCK;
      default:
        return null;
    }
  }

  /**
   * Returns the project this item belongs to.
   */
  public final WebProject getProject() {
    // Items outside a site fall back to the application's current project.
    final WebSite site = getSite();
    if (site != null) {
      return site.getProject();
    }
    return WebtoolApp.getWebtoolApp().getProject();
  }

  /** @return the container the site is in or null if site is not in container */
  public final WebSiteCollectionManipulator getSitesContainer() {
    final WebSite site = getSite();
    return site != null ? site.getContainer() : null;
  }

  /** @return the ScanningEngineUser */
  public final ScanningEngineUser getScanningEngineUser() {
    final WebSiteCollectionManipulator container = getSitesContainer();
    return container != null ? container.getScanningEngineUser() : null;
  }


  /** Returns the WebSite that roots this item. */
  public abstract WebSite getSite();

  /**
   * Returns the WebLocale of this item.  Only StaticItems have
   * WebItems, so DynamicItems return this StaticItem's WebLocale.
   */
  public abstract WebLocale getLocale();

  /** Returns parent WebDirectory's item. */
  public abstract WebDirectory getParent();

  /** Accepts a visit from a WebSiteVisitor. */
  public abstract void accept(WebSiteVisitor visitor);

  /** Gets the string to display on the WebStie tree **/
  public String displayString() {
    return displayString(false);
  }

  /** Gets the string to display on the WebStie tree **/
  public String displayString(boolean url) {
    if (url) {
      return getDisplayURL();
    } else {
      return toString();
    }
  }

  /**
   * @return true if the HTMLByteCache is alive, or if HtmlData is alive.
   */
  public boolean isCached() throws IOException {
    // A byte cache counts only while alive, but an htmlcache entry counts just by being present.
    HTMLByteCache byteCache = getHTMLByteCache();
    if (byteCache != null && byteCache.isAlive()) {
      return true;
    }

    CacheData cache = (CacheData) getData("htmlcache");
    if (cache != null) {
      return true;
    }
    return false;
  }

  /**
   * Return whether the HTML data are still cached in memory.
   */
  public boolean isHTMLCached() {
    if (getHTMLData() != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the HTML data still cached in memory, or null.
   */
  public HTMLData getHTMLData() {

    // A live byte cache takes precedence over the htmlcache entry.
    HTMLByteCache byteCache = getHTMLByteCache();
    if (byteCache != null && byteCache.isAlive()) {
      return byteCache.getHTML();
    }

    CacheData cache = (CacheData) getData("htmlcache");
    if (cache != null) {
      return cache.getHTML();
    }
    return null;
  }

  /**
   * This method returns cached HTML from the HTMLByteCache
   *
   * @return cached html data
   */
  public final String getCachedHTML() {
    // Unlike getHTMLData, this does not check isAlive.
    HTMLByteCache byteCache = getHTMLByteCache();
    if (byteCache != null) {
      return byteCache.getString();
    }
    return null;
  }

  public final byte[] getCachedBytes() {
    HTMLByteCache byteCache = getHTMLByteCache();
    if (byteCache != null) {
      return  byteCache.getBytes();
    }
    return null;
  }

  /** Sets the HTMLData to be cached at runtime */
  public void setHTML(HTMLData data) {
    // Null clears the cached HTML instead of storing it.
    if (data == null) {
      clearHTML();
      return;
    }
    CacheData cache = (CacheData) getData("htmlcache");
    if (cache == null) {
      cache = new CacheData();
      putData("htmlcache", cache);
    }
    cache.setHTML(data);
  }

  /** Sets the HTMLData to be cleared  from cache */
  public void clearHTML() {
    // The CacheData is emptied before its entry is removed.
    CacheData cache = (CacheData) getData("htmlcache");
    if (cache != null) {
      cache.clearHTML();
      clearData("htmlcache");
    }
  }

  /** Builds HTMLData in memory out of the HTML source; caches DOM */
  public final HTMLData getHTML() throws InterruptedException, IOException {
    return getHTML(null);
  }

  /** Builds HTMLData in memory out of the HTML source; caches DOM */
  public final HTMLData getHTML(final BatchContext bc) throws InterruptedException, IOException {
    return getHTML(false, bc);
  }

  /** Builds HTMLData in memory out of the HTML source; caches DOM */
  public final HTMLData getHTML(final BatchContext bc, final boolean processIncludes) throws InterruptedException, IOException {
    return getHTML(App.getApp(), false, bc, processIncludes);
  }

  /**
   * Builds HTMLData in memory out of the HTML source; caches DOM.
   *
   * @param eval Whether to scan the page for JavaScript links
   */
  public final HTMLData getHTML(final boolean eval, final BatchContext bc) throws InterruptedException, IOException {
    return getHTML(App.getApp(), eval, bc);
  }

  /**
   * Builds HTMLData in memory out of the HTML source; caches DOM.
   * @param ms The MessageStrategy for the console output
   * @param eval Whether to scan the page for JavaScript links
   */
  public final HTMLData getHTML(final MessageStrategy ms, final boolean eval, final BatchContext bc) throws InterruptedException, IOException {
    return getHTML(ms, eval, bc, false);
  }

  /**
   * Builds HTMLData in memory out of the HTML source; caches DOM.
   * @param ms The MessageStrategy for the console output
   * @param eval Whether to scan the page for JavaScript links
   * @param bc
   * @param processIncludes Whether include files should be parsed and added to the HTML.
   */
  public final HTMLData getHTML(final MessageStrategy ms, boolean eval, final BatchContext bc, final boolean processIncludes) throws InterruptedException, IOException {

    // A null MIME type is logged through the firewall and yields null.
    final MIMEType type = getMIMEType();
    if (type == null) {
      AppLogger.firewall("");
      return null;
    }

    int code;
    // code is the HTMLDataReader type handed to createData: 0 static HTML, 1 ASP, 2 JSP, 3 PHP.
    // For the three server-side types eval is forced off, so they never get the JavaScript scan.
    if (type.equals(MIMEType.TEXT_ASP)) {
      code = 1; // ASP
      if (eval) {
        AppLogger.firewall(""); // dynamic content is not evaluated
        eval = false;
      }
    } else if (type.equals(MIMEType.TEXT_JSP)) {
      code = 2; // JSP
      if (eval) {
        AppLogger.firewall(""); // dynamic content is not evaluated
        eval = false;
      }
    } else if (type.equals(MIMEType.TEXT_PHP)) {
      code = 3; // PHP
      if (eval) {
        AppLogger.firewall(""); // dynamic content is not evaluated
        eval = false;
      }
    } else if (type.isHTML()) {
      code = 0; // static HTML
    } else {
      // Types that are neither server-side pages nor HTML produce no HTMLData.
      return null;
    }
    // Data already in memory is returned before any parse, so the JavaScript scan below runs only
    // on a fresh parse. The new parse is not put into the cache here.
    HTMLData data = getHTMLData();

    if (data != null) {
      return data;
    }

    data = createData(ms, bc, code, processIncludes);

    // The batch context gets the parsed data only while the static storeExtraData flag is on.
    if (storeExtraData && bc instanceof ErrorOutputBatchContext) {
      ((ErrorOutputBatchContext) bc).storeHTML(this, data.getData());
    }

    // Scan for JavaScript links iff enabled
    if (eval && AppPreferenceProvider.getScanningPreferenceProvider().getLoadJavaScript()) {
      // Runs only when eval survived the checks above and the loadJavaScript preference is on. The
      // reader works on this same data object, which is then returned.
      HTMLLinkReader lr = new HTMLLinkReader(0, App.getApp());
      lr.setSimulateJavaScriptEvents(0);
      lr.setStaticView(true);
      lr.setModify(true);
      lr.processHTML(data, this);
    }

    return data;
  }

  /**
   * @param ms Message strategy that is to receive any console message.
   * @param type HTML type.  See HTMLDataReader for the constant values.
   * @throws IOException
   * @throws InterruptedException
   */
  protected HTMLData createData(final MessageStrategy ms, final BatchContext bc, final int type, final boolean processIncludes) throws IOException, InterruptedException {

    final HTMLDataReader parser = HTMLDataReader.getReader(ms);
    parser.setType(type);
    // With processIncludes the item's File is passed as well; getFile is null when there is no
    // pathname.
    if (processIncludes) {
      return parser.parse(getReader(bc), displayString(), getFile());
    } else {
      return parser.parse(getReader(bc), displayString());
    }
  }

  /** Sets the bytes cached at runtime */
  public void setCache(byte[] b, String enc) {
    setByteCache(new HTMLByteCache(b, enc));
  }

  /** Sets the byte stream to be cached at runtime */
  public void setCache(HTMLData h, String enc) {
    setByteCache(new HTMLByteCache(h));
  }

  /** Helper method */
  protected void setByteCache(HTMLByteCache cache) {
    putData("bytecache", cache);
  }

  /** Sets the byte stream to be expired */
  public void clearCache() {
    clearData("bytecache");
  }

  /** Gets the runtime byte cache, if any; for HTML caching */
  protected HTMLByteCache getHTMLByteCache() {
    return (HTMLByteCache) getData("bytecache");
  }

  /** Gets the encoding at runtime, if any; for HTML caching */
  public String getEncoding() {
    HTMLByteCache cache = getHTMLByteCache();
    if (cache != null) {
      return cache.getEncoding();
    }
    return null;
  }

  /** Gets the cached content stream, if any; for HTML caching */
  public final InputStream getCache() throws IOException {
    HTMLByteCache cache = getHTMLByteCache();
    if (cache != null && cache.isAlive()) {
      return cache.getStream();
    }
    return null;
  }

  /** Gets the cached character stream, if any; for HTML caching */
  public final Reader getCacheReader() throws IOException {
    HTMLByteCache cache = getHTMLByteCache();
    if (cache != null && cache.isAlive()) {
      return cache.getReader();
    }
    return null;
  }

  /** Returns ActionSet to be added to a popup menu */
  public ActionSet getActionSet() {
    WebtoolApp wapp = WebtoolApp.getWebtoolApp();
    Vector<ActionSet> sets = wapp.getFileActions(getMIMEType());
    // Null when no action sets are registered for this MIME type; otherwise all sets are merged
    // into one.
    if (sets == null) {
      return null;
    }
    ActionSet set = new ActionSet();
    for (ActionSet actionSet : sets) {
      for (Iterator it = actionSet.iterator(); it.hasNext(); ) {
        set.add((Action) it.next());
      }
    }
    return set;
  }

  /**
   * JTree DnD support methods.
   */

  /*
   * @param pt Currently pointing at this objecy
   * @param ob The object being dragged
   * @return true if this WebItem accepts the drop of the object ob
   */

  public boolean acceptsDrop(Point pt, Object ob) {
    return true;
  }

  /**
   * @param pt Currently pointing at this objecy
   * @param ob The object being dragged
   *
   * If this node accepts the drop then this method is invoked with a collection
   * of dropped nodes, ie, ob = Vector<WebNode>
   */
  public void acceptDrop(Point pt, Object ob) {
  }

  /** Remove this WebItem from the WebStie as well as from the file system */
  public void deleteFromSource() {}

  /**
   * Remove the item.
   */
  public void remove() {
    // PathItems are never removed through this method.
    if (this instanceof PathItem)
      return;
    _remove(this);

    // Once the item is gone, every PathData in the site drops references that are no longer valid.
    final WebSite site = this.getSite();
    if( site != null )
    {
      // remove invalid references
      for( Iterator<?> it = site.getSiteData(); it.hasNext();)
      {
        final Object o = it.next();
        if( o instanceof PathData )
        {
          ((PathData) o).removeInvalidItems();
        }
      }
    }
  }

  /**
   * Remove the item.
   */
  private static void _remove(final WebItem item) {
    // remove item in console
    final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    // The tree node is removed only when a console with a site tree exists.
    if ((console != null) && (console.getSiteTree() != null)) {
      console.removeNode(item);
    }
    if (item instanceof ScriptItem) {
      final ScriptItem si = (ScriptItem) item;
      // A script item is detached from the StaticItem that owns it.
      item.getItem().removeScriptItem(si);
    } else if (item instanceof StaticItem) {
      final StaticItem sitem = (StaticItem) item;
      // A static item is destroyed and then marked with ERASE. isRemoved reads that mark for the
      // item and for every item below it.
      sitem.selfDestruct();
      item.putData(ERASE, TRANSIENT_TRUE);
    }
  }

  /** Returns WebItem's relative path. */
  public abstract String getRelativePath();

  /** Returns WebItem's name. */
  public abstract String getName();

  /** Returns the parent or source or this item; can return null */
  public abstract Location getSource();

  /** Opens a stream to an input stream connection for this item. */
  public final InputStreamConnection open() throws IOException, InterruptedException {
    return open(null);
  }

  public abstract InputStreamConnection open(final BatchContext tc) throws IOException, InterruptedException;

  public final InputStreamConnection open(final int sizeLimit) throws IOException, InterruptedException {
    return open(sizeLimit, null);
  }

  /**
   * Opens a stream to an input stream connection for this item.
   */
  public abstract InputStreamConnection open(final int sizeLimit, final BatchContext tc) throws IOException, InterruptedException;

  /** Gets a Reader instance for this WebItem */
  public final Reader getReader() throws IOException, InterruptedException {
    return getReader(null);
  }

  public abstract Reader getReader(final BatchContext tc) throws IOException, InterruptedException;

  public final Reader getReader(final int sizeLimit) throws IOException, InterruptedException {
    return getReader(sizeLimit, null);
  }

  public abstract Reader getReader(final int sizeLimit, final BatchContext tc) throws IOException, InterruptedException;

  /** Returns a URL resolved from a relative location. */
  public abstract URL resolveURL(String location) throws MalformedURLException;

  /** Returns the asssociated StaticItem (or equals(this)) */
  public abstract StaticItem getItem();

  /**
   * This method returns the WebItem representing the source of the
   * content of this item.  The return value of this call is null
   * if there is no such source (ie, this is the actual content),
   * otherwise the WebItem from where the content for this item
   * was derived.
   */
  public WebItem getResource() {
    return this;
  }

  /** Returns the URL for this WebItem */
  public abstract String getURL();

  /** Returns the MIME type of this item. */
  public abstract MIMEType getMIMEType();

  /** Sets the MIME type of this item. */
  public abstract void setMIMEType(MIMEType type);

  /** Returns true if this item stands for a fixed resource rather than a request. */
  public boolean isStatic() {
    return getItem() == this;
  }

  /** Returns the user-displayable URL for this WebItem */
  public String getDisplayURL() {
    return getURL();
  }

  /**
   * Returns the base URL for constructing other absolute URLs
   * within the the actual content represented by this object.
   */
  public final String getBaseURL() {
    String url = getURL();

    // Nested dynamic items have no URL of their own, so the URL of their static item is used.
    if (url == null) {
      // for nested dynamic items
      final StaticItem item = getItem();

      if (item != null) {
        url = item.getURL();
      }
    }
    return url;
  }

  /** Creates a browser window for this WebItem */
  public void browse() {
    final String url = getURL();

    // Does nothing when the item has no URL.
    if (url != null) {
      WebtoolApp.getBrowser().show(url);
    }
  }

  public void iconStateChanged() {
    // Drops the "component" entry before the tree node is refreshed. The refresh runs on the Swing
    // thread through invokeSoonest.
    clearData("component");

    final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console != null) {
      SwingUtil.invokeSoonest(new Runnable() {
        public void run() {
          console.refreshSiteTree(WebItem.this);
        }
      });
    }
  }

  /** This is the same code as the previous method but for use when we have a specific JTree */

  public void iconStateChanged(final JTree tree) {
    clearData("component");

    final WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
    if (console != null) {
      SwingUtil.invokeSoonest(new Runnable() {
        public void run() {
          SiteTreeUtil.refreshTree(console, tree, WebItem.this);
        }
      });
    }
  }

  public JPopupMenu standardPopup(JPopupMenu menu, ToolUsable usable) {
    return standardPopup(menu, usable, false);
  }

  /** Returns a standard popup menu for this (WebItem) node. */
  public JPopupMenu standardPopup(JPopupMenu menu, ToolUsable usable, boolean menuShownByClick) {

    if (menu == null) {
      menu = new JPopupMenu();
    }

    // DO_NOT_OPEN only needs to be present; its value is never read.
    if (getData(DO_NOT_OPEN) == null) {
      doMIMEPopup(menu, usable);
    }

    if (menuShownByClick) {
      // getSource must not be null once the menu is shown by a click. The default-viewer item is
      // offered on Windows only.
      if (this.getSource().isLocal()) {
        final String osName = System.getProperty(OS_NAME, "");
        if (osName.startsWith(WINDOWS)) {
          doDefaultOpenPopup(menu);
        }
        doFileActionPopup(menu);
      }

      final int ct = menu.getComponentCount();
      // A separator is added only when the menu is not empty and does not already end in one.
      if (ct > 0 && !(menu.getComponent(ct - 1) instanceof JSeparator)) {
        menu.addSeparator();
      }

      final Location source = this.getSource();

      // If we are not a WebDirectory and the source is not local then delete-from-source is not a valid/valued operation
      if (this instanceof StaticItem && !(this instanceof WebDirectory) && (source.isLocal() || source.hasFTPConnection())) {
        // Delete-from-source is offered only for non-directory static items whose source is local
        // or reachable over FTP.
        doDeletePopup(menu);
      }

      final FormData data = (FormData) this.getData(FORMDATA);
      if (data != null && data.size() > 0) {
        doFormPopup(menu, data);
      }

      doRemovePopup(menu);

      // Root directories never get the convert-to-script item.
      if (!(this instanceof WebRoot) && this instanceof WebDirectory && source.hasHTTPConnection()) {
        doConvertToScriptPopup(menu);
      }

      doConvertToDirectoryPopup(menu);
      doRefreshPopup(menu);
      doRestrictedPopup(menu);
    }

    return menu;
  }

  // Returns true when the static item the form submits to has reached its script item limit.
  // Actions starting with "javascript:", in any case, never count. A null, empty or malformed
  // action leaves the lookup unresolved.
  private boolean checkLimit(final Form form) {
    final SiteLookupResult slr = new SiteLookupResult(this);

    try {
      final String formAction = form.getAction();

      if (formAction != null && formAction.length() > 0) {
        if (formAction.toLowerCase().startsWith(JAVASCRIPT)) {
          return false;
        }

        final WebRoot root = getSite() != null ? getSite().getRoot() : null;
        slr.lookup(this, root, formAction);
      }
    } catch (MalformedURLException e) {
      AppLogger.logException(e);
    }

    final StaticItem si = slr.getItem();
    if (si != null && si.checkLimitOfScriptItems()) {
      return true;
    }
    return false;
  }

  /** Returns a Form submission popup menu */
  public JPopupMenu doFormPopup(JPopupMenu menu, final FormData data) {

    // Null or empty form data returns the menu unchanged, even when it is null.
    if (data == null || data.size() == 0) {
      return menu;
    }

    if (menu == null) {
      menu = new JPopupMenu();
    }

    final JMenu menuAddSubmit = new JMenu(STR_ADD_FORM_TEST);
    doOneFormPopup(menuAddSubmit, data);

    final JMenuItem item = menu.add(menuAddSubmit);

    // While the app is locked, the whole submenu is disabled.
    if (App.isAppLocked()) {
      item.setEnabled(false);
    }

    return menu;
  }

  public void doOneFormPopup(JMenu menu, final FormData data) {
    _doOneFormPopup(this, menu, data);
  }

  public static void doOneFormPopup(BrowserItem item, JMenu menu, FormData data) {
    _doOneFormPopup(item, menu, data);
  }

  private static void _doOneFormPopup(final Object item, final JMenu menu, final FormData data) {
    Form form;
    String nameOfAction;
    AbstractAction addFormTestAction;
    boolean limitExceeded;

    // Each form gets its own action in the submenu.
    for (int i = 0; i < data.size(); i++) {

      form = data.getForm(i);
      nameOfAction = form.toString();
      limitExceeded = false;

      if (item instanceof WebItem) {
        limitExceeded = ((WebItem) item).checkLimit(form);

        // A form over the limit keeps its menu entry, with a label that says so, but its action is
        // disabled below.
        if (limitExceeded) {
          nameOfAction = WebtoolConstants.get("limit.exceeded.compound", nameOfAction);
        }
      }

      addFormTestAction = new AbstractAction(nameOfAction) {
        public void actionPerformed(ActionEvent evt) {
          final Form currentForm = (Form) getValue(evt.getActionCommand());

          if (item instanceof WebItem) {
            FormDialog.addNewTest((WebItem) item, currentForm);
          } else {
            final BrowserItem bi = FormDialog.addNewTest((BrowserItem) item, currentForm);

            // For a BrowserItem, the path is visited as soon as a test has been added.
            if (bi != null) {
              PathUtil.visitPath(bi, true);
            }
          }
        }
      };

      addFormTestAction.putValue(form.getName(), form);
      // Disabled when the form forbids new tests, when the limit is reached, or while the app is
      // locked.
      addFormTestAction.setEnabled(!form.getFlagDontAddTests() && !limitExceeded);
      if (App.isAppLocked()) {
        addFormTestAction.setEnabled(false);
      }

      menu.add(addFormTestAction);
    }
  }

  public boolean isRemoved() {
    // An item counts as removed if it or any ancestor directory carries ERASE.
    if (getData(ERASE) != null) {
      return true;
    }

    final WebDirectory dir = getParent();
    return dir == null ? false : dir.isRemoved();
  }

  /** Returns a standard remove popup menu */
  public JPopupMenu doRemovePopup(JPopupMenu menu) {

    if (menu == null) {
      menu = new JPopupMenu();
    }

    String removeFrom = STR_SITE;
    // Items without a parent are removed from the project, not from a site.
    if (this.getParent() == null) {
      removeFrom = STR_PROJECT;
    }

    final String title = WebtoolConstants.get("remove.from.compound", removeFrom);

    JMenuItem menuitem = new JMenuItem(title);

    menuitem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        String msg;

        String displayString;
        // For the root, the confirmation names the site instead of the item.
        if (WebItem.this instanceof WebRoot) {
          displayString = getSite().getName();
        } else {
          displayString = displayString();
        }

        if (WebItem.this instanceof ScriptItem) {
          msg = WebtoolConstants.get("this.will.remove.compound", displayString);
        } else {
          msg = WebtoolConstants.get("this.will.remove.compound2", displayString);
        }

        int result = JOptionPane.showConfirmDialog(App.getAppConsole(), msg, title, JOptionPane.OK_CANCEL_OPTION);

        if (result == JOptionPane.OK_OPTION) {
          remove();
        }
      }
    });

    if (App.isAppLocked()) {
      menuitem.setEnabled(false);
    }

    menu.add(menuitem);
    return menu;
  }

  /** Converts the Directory to a Script thus allowing invocation */
  public JPopupMenu doConvertToScriptPopup(JPopupMenu menu) {
    final WebSite site = getSite();

    // if not root but is a directory with source path
    if ((getParent() == null) || !(this instanceof WebDirectory) || !getSource().hasHTTPConnection()) {
      // Roots, non-directories and sources without an HTTP connection get no convert-to-script
      // item.
      return menu;
    }

    if (menu == null) {
      menu = new JPopupMenu();
    }

    JMenuItem menuitem = new JMenuItem(STR_CONVERT_SCRIPT);

    menuitem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        site.convertToScript((WebDirectory) WebItem.this);
      }
    });

    if (App.isAppLocked()) {
      menuitem.setEnabled(false);
    }

    menu.add(menuitem);

    return menu;
  }

  /** Converts a ScriptItem file to a static Directory */
  public JPopupMenu doConvertToDirectoryPopup(JPopupMenu menu) {
    final WebSite site = getSite();

    // Only static items that the site reports as converted, and that are not directories, can be
    // turned back into a directory.
    if (!(this instanceof StaticItem) || (this instanceof WebDirectory) || !site.isConverted(this)) {
      return menu;
    }

    if (menu == null) {
      menu = new JPopupMenu();
    }

    JMenuItem menuitem = new JMenuItem(STR_CONVERT_DIRECTORY);

    menuitem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        site.convertToDirectory((StaticItem) WebItem.this);
      }
    });

    if (App.isAppLocked()) {
      menuitem.setEnabled(false);
    }

    menu.add(menuitem);
    return menu;
  }

  /** Removes WebItem (and file in source) */
  public JPopupMenu doDeletePopup(JPopupMenu menu) {

    if (menu == null) {
      menu = new JPopupMenu();
    }

    JMenuItem menuitem = new JMenuItem(STR_DELETE_FROM_SOURCE);

    menuitem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        deleteFromSource();
      }
    });

    if (App.isAppLocked()) {
      menuitem.setEnabled(false);
    }

    menu.add(menuitem);
    return menu;
  }

  /** Refreshes WebDirectory file contents, deleting old subdata */
  public JPopupMenu doRefreshPopup(JPopupMenu menu) {

    if (menu == null) {
      menu = new JPopupMenu();
    }
    final Location source = this.getSource();

    // Offered for local or FTP directories, and for any item whose source has an HTTP connection.
    if (((source.isLocal() || source.hasFTPConnection()) && this instanceof WebDirectory) || source.hasHTTPConnection()) {

      JMenuItem menuitem = new JMenuItem(STR_REFRESH);

      menuitem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          if (source.hasHTTPConnection()) {
            if (WebItem.this instanceof WebRoot) {
              // A site refresh runs on its own thread so the menu action returns at once; an
              // interrupt just ends that thread.
              new Thread() {
                public void run() {
                  try {
                    final WebtoolApp app = WebtoolApp.getWebtoolApp();
                    final WebSite site = getSite();

                    if (site != null) {
                      site.refresh(app);
                    }
                  } catch (final InterruptedException e) {
                    // do nothing
                  }
                }
              }.start();
            } else {
              // Items other than the root are refreshed one by one through WebItemLoader.
              WebItemLoader.refresh(WebItem.this);
            }
          } else   {
            // Only Directory can be local or FTP
            new Thread() {
              // Local and FTP refresh also runs on its own thread. The cast is sound because only
              // directories reach this branch from the menu check above.
              public void run() {
                try {
                  final WebtoolApp app = WebtoolApp.getWebtoolApp();
                  final WebSiteLoader wsl = new WebSiteLoader(app, app.getProject(), null, -1);
                  wsl.refresh((WebDirectory) WebItem.this);
                } catch (final InterruptedException e) {
                  // do nothing
                }
              }
            }.start();
          }
        }
      });

      if (App.isAppLocked()) {
        menuitem.setEnabled(false);
      }

      menu.add(menuitem);
    }

    return menu;
  }

  /** Restricts/unrestricts this item */
  public JPopupMenu doRestrictedPopup(JPopupMenu menu) {
    // restr is true when the project's restriction list contains this item.
    final boolean restr = getProject().isRestricted(this);
    // Hidden for non-HTTP sources and for directories. It is also hidden for items restricted by
    // type but not listed by the project, since this menu can only clear restrictions the project
    // lists.
    if (!getSource().hasHTTPConnection() || (this instanceof WebDirectory) || (isRestricted() && !restr)) {
      return menu;
    }

    if (menu == null) {
      menu = new JPopupMenu();
    }

    JMenuItem menuitem = new JMenuItem(restr ? STR_CLEAR_RESTRICTION : STR_MARK_RESTRICTED);

    menuitem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        final ScanningOptions scanningOptions = getProject().getScanningOptions();
        if (restr) {
          scanningOptions.removeRestriction(getURL(), false);
          // Clearing resets the type to CONTENT_UNKNOWN so it is determined again. Marking sets
          // RESTRICTED directly, which isRestricted() detects.
          setMIMEType(MIMEType.CONTENT_UNKNOWN);
        } else {
          scanningOptions.addStableRestriction(getURL(), false);
          setMIMEType(RESTRICTED);
        }
        iconStateChanged();
      }
    });

    if (App.isAppLocked()) {
      menuitem.setEnabled(false);
    }

    menu.add(menuitem);
    return menu;
  }

  /**
   * Opens the associated object
   */
  public JPopupMenu doDefaultOpenPopup(JPopupMenu menu) {

    if (menu == null) {
      menu = new JPopupMenu();
    }

    final MIMEType type = getMIMEType();
    final DefaultWindowsViewer dwv = new DefaultWindowsViewer(type.toString());
    final String viewer = dwv.getViewer();
    // No item is added when the default viewer is this tool itself or when no viewer is
    // registered.
    if (!WebTool.isMelriRix(dwv) && (viewer != null)  ) {

      final JMenuItem menuitem;
      // A viewer of "%1" is labelled with this item's name instead of the viewer's.
      if (viewer.equals(NL_1)) {
        menuitem = new JMenuItem(WebtoolConstants.get("open.compound", this.getName()));
      } else {
        menuitem = new JMenuItem(WebtoolConstants.get("open.with.compound", viewer));
      }

      menuitem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          // Only static items are opened; for other items the entry does nothing.
          if (WebItem.this instanceof StaticItem) {
            final FileData file = getSource().getLocalDirectory((StaticItem) WebItem.this);
            dwv.open(file.getAbsolutePath());
          }
        }
      });

      menu.add(menuitem);
    }

    return menu;
  }

  /**
   * Finds the set of added file actions that will act on the file
   * represented by this item and adds them to the menu.
   */
  public JPopupMenu doFileActionPopup(JPopupMenu menu) {

    // For non-local sources the menu is returned unchanged, even when it is null.
    if (!this.getSource().isLocal()) {
      return menu;
    }

    if (menu == null) {
      menu = new JPopupMenu();
    }

    final WebtoolApp app = WebtoolApp.getWebtoolApp();
    final String name = getName();
    if (name == null) {
      return menu;
    }

    // Only the item's name, not its full path, is used to match file actions.
    final File file = new File(name);
    final Vector<ActionSet> sets = app.getFileActions(file);
    if (sets == null) {
      return menu;
    }

    Iterator it;
    for (ActionSet set : sets) {
      for (it = set.iterator(); it.hasNext(); ) {
        final Action action = (Action) it.next();
        // ToolActions are left out. All other actions are wrapped so that they act on this item.
        if (!(action instanceof ToolAction)) {
          menu.add(new ToolUsableAction(action, this, true));
        }
      }
    }
    return menu;
  }

  /** Returns a popup menu showing options related to the WebItem's MIMEType. */
  public JPopupMenu doMIMEPopup(JPopupMenu menu, ToolUsable usable) {

    if (menu == null) {
      menu = new JPopupMenu();
    }

    MIMEType type = getMIMEType();
    // A missing type is handled as CONTENT_UNKNOWN.
    if (type == null) {
      type = MIMEType.CONTENT_UNKNOWN;
    }

    // Browse is offered for text, graphics or redirects only when there is no post data, because
    // browse opens the bare URL.
    if ((type.isText() || type.isGraphic() || isRedirect()) && getPostData() == null) {
      JMenuItem menuitem = new JMenuItem(STR_BROWSE);

      menuitem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          browse();
        }
      });

      if (App.isAppLocked()) {
        menuitem.setEnabled(false);
      }

      menu.add(menuitem);
    }

    return WebTool.addOpenMenu(menu, usable);
  }

  public String address() {
    // super.toString is Object's form. For example, "webtool.site.StaticItem@1b6d3586" yields
    // "@1b6d3586", with the '@' kept.
    final String text = super.toString();
    final int idx = text.indexOf('@');
    if (idx > -1) {
      return text.substring(idx);
    }
    return text;
  }

  /** @return cached WebItem */
  public WebItem getCachedItem() {
    return this;
  }

  /**
   * Returns the WebItem from within the project this object represents, or null if this object does not exist in that project.
   *
   * @param project is a specific project (=WebtoolApp)
   */
  public WebItem getWebItem(WebProject project) {
    return this;
  }

  /**
   * Returns the WebItem of this object
   */
  public WebItem getWebItem() {
    return this;
  }

  public boolean isDirectory() {
    return false;
  }

  public final void writeHandle(SerializationOutput out, StrCacheWriter scw) throws IOException {
    WebSite site = getSite();

    // An item outside any site is written as a NamedReference built from its toString.
    if (site == null) {
      // handle unnamed item
      new NamedReference(toString()).writeHandle(out, scw);
    } else {
      WebItemHandle.writeHandle(this, out, scw);
    }
  }

  public boolean isReferenceParentOf(WebItemReference ref) {
    return false;
  }

  public boolean isReferenceAncestorOf(WebItemReference ref) {
    return false;
  }

  public String getSiteName() {
    WebSite site = getSite();
    if (site == null) {
      return null;
    }
    return site.toString();
  }

  /**
   * Sets the dictionary associated with this node.
   * A dictionary may be null.
   */
  public void setDictionary(WordDictionary dictionary) {
    // The cast allows only a WebDictionary or null.
    putData(DICTIONARY, (WebDictionary) dictionary);
    iconStateChanged();
  }

  /**
   * Returns the dictionary associated with this WebItem.
   * @param doCreate Boolean to indicate whether a dictionary is to be created.
   */
  public WordDictionary getDictionary(boolean doCreate) {
    WebDictionary dict = (WebDictionary) getData(DICTIONARY);
    // A dictionary is created only when doCreate is set; otherwise the result may be null.
    if (dict == null && doCreate) {
      dict = new WebDictionary();
      putData(DICTIONARY, dict);
      iconStateChanged();
    }
    return dict;
  }

  /** Gets the corresponding TempFile, may be null */
  public TempFile getGhost() {
    // Reads the same "ghost" entry that getTempFilePath writes; the lookup may still return null.
    Object obj = getData(GHOST);
    if (obj != null) {
      return WebtoolApp.getWebtoolApp().getTempFileManager().lookup(((TransientInteger) obj).getValue());
    }
    return null;
  }

  /**
   * Returns the value associated with the given key.
   * Do not modify public IToolInput implementation so it can always be used as a key in a hashmap.
   * keys: <b>u</b> (url), <b>f</b> (page filename), <b>F</b> (full page filename), <b>l</b> (locale)
   */

  public String getKeyValue(char key) {
    switch (key) {
      case 'f':
        return getName();
      case 'l':
        // 'l' always returns "1".
        return NL_12;
      case 'F':
        // 'F' is the pathname for static items and the temp file URL for dynamic ones. Any other
        // subclass throws.
        if (this instanceof StaticItem) {
          return ((StaticItem) this).getPathname();
        } else if (this instanceof DynamicItem) {
          return ((DynamicItem) this).getTempFileURL();
        } else {
          throw new UnreachableCodeException();
        }
      case 'u':
        return getURL();
      default:
        return null;
    }
  }

  /**
   * Since WebItem can move, a handle is returned that can be retained
   * for the life of the project.
   */
  public WebItemReference getHandle() {
    return WebItemHandle.create(this);
  }

  /** Returns true if this tool should be ignored for this WebItem */
  public boolean ignoreTool(Tool tool) {
    // The tool is skipped only when TARGETS holds info for the site's current target and that info
    // has skip set.
    AuxTargetInfo auxInfo = (AuxTargetInfo) getData(TARGETS);
    if (auxInfo != null) {
      WebSite site = getSite();
      if (site != null) {
        TargetLocation target = site.getTarget();
        if (target != null) {
          TargetInfo info = auxInfo.getTarget(target);
          if ((info != null) && info.getSkip()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns the first referer to this linked WebItem.
   */
  public String getReferrer() {
    // An explicit referrer wins. Otherwise the first origin link is used, and null comes back when
    // there is neither.
    final AuxString data = (AuxString) this.getData(REFERRER);
    if (data != null) {
      return data.getValue();
    }

    final AuxDataVector vec = (AuxDataVector) getData("origin");
    if (vec != null && vec.size() > 0) {
      final AuxLink as = (AuxLink) vec.elementAt(0);
      return as.getValue();
    }
    return null;
  }

  public WebItemReference getSourceReference() {
    return this;
  }

  // Synchronized so the duplicate check and the add are one step per item. PathItems and origins
  // with a null URL are never recorded. Returns true only when a new link was added.
  public synchronized boolean addOriginPage(WebItem item, int line) {
    if (this instanceof PathItem) {
      return false;
    }
    final String origin = item.getURL();

    if (origin != null) {
      AuxDataVector v = (AuxDataVector) getData(ORIGIN);
      if (v == null) {
        v = new AuxDataVector();
        putData(ORIGIN, v);
      }
      for (Iterator<AuxData> it = v.iterator(); it.hasNext(); ) {
        AuxLink link = (AuxLink) it.next();
        // An origin is a duplicate when the site calls the URLs equal and the line matches. This
        // requires a site once the vector holds links.
        if (getSite().equals(link.getValue(), origin) && link.getLine() == line) {
          return false;
        }
      }
      v.add(new AuxLink(origin, line));
      return true;
    }
    return false;
  }

  /** @return a pretty name suitable for displaying in a list of selections. */
  public String getGRSTestName() {
    return displayString();
  }

  /**
   * Returns the depth of this WebItem below the root.
   */
  public final int getDepth() {
    // -1 means no depth has been set.
    if (depth == null) {
      return -1;
    }
    return depth.getValue();
  }

  /**
   * Returns the depth of this WebItem below the root.
   */
  public final Depth getDepthObject() {
    return depth;
  }

  /**
   * Sets the depth of this WebItem.
   */
  public final void setDepth(final int d, final Depth parentDepth) {
    // The existing Depth object is reset in place, so anyone holding it through getDepthObject
    // sees the new values.
    if (depth != null) {
      depth.reset(d, parentDepth);
    } else {
      depth = new Depth(d, parentDepth);
    }
  }

  /** Sets the depth information to null */
  public final void clearDepthInfo() {
    depth = null;
  }

  /**
   * Strip out the extra data that can be transmitted by the URLConnection
   * and place it in this WebItem's aux data.
   * @param handle The handler for the response for this item
   */
  public void putExtraData(URLConnectionHandle handle) {

    if (handle != null) {
      try {
        final byte[] data = handle.getExtraBinaryData();
        putExtraData(data);
      } catch (IOException e) {
        AppLogger.logException(e);
      }
    }
  }

  /** Set the extra binary data of the item. May be null for empty data. */
  public void putExtraData(byte[] data) {
    // Null is ignored and leaves any earlier data in place.
    if (data != null) {
      putData(EXTRA_DATA, new TransientByteArray(data));
    }
  }

  /** clear the extra binary data of the item */
  public void clearExtraData() {
    clearData(EXTRA_DATA);
  }

  public boolean hasTextEdits() {
    final TextEditManager tem = (TextEditManager) getData(TEXTEDITS);
    if (tem != null && tem.size() > 0) {
      return true;
    }
    return false;
  }

  /** Returns the WebItem's HTTP header. */
  public String getHeader() {
    return (String) getData("header");
  }

  /**
   * Stores the HTTP header.
   */
  public void setHeader(String header) {
    // Stored as a raw String through putDisposableData, not as AuxData.
    putDisposableData("header", header);
  }

  /**
   * Returns the IToolInput from this WebItem
   */
  public IToolInput getToolInput() {
    return new ToolInputWrapper(this);
  }

}
