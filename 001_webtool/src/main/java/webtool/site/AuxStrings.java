/*
 * Keeps an ordered list of strings as persistent auxiliary data. writeExternal writes a version
 * byte and then a "strings" list with one "string" item per element; readExternal reads them back
 * in the same order into a new vector, accepting only version 1. Duplicates and order are kept as
 * added.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Auxiliary data holding an ordered list of strings.
 */
public class AuxStrings implements AuxData
{
    private static final int VERSION = 1;

    private Vector<String> strings = new Vector<String>();

    public AuxStrings()
    {
    }

    public void add(String s)
    {
        strings.addElement(s);
    }

    public String elementAt(int i)
    {
        return strings.elementAt(i);
    }

    public int size()
    {
        return strings.size();
    }

    /**
     * This is the Vector's own iterator, so removing through it changes this list.
     */
    public Iterator<String> iterator()
    {
        return strings.iterator();
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        // The count is written up front so that the reader learns the size before any item.
        out.startList("strings", strings.size());
        for (String s : strings) {
            out.prepareForListItem();
            out.writeUTF(s, "string");
        }
        out.endList();
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        // A fresh vector replaces the old contents, so reading into an existing instance does not
        // append to earlier strings.
        strings = new Vector<String>();
        int size = in.startList("strings");
        for (int i = 0; i < size; i++) {
            in.prepareForListItem();
            strings.addElement(in.readUTF("string"));
        }
        in.endList();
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
        return strings.toString();
    }
}
