package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * A resource of a site requested with URL arguments (a script or a form
 * target). Script items are kept in the "scriptargs" data of their static
 * item, so they are AuxData as well.
 */
public class ScriptItem extends DynamicItem implements AuxData
{
    /**
     * Required for de-serialization; the static item is set when the owner is read.
     */
    public ScriptItem()
    {
    }

    /**
     * Create a script item; the caller adds it to the static item with addScriptItem.
     * @param item the static item
     * @param arg the arguments, starting with '?'
     */
    public ScriptItem(StaticItem item, String arg)
    {
        super(item);
        this.arg = arg;
    }

    /** Refreshes the display of the item in the console. */
    public void updateConsole()
    {
        iconStateChanged();
    }

    public String getName()
    {
        return (arg == null) ? "" : arg;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        super.writeExternal(out, cache);
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return super.readExternal(in, cache);
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}
