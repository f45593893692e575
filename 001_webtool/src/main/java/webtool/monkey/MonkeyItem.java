package webtool.monkey;

import com.ellelia.api.Context;
import com.ellelia.net.URLConnectionHandle;
import com.ellelia.net.URLHandle;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnreachableCodeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import webtool.app.WebtoolApp;
import webtool.errview.ErrorOutput;
import webtool.gui.IdentifiableErrorSourceContainer;
import webtool.gui.WebtoolConsole;
import webtool.html.extract.Extraction;
import webtool.html.extract.ExtractionUser;
import webtool.html.extract.HTMLExtractionUser;
import webtool.path.BrowserItem;
import webtool.path.PathItem;
import webtool.site.AuxData;
import webtool.site.AuxDataVector;
import webtool.site.AuxString;
import webtool.site.DynamicItem;
import webtool.site.IdentifiableErrorSource;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.util.WebtoolCommonUtil;

/**
 * MonkeyItem represents a resource item
 */
public class MonkeyItem extends DynamicItem implements IdentifiableErrorSource {

    /** The name holding a reference to a Link or Form being followed to this page*/
    private static final String NL_FIXED = "FIXED";

    /** The name holding an AuxDataVector for loaded subitems*/
    private static final String NL_LOADED_SUBITEMS = "LoadedSubItems";

    /**
     * Constructor
     *
     * @param item The StaticItem item corresponding to the MonkeyItem
     */
    public MonkeyItem(StaticItem item) {
        // The MonkeyItem starts with no fixed item, so getTools returns null until setFixed is
        // called.
        super(item);
    }

    /**
     * Since MonkeyItems are only to live in memory for use with the MonkeySession
     * class this method is not implemented.
     *
     * @param so              The SerializationOutput where the MonkeyItem
     *                        should be written.
     * @param html_only       is actually true in two ways: first, that it is
     *                        being dumped for a WebSite file (not a trace file)
     *                        and second, that only html resources need to be
     *                        dumped.
     *
     * @exception             IOException On any call
     */
    public void writeExternal(SerializationOutput so, boolean html_only)
    throws IOException {
        // Always fails, so any serialization path that reaches a MonkeyItem gets an IOException.
        throw new IOException();
    }

    /**
     * Since MonkeyItems are only to live in memory for use with the MonkeySession
     * class this method is not implemented.
     *
     * @param si              The SerializationInput from which the MonkeyItem
     *                        should be read
     * @param html_only       is actually true in two ways: first, that it is
     *                        being dumped for a WebSite file (not a trace file)
     *                        and second, that only html resources need to be
     *                        dumped.
     *
     * @exception             IOException On any call
     * @exception             ClassNotFoundException If a class needed for
     *                        deserialization is not found
     */
    public int readExternal(SerializationInput si, boolean html_only)
    throws IOException, ClassNotFoundException {
        throw new IOException();
    }

    /**
     * Is used to store the relevant branch tool information of either a virtual tree
     * or the BrowserItem that was used to make the labled virtual tree
     *
     * @param profile The MonkeyProfile to be used in looking up branch values
     *
     * @return Vector of tools used by the MonkeyItem, or null if there are none
     */
    public Vector<String> getTools(MonkeyProfile profile) {
        Object o = getData(NL_FIXED);
        if (o == null) {
            return null;
        }
        MonkeyTools mt;
        MonkeyTools mt2;
        // The fixed object is a BrowserItem or a PathItem. Any other non-null type fails the
        // PathItem cast.
        if (o instanceof BrowserItem) {
            BrowserItem bi = (BrowserItem) o;
            mt = (MonkeyTools) bi.getData("MonkeyTools");
            mt2 = null;
        } else {
            PathItem pi = (PathItem) o;
            mt = (MonkeyTools) pi.getData("MonkeyTools");
            // For a PathItem, tools come from both the path item and its BrowserItem.
            mt2 = (MonkeyTools) pi.getBrowserItem().getData("MonkeyTools");
        }
        Vector<String> v1 = null;
        Vector<String> v2 = null;
        if (mt != null) {
            v1 = mt.get(profile);
            // An empty vector counts as no tools, so callers get null rather than an empty vector.
            if ((v1 != null) && (v1.size() == 0)) {
                v1 = null;
            }
        }
        if (mt2 != null) {
            v2 = mt2.get(profile);
            if ((v2 != null) && (v2.size() == 0)) {
                v2 = null;
            }
        }
        // When only one source has tools, that vector is returned itself rather than a new one.
        if (v1 == null) {
            return v2;
        }
        if (v2 == null) {
            return v1;
        }
        // When both sources have tools, they are joined in a new vector: path item tools first,
        // then BrowserItem tools.
        Vector<String> v = new Vector<String>();
        for (String element : v1) {
            v.add(element);
        }
        for (String element : v2) {
            v.add(element);
        }
        return v;
    }

    /**
     * Set the BrowserItem this MonkeyItem is the child of.
     *
     * @param bi The BrowserItem
     */
    public void setFixed(BrowserItem bi) {
        // A null argument leaves any earlier fixed item in place. Both overloads use the same key,
        // so the last non-null call wins.
        if (bi != null) {
            putDisposableData(NL_FIXED, bi);
        }
    }

    /**
     * Set the PathItem this MonkeyItem is the child of.
     *
     * @param pi The PathItem
     */
    public void setFixed(PathItem pi) {
        if (pi != null) {
            putDisposableData(NL_FIXED, pi);
        }
    }

    /**
     * Will return the PathItem or BrowserItem associated with this MonkeyItem
     * if one has been set.
     *
     * @return The PathItem or BrowserItem associated with this MonkeyItem
     */
    public Object getFixed() {
        return getData(NL_FIXED);
    }

    /**
     * Simply returns the item's name.
     */
    public String shortName() {
        return getName();
    }

    /**
     * Opens up an InputConnection to the item on the server.
     *
     * @return A constructed InputStreamConnection for the item.
     *
     * @exception IOException on a network error.
     * @exception InterruptedException upon cancellation request.
     */
    public InputStreamConnection open(BatchContext context) throws IOException,
    InterruptedException {
        // A cached body is served without touching the network.
        InputStream in = getCache();
        if (in != null) {
            return new InputStreamConnection(in);
        }
        if (item == null) {
            throw new UnreachableCodeException();
        }
        // MonkeyItems don't have WebConnections, so instead of the
        // open (WebConnectionParameters) method a URLHandle is used.
        URL url = new URL(getURL());
        URLHandle handle;
        handle = item.getSite().openURL(url, getPostBytes());
        String encoding = null;
        // Only a URLConnectionHandle yields an encoding. Other handles open the stream with a null
        // encoding.
        if (handle instanceof URLConnectionHandle) {
            encoding = WebtoolCommonUtil.getEncodingFromConnectionHandle(
                (URLConnectionHandle) handle);
        }
        return new InputStreamConnection(handle.getInputStream(), encoding);
    }

    /**
     * Returns a reader from the item on the server.
     *
     * @throws IOException on a network error.
     * @throws InterruptedException upon cancellation request.
     */
    public Reader getReader(BatchContext context) throws IOException,
    InterruptedException {
        Reader reader = getCacheReader();
        if (reader != null) {
            return reader;
        }
        if (item == null) {
            throw new UnreachableCodeException();
        }
        URL url = new URL(getURL());
        return item.getSite().getReader(url, getPostBytes());
    }

    /**
     * Tests to see if the sublink has already been hit for this item.
     *
     * @param choice the MonkeyLinkChoice to test
     *
     * @return <code>true</code> if the sublink has already been hit
     *         for this item; <code>false</code> otherwise.
     */
    public boolean isLoadedSubItem(MonkeyLinkChoice choice) {

        AuxDataVector loadedSubitems =
            (AuxDataVector)getData( NL_LOADED_SUBITEMS );

        if (loadedSubitems != null) {
            String url = choice.getURL();
            // Linear scan comparing the choice URL with each stored entry's string form.
            for( Iterator it = loadedSubitems.iterator(); it.hasNext(); ) {
                AuxData auxdata = (AuxData)it.next();
                if (url.equals( auxdata.toString() ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the sublink as having been hit for this item.
     *
     * @param choice the MonkeyLinkChoice to add
     */
    public void addLoadedSubItem(MonkeyLinkChoice choice) {
        AuxDataVector loadedSubitems =
            (AuxDataVector)getData( NL_LOADED_SUBITEMS );

        if (loadedSubitems == null) {
            loadedSubitems = new AuxDataVector();
            putDisposableData( NL_LOADED_SUBITEMS, loadedSubitems );
        }
        // Added without checking for an existing entry, so repeated calls store duplicates.
        // isLoadedSubItem still answers true either way.
        loadedSubitems.add(new AuxString(choice.getURL()));
    }

    /**
     * Tests if the two items match; it is assumed that one of the items
     * is a MonkeyItem that is the same instance used to compare against
     * items in a MonkeyProfile (only a MonkeyItem knows whether an item
     * was part of a labeled virtual tree or part of the Browser Items).
     *
     * @param item The WebItemReference to compare against.
     *
     * @return <code>true</code> if the items match.
     */
    public boolean matches(WebItemReference item) {

        if (item instanceof MonkeyItem) {
            MonkeyItem monkey = (MonkeyItem)item;
            Object fixed = getFixed();
            Object monkeyFixed = monkey.getFixed();
            // A BrowserItem matches only the very same BrowserItem instance.
            if (fixed instanceof BrowserItem) {
                return (monkeyFixed == fixed);
            }
            if (fixed instanceof PathItem && monkeyFixed instanceof PathItem) {
                PathItem pItem = (PathItem)fixed;
                PathItem monkeyItem = (PathItem)monkeyFixed;
                // Two path items match when they share the same BrowserItem instance, an equal
                // site name and an equal display string.
                return ( (pItem.getBrowserItem() ==
                          monkeyItem.getBrowserItem()) &&
                       StringUtil.equals(pItem.getSiteName(),
                                         monkeyItem.getSiteName()) &&
                       pItem.displayString().equals(monkeyItem.displayString()) );
            }
            // Items whose fixed objects are of different kinds, or that have none, match only
            // themselves.
            return (this == item);
        }
        return false;
    }

    /**
     * Should not be called; only logs a firewall message.
     */
    public void addExtraction(Extraction extraction, String dataSource)
    {
        AppLogger.firewall("");
    }

    /**
     * Returns any extractions attached to the parent BrowserItem or PathItem if
     * one has been set; otherwise, returns the extractions of the superclass.
     */
    public Vector<? extends Extraction> getExtractions()
    {
        Object fixed = getFixed();
        // Checked before the BrowserItem branch, so a fixed object that is an ExtractionUser never
        // reaches the lookup.
        if (fixed instanceof ExtractionUser) {
            return ( (ExtractionUser)fixed).getExtractions();
        } else if (fixed instanceof BrowserItem) {
            PathItem pi = MonkeySession.lookup(
                (BrowserItem)fixed, this);
            // When the lookup finds no path item, the item's own extractions are used.
            if (pi != null) {
                return pi.getExtractions();
            }
        }
        return super.getExtractions();
    }

    /**
     * Should not be called; only logs a firewall message.
     */
    public void setExtractions(Vector<? extends Extraction> extractions)
    {
        AppLogger.firewall("");
    }

    /**
     * processExtraction - looks in the BrowserItem or the PathItem
     * that this item was created to check against.
     */
    public boolean processExtractions(
        ToolUsable toolObject, BatchContext context, Context tempContext,
        ErrorOutput console)
    throws InterruptedException
    {
        Object fixed = getFixed();
        if (fixed instanceof HTMLExtractionUser) {
            return ( (HTMLExtractionUser)fixed).processExtractions(
                toolObject, context, tempContext, console);
        }
        else if (fixed instanceof BrowserItem) {
            PathItem pi = MonkeySession.lookup(
                (BrowserItem)fixed, this);
            if (pi != null) {
                return pi.processExtractions(
                    toolObject, context, tempContext, console);
            }
        }
        // With no fixed item, or no path item found, there is nothing to check, and the result
        // counts as success.
        return true;
    }

    /**
     * Returns the site tree.
     */
    public IdentifiableErrorSourceContainer getContainer() {
        WebtoolConsole console = WebtoolApp.getWebtoolApp().getWebtoolConsole();
        // Null when no console exists.
        return (console == null) ? null : console.getSiteTree();
    }

    /**
     * returns the closest WebItem if that WebItem is a IdentifiableErrorSource
     */
    public IdentifiableErrorSource getActualSource() {
        // Null when the closest item is not an IdentifiableErrorSource.
        WebItem source = getClosestItem();
        if (source instanceof IdentifiableErrorSource) {
            return (IdentifiableErrorSource)source;
        }
        return null;
    }

}
