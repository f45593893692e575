package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import webtool.data.ArgumentParseUtil;
import webtool.data.ArgumentVariable;
import webtool.locale.WebLocale;
import webtool.mime.MIMEType;

/**
 * DynamicItem is the base of items that stand for a StaticItem requested in
 * a particular way: with URL arguments (ScriptItem), through a browser path
 * (PathItem) or by a load-test session (MonkeyItem). The static item is
 * <code>item</code>; the arguments, starting with '?', are <code>arg</code>.
 */
public abstract class DynamicItem extends WebItem
{
    private static final int VERSION = 1;

    /** The static item requested. */
    protected StaticItem item;

    /** The arguments appended to the URL of the item, or null. */
    protected String arg;

    /** The post data of the request, or null for a GET request. */
    protected PostData postData;

    /** The MIME type of the response; UNTESTED until requested. */
    protected MIMEType mimeType = UNTESTED;

    protected DynamicItem()
    {
    }

    protected DynamicItem(StaticItem item)
    {
        this.item = item;
    }

    // ------------------------------------------------------------------ the static item

    public StaticItem getItem()
    {
        return item;
    }

    public void setItem(StaticItem item)
    {
        this.item = item;
    }

    /** @return the item closest to this one in the site tree */
    public WebItem getClosestItem()
    {
        return item;
    }

    public WebDirectory getParent()
    {
        return (item == null) ? null : item.getParent();
    }

    public WebSite getSite()
    {
        return (item == null) ? null : item.getSite();
    }

    public WebLocale getLocale()
    {
        return (item == null) ? null : item.getLocale();
    }

    public Location getSource()
    {
        return (item == null) ? null : item.getSource();
    }

    public int depth()
    {
        return (item == null) ? 0 : item.depth();
    }

    public WebItemReference getReferenceParent()
    {
        return item;
    }

    public void accept(WebSiteVisitor visitor)
    {
        visitor.action(this);
    }

    public Object getSpecific()
    {
        return this;
    }

    // ------------------------------------------------------------------ arguments

    public String getArg()
    {
        return arg;
    }

    public void setArg(String arg)
    {
        this.arg = arg;
    }

    /** @return the post data as bytes, or null for a GET request */
    public byte[] getPostBytes()
    {
        return (postData == null) ? null : postData.getValue();
    }

    public String getPostData()
    {
        return (postData == null) ? null : SiteUtil.getPostString(postData.getValue());
    }

    public PostData getPostData2()
    {
        return postData;
    }

    public void setPostData(String post)
    {
        this.postData = (post == null) ? null : new PostData(post, this);
    }

    public void setPostData(PostData post)
    {
        this.postData = post;
    }

    public String getName()
    {
        String name = (item == null) ? "" : item.getName();
        return (arg == null) ? name : name + arg;
    }

    public String getRelativePath()
    {
        String path = (item == null) ? "" : item.getRelativePath();
        return (arg == null) ? path : path + arg;
    }

    public String getURL()
    {
        String url = (item == null) ? "" : item.getURL();
        return (arg == null) ? url : url + arg;
    }

    public String getPathname()
    {
        return getURL();
    }

    public URL resolveURL(String location) throws MalformedURLException
    {
        return new URL(new URL(getBaseURL()), location.replace('\\', '/'));
    }

    public boolean matches(WebItemReference ref)
    {
        if (ref == this) {
            return true;
        }
        if (ref == null || ref.getClass() != getClass()) {
            return false;
        }
        DynamicItem other = (DynamicItem) ref;
        if (item == null || other.item == null || !item.matches(other.item)) {
            return false;
        }
        return (arg == null) ? other.arg == null : arg.equals(other.arg);
    }

    /** @return the URL of a temporary copy of the content, or null */
    public String getTempFileURL()
    {
        String path = getTempFilePath();
        if (path == null) {
            return null;
        }
        try {
            return new File(path).toURI().toURL().toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** @return the file extension for a copy of the content, with its dot, or "" */
    public String composeExtension()
    {
        MIMEType type = getMIMEType();
        if (type != null) {
            String[] ext = type.getExtensions();
            if (ext.length > 0 && ext[0].length() > 0) {
                return "." + ext[0];
            }
        }
        return "";
    }

    /**
     * @return the values extracted from the response; a request of a browser
     *   path (PathItem) carries them, other dynamic items have none (null)
     */
    public Vector<? extends webtool.html.extract.Extraction> getExtractions()
    {
        return null;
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

    public InputStreamConnection open(BatchContext tc) throws IOException, InterruptedException
    {
        return open(0, tc);
    }

    public InputStreamConnection open(int sizeLimit, BatchContext tc) throws IOException, InterruptedException
    {
        URL url = new URL(getURL());
        WebSite site = getSite();
        byte[] post = getPostBytes();
        URLConnectionHandle handle;
        if (site != null) {
            handle = (post == null) ? site.openURL(url) : site.openURL(url, post);
        } else {
            handle = SiteUtil.openConnection(url);
        }
        autoRefresh(handle);
        return new InputStreamConnection(handle.getInputStream(), handle.getContentEncoding());
    }

    public Reader getReader(BatchContext tc) throws IOException, InterruptedException
    {
        return getReader(0, tc);
    }

    public Reader getReader(int sizeLimit, BatchContext tc) throws IOException, InterruptedException
    {
        InputStreamConnection isc = open(sizeLimit, tc);
        String enc = isc.getEncoding();
        return (enc == null) ? new InputStreamReader(isc.getStream()) : new InputStreamReader(isc.getStream(), enc);
    }

    // ------------------------------------------------------------------ argument helpers

    private static boolean nameIn(Vector<String> names, String name, boolean caseSensitive)
    {
        if (names == null || name == null) {
            return false;
        }
        for (String n : names) {
            if (caseSensitive ? n.equals(name) : n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCaseSensitive(StaticItem item)
    {
        WebSite site = (item == null) ? null : item.getSite();
        return site == null || site.isCaseSensitive();
    }

    /** @return true if an argument name is ignored when requests of an item are compared */
    public static boolean isTransient(WebSite site, StaticItem item, String name)
    {
        boolean caseSensitive = (site == null) || site.isCaseSensitive();
        return item != null && nameIn(item.getTransientArgNames(), name, caseSensitive);
    }

    /** @return the arguments of a query that are ignored for an item, or null if none */
    public static ArgumentVariable[] getTransientArgs(StaticItem item, String args)
    {
        ArgumentVariable[] av = ArgumentVariable.parseArgs(stripQuestion(args));
        if (av == null || item == null) {
            return null;
        }
        Vector<ArgumentVariable> v = new Vector<ArgumentVariable>();
        boolean caseSensitive = isCaseSensitive(item);
        for (int i = 0; i < av.length; i++) {
            if (nameIn(item.getTransientArgNames(), av[i].getName(), caseSensitive)) {
                v.addElement(av[i]);
            }
        }
        return v.isEmpty() ? null : v.toArray(new ArgumentVariable[v.size()]);
    }

    /** @return the arguments of a query that matter for an item, sorted by name, as a query */
    public static String getImportantArgs(StaticItem item, String args)
    {
        ArgumentVariable[] av = ArgumentVariable.parseArgs(stripQuestion(args));
        if (av == null) {
            return "";
        }
        boolean caseSensitive = isCaseSensitive(item);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < av.length; i++) {
            if (item != null && nameIn(item.getTransientArgNames(), av[i].getName(), caseSensitive)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(av[i].toString());
        }
        return sb.toString();
    }

    /** @return true if two queries differ only in arguments ignored for an item */
    public static boolean sameImportantArgs(StaticItem item, String args1, String args2)
    {
        return getImportantArgs(item, args1).equals(getImportantArgs(item, args2));
    }

    /**
     * @return the names of the arguments whose values differ when two queries have the
     *   same argument names (in any order), or null if the names differ; with
     *   allowLengthMismatch, names found in only one query count as differing
     */
    public static Vector possibleDuplicate(String args1, String args2, boolean allowLengthMismatch)
    {
        ArgumentVariable[] a1 = ArgumentVariable.parseArgs(stripQuestion(args1));
        ArgumentVariable[] a2 = ArgumentVariable.parseArgs(stripQuestion(args2));
        if (a1 == null || a2 == null) {
            return null;
        }
        if (a1.length != a2.length && !allowLengthMismatch) {
            return null;
        }
        Vector<String> differing = new Vector<String>();
        for (int i = 0; i < a1.length; i++) {
            ArgumentVariable match = null;
            for (int j = 0; j < a2.length; j++) {
                if (a1[i].getName().equals(a2[j].getName())) {
                    match = a2[j];
                    break;
                }
            }
            if (match == null) {
                if (!allowLengthMismatch) {
                    return null;
                }
                differing.addElement(a1[i].getName());
            } else if (!String.valueOf(a1[i].getValue()).equals(String.valueOf(match.getValue()))) {
                differing.addElement(a1[i].getName());
            }
        }
        return differing.isEmpty() ? null : differing;
    }

    /** @return the arguments of post data */
    public static ArgumentVariable[] parsePostData(String post, boolean sort)
    {
        return ArgumentVariable.parsePostData(post, sort);
    }

    /** @return true if post data is multipart form data */
    public static boolean isMultiPart(String post)
    {
        return ArgumentParseUtil.isMultiPartFormData(post);
    }

    private static String stripQuestion(String args)
    {
        if (args != null && args.startsWith("?")) {
            return args.substring(1);
        }
        return args;
    }

    // ------------------------------------------------------------------ serialization

    protected void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, arg, "arg");
        out.writeBoolean(postData != null, "hasPost");
        if (postData != null) {
            postData.writeOn(out);
        }
        out.writeBoolean(mimeType == UNTESTED, "untested");
        if (mimeType != UNTESTED) {
            out.writeBoolean(mimeType != null && !(mimeType == FAILED || mimeType == RESTRICTED), "keyed");
            if (mimeType != null && !(mimeType == FAILED || mimeType == RESTRICTED)) {
                mimeType.writeKey(out);
            }
        }
        super.writeExternal(out, cache);
    }

    protected int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        arg = FileUtil.readUTF(in, "arg");
        postData = in.readBoolean("hasPost") ? PostData.readFrom(in, this) : null;
        if (in.readBoolean("untested")) {
            mimeType = UNTESTED;
        } else if (in.readBoolean("keyed")) {
            mimeType = webtool.app.WebtoolApp.getWebtoolApp().getMIME().readType(in);
        } else {
            mimeType = FAILED;
        }
        return super.readExternal(in, cache);
    }

    public String toString()
    {
        return getName();
    }
}
