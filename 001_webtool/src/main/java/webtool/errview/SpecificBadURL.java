package webtool.errview;

import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.site.WebItemReference;

/**
 * A malformed URL whose defect is known. The defect is one of the constants of this class; it
 * is shown after the URL.
 */
public class SpecificBadURL extends BadURL
{
    /** The link is empty. */
    public static final String EMPTYURL        = WebtoolConstants.get("empty.url");
    /** A mailto link does not hold a valid e-mail address. */
    public static final String INVALIDEMAIL    = WebtoolConstants.get("invalid.email.address");
    /** The URL has several slashes in a row. */
    public static final String MULTIPLESLASHES = WebtoolConstants.get("multiple.slashes.in.url");
    /** The URL uses backslashes instead of slashes. */
    public static final String WRONGSLASHES    = WebtoolConstants.get("backslashes.in.url");

    private static final byte VERSION = 1;

    /** The defect of the URL. */
    protected String defect;

    public SpecificBadURL()
    {
    }

    public SpecificBadURL(WebItemReference handle, ErrorContextSourceRange range, long stamp,
                          String url, String defect)
    {
        super(handle, range, stamp, url);
        this.defect = defect;
    }

    public String getDefect()
    {
        return defect;
    }

    public String getPrimaryMessage()
    {
        if (defect == null)
            return super.getPrimaryMessage();
        return super.getPrimaryMessage() + " (" + defect + ")";
    }

    public int getID()
    {
        return SPECIFICBADURL_ID;
    }

    public int compareTo(ErrorContext e)
    {
        int ret = super.compareTo(e);
        if (ret == 0 && e instanceof SpecificBadURL)
            ret = String.valueOf(defect).compareTo(String.valueOf(((SpecificBadURL)e).defect));
        return ret;
    }

    protected void readExternal(ErrorContextLoader loader, SerializationInput in)
        throws IOException, ClassNotFoundException
    {
        byte version = in.readByteVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(loader, in);
        defect = loader.readUTF(in);
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw)
        throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, scw);
        scw.write(out, defect);
    }

    public void copyFrom(ErrorContext error)
    {
        super.copyFrom(error);
        defect = ((SpecificBadURL)error).defect;
    }
}
