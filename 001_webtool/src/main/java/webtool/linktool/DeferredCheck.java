package webtool.linktool;

import com.ellelia.util.AppLogger;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.site.AuxData;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;

/**
 * This class contains all the data that is needed to report a problem with
 * either an anchor or URL once we know that it is broken. It also keeps the
 * source page, which represents the source for the broken anchor or URL.
 */

public final class DeferredCheck implements AuxData
{

    /**
     * Package-private so the link checker can read the position data directly when reporting.
     */
    String             href;
    int                line, start, end, offset;
    long               stamp;
    WebItemReference   srcPage;
    private WebItemReference targetPage;

    public WebItemReference getTargetPage()
    {
        return targetPage;
    }

    /**
     * Used before readExternal fills the fields.
     */
    public DeferredCheck()
    {
    }

    /**
     * Constructs a DeferredCheck instance.
     * 
     * @param href
     *            reference for an anchor.
     * @param line
     *            line number in the html source.
     * @param start
     *            the start offset in the line.
     * @param end
     *            the end offset in the line.
     * @param offset
     *            the absolute start offset in the html source.
     * @param stamp
     *            timestamp
     * @param srcPage
     *            the source page; a WebItem is stored as a handle.
     * @param targetPage
     *            the targetted page.
     */
    DeferredCheck(String href, int line, int start, int end, int offset, long stamp,
            WebItemReference srcPage, WebItemReference targetPage)
    {
        this.href = href;
        this.line = line;
        this.start = start;
        this.end = end;
        this.offset = offset;
        this.stamp = stamp;
        // A WebItem is kept as a handle so it can be written with writeHandle.
        if (srcPage instanceof WebItem)
        	this.srcPage = WebItemHandle.create((WebItem) srcPage);
        else
        	this.srcPage = srcPage;
        this.targetPage = targetPage;
    }

    /**
     * Field order must match readExternal exactly. srcPage and targetPage must both be non-null.
     */
    public void writeExternal(SerializationOutput out, boolean auxCache)
            throws IOException
    {
        out.writeString(href, "href");
        out.writeInt(line, "line");
        out.writeInt(start, "start");
        out.writeInt(end, "end");
        out.writeInt(offset, "offset");
        out.writeLong(stamp, "stamp");
        srcPage.writeHandle(out, null);
        targetPage.writeHandle(out, null);
    }

    public int readExternal(SerializationInput in, boolean auxCache)
            throws IOException, ClassNotFoundException
    {
        href = in.readString("href");
        line = in.readInt("line");
        start = in.readInt("start");
        end = in.readInt("end");
        offset = in.readInt("offset");
        stamp = in.readLong("stamp");
        srcPage = WebItemHandle.readFrom(in, null);
        targetPage = WebItemHandle.readFrom(in, null);
        return 0;
    }

    /**
     * Always returns null.
     */
    public AuxData load(SerializationInput in, boolean auxCache)
            throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return true;
    }

    /**
     * Returns the text after the first '#'. Example: "a.html#x#y" gives "x#y". Without a '#', it
     * logs and returns the whole href.
     */
    public String getAnchor()
    {
        int idx = href.indexOf('#');
        if (idx > -1)
            return href.substring(idx + 1);
        // should not get here
        String expected = "Expected an anchor in ".concat(href);
        AppLogger.firewall(expected);
        return href;
    }

}
