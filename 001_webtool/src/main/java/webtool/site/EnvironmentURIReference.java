package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import webtool.tool.ToolVariableResolverUtil;

/**
 * A reference to a file or URL given as text that may hold variables
 * (environment or data source values); the variables are resolved against
 * the batch context of each run.
 */
public class EnvironmentURIReference extends ExternalReference implements RelocatableBranch
{
    private static final int VERSION = 1;

    private String uri;

    private Branch parent;

    /**
     * Required for de-serialization.
     */
    public EnvironmentURIReference()
    {
    }

    public EnvironmentURIReference(String uri)
    {
        this.uri = uri;
    }

    /** @return the unresolved text */
    public String getURI()
    {
        return uri;
    }

    private String resolve(IBatchContext context)
    {
        return (context == null) ? uri : ToolVariableResolverUtil.resolve(uri, context);
    }

    private static boolean looksLikeURL(String s)
    {
        if (s == null) {
            return false;
        }
        int idx = s.indexOf("://");
        // a drive letter such as C:\ is a file, not a URL
        return idx > 1 && !s.regionMatches(true, 0, "file:", 0, 5);
    }

    /** @return true if the unresolved text names a URL */
    public boolean isURL()
    {
        return looksLikeURL(uri);
    }

    /** @return true if the text resolved in a context names a URL */
    public boolean isURL(IBatchContext context)
    {
        return looksLikeURL(resolve(context));
    }

    /** @return true if the text resolved in a context names a file */
    public boolean isFile(IBatchContext context)
    {
        return !isURL(context);
    }

    public URL getURL()
    {
        return getURL(null);
    }

    /** @return the URL named by the text resolved in a context, or null if it is malformed */
    public URL getURL(IBatchContext context)
    {
        try {
            return new URL(resolve(context));
        } catch (MalformedURLException e) {
            AppLogger.logException(e);
            return null;
        }
    }

    public File getFile()
    {
        return getFile(null);
    }

    /** @return the file named by the text resolved in a context; a relative name is taken from the parent's base */
    public File getFile(IBatchContext context)
    {
        String name = resolve(context);
        if (name.regionMatches(true, 0, "file:", 0, 5)) {
            name = name.substring(5);
        }
        File file = new File(name.replace('\\', File.separatorChar));
        if (!file.isAbsolute() && parent != null) {
            File base = FileUtil.getBaseFile(parent);
            if (base != null && base.getParentFile() != null) {
                file = new File(base.getParentFile(), file.getPath());
            }
        }
        return file;
    }

    public Branch getParentBranch()
    {
        return parent;
    }

    public void setParentBranch(Branch parent)
    {
        this.parent = parent;
    }

    public String getName()
    {
        return uri;
    }

    public String displayString()
    {
        return (uri == null) ? "" : uri;
    }

    protected int getHandleType()
    {
        return WebItemHandle.ENV_HANDLE;
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeUTF(displayString(), "uri");
    }

    public void readExternal(SerializationInput in, StrCacheReader scr) throws IOException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        uri = in.readUTF("uri");
    }

    public boolean equals(Object o)
    {
        return (o instanceof EnvironmentURIReference) && displayString().equals(((EnvironmentURIReference) o).displayString());
    }

    public int hashCode()
    {
        return displayString().hashCode();
    }
}
