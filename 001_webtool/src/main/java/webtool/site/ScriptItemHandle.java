/*
 * Identifies a script item by the handle of its static item plus the argument string, so that the
 * script item can be found again later. getWebItem first resolves the static item through the base
 * handle and then looks up the script by its argument; with a null argument the static item itself
 * is returned. Serialization appends the argument after the base layout. writeAsExternal produces
 * the same layout directly from a dynamic item, so readExternal can read either one.
 */
package webtool.site;

import com.ellelia.file.FileUtil;
import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

import webtool.project.WebProject;

/**
 * A handle to a script item: the handle of its static item plus the
 * arguments, so that the script item can be unloaded and found again.
 */
public class ScriptItemHandle extends WebItemHandle
{
    private String arg;

    /**
     * Required for de-serialization.
     */
    public ScriptItemHandle()
    {
    }

    public ScriptItemHandle(ScriptItem script)
    {
        // The base handle is built from the static item, so inherited lookup and naming refer to
        // that item.
        super(script.getItem());
        this.arg = script.getArg();
    }

    public String getArg()
    {
        return arg;
    }

    public int getType()
    {
        return WebItemHandle.SCRIPT_HANDLE;
    }

    public WebItem getWebItem(WebProject project)
    {
        WebItem item = super.getWebItem(project);
        // If the base handle does not resolve to a static item, for example when it yields null,
        // there is no script to look up.
        if (!(item instanceof StaticItem)) {
            return null;
        }
        if (arg == null) {
            return item;
        }
        return ((StaticItem) item).lookupScript(arg);
    }

    public String getName()
    {
        // The argument is appended to the static item's name, e.g. a static name of "page" with
        // argument "?id=3" gives "page?id=3".
        return super.getName() + ((arg == null) ? "" : arg);
    }

    public boolean isDirectory()
    {
        return false;
    }

    public boolean matches(WebItemReference ref)
    {
        if (ref instanceof ScriptItemHandle) {
            ScriptItemHandle other = (ScriptItemHandle) ref;
            // A null argument and an empty one compare equal, because both become "".
            String a = (arg == null) ? "" : arg;
            String b = (other.arg == null) ? "" : other.arg;
            return a.equals(b) && java.util.Arrays.equals(item, other.item);
        }
        if (ref instanceof ScriptItem) {
            ScriptItem si = (ScriptItem) ref;
            String a = (arg == null) ? "" : arg;
            String b = (si.getArg() == null) ? "" : si.getArg();
            // A live ScriptItem is matched through its static item with staticMatches rather than
            // through an array comparison.
            return a.equals(b) && staticMatches(si.getItem());
        }
        return false;
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        super.writeExternal(out, scw);
        // The argument follows the base fields; readExternal reads it back in the same order.
        FileUtil.writeUTF(out, arg, "arg");
    }

    protected void readExternal(SerializationInput in, StrCacheReader scr, int useVersion) throws IOException, ClassNotFoundException
    {
        super.readExternal(in, scr, useVersion);
        arg = FileUtil.readUTF(in, "arg");
    }

    /**
     * Writes a dynamic item in the layout of a script handle, without building the handle.
     */
    protected static void writeAsExternal(DynamicItem item, SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        WebItemHandle.writeAsExternal(item, out, scw);
        // Must stay in step with writeExternal, so that bytes written here read back as a
        // ScriptItemHandle.
        FileUtil.writeUTF(out, item.getArg(), "arg");
    }
}
