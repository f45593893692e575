package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Auxiliary data holding a hashtable of live objects. The keys and values
 * are not AuxData, so the table is transient.
 */
public class AuxHashtable implements AuxData
{
    private final Hashtable hashtable = new Hashtable();

    public AuxHashtable()
    {
    }

    public Hashtable getHashtable()
    {
        return hashtable;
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
