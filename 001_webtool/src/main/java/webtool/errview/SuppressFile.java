package webtool.errview;

import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;
import webtool.site.WebSite;
import webtool.suppress.Suppression;

/**
 * A suppression that may be limited to one page (file). Without a page it covers every page;
 * subclasses add what else an error must match.
 */
public abstract class SuppressFile extends Suppression
{
    private static final String STR_ON_ALL_PAGES = WebtoolConstants.get("on.all.pages");
    private static final int VERSION = 1;

    /** The page this suppression is limited to, or null for every page. */
    protected WebItemReference page;

    protected SuppressFile()
    {
    }

    protected SuppressFile(WebItemReference page)
    {
        this.page = page;
    }

    public void setPage(WebItemReference page)
    {
        this.page = page;
    }

    public WebItemReference getPage()
    {
        return page;
    }

    /**
     * Matches every error when no page is set, otherwise the errors on the page.
     */
    protected boolean _suppress(ErrorContext e)
    {
        if (page == null)
            return true;
        WebItemReference ref = e.getReferringPage();
        return ref != null && page.matches(ref);
    }

    /**
     * @return the name of the page, or the text for every page
     */
    public String getItemName()
    {
        return page == null ? STR_ON_ALL_PAGES : page.displayString();
    }

    /**
     * @return the end of the description, naming where the suppression applies
     */
    public String getSuffix()
    {
        return getItemName();
    }

    public boolean dependsOn(WebSite site)
    {
        return page != null && site != null && site.getName().equals(page.getSiteName());
    }

    public boolean equals(Object o)
    {
        if (!super.equals(o))
            return false;
        WebItemReference other = ((SuppressFile)o).page;
        if (page == null)
            return other == null;
        return other != null && page.matches(other);
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(in);
        if (in.readBoolean("page"))
            page = WebItemHandle.readFrom(in, new StrCacheReader());
        else
            page = null;
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
        if (page == null) {
            out.writeBoolean(false, "page");
        } else {
            out.writeBoolean(true, "page");
            page.writeHandle(out, new StrCacheWriter());
        }
    }
}
