package webtool.errview;

import com.ellelia.file.StrCacheReader;
import com.ellelia.util.SerializationInput;

import java.io.IOException;

/**
 * The ErrorContextLoader used while an ErrorView is read back from a file. One string cache is
 * kept for the whole view.
 */
public class ErrorViewLoader implements ErrorContextLoader
{
    private StrCacheReader reader = null;

    public String readUTF(SerializationInput in) throws IOException
    {
        return getStrCacheReader().read(in);
    }

    public StrCacheReader getStrCacheReader()
    {
        if (reader == null)
            reader = new StrCacheReader();
        return reader;
    }
}
