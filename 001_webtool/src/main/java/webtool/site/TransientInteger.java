/*
 * Wraps a single int as auxiliary data that is never saved: isTransient reports true, and nothing
 * is written or read. Equality, hashing and text all follow the value.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Auxiliary integer that is never saved.
 */
public class TransientInteger implements AuxData
{


    protected int value;

    /**
     * Required for de-serialization.
     */
    public TransientInteger()
    {
    }

    public TransientInteger(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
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

    public boolean equals(Object o)
    {
        // Only an object of exactly this class with the same value is equal; the getClass check
        // excludes subclasses.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        TransientInteger other = (TransientInteger) o;
        return value == other.value;
    }

    public int hashCode()
    {
        // The value itself is the hash, which agrees with equals because equal objects share a
        // value.
        return value;
    }

    public String toString()
    {
        return Integer.toString(value);
    }
}
