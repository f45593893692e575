package webtool.path;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.project.WebProject;
import webtool.site.StaticItem;
import webtool.site.WebItem;
import webtool.site.WebItemHandle;
import webtool.site.WebItemReference;

/**
 * A handle to a request of a browser path: the handle of the site item it
 * requests plus its arguments. While the path item is loaded the handle
 * resolves to it; once read back it resolves to the site item.
 */
public class PathItemHandle extends WebItemHandle
{
    private String arg;
    private transient PathItem pathItem;

    /**
     * Required for de-serialization.
     */
    public PathItemHandle()
    {
    }

    public PathItemHandle(PathItem pi)
    {
        super(pi.getItem());
        this.arg = pi.getArg();
        this.pathItem = pi;
    }

    public int getType()
    {
        return WebItemHandle.PATH_HANDLE;
    }

    public String getArg()
    {
        return arg;
    }

    public WebItem getCachedItem()
    {
        return pathItem;
    }

    public WebItem getWebItem(WebProject project)
    {
        if (pathItem != null) {
            return pathItem;
        }
        WebItem item = super.getWebItem(project);
        if (item instanceof StaticItem && arg != null) {
            WebItem script = ((StaticItem) item).lookupScript(arg);
            if (script != null) {
                return script;
            }
        }
        return item;
    }

    public boolean matches(WebItemReference ref)
    {
        if (ref instanceof PathItemHandle) {
            PathItemHandle other = (PathItemHandle) ref;
            if (pathItem != null && other.pathItem != null) {
                return pathItem == other.pathItem;
            }
            String a = (arg == null) ? "" : arg;
            String b = (other.arg == null) ? "" : other.arg;
            return a.equals(b) && java.util.Arrays.equals(item, other.item);
        }
        return ref == pathItem && pathItem != null;
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        super.writeExternal(out, scw);
        FileUtil.writeUTF(out, arg, "arg");
    }

    protected void readExternal(SerializationInput in, StrCacheReader scr, int useVersion) throws IOException, ClassNotFoundException
    {
        super.readExternal(in, scr, useVersion);
        arg = FileUtil.readUTF(in, "arg");
    }

    /**
     * Writes a path item in the layout of a path handle, without building the handle.
     */
    public static void writeAsExternal(WebItem item, SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        WebItemHandle.writeAsExternal(item, out, scw);
        String a = (item instanceof PathItem) ? ((PathItem) item).getArg() : null;
        FileUtil.writeUTF(out, a, "arg");
    }
}
