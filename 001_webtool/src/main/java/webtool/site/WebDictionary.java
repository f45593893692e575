/*
 * Stores a word dictionary as auxiliary data of a web item, writing it the same way whether or not
 * the cache flag is set and reading it back against the allowable characters from the dictionary
 * preferences.
 */
package webtool.site;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.spellcheck.WordDictionary;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * A word dictionary attached to a web item (the words the spell checker
 * accepts for that page or directory).
 */
public class WebDictionary extends WordDictionary implements AuxData
{
    public WebDictionary()
    {
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        // The cache flag is ignored, so cached and uncached output are identical.
        writeExternal(out);
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        // The allowable characters are looked up on each read, so a stored dictionary is read
        // against the current preference.
        String allowableChars = AppPreferenceProvider.getDictionaryPreferenceProvider().getAllowableChars();
        return readExternal(in, allowableChars);
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return false;
    }
}
