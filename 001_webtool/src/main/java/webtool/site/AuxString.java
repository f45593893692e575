/*
 * Holds one string as persistent auxiliary data, saved with writeUTF after a version byte under
 * the name "value". readExternal accepts only version 1 and throws UnsupportedVersion for any
 * other. Equality requires the exact same class and treats two null values as equal.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;
import java.io.IOException;

/**
 * Auxiliary data holding a single string.
 */
public class AuxString implements AuxData
{
    private static final int VERSION = 1;

    protected String value;

    /**
     * Required for de-serialization.
     */
    public AuxString()
    {
    }

    public AuxString(String value)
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
        out.writeByteVersion(VERSION);
        out.writeUTF(value, "value");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        value = in.readUTF("value");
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
            return false;
        }
        AuxString other = (AuxString) o;
        // Compares by content, not identity; a null value equals only another null value.
        return (value == null ? other.value == null : value.equals(other.value));
    }

    public int hashCode()
    {
        // A null value hashes to 0; otherwise the String hash is used, which keeps hashCode
        // consistent with equals.
        return (value == null ? 0 : value.hashCode());
    }

    public String toString()
    {
        // Returns null when no value is set.
        return value;
    }
}
