package webtool.path;

import com.ellelia.api.Context;
import com.ellelia.data.VirtualDataSourceCreator;
import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLData;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.tool.ToolUtil;
import com.ellelia.app.App;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import webtool.browser.BrowserContainer;
import webtool.browser.BrowserContext;
import webtool.data.VirtualDataSourceCreatorImpl;
import webtool.errview.ErrorOutput;
import webtool.html.extract.Extraction;
import webtool.html.extract.ExtractionTool;
import webtool.project.WebProject;
import webtool.site.AuxString;
import webtool.site.DynamicItem;
import webtool.site.SiteLookupResult;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebSite;

/**
 * One request of a browser path (a BrowserItem): the site item requested,
 * with its arguments and post data, the window it loads in, and what the
 * walk found (broken or not, loaded or only passed through). A request that
 * falls outside the sites keeps its URL instead of an item.
 */
public class PathItem extends DynamicItem
{
    private static final int VERSION = 1;

    private static final String NL_MAILTO = "mailto:";
    private static final String NL_PATHWINDOW = "PATHWINDOW";
    private static final String NL_OPTIONAL = "optional";

    /** The browser item owning this request; set by BrowserItem.add. */
    BrowserItem bi;

    /** The URL when there is no site item. */
    private String url;

    /** The URL actually loaded (after redirection), or null. */
    private String realURL;

    /** Reference to the site item, kept to find it again after loading. */
    private WebItemReference itemRef;

    private String target;
    private boolean separatorBeforeArgs = true;
    private boolean intermediate;
    private int brokenCode;
    private String brokenMessage;
    private boolean broken;

    private ExtractionList extractions;
    private VirtualDataSourceCreator virtualDataSourceCreator;
    private HTMLData indexedData;

    /**
     * Required for de-serialization and subclasses.
     */
    public PathItem()
    {
    }

    /**
     * Create a request of a site item and add it to a browser item.
     */
    public PathItem(BrowserItem bi, StaticItem item)
    {
        super(item);
        if (bi != null) {
            bi.add(this);
        }
    }

    /**
     * Create a request of a URL outside the sites and add it to a browser item.
     */
    public PathItem(BrowserItem bi, String url)
    {
        this.url = url;
        if (bi != null) {
            bi.add(this);
        }
    }

    public BrowserItem getBrowserItem()
    {
        return bi;
    }

    public void setItem(StaticItem item)
    {
        super.setItem(item);
        itemRef = null;
    }

    /** Takes the type of a site item, as the type expected for this request. */
    public void setType(StaticItem si)
    {
        if (si != null) {
            setMIMEType(si.getMIMEType());
        }
    }

    public WebItem getClosestItem()
    {
        return item;
    }

    // ------------------------------------------------------------------ URL

    public String getURL()
    {
        if (item == null) {
            return url;
        }
        String base = item.getURL();
        if (arg == null) {
            return base;
        }
        if (!separatorBeforeArgs && base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + arg;
    }

    /** The arguments are appended to the URL without a separator in between. */
    public void disallowSeparatorBeforeArgs()
    {
        separatorBeforeArgs = false;
    }

    public void setRealURL(String url)
    {
        realURL = url;
    }

    public String getRealURL()
    {
        return (realURL != null) ? realURL : getURL();
    }

    public boolean isMailTo()
    {
        String u = getURL();
        return u != null && u.regionMatches(true, 0, NL_MAILTO, 0, NL_MAILTO.length());
    }

    public String getName()
    {
        if (item == null) {
            return (url == null) ? "" : url;
        }
        return super.getName();
    }

    /** @return the name without the directory */
    public String shortName()
    {
        String n = getName();
        int idx = SiteLookupResult.indexOfLastSeparator((arg != null && n.endsWith(arg)) ? n.substring(0, n.length() - arg.length()) : n);
        return (idx >= 0) ? n.substring(idx + 1) : n;
    }

    // ------------------------------------------------------------------ window and target

    /** Records the window or frame this request loads in. */
    public void setWindow(BrowserContainer window)
    {
        setWindow((window == null) ? null : window.signature());
    }

    public void setWindow(String signature)
    {
        if (signature == null) {
            clearData(NL_PATHWINDOW);
        } else {
            putData(NL_PATHWINDOW, new AuxString(signature));
        }
    }

    /** @return the signature of the window this request loads in, or null */
    public String getWindow()
    {
        AuxString aux = (AuxString) getData(NL_PATHWINDOW);
        return (aux == null) ? null : aux.getValue();
    }

    /** @return the window of a browser this request loads in (made if missing), else its top window */
    public BrowserContainer getWindow(BrowserContext context)
    {
        String sig = getWindow();
        return (sig == null) ? context.getTop() : context.decodeSignature(sig, true);
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    // ------------------------------------------------------------------ walk results

    public boolean isBroken()
    {
        return broken;
    }

    /** Marks the request broken by an HTTP response code. */
    public void setBroken(int code)
    {
        broken = true;
        brokenCode = code;
        brokenMessage = null;
        iconStateChanged();
    }

    /** Marks the request broken by an error. */
    public void setBroken(Exception e)
    {
        broken = true;
        brokenCode = -1;
        brokenMessage = e.getMessage();
        iconStateChanged();
    }

    /** Marks the request broken without a cause. */
    public void markBroken()
    {
        broken = true;
        iconStateChanged();
    }

    public int getBrokenCode()
    {
        return brokenCode;
    }

    public String getBrokenMessage()
    {
        return brokenMessage;
    }

    /** Clears the state of an earlier walk before the request is made again. */
    public void prepareToOpen()
    {
        broken = false;
        brokenCode = 0;
        brokenMessage = null;
        realURL = null;
    }

    /** @return true if the walk must find this request (it is not optional) */
    public boolean isRequired()
    {
        return getData(NL_OPTIONAL) == null;
    }

    public void setIntermediate(boolean b)
    {
        intermediate = b;
    }

    /** @return true if the walk passed through this request without loading it */
    public boolean isIntermediate()
    {
        return intermediate;
    }

    /**
     * @return the names of the arguments whose values differ between this
     *   request and a link found by a walk, or null if they are not duplicates
     */
    public Vector possibleDuplicate(PotentialPath potential, boolean allowLengthMismatch)
    {
        if (item != null && potential.getItem() != null && !item.matches(potential.getItem())) {
            return null;
        }
        return DynamicItem.possibleDuplicate(arg, potential.getArgs(), allowLengthMismatch);
    }

    // ------------------------------------------------------------------ item resolution

    /** Finds the site item again in a project after loading. */
    public void resolve(WebProject project)
    {
        if (item == null && itemRef != null && project != null) {
            WebItem wi = itemRef.getWebItem(project);
            if (wi instanceof StaticItem) {
                item = (StaticItem) wi;
            }
        }
    }

    private WebProject getBrowserItemProject()
    {
        return (bi == null) ? null : WebProject.getWebProject(bi);
    }

    /**
     * Finds the site item again; with create, makes it from the URL when it is missing.
     * @return true if the request has a site item
     */
    public boolean restoreItem(boolean create)
    {
        WebProject project = getBrowserItemProject();
        resolve(project);
        if (item == null && create && url != null && project != null) {
            try {
                SiteLookupResult slr = new SiteLookupResult(project);
                int idx = webtool.site.SiteUtil.findURLArguments(url);
                slr.createIfNecessary(null, null, (idx < 0) ? url : url.substring(0, idx), idx >= 0);
                if (slr.getItem() != null) {
                    item = slr.getItem();
                    if (idx >= 0 && arg == null) {
                        arg = url.substring(idx);
                    }
                    url = null;
                }
            } catch (MalformedURLException e) {
                AppLogger.logException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return item != null;
    }

    /**
     * Opens the content of the request: unless fromServer is set, the page kept by the last walk
     * when there is one; otherwise the request is made again.
     */
    public InputStreamConnection open(boolean fromServer, BatchContext tc) throws IOException, InterruptedException
    {
        if (!fromServer) {
            String html = getCachedHTML();
            if (html != null) {
                String encoding = getEncoding();
                byte[] bytes = (encoding == null) ? html.getBytes() : html.getBytes(encoding);
                return new InputStreamConnection(new ByteArrayInputStream(bytes), encoding);
            }
        }
        return open(tc);
    }

    // ------------------------------------------------------------------ extractions and data

    /** @return the extractions of the page this request loads, or null */
    public ExtractionList getExtractionList()
    {
        return extractions;
    }

    public Vector<? extends Extraction> getExtractions()
    {
        return (extractions == null) ? null : extractions.getExtractions();
    }

    public void addExtraction(Extraction extraction, String dataSourceName)
    {
        if (extractions == null) {
            extractions = new ExtractionList(this);
        }
        extractions.addExtraction(extraction, dataSourceName);
    }

    public void setExtractions(Vector<? extends Extraction> v)
    {
        if (v == null || v.isEmpty()) {
            extractions = null;
            return;
        }
        if (extractions == null) {
            extractions = new ExtractionList(this);
        }
        extractions.setExtractions(v);
    }

    /**
     * Checks (and writes out) the extractions on the page loaded, through an extraction tool.
     * @return true if every extraction passed
     */
    public boolean processExtractions(ToolUsable toolObject, BatchContext context, Context tempContext, ErrorOutput console)
        throws InterruptedException
    {
        Vector<? extends Extraction> v = getExtractions();
        if (v == null || v.isEmpty()) {
            return true;
        }
        ExtractionTool tool = new ExtractionTool();
        tool.setExtractions(new java.util.ArrayList<Extraction>(v));
        return ToolUtil.isSuccess(tool, toolObject, context, tempContext);
    }

    /** Keeps the parsed page, indexed so extractions can locate their nodes. */
    public void indexAndStoreHTMLData(HTMLData data)
    {
        indexedData = data;
        setHTML(data);
    }

    /** @return the parsed page kept by indexAndStoreHTMLData, or null */
    public HTMLData getIndexedHTMLData()
    {
        return indexedData;
    }

    /** @return the creator of the columns this request writes, created on demand */
    public VirtualDataSourceCreator getVirtualDataSourceCreator()
    {
        if (virtualDataSourceCreator == null && extractions != null && !extractions.isEmpty()) {
            virtualDataSourceCreator = new VirtualDataSourceCreatorImpl(this);
        }
        return virtualDataSourceCreator;
    }

    /** Rebuilds the columns written by the extractions after they changed. */
    public void refreshVirtualDataSources()
    {
        virtualDataSourceCreator = null;
        getVirtualDataSourceCreator();
    }

    // ------------------------------------------------------------------ serialization

    /**
     * Writes the request; readFrom reads it back.
     */
    public void writeOn(SerializationOutput out, boolean cache) throws IOException
    {
        out.startClass(this);
        out.writeClassName();
        writeExternal(out, cache);
        out.endClass();
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        FileUtil.writeUTF(out, url, "url");
        FileUtil.writeUTF(out, target, "target");
        out.writeBoolean(separatorBeforeArgs, "separatorBeforeArgs");
        out.writeBoolean(item != null, "hasItem");
        if (item != null) {
            WebItemHandle.createAlways(item).writeHandle(out, null);
        }
        out.writeBoolean(extractions != null, "hasExtractions");
        if (extractions != null) {
            extractions.writeOn(out);
        }
        super.writeExternal(out, cache);
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        url = FileUtil.readUTF(in, "url");
        target = FileUtil.readUTF(in, "target");
        separatorBeforeArgs = in.readBoolean("separatorBeforeArgs");
        if (in.readBoolean("hasItem")) {
            itemRef = WebItemHandle.readFrom(in, null);
            WebItem wi = itemRef.getCachedItem();
            if (wi instanceof StaticItem) {
                item = (StaticItem) wi;
            }
        }
        if (in.readBoolean("hasExtractions")) {
            extractions = ExtractionList.readFrom(in, this);
        }
        return super.readExternal(in, cache);
    }

    /**
     * Reads a request written by writeOn.
     * @param oldVersion whether the stream is of the first browser item version
     */
    public static PathItem readFrom(SerializationInput in, boolean cache, boolean oldVersion) throws IOException, ClassNotFoundException
    {
        in.startClass();
        String className = in.readClassName();
        PathItem pi;
        try {
            pi = (PathItem) App.lookupClass(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException(e);
        }
        pi.readExternal(in, cache);
        in.endClass();
        return pi;
    }
}
