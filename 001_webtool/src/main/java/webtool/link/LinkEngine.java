package webtool.link;

import com.ellelia.app.App;
import com.ellelia.file.FileUtil;
import com.ellelia.html.HTMLData;
import com.ellelia.html.HTMLDataReader;
import com.ellelia.net.URLUtil;
import com.ellelia.tool.BatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.InputStreamConnection;
import com.ellelia.util.MessageStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Vector;

import webtool.css.CSSLinkFinder;
import webtool.html.HTMLLinkReader;
import webtool.html.LinkAction;
import webtool.html.TagAction;
import webtool.mime.MIMEType;
import webtool.shockwave.ShockwaveLinkFinder;
import webtool.site.HttpCache;
import webtool.site.WebItem;
import webtool.site.WebItemReference;
import webtool.tool.DataProvider;
import webtool.xml.XMLLinkFinder;

/**
 * Base class for link engines. Provides link consumers with information as to
 * the origination of links (line, TagAction type: Anchor, Link, etc.)
 */
public abstract class LinkEngine implements LinkConsumer
{

    /**
     * Every reader whose appliesTo matches gets to process the same content, in the order the
     * readers were added.
     */
    protected Vector<LinkReader> linkReaders = new Vector<LinkReader>();
    /**
     * A field initializer runs before the constructor body, so this reader already exists when the
     * constructor wires the CSS finder and actions into it.
     */
    protected HTMLLinkReader     htmlReader  = createReader(0, App.getApp());

    /**
     * Overwritten before each link callback, so it is only meaningful inside processLink,
     * processForm and the other process methods.
     */
    protected int                offset;

    /**
     * Non-null only while a non-HTML reader is processing; getLine uses it to choose which
     * reader's line to report.
     */
    private LinkReader           currentLinkReader;

    private static final String  NULL_REFERENCE = "Null reference";

    /**
     * Parameterless constructor initializes the basic set of link readers
     */
    protected LinkEngine()
    {
        add(new ShockwaveLinkFinder());

        // One CSS finder instance serves both standalone CSS files and CSS embedded in HTML.
        CSSLinkFinder css = createCSSLinkFinder();
        add(css);
        htmlReader.setCSS(css);

        XMLLinkFinder xml = new XMLLinkFinder();
        add(xml);

        // Ordinary HTML links come back to this engine through LinkAction and then useLink.
        htmlReader.setLinkAction(new LinkAction(this));
        // Code and forms are reported by default; anchors and maps stay off until logAnchors or
        // logMaps is called with true.
        logCode(true);
        logForms(true);
    }

    /**
     * Passing false removes the form action, so processForm is no longer called for HTML input.
     */
    public void logForms(boolean b)
    {
        if (b)
        {
            htmlReader.setFormAction(new TagAction()
            {
                protected void action(String s, LinkType type)
                        throws InterruptedException
                {
                    // The offset is stored before the callback so processForm can read it through
                    // getOffset.
                    LinkEngine.this.offset = index;
                    LinkEngine.this.processForm(s);
                }
            });
        }
        else
        {
            htmlReader.setFormAction(null);
        }
    }

    public void logCode(boolean b)
    {
        if (b)
        {
            htmlReader.setCodeAction(this);
        }
        else
        {
            htmlReader.setCodeAction(null);
        }
    }

    public void logAnchors(boolean b)
    {
        if (b)
        {
            htmlReader.setAnchorAction(new TagAction()
            {
                @Override
                protected void action(String s, LinkType type)
                        throws InterruptedException
                {
                    LinkEngine.this.offset = index;
                    LinkEngine.this.processAnchor(s);
                }
            });
        }
        else
        {
            htmlReader.setAnchorAction(null);
        }
    }

    public void logMaps(boolean b)
    {
        if (b)
        {
            htmlReader.setMapUseAction(new TagAction()
            {
                @Override
                protected void action(String s, LinkType type)
                        throws InterruptedException
                {
                    LinkEngine.this.offset = index;
                    LinkEngine.this.processMapUse(s);
                }
            });

            htmlReader.setMapNameAction(new TagAction()
            {
                @Override
                protected void action(String s, LinkType type)
                        throws InterruptedException
                {
                    LinkEngine.this.offset = index;
                    LinkEngine.this.processMapName(s);
                }
            });
        }
        else
        {
            htmlReader.setMapUseAction(null);
            htmlReader.setMapNameAction(null);
        }
    }

    /**
     * Scans an HTMLData for links
     * 
     * @param ref
     *            a WebItemReference pointing to the HTMLData
     * @param data
     *            the data in question
     */
    protected void _scan(WebItemReference ref, HTMLData data)
            throws InterruptedException
    {
        if (ref == null)
        {
            // Only logs; this method does not return early, so processHTML still runs.
            AppLogger.firewall(NULL_REFERENCE);
        }

        try
        {
            htmlReader.processHTML(data, ref);
        }
        finally
        {
            // Clearing in finally keeps state from one document, even an interrupted one, out of
            // the next scan.
            htmlReader.clear();
        }

    } // _scan

    /**
     * Scans a StaticItem for links
     * 
     * @param item
     *            StaticItem to be scanned
     */
    public final void scan(WebItem item) throws IOException, InterruptedException
    {
        scan(item, null);
    }

    /**
     * Scans a StaticItem for links
     * 
     * @param item
     *            StaticItem to be scanned
     */
    public void scan(WebItem item, BatchContext bc)
            throws IOException, InterruptedException
    {

        // Non-HTML content is decoded and re-encoded once into a byte array, so every applicable
        // reader gets a fresh stream over the same bytes.
        if (!item.isHTML())
        {
            InputStreamConnection isc = item.open(bc);
            String encoding = isc.getEncoding();
            InputStream in = isc.getStream();
            byte[] data;
            try
            {
                Reader reader = FileUtil.createReader(in, encoding);

                data = getData(reader, encoding);
            }
            finally
            {
                in.close();
            }

            for (LinkReader lr : linkReaders)
            {
                if (lr.appliesTo(item))
                {
                    // Set for the duration of the call so getLine reports this reader's position;
                    // the finally block resets it so later HTML scans fall back to the HTML
                    // reader.
                    currentLinkReader = lr;
                    try
                    {
                        lr.process(this, item, item.displayString(),
                                new ByteArrayInputStream(data), encoding);
                    }
                    finally
                    {
                        currentLinkReader = null;
                    }
                }
            }
        }
        else
        {
            HTMLData data = item.getHTML(bc);
            _scan(item, data);
        }
    }

    /**
     * Scans an input stream using the WebItem item as the base for relative URLs.
     * 
     * @param item the WebItem used to infer any relative URLs when scanning
     * @param in the input stream to scan
     * @param encoding character encoding
     * @throws IOException if something goes wrong reading the stream
     * @throws InterruptedException if the user cancels the link check
     */

    public void scan(WebItem item, InputStream in, String encoding) throws IOException, InterruptedException
	{
        
        // The reader is created before the branch, and both paths consume it.
        Reader reader = FileUtil.createReader(in, encoding);
        
		if (!item.isHTML())
        {
            byte[] data = getData(reader, encoding);
            
            for (LinkReader lr : linkReaders)
            {
                if (lr.appliesTo(item))
                {
                    currentLinkReader = lr;
                    try
                    {
                        lr.process(this, item, item.displayString(),
                                new ByteArrayInputStream(data), encoding);
                    }
                    finally
                    {
                        currentLinkReader = null;
                    }
                }
            }
        }
        else
        {
            // the reader is obtained with a null context
            HTMLDataReader dataReader = HTMLDataReader.getReader(null);

            HTMLData data = dataReader.parse(reader, item.displayString());
            _scan(item, data);
        }	
	}


    /**
     * Scans a generic DataProvider for links. Calls the appropriate link readers
     * depending on the MIME type of the DataProvider.
     * 
     * @param provider
     *            a DataProvider describing the data to be consumed
     */
    public void scan(DataProvider provider) throws IOException,
            InterruptedException
    {
        // Readers are chosen by MIME type here rather than by item, and each one gets the provider
        // itself instead of buffered bytes.
        MIMEType type = provider.getType();

        if (!type.isHTML())
        {
            for (LinkReader lr : linkReaders)
            {
                if (lr.appliesTo(type))
                {
                    currentLinkReader = lr;
                    try
                    {
                        lr.process(this, provider);
                    }
                    finally
                    {
                        currentLinkReader = null;
                    }
                }
            }
        }
        else
        {
            // the reader is obtained with a null context
            HTMLDataReader reader = HTMLDataReader.getReader(null);

            HTMLData data = reader.parse(getReader(provider), provider
                    .getIdentifier());

            _scan(provider.getReference(), data);
        }
    }

    /**
     * Overridable hook; the default passes null to the provider.
     */
    protected Reader getReader(DataProvider provider) throws IOException
    {
        return provider.getReader(null);
    }

    /**
     * The bytes come out in the same encoding that scan hands to each reader, so readers must
     * decode with that encoding.
     */
    private byte[] getData(Reader reader, String encoding) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter writer = URLUtil.createOutputStreamWriter(baos, encoding);
        FileUtil.copy(reader, writer);
        return baos.toByteArray();
    }

    /**
     * Mirrors accepts, but tests the item rather than a MIME type; HTML is always traversable.
     */
    public boolean canTraverse(WebItem item)
    {
        if (item.isHTML())
            return true;
        for (LinkReader lr : linkReaders)
        {
            if (lr.appliesTo(item))
                return true;
        }
        return false;
    }

    /**
     * Final, so every link a reader reports goes through processLink.
     */
    public final void useLink(String s, LinkType type)
            throws InterruptedException
    {
        processLink(s, type);
    }

    /**
     * Empty default hooks, reached only after the matching log method has installed an action.
     */
    public void processAnchor(String s) throws InterruptedException
    {
    }

    public void processMapUse(String s) throws InterruptedException
    {
    }

    public void processMapName(String s) throws InterruptedException
    {
    }

    public abstract void processForm(String form) throws InterruptedException;

    public abstract void processLink(String url, LinkType type)
            throws InterruptedException;

    /**
     * Gets the line number the last observed link occurred in
     * 
     * @return the line number the last observed link occurred in
     */
    public int getLine()
    {
        // XML and CSS finders track their own lines; any other active reader, or none, falls back
        // to the HTML reader's line.
        if (currentLinkReader instanceof XMLLinkFinder)
        {
            return ((XMLLinkFinder) currentLinkReader).getLine();
        }

        if (currentLinkReader instanceof CSSLinkFinder)
        {
            return ((CSSLinkFinder) currentLinkReader).getLine();
        }

        return htmlReader.getLine();
    }

    /**
     * Gets the index of the line on which the last observed link started (within
     * its tag, if an href or src link)
     * 
     * @return the index of the line on which the last observed link started
     * 
     */
    public int getStart()
    {
        // Always taken from the HTML reader, even during a non-HTML scan.
        return htmlReader.getStart();
    }

    /**
     * Gets the index of the line on which the last observed link ended (within
     * its tag, if an href or src link)
     * 
     * @return the index of the line on which the last observed link ended
     * 
     */
    public int getEnd()
    {
        return htmlReader.getEnd();
    }
    /**
     * Get the index of the link in the line
     * @return the index
     */

    public int getOffset()
    {
        return this.offset;
    }

    /**
     * Lets outside TagActions, such as the anchor checker's, record the index before processing.
     */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Adds a LinkReader to the LinkEngine's list of LinkReaders
     * 
     * @param reader
     *            a LinkReader
     */
    protected void add(LinkReader reader)
    {
        linkReaders.addElement(reader);
    }

    /**
     * Called from a field initializer during construction, so an override runs before subclass
     * fields are set and must not depend on them.
     */
    protected HTMLLinkReader createReader(int selection, MessageStrategy ms)
    {
        return new HTMLLinkReader(selection, ms);
    }

    /**
     * Also called from the base constructor, with the same restriction as createReader.
     */
    protected CSSLinkFinder createCSSLinkFinder()
    {
        return new CSSLinkFinder();
    }

    /**
     * Tests if a particular MIME type is acceptable
     * 
     * @param type
     *            a reference to a MIME type
     * 
     * @return true if the type is acceptable, false otherwise
     */
    public boolean accepts(MIMEType type)
    {
        if (type.isHTML())
            return true;
        for (LinkReader lr : linkReaders)
        {
            if (lr.appliesTo(type))
                return true;
        }
        return false;
    } // accepts

    /**
     * Sets the HttpCache used by the HTML reader
     */
    public void setCache(HttpCache cache)
    {
        htmlReader.setCache(cache);
    }

    public void processLinkAction(String s, LinkType type, int index)
            throws InterruptedException
    {
        // Set before processLink, in the same order the TagActions use.
        offset = index;
        processLink(s, type);
    }
}
