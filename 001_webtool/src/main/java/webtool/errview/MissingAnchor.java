/*
 * Records a link whose #anchor the target page does not define, keeping the link, the target page
 * and that page's anchors. Within its own kind it sorts by href; against other kinds it sorts by
 * ID. readExternal must read exactly what writeExternal writes, in the same order: the version
 * byte, the base data, the href, a presence flag followed by the target handle, and then an anchor
 * count in which -1 stands for a null list.
 */
package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Vector;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;

/**
 * A link to an anchor (#name) that the target page does not define. The anchors that the
 * target page does define are kept, to offer them as fixes.
 */
public class MissingAnchor extends LinkError
{
    private static final String STR_BAD_ANCHORS = WebtoolConstants.get("bad.anchors");
    private static final byte VERSION = 1;

    /** The link holding the anchor. */
    protected String href;
    /** The page the link points to. */
    protected WebItemReference targetPage;
    /** The anchors the target page defines. */
    protected Vector<String> anchors;

    public MissingAnchor()
    {
    }

    public MissingAnchor(WebItemReference handle, ErrorContextSourceRange range, long stamp,
                         String href, WebItemReference targetPage, Vector<String> anchors)
    {
        super(handle, range, stamp);
        this.href = href;
        this.targetPage = targetPage;
        // The Vector is stored as given, not copied, so later changes made by the caller show up
        // here.
        this.anchors = anchors;
    }

    public String getPrimaryMessage()
    {
        // The label is joined to the href, e.g. label + ": " + "page.htm#top"; a null href appears
        // as the text "null".
        return STR_BAD_ANCHORS + ": " + href;
    }

    public String getHref()
    {
        return href;
    }

    /**
     * @return the page the link points to, or null
     */
    public WebItemReference getTargetPage()
    {
        return targetPage;
    }

    /**
     * @return the anchors the target page defines, or null
     */
    public Vector<String> getAnchors()
    {
        return anchors;
    }

    public int getID()
    {
        return MISSINGANCHOR_ID;
    }

    public int compareTo(ErrorContext e)
    {
        // Errors of other kinds are ordered by the difference of their IDs, so all MissingAnchor
        // errors sort together.
        if (!(e instanceof MissingAnchor))
            return getID() - e.getID();
        // String.valueOf turns a null href into "null" instead of throwing, so null hrefs still
        // compare.
        return String.valueOf(href).compareTo(String.valueOf(((MissingAnchor)e).href));
    }

    public String getHelp()
    {
        return "missanch.htm";
    }

    public String getLabel()
    {
        return STR_BAD_ANCHORS;
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        // Any version byte other than 1 throws UnsupportedVersion, so a change to the fields needs
        // a new version and a matching read.
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
        href = loader.readUTF(in);
        if (in.readBoolean("targetPage"))
            targetPage = WebItemHandle.readFrom(in, loader.getStrCacheReader());
        else
            targetPage = null;
        // A count of -1 restores a null list and 0 restores an empty one, so null and empty stay
        // distinct after a round trip; for a negative count the loop does not run.
        int n = in.readInt("anchorsSize");
        anchors = n < 0 ? null : new Vector<String>(n);
        for (int i = 0; i < n; i++)
            anchors.add(loader.readUTF(in));
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        scw.write(out, href);
        // The flag written before the handle tells readExternal whether a handle follows.
        if (targetPage == null) {
            out.writeBoolean(false, "targetPage");
        } else {
            out.writeBoolean(true, "targetPage");
            targetPage.writeHandle(out, scw);
        }
        out.writeInt(anchors == null ? -1 : anchors.size(), "anchorsSize");
        if (anchors != null)
            for (String a : anchors)
                scw.write(out, a);
    }

    public void copyFrom(ErrorContext error)
    {
        // The cast throws ClassCastException for any other kind of error; the fields are shared
        // with the other error, not copied.
        MissingAnchor other = (MissingAnchor)error;
        href = other.href;
        targetPage = other.targetPage;
        anchors = other.anchors;
    }
}
