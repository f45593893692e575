package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.site.WebItemReference;

/**
 * The base of the errors found while checking links: broken pages, bad URLs and hosts that
 * cannot be reached. The message of such an error is its primary message.
 */
public abstract class LinkError extends ErrorContext
{
    private static final byte VERSION = 1;

    protected LinkError()
    {
    }

    protected LinkError(WebItemReference handle, ErrorContextSourceRange range, long stamp)
    {
        super(handle, range, stamp);
    }

    /**
     * @return the main error message, e.g. "No such page: [page name]"
     */
    public abstract String getPrimaryMessage();

    public String getMessage()
    {
        return getPrimaryMessage();
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
    }

    /**
     * Reads the layout of older streams, in which the base data was written without a version
     * of this class.
     */
    protected void oldReadExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(loader, in);
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
    }
}
