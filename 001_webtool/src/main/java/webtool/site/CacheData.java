/*
 * Keeps parsed HTMLData in memory beside an item. isTransient returns true, so writers that check
 * it skip this data; writeExternal writes nothing and readExternal reads nothing and returns 0.
 */
package webtool.site;

import com.ellelia.html.HTMLData;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Transient holder of the parsed HTML of an item.
 */
public class CacheData implements AuxData
{
    private HTMLData html;

    public CacheData()
    {
    }

    public HTMLData getHTML()
    {
        return html;
    }

    public void setHTML(HTMLData html)
    {
        this.html = html;
    }

    public void clearHTML()
    {
        // After this call getHTML returns null until setHTML is called again.
        html = null;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        // transient: nothing is saved
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return 0;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return true;
    }
}
