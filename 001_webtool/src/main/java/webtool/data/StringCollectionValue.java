/*
 * Holds an ordered list of strings as a test value, shows it as the strings joined by newlines,
 * and writes and reads it through the serialization streams. The constructor copies the caller's
 * collection, but getCollection hands out the live list, so later edits reach getValue, matches
 * and writeExternal.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A test value holding a list of strings, e.g. the terms a search tool looks for. Its string
 * value is the strings, one per line.
 */
public class StringCollectionValue extends TestValue
{
    /**
     * Written as the first byte of the serialized form; readExternal rejects any other byte with
     * UnsupportedVersion.
     */
    private static final int VERSION = 1;
    private static final String NL_NEWLINE = "\n";

    private Collection<String> collection;

    public StringCollectionValue()
    {
        collection = new ArrayList<String>();
    }

    public StringCollectionValue(Collection<String> strings)
    {
        // A null argument gives an empty list instead of failing.
        collection = strings != null ? new ArrayList<String>(strings) : new ArrayList<String>();
    }

    /**
     * @return the strings; changes to it change this value
     */
    public Collection<String> getCollection()
    {
        return collection;
    }

    public String getValue(IBatchContext context)
    {
        StringBuilder sb = new StringBuilder();
        for (String s : collection) {
            // A separator goes only between entries, so ["a", "b"] yields "a\nb" with no trailing
            // newline.
            if (sb.length() > 0)
                sb.append(NL_NEWLINE);
            sb.append(s);
        }
        return sb.toString();
    }

    public String toString()
    {
        // getValue does not use its context, so null is passed.
        return getValue(null);
    }

    public boolean matches(TestValue value)
    {
        // The comparison is element by element and in order, so ["a", "b"] does not match ["b",
        // "a"].
        return value instanceof StringCollectionValue
            && new ArrayList<String>(collection).equals(
                new ArrayList<String>(((StringCollectionValue)value).collection));
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        int v = in.readByteVersion();
        if (v != VERSION)
            throw new UnsupportedVersion(v);
        // Fields are read in the order writeExternal writes them: version, superclass fields,
        // size, then each string; changing one side alone breaks stored data.
        super.readExternal(in, externalName);
        int n = in.readInt("size");
        collection = new ArrayList<String>(n);
        for (int i = 0; i < n; i++)
            collection.add(in.readUTF("string"));
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeInt(collection.size(), "size");
        for (String s : collection)
            out.writeUTF(s, "string");
    }
}
