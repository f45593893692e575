package webtool.site;

import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.html.InsertInfo;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import javax.swing.JPopupMenu;

import webtool.errview.ErrorContext;
import webtool.mime.MIMEType;

/**
 * A reference to a place inside content inserted into a page (a server-side
 * include, for example): the page's reference plus the insert and the line
 * of the page where it was inserted.
 */
public class InsertReference extends ExternalReference implements Comparable<InsertReference>
{
    private static final int VERSION = 1;

    private WebItemReference source;
    private InsertInfo info;
    private int line;

    /**
     * Required for de-serialization.
     */
    public InsertReference()
    {
    }

    public InsertReference(WebItemReference source, InsertInfo info, int line)
    {
        this.source = source;
        this.info = info;
        this.line = line;
    }

    /** @return the reference of the page the content was inserted into */
    public WebItemReference getSourceReference()
    {
        return source;
    }

    public InsertInfo getInsertInfo()
    {
        return info;
    }

    /** @return the line of the error inside the inserted content */
    public int getLine()
    {
        return line;
    }

    /** @return the name of the insert followed by its line in the page */
    public String getInsertString()
    {
        if (info == null) {
            return "";
        }
        return info.getInsertName() + ":" + info.getSourceLine();
    }

    /** @return the inserted object for error lookup: the page item, if it can be resolved */
    public Object getSpecific()
    {
        return (source == null) ? null : source.getWebItem();
    }

    /** @return true if the page's own popup menu applies */
    public boolean needsStandardPopup()
    {
        return source != null && source.getWebItem() != null;
    }

    /** @return true if errors here may be suppressed */
    public boolean needsSuppressMenu()
    {
        return true;
    }

    /**
     * Adds the page's popup menu.
     */
    public JPopupMenu standardPopup(JPopupMenu menu, ErrorContext error)
    {
        WebItem item = (source == null) ? null : source.getWebItem();
        if (item != null) {
            return item.standardPopup(menu, error);
        }
        return (menu == null) ? new JPopupMenu() : menu;
    }

    public String getName()
    {
        return (info == null) ? "" : info.getInsertName();
    }

    public WebItem getWebItem()
    {
        return (source == null) ? null : source.getWebItem();
    }

    public MIMEType getMIMEType()
    {
        return (source == null) ? super.getMIMEType() : source.getMIMEType();
    }

    public String getSiteName()
    {
        return (source == null) ? null : source.getSiteName();
    }

    public String displayString()
    {
        String page = (source == null) ? "" : source.displayString();
        return page + " [" + getInsertString() + "]";
    }

    public String displayString(boolean fullURL)
    {
        String page = (source == null) ? "" : source.displayString(fullURL);
        return page + " [" + getInsertString() + "]";
    }

    public boolean matches(WebItemReference ref)
    {
        if (!(ref instanceof InsertReference)) {
            return false;
        }
        InsertReference other = (InsertReference) ref;
        return compareTo(other) == 0
            && (source == null ? other.source == null : (other.source != null && source.matches(other.source)));
    }

    /**
     * Orders by insert name, then by the line of the insert, then by the line inside it.
     */
    public int compareTo(InsertReference other)
    {
        int diff = getName().compareTo(other.getName());
        if (diff == 0 && info != null && other.info != null) {
            diff = info.getSourceLine() - other.info.getSourceLine();
        }
        if (diff == 0) {
            diff = line - other.line;
        }
        return diff;
    }

    protected int getHandleType()
    {
        return WebItemHandle.INSERT_HANDLE;
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        out.writeByteVersion(VERSION);
        source.writeHandle(out, scw);
        info.writeOn(out);
        out.writeInt(line, "line");
    }

    public void readExternal(SerializationInput in, StrCacheReader scr) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        source = WebItemHandle.readFrom(in, scr);
        info = InsertInfo.readFrom(in);
        line = in.readInt("line");
    }

    public boolean equals(Object o)
    {
        return (o instanceof InsertReference) && matches((InsertReference) o);
    }

    public int hashCode()
    {
        return getName().hashCode() + line;
    }
}
