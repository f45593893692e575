/*
 * Wraps one boolean as persistent auxiliary data, saved as a version byte and a "value" boolean;
 * readExternal accepts only version 1. Equality requires the exact same class and value, and
 * hashCode maps true to 1 and false to 0.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import java.io.IOException;

/**
 * Auxiliary data holding a single boolean.
 */
public class BooleanAuxData implements AuxData
{
    private static final int VERSION = 1;

    protected boolean value;

    /**
     * Required for de-serialization.
     */
    public BooleanAuxData()
    {
    }

    public BooleanAuxData(boolean value)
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
        out.writeByteVersion(VERSION);
        out.writeBoolean(value, "value");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        value = in.readBoolean("value");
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
        if (o == null || o.getClass() != getClass()) {
            // The getClass check makes a subclass instance unequal to a plain BooleanAuxData with
            // the same value.
            return false;
        }
        BooleanAuxData other = (BooleanAuxData) o;
        return value == other.value;
    }

    public int hashCode()
    {
        // There are only two hashes, 1 for true and 0 for false, which agrees with equals.
        return (value ? 1 : 0);
    }

    public String toString()
    {
        // Gives "true" or "false".
        return String.valueOf(value);
    }
}
