package webtool.site;

import com.ellelia.file.StrCacheReader;
import com.ellelia.file.StrCacheWriter;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A reference known only by its name, for example an in-memory source or a
 * data provider that errors are reported against.
 */
public class NamedReference extends ExternalReference
{
    private static final int VERSION = 1;

    private String name;

    private int sessionID;

    /**
     * Required for de-serialization.
     */
    public NamedReference()
    {
    }

    public NamedReference(String name)
    {
        this.name = name;
    }

    /**
     * Create a reference named after an object (its toString()).
     */
    public NamedReference(Object source)
    {
        this.name = String.valueOf(source);
    }

    public String getName()
    {
        return name;
    }

    public String displayString()
    {
        return (name == null) ? "" : name;
    }

    /** @return the id of the session the named source belongs to, 0 if none */
    public int getSessionID()
    {
        return sessionID;
    }

    public void setSessionID(int sessionID)
    {
        this.sessionID = sessionID;
    }

    protected int getHandleType()
    {
        return WebItemHandle.NAMED_HANDLE;
    }

    protected void writeExternal(SerializationOutput out, StrCacheWriter scw) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.writeUTF(displayString(), "name");
    }

    public void readExternal(SerializationInput in, StrCacheReader scr) throws IOException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        name = in.readUTF("name");
    }

    public boolean equals(Object o)
    {
        return (o instanceof NamedReference) && displayString().equals(((NamedReference) o).displayString());
    }

    public int hashCode()
    {
        return displayString().hashCode();
    }
}
