package webtool.site;

import com.ellelia.api.Context;
import com.ellelia.cache.FileStoredCache;
import com.ellelia.file.FileUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.BatchUsable;
import com.ellelia.tool.Tool;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.OutputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.locale.WebLocale;
import webtool.mime.MIMEType;

/**
 * StaticItem is an item of a web site tree that stands at a fixed place in
 * the site: a directory (WebDirectory) or a resource (WebOther). Dynamic
 * variants of a resource (the same page with URL arguments) are ScriptItems
 * kept in the "scriptargs" data of the resource.
 */
public abstract class StaticItem extends WebItem implements BatchUsable
{
    /** Whether items may be unloaded to the stored cache and referenced by handles. */
    public static boolean flagCache = false;

    /** The cache that unloaded items are written to, or null. */
    public static FileStoredCache storedCache = null;

    /** Default for the largest number of script items a resource keeps. */
    public static final int DEFAULT_MAX_SCRIPT_ITEMS = 1000;

    private static final int VERSION = 1;

    // Stored kinds of MIME type; the transient types are not known to the MIME manager.
    private static final int MIME_KEYED = 0;
    private static final int MIME_UNTESTED = 1;
    private static final int MIME_RESTRICTED = 2;
    private static final int MIME_FAILED = 3;
    private static final int MIME_NONE = 4;

    /** Name of the item in its directory (one path segment). */
    protected String name;

    /** The directory holding the item; null for a root or a detached item. */
    protected WebDirectory parent;

    /** The MIME type; UNTESTED until the item is loaded. */
    protected MIMEType mimeType = UNTESTED;

    /** Arguments that are ignored when script items of this item are compared. */
    private Vector<String> transientArgs;

    protected StaticItem()
    {
    }

    /**
     * Create an item and add it to a directory.
     * @param parent the directory, or null for a detached item
     * @param name the name of the item in the directory
     */
    protected StaticItem(WebDirectory parent, String name)
    {
        this.name = (name == null) ? "" : name;
        if (parent != null) {
            parent.add(this);
        }
    }

    // ------------------------------------------------------------------ tree

    public String getName()
    {
        return name;
    }

    public WebDirectory getParent()
    {
        return parent;
    }

    /** Sets the parent; used by WebDirectory when the item is added or removed. */
    void setParent(WebDirectory parent)
    {
        this.parent = parent;
    }

    public WebSite getSite()
    {
        return (parent == null) ? null : parent.getSite();
    }

    public WebLocale getLocale()
    {
        Object data = getData(LOCALE);
        if (data instanceof WebLocale) {
            return (WebLocale) data;
        }
        if (parent != null) {
            return parent.getLocale();
        }
        WebSite site = getSite();
        return (site == null) ? null : site.getLocale();
    }

    public StaticItem getItem()
    {
        return this;
    }

    public Location getSource()
    {
        WebSite site = getSite();
        return (site == null) ? null : site.getSource();
    }

    /**
     * @param which kind of location wanted; the site keeps one source
     * @return the location the item is read from
     */
    public Location getLocation(int which)
    {
        Location loc = getSource();
        return (loc == null) ? new Location() : loc;
    }

    /** @return the current publishing target of the site */
    public Location getTarget()
    {
        WebSite site = getSite();
        return (site == null) ? null : site.getTarget();
    }

    public void accept(WebSiteVisitor visitor)
    {
        visitor.action(this);
    }

    /** @return the number of directories between the site root and the item */
    public int depth()
    {
        int d = 0;
        for (WebDirectory p = parent; p != null; p = p.getParent()) {
            d++;
        }
        return d;
    }

    public WebItemReference getReferenceParent()
    {
        return parent;
    }

    /** @return the names of the directories from the root down to this item, the root excluded */
    public String[] getCacheRepresentation()
    {
        Vector<String> v = new Vector<String>();
        for (StaticItem s = this; s != null && s.parent != null; s = s.parent) {
            v.insertElementAt(s.name, 0);
        }
        return v.toArray(new String[v.size()]);
    }

    /**
     * @param segments a path of names below the site root
     * @param idx the index of the name standing for this item
     * @return true if this item and its directories carry the names up to idx
     */
    public boolean matches(String[] segments, int idx)
    {
        boolean caseSensitive = isCaseSensitive();
        StaticItem s = this;
        for (int i = idx; i >= 0; i--) {
            if (s == null || s.parent == null || !segmentEquals(s.name, segments[i], caseSensitive)) {
                return false;
            }
            s = s.parent;
        }
        // every name was used, so the walk must have reached the root
        return s != null && s.parent == null;
    }

    /**
     * @return how many leading names of a path match the path of this item
     */
    public int startsWith(String[] segments)
    {
        String[] mine = getCacheRepresentation();
        boolean caseSensitive = isCaseSensitive();
        int n = 0;
        while (n < segments.length && n < mine.length && segmentEquals(mine[n], segments[n], caseSensitive)) {
            n++;
        }
        return n;
    }

    /** @return true if both items stand at the same place of the same site */
    public boolean matches(StaticItem other)
    {
        if (other == this) {
            return true;
        }
        if (other == null || other.getSite() != getSite()) {
            return false;
        }
        String[] mine = getCacheRepresentation();
        return other.matches(mine, mine.length - 1) && other.isDirectory() == isDirectory();
    }

    public boolean matches(WebItemReference ref)
    {
        if (ref == this) {
            return true;
        }
        if (ref instanceof StaticItem) {
            return matches((StaticItem) ref);
        }
        if (ref instanceof WebItemHandle) {
            return ref.matches(this);
        }
        return false;
    }

    private boolean isCaseSensitive()
    {
        WebSite site = getSite();
        return site == null || site.isCaseSensitive();
    }

    private static boolean segmentEquals(String a, String b, boolean caseSensitive)
    {
        if (a == null || b == null) {
            return a == b;
        }
        return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }

    /**
     * Removes the item from its directory, and its cached copies.
     */
    public void selfDestruct()
    {
        if (parent != null) {
            parent.remove(this);
        }
        clearCache();
    }

    /**
     * Copies the item (name, type and data) into another directory.
     * @return the copy
     */
    public StaticItem duplicate(WebDirectory dest)
    {
        StaticItem copy;
        if (this instanceof WebDirectory) {
            copy = new WebDirectory(dest, name);
        } else {
            copy = new WebOther(dest, name, getMIMEType());
        }
        copy.auxilliaryData = auxilliaryData;
        return copy;
    }

    // ------------------------------------------------------------------ paths and URLs

    public String getRelativePath()
    {
        return getRelativePath('/');
    }

    /** @return the path of the item below the root, segments joined by a separator */
    public String getRelativePath(char separator)
    {
        String[] segments = getCacheRepresentation();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(segments[i]);
        }
        if (isDirectory() && sb.length() > 0) {
            sb.append(separator);
        }
        return sb.toString();
    }

    /** Appends the path of the item below the root, segments joined by '/', to a buffer. */
    public void getRelativePath(StringBuffer sb)
    {
        sb.append(getRelativePath('/'));
    }

    /** @return the path of the item below a location, segments joined by '/' */
    public String getRelativePath(Location location)
    {
        return getRelativePath(location, '/');
    }

    /** @return the path of the item below a location, segments joined by a separator */
    public String getRelativePath(Location location, char separator)
    {
        return getRelativePath(separator);
    }

    /** @return the URL of the site root, ending with '/' */
    protected String getRootURL()
    {
        WebSite site = getSite();
        if (site == null) {
            return "";
        }
        WebRoot root = site.getRoot();
        if (root != null && root != this) {
            return root.getURL();
        }
        return WebRoot.computeRootURL(site);
    }

    public String getURL()
    {
        return getRootURL() + getRelativePath('/');
    }

    /** Part of a URL for getURL(int): the query. */
    public static final int URL_QUERY = 1;
    /** Part of a URL for getURL(int): the protocol and host. */
    public static final int URL_HOST = 2;
    /** Part of a URL for getURL(int): the path. */
    public static final int URL_PATH = 4;

    /** @return the parts of the URL named by a combination of URL_HOST, URL_PATH and URL_QUERY */
    public String getURL(int parts)
    {
        String full = getURL();
        try {
            URL u = new URL(full);
            StringBuffer sb = new StringBuffer();
            if ((parts & URL_HOST) != 0) {
                sb.append(u.getProtocol()).append(':');
                if (u.getAuthority() != null) {
                    sb.append("//").append(u.getAuthority());
                }
            }
            if ((parts & URL_PATH) != 0) {
                sb.append(u.getPath());
            }
            if ((parts & URL_QUERY) != 0 && u.getQuery() != null) {
                sb.append('?').append(u.getQuery());
            }
            return sb.toString();
        } catch (MalformedURLException e) {
            return full;
        }
    }

    public String getPathname()
    {
        Location source = getSource();
        if (source != null && source.isLocal()) {
            return new File(source.getLocalDirectory(), getRelativePath(File.separatorChar)).getAbsolutePath();
        }
        return getURL();
    }

    public URL resolveURL(String location) throws MalformedURLException
    {
        return new URL(new URL(getBaseURL()), location.replace('\\', '/'));
    }

    /**
     * @return a link from this item to another, relative when both are on the same site
     */
    public String getRelativeLink(StaticItem target)
    {
        if (target.getSite() != getSite()) {
            return target.getURL();
        }
        String[] from = getCacheRepresentation();
        String[] to = target.getCacheRepresentation();
        // the directory of this item
        int fromDirs = isDirectory() ? from.length : from.length - 1;
        int common = 0;
        while (common < fromDirs && common < to.length && from[common].equals(to[common])) {
            common++;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = common; i < fromDirs; i++) {
            sb.append("../");
        }
        for (int i = common; i < to.length; i++) {
            sb.append(to[i]);
            if (i < to.length - 1 || target.isDirectory()) {
                sb.append('/');
            }
        }
        if (sb.length() == 0) {
            sb.append("./");
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ MIME type

    public MIMEType getMIMEType()
    {
        return mimeType;
    }

    public void setMIMEType(MIMEType type)
    {
        this.mimeType = type;
    }

    // ------------------------------------------------------------------ content

    /** @return the local file of the item, or null if the site is not local */
    protected File getLocalFile()
    {
        Location source = getSource();
        if (source == null || !source.isLocal()) {
            return null;
        }
        return new File(source.getLocalDirectory(), getRelativePath(File.separatorChar));
    }

    public InputStreamConnection open(BatchContext tc) throws IOException, InterruptedException
    {
        return open(0, tc);
    }

    public InputStreamConnection open(int sizeLimit, BatchContext tc) throws IOException, InterruptedException
    {
        File file = getLocalFile();
        if (file != null) {
            return new InputStreamConnection(new FileInputStream(file));
        }
        WebSite site = getSite();
        URL url = new URL(getURL());
        URLConnectionHandle handle = (site != null) ? site.openURL(url) : SiteUtil.openConnection(url);
        autoRefresh(handle);
        InputStream in = handle.getInputStream();
        String encoding = null;
        String type = handle.getContentType();
        if (type != null) {
            int idx = type.toLowerCase().indexOf("charset=");
            if (idx >= 0) {
                encoding = type.substring(idx + 8).trim();
                int end = encoding.indexOf(';');
                if (end >= 0) {
                    encoding = encoding.substring(0, end).trim();
                }
                if (encoding.startsWith("\"") && encoding.endsWith("\"") && encoding.length() > 1) {
                    encoding = encoding.substring(1, encoding.length() - 1);
                }
            }
        }
        return new InputStreamConnection(in, encoding);
    }

    public Reader getReader(BatchContext tc) throws IOException, InterruptedException
    {
        return getReader(0, tc);
    }

    public Reader getReader(int sizeLimit, BatchContext tc) throws IOException, InterruptedException
    {
        InputStreamConnection isc = open(sizeLimit, tc);
        String enc = isc.getEncoding();
        if (enc == null) {
            return new InputStreamReader(isc.getStream());
        }
        return new InputStreamReader(isc.getStream(), enc);
    }

    /**
     * Opens the copy of the item in the local directory of the current target for writing.
     */
    public OutputStreamConnection openOutputStream() throws IOException
    {
        Location target = getTarget();
        String dir = (target == null) ? null : target.getLocalDirectory();
        if (dir == null) {
            Location source = getSource();
            dir = (source == null) ? null : source.getLocalDirectory();
        }
        if (dir == null) {
            throw new IOException(getURL());
        }
        File file = new File(dir, getRelativePath(File.separatorChar));
        File parentDir = file.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        return new OutputStreamConnection(new FileOutputStream(file));
    }

    /**
     * @return the last modification time of the source, or 0 if unknown
     */
    public long getSourceTimestamp()
    {
        File file = getLocalFile();
        if (file != null) {
            return file.lastModified();
        }
        return 0L;
    }

    /**
     * Records an edit to make in the source of the item (an automatic fix).
     * @param edit the edit
     * @param modified the time the source was read
     */
    public void addTextEdit(com.ellelia.textedit.TextEdit edit, long modified)
    {
        com.ellelia.textedit.TextEditManager tem = (com.ellelia.textedit.TextEditManager) getData(TEXTEDITS);
        if (tem == null) {
            tem = new com.ellelia.textedit.TextEditManager(modified);
            putDisposableData(TEXTEDITS, tem);
        }
        tem.add(edit, modified);
        iconStateChanged();
    }

    // ------------------------------------------------------------------ publishing targets

    /** @return the publishing information for a target, or null */
    public TargetInfo getTargetInfo(TargetLocation t)
    {
        AuxTargetInfo ati = (AuxTargetInfo) getData(TARGETS);
        return (ati == null) ? null : ati.getTarget(t);
    }

    /**
     * @return 0 if the item is published to the target, 1 if the item itself is skipped,
     *   2 if it is skipped because a directory above it is
     */
    public int skip(TargetLocation t)
    {
        TargetInfo info = getTargetInfo(t);
        if (info != null && info.getSkip()) {
            return 1;
        }
        for (WebDirectory p = parent; p != null; p = p.getParent()) {
            TargetInfo pi = p.getTargetInfo(t);
            if (pi != null && pi.getSkip()) {
                return 2;
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ script items

    /** @return the script items of this item; never null */
    protected synchronized AuxDataVector getScripts()
    {
        AuxDataVector v = getScriptArgs();
        if (v == null) {
            v = new AuxDataVector();
            putData(SCRIPTARGS, v);
        }
        return v;
    }

    /** @return the script item with the given arguments, or null */
    public synchronized ScriptItem lookupScript(String args)
    {
        AuxDataVector v = getScriptArgs();
        if (v == null || args == null) {
            return null;
        }
        for (Iterator<AuxData> it = v.iterator(); it.hasNext(); ) {
            ScriptItem si = (ScriptItem) it.next();
            if (args.equals(si.getArg())) {
                return si;
            }
        }
        return null;
    }

    /** @return the script item at an index, or null */
    public synchronized ScriptItem lookupScript(int index)
    {
        AuxDataVector v = getScriptArgs();
        if (v == null || index < 0 || index >= v.size()) {
            return null;
        }
        return (ScriptItem) v.elementAt(index);
    }

    /**
     * @return a script item that differs from the given one only in arguments
     *   ignored for this item, or null
     */
    public synchronized ScriptItem getDuplicate(ScriptItem script)
    {
        AuxDataVector v = getScriptArgs();
        if (v == null) {
            return null;
        }
        for (Iterator<AuxData> it = v.iterator(); it.hasNext(); ) {
            ScriptItem si = (ScriptItem) it.next();
            if (si != script && DynamicItem.sameImportantArgs(this, si.getArg(), script.getArg())) {
                return si;
            }
        }
        return null;
    }

    /**
     * Adds a script item unless it duplicates one held already or the limit is reached.
     * @return true if the item was added
     */
    public synchronized boolean addScriptItem(ScriptItem script)
    {
        AuxDataVector v = getScriptArgs();
        if ((v != null && v.getVector().contains(script)) || getDuplicate(script) != null
            || checkLimitOfScriptItems()) {
            return false;
        }
        script.setItem(this);
        getScripts().add(script);
        return true;
    }

    public synchronized void removeScriptItem(ScriptItem script)
    {
        AuxDataVector v = getScriptArgs();
        if (v != null) {
            v.removeElement(script);
            if (v.size() == 0) {
                clearData(SCRIPTARGS);
            }
        }
    }

    public synchronized int getTotalScriptItems()
    {
        AuxDataVector v = getScriptArgs();
        return (v == null) ? 0 : v.size();
    }

    /** @return the largest number of script items this item keeps */
    public int getMaxScriptItems()
    {
        AuxInteger limit = (AuxInteger) getData(SCRIPTLIMIT);
        if (limit != null) {
            return limit.getValue();
        }
        try {
            return WebtoolApp.getWebtoolApp().getWebtoolPreferences().getMiscPreferences().getTotalScriptItemsLimit();
        } catch (RuntimeException e) {
            return DEFAULT_MAX_SCRIPT_ITEMS;
        }
    }

    /**
     * Drops the oldest script items above the limit.
     * @return true if the limit is reached, so that no more script items may be added
     */
    public synchronized boolean checkLimitOfScriptItems()
    {
        AuxDataVector v = getScriptArgs();
        int max = getMaxScriptItems();
        if (v == null || max <= 0 || v.size() < max) {
            return false;
        }
        while (v.size() > max) {
            v.removeElement(v.elementAt(0));
        }
        return true;
    }

    /** Marks an argument name as not important when script items are compared. */
    public synchronized void addTransientArg(String arg)
    {
        if (transientArgs == null) {
            transientArgs = new Vector<String>();
        }
        if (!transientArgs.contains(arg)) {
            transientArgs.addElement(arg);
        }
    }

    /** @return the argument names not important for this item, or null */
    public synchronized Vector<String> getTransientArgNames()
    {
        return transientArgs;
    }

    // ------------------------------------------------------------------ BatchUsable

    public boolean iterate(Tool tool, BatchContext batchContext, Context context) throws InterruptedException
    {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return ToolUtil.isSuccess(tool, this, batchContext, context);
    }

    public boolean hasNestedItems()
    {
        return getTotalScriptItems() > 0;
    }

    public boolean contains(ToolUsable usable, boolean recurse)
    {
        if (usable instanceof ScriptItem) {
            return ((ScriptItem) usable).getItem() == this;
        }
        return false;
    }

    public Vector<String> getArguments()
    {
        return null;
    }

    public Object getSpecific()
    {
        return this;
    }

    // ------------------------------------------------------------------ serialization

    /** @return the kind written before the item (WebItem.WEBDIRECTORY...) */
    protected abstract int getKind();

    /**
     * Writes the item (and, for a directory, its children); readFrom reads it back.
     */
    public void writeOn(SerializationOutput out, boolean cache) throws IOException
    {
        out.startClass(this);
        out.writeByte(getKind(), "kind");
        writeExternal(out, cache);
        out.endClass();
    }

    protected void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, name, "name");
        MIMEType type = getMIMEType();
        if (type == null) {
            out.writeByte(MIME_NONE, "mimeKind");
        } else if (type == UNTESTED) {
            out.writeByte(MIME_UNTESTED, "mimeKind");
        } else if (type == RESTRICTED) {
            out.writeByte(MIME_RESTRICTED, "mimeKind");
        } else if (type == FAILED) {
            out.writeByte(MIME_FAILED, "mimeKind");
        } else {
            out.writeByte(MIME_KEYED, "mimeKind");
            type.writeKey(out);
        }
        super.writeExternal(out, cache);
    }

    protected int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        name = FileUtil.readUTF(in, "name");
        if (name == null) {
            name = "";
        }
        int mimeKind = in.readByte("mimeKind");
        switch (mimeKind) {
            case MIME_KEYED:
                mimeType = WebtoolApp.getWebtoolApp().getMIME().readType(in);
                break;
            case MIME_UNTESTED:
                mimeType = UNTESTED;
                break;
            case MIME_RESTRICTED:
                mimeType = RESTRICTED;
                break;
            case MIME_FAILED:
                mimeType = FAILED;
                break;
            default:
                mimeType = null;
                break;
        }
        return super.readExternal(in, cache);
    }

    /**
     * Reads an item written by writeOn and adds it to a directory.
     * @param parent the directory, or null to read a detached root
     */
    public static StaticItem readFrom(WebDirectory parent, SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        in.startClass();
        int kind = in.readByte("kind");
        StaticItem item;
        switch (kind) {
            case WEBROOT:
                item = new WebRoot();
                break;
            case WEBDIRECTORY:
                item = new WebDirectory();
                break;
            case WEBDIRECTORYCACHE:
                item = new WebDirectoryCache();
                break;
            case WEBOTHER:
                item = new WebOther();
                break;
            default:
                throw new UnsupportedVersion(kind);
        }
        item.parent = parent;
        item.readExternal(in, cache);
        in.endClass();
        if (parent != null) {
            parent.add(item);
        }
        return item;
    }

    public String toString()
    {
        return getName();
    }
}
