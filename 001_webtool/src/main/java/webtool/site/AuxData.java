package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Contextual data attached to a web item, a browser item or a project.
 * Persistent data is written by AuxDataHelper; transient data is never saved.
 */
public interface AuxData
{
    /**
     * Writes the state of this object.
     * @param out the output stream
     * @param cache true when writing to the item cache
     */
    void writeExternal(SerializationOutput out, boolean cache) throws IOException;

    /**
     * Reads the state of this object.
     * @return the version read
     */
    int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException;

    /**
     * Gives an object the chance to hand back another instance read from the stream.
     * @return the instance read, or null so that readExternal is called on this one
     */
    AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException;

    /** @return true if this data must not be saved */
    boolean isTransient();
}
