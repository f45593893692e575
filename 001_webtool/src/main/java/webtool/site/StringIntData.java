/*
 * Holds a label and an integer as auxiliary data that is saved. writeExternal writes a version
 * byte, then the string, then the int, and readExternal checks the version and reads them back in
 * the same order.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Auxiliary data pairing a label with a count (page statistics).
 */
public class StringIntData implements AuxData
{
    /**
     * Written as the first byte of every saved record. readExternal rejects any other value with
     * UnsupportedVersion, so a record in a changed format is refused rather than misread.
     */
    private static final int VERSION = 1;

    private String string;
    private int value;

    /**
     * Required for de-serialization.
     */
    public StringIntData()
    {
    }

    public StringIntData(String string, int value)
    {
        this.string = string;
        this.value = value;
    }

    public String getString()
    {
        return string;
    }

    public int getValue()
    {
        return value;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeUTF(string, "string");
        out.writeInt(value, "value");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        string = in.readUTF("string");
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

    public String toString()
    {
        // For a label "links" and a value 12, this gives "links: 12".
        return string + ": " + value;
    }
}
