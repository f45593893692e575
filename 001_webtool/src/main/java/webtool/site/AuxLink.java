/*
 * Records a link as persistent auxiliary data: the URL string of the linking page and the line of
 * the link. Both are saved after a version byte, "value" first and then "line", and read back in
 * that order; only version 1 is accepted. It has no setters and no equals, so two instances
 * compare by identity.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Auxiliary data recording a link: the URL of the linking page and the line of the link.
 */
public class AuxLink implements AuxData
{
    private static final int VERSION = 1;

    private String value;
    private int line;

    /**
     * Required for de-serialization.
     */
    public AuxLink()
    {
    }

    public AuxLink(String value, int line)
    {
        this.value = value;
        this.line = line;
    }

    public String getValue()
    {
        return value;
    }

    public int getLine()
    {
        return line;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        // The order here, value then line, must match readExternal exactly, since fields are read
        // back by position.
        out.writeUTF(value, "value");
        out.writeInt(line, "line");
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        value = in.readUTF("value");
        line = in.readInt("line");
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
        // Gives only the URL; the line number is left out.
        return value;
    }
}
