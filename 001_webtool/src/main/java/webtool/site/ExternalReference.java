package webtool.site;

import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.mime.MIMEType;
import webtool.project.WebProject;

/**
 * Common base of references to things outside a web site tree (a URL, a
 * name, an inserted file): they resolve to no WebItem. Subclasses write their
 * body after the handle header that WebItemHandle.readFrom reads.
 */
abstract class ExternalReference implements WebItemReference
{
    /** @return the handle type written before the body */
    protected abstract int getHandleType();

    /** Writes the body of the reference. */
    protected abstract void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException;

    /** Reads the body of the reference. */
    public abstract void readExternal(SerializationInput in, StrCacheReader scr) throws IOException, ClassNotFoundException;

    public WebItem getWebItem()
    {
        return null;
    }

    public WebItem getWebItem(WebProject project)
    {
        return null;
    }

    public WebItem getCachedItem()
    {
        return null;
    }

    public int depth()
    {
        return 0;
    }

    public WebItemReference getReferenceParent()
    {
        return null;
    }

    public boolean isDirectory()
    {
        return false;
    }

    public boolean matches(WebItemReference ref)
    {
        return equals(ref);
    }

    public boolean isReferenceParentOf(WebItemReference ref)
    {
        return false;
    }

    public boolean isReferenceAncestorOf(WebItemReference ref)
    {
        return false;
    }

    public String displayString(boolean fullURL)
    {
        return displayString();
    }

    public String getSiteName()
    {
        return null;
    }

    public MIMEType getMIMEType()
    {
        return MIMEType.CONTENT_UNKNOWN;
    }

    public WebItemReference getSourceReference()
    {
        return this;
    }

    public final void writeHandle(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        out.startClass(this);
        out.writeByteVersion(WebItemHandle.PROTOCOL_VERSION);
        out.startBufferingWrites();
        out.writeByte(getHandleType(), "type");
        out.stopBufferingWrites();
        writeExternal(out, scw);
        out.endClass();
    }

    public String toString()
    {
        return displayString();
    }
}
