package webtool.errview;

import com.ellelia.file.StrCacheReader;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * Reads the shared strings of serialized errors: errors write their strings through a
 * StrCacheWriter, and read them back through the loader's StrCacheReader.
 */
public interface ErrorContextLoader
{
    /**
     * Reads one cached string from the stream.
     */
    String readUTF(SerializationInput in) throws IOException;

    /**
     * @return the reader holding the strings read so far
     */
    StrCacheReader getStrCacheReader();
}
