/*
 * Holds a base location and the distinct pages checked under it, in the order they were first
 * added. writeOn and readFrom share one layout: an int version, the base (which may be null), the
 * page count, then each page.
 */
package webtool.errview;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The pages a tool checked under one base (asset) location, kept in an error summary.
 */
public class PageList
{
    private static final int VERSION = 1;

    private String base;
    private final Vector<String> pages = new Vector<String>();

    public PageList()
    {
    }

    public PageList(String base)
    {
        this.base = base;
    }

    /**
     * @return the location the pages are under (e.g. http://host/)
     */
    public String getBase()
    {
        return base;
    }

    public void add(String page)
    {
        // A page that is already present is ignored, e.g. adding "a.htm" twice leaves one entry.
        if (!pages.contains(page))
            pages.add(page);
    }

    public Iterator<String> getPages()
    {
        return pages.iterator();
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        out.writeUTF(base, "base", null);
        out.writeInt(pages.size(), "pagesSize");
        for (String page : pages)
            out.writeUTF(page, "page");
    }

    public static PageList readFrom(SerializationInput in) throws IOException
    {
        int version = in.readIntVersion();
        // Any version other than 1 throws UnsupportedVersion.
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        PageList list = new PageList(in.readUTF("base", (String)null));
        for (int n = in.readInt("pagesSize"); n > 0; n--)
            list.pages.add(in.readUTF("page"));
        return list;
    }
}
