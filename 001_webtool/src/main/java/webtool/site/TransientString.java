/*
 * Wraps a string, which may be null, as auxiliary data that is never saved: isTransient reports
 * true, and nothing is written or read. Equality and hashing follow the string's contents.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Auxiliary string that is never saved.
 */
public class TransientString implements AuxData
{


    protected String value;

    /**
     * Required for de-serialization.
     */
    public TransientString()
    {
    }

    public TransientString(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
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
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        TransientString other = (TransientString) o;
        // Compares without failing on null: two null values are equal, and a null value never
        // equals a non-null one.
        return (value == null ? other.value == null : value.equals(other.value));
    }

    public int hashCode()
    {
        // A null value hashes to 0, which matches the null case in equals.
        return (value == null ? 0 : value.hashCode());
    }

    public String toString()
    {
        // Returns null when the value is null.
        return value;
    }
}
