/*
 * Wraps one int as persistent auxiliary data, saved as a version byte and a "value" int.
 * readExternal accepts only version 1 and throws UnsupportedVersion otherwise; load returns null
 * so readExternal fills this instance. Equality compares the exact class and the value.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import java.io.IOException;

/**
 * Auxiliary data holding a single integer.
 */
public class AuxInteger implements AuxData
{
    private static final int VERSION = 1;

    protected int value;

    /**
     * Required for de-serialization.
     */
    public AuxInteger()
    {
    }

    public AuxInteger(int value)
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
        out.writeByteVersion(VERSION);
        out.writeInt(value, "value");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        value = in.readInt("value");
        return version;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }

    public boolean equals(Object o)
    {
        // Comparing getClass rather than using instanceof keeps a subclass instance unequal to a
        // plain AuxInteger even when the values match.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AuxInteger other = (AuxInteger) o;
        return value == other.value;
    }

    public int hashCode()
    {
        // The value is its own hash, e.g. 42 hashes to 42, which agrees with equals since equal
        // objects always share a value.
        return value;
    }

    public String toString()
    {
        return Integer.toString(value);
    }
}
