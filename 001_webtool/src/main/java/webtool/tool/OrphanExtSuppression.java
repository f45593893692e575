package webtool.tool;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;
import webtool.errview.ErrorContext;
import webtool.report.ReportEngine;
import webtool.site.WebItemReference;
import webtool.suppress.Suppression;

/**
 * Suppresses the orphan reports of all pages with one file extension (or with none), on every
 * page of every site.
 */
public class OrphanExtSuppression extends Suppression
{
    private static final int VERSION = 1;

    /** The extension, without the dot; "" for pages with no extension. */
    private String extension = "";

    /**
     * Required for de-serialization.
     */
    public OrphanExtSuppression()
    {
    }

    public OrphanExtSuppression(Orphan orphan)
    {
        String ext = getExtension(orphan);
        extension = (ext == null) ? "" : ext;
    }

    /**
     * @return the extension of the orphan's page, without the dot; null when the page has none
     */
    public static String getExtension(ErrorContext orphan)
    {
        WebItemReference ref = orphan.getReferringPage();
        if (ref == null) {
            return null;
        }
        String ext = ReportEngine.getExtension(ref);
        return (ext.length() == 0) ? null : ext;
    }

    protected boolean _suppress(ErrorContext e)
    {
        if (!(e instanceof Orphan)) {
            return false;
        }
        String ext = getExtension(e);
        return StringUtil.equals(extension, (ext == null) ? "" : ext);
    }

    public String getDescription()
    {
        if (extension.length() == 0) {
            return WebtoolConstants.get("all.orphans.with.no");
        }
        return WebtoolConstants.get("all.orphans.with.compound", extension);
    }

    public boolean equals(Object o)
    {
        return super.equals(o) && StringUtil.equals(extension, ((OrphanExtSuppression) o).extension);
    }

    public int hashCode()
    {
        return extension.hashCode();
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        super.readExternal(in);
        extension = in.readUTF("extension");
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
        out.writeUTF(extension, "extension");
    }
}
