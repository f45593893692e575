/*
 * Wraps a single boolean as auxiliary data that is never saved: isTransient reports true,
 * writeExternal writes nothing and readExternal reads nothing. Equality and hashing follow the
 * value alone.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Auxiliary boolean that is never saved.
 */
public class TransientBoolean implements AuxData
{


    protected boolean value;

    /**
     * Required for de-serialization.
     */
    public TransientBoolean()
    {
    }

    public TransientBoolean(boolean value)
    {
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        // transient: nothing is saved
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        // Nothing was written, so nothing is read and the stream position is left where it was; 0
        // is returned as the version.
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

    public boolean equals(Object o)
    {
        // Requires exactly the same class, so an instance of a subclass never equals a
        // TransientBoolean, even with the same value.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        TransientBoolean other = (TransientBoolean) o;
        return value == other.value;
    }

    public int hashCode()
    {
        return (value ? 1 : 0);
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
