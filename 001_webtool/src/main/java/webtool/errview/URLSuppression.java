package webtool.errview;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.StringUtil;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolConstants;

/**
 * Hides link errors of one kind: either those about one URL (type 0), or all of them (any
 * other type). Subclasses say which errors are of their kind and what URL an error is about.
 */
public abstract class URLSuppression extends SuppressFile
{
    private static final int VERSION = 1;

    /** The URL whose errors are hidden, or null for every error of the kind. */
    protected String url;
    /** The label of the kind of error, for the description. */
    protected String label;

    protected URLSuppression()
    {
    }

    protected URLSuppression(ErrorContext error, String url, int type)
    {
        this.label = error.getLabel();
        this.url = type == 0 ? url : null;
    }

    /**
     * @return true if the error is of the kind this suppression hides
     */
    protected abstract boolean isOfKind(ErrorContext e);

    /**
     * @return the URL the error (of the kind) is about
     */
    protected abstract String getURL(ErrorContext e);

    protected boolean _suppress(ErrorContext e)
    {
        if (!isOfKind(e) || !super._suppress(e))
            return false;
        return url == null || url.equals(getURL(e));
    }

    public String getDescription()
    {
        if (url == null)
            return WebtoolConstants.get("all.compound", label);
        return WebtoolConstants.get("all.references.to.compound", url);
    }

    public boolean equals(Object o)
    {
        return super.equals(o) && StringUtil.equals(url, ((URLSuppression)o).url);
    }

    protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
    {
        int version = in.readIntVersion();
        if (version != VERSION)
            throw new UnsupportedVersion(version);
        super.readExternal(in);
        url = in.readUTF("url", (String)null);
        label = in.readUTF("label", (String)null);
    }

    protected void writeExternal(SerializationOutput out) throws IOException
    {
        out.writeIntVersion(VERSION);
        super.writeExternal(out);
        out.writeUTF(url, "url", null);
        out.writeUTF(label, "label", null);
    }
}
