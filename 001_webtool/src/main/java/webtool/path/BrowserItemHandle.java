package webtool.path;

import com.ellelia.util.Branch;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.app.WebtoolApp;
import webtool.project.WebProject;

/**
 * A reference to a browser item of the project's paths, kept by the item's
 * unique id so that it can be saved and found again.
 */
public class BrowserItemHandle
{
    private static final int VERSION = 1;

    private int id;
    private transient BrowserItem item;
    private transient Branch parent;

    private BrowserItemHandle()
    {
    }

    public BrowserItemHandle(BrowserItem item)
    {
        this.item = item;
        this.id = item.getUniqueId();
    }

    public int getId()
    {
        return id;
    }

    /** @return the browser item, found in the project by its id if needed; null if it is gone */
    public BrowserItem getBrowserItem()
    {
        if (item == null) {
            WebProject project = (parent != null) ? WebProject.getWebProject(parent) : null;
            if (project == null && WebtoolApp.getWebtoolApp() != null) {
                project = WebtoolApp.getWebtoolApp().getProject();
            }
            if (project != null) {
                item = project.getBrowserItemById(id);
            }
        }
        return item;
    }

    /** @return true if the browser item can be found */
    public boolean isReady()
    {
        return getBrowserItem() != null;
    }

    public void writeOn(SerializationOutput out) throws IOException
    {
        out.startClass(this);
        out.writeByteVersion(VERSION);
        out.writeInt(id, "id");
        out.endClass();
    }

    /**
     * Reads a handle written by writeOn.
     * @param parent the object holding the handle, used to find the project; may be null
     */
    public static BrowserItemHandle readFrom(SerializationInput in, Branch parent) throws IOException
    {
        in.startClass();
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        BrowserItemHandle h = new BrowserItemHandle();
        h.id = in.readInt("id");
        h.parent = parent;
        in.endClass();
        return h;
    }

    public boolean equals(Object o)
    {
        return (o instanceof BrowserItemHandle) && ((BrowserItemHandle) o).id == id;
    }

    public int hashCode()
    {
        return id;
    }

    public String toString()
    {
        BrowserItem bi = getBrowserItem();
        return (bi == null) ? Integer.toString(id) : bi.toString();
    }
}
