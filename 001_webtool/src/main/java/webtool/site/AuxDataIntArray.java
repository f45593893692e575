/*
 * Stores an int array as persistent auxiliary data, written as a version byte followed by a
 * counted "values" list with one "value" int per element and read back in the same order.
 * readExternal accepts only version 1, throws UnsupportedVersion for any other, and replaces the
 * array wholesale. load returns null, so the caller reads into this instance.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * Auxiliary data holding an array of integers.
 */
public class AuxDataIntArray implements AuxData
{
    private static final int VERSION = 1;

    /**
     * Never null: it starts empty and setData maps null to an empty array, so writeExternal can
     * use data.length without a check.
     */
    private int[] data = new int[0];

    public AuxDataIntArray()
    {
    }

    public AuxDataIntArray(int[] data)
    {
        setData(data);
    }

    public int[] getData()
    {
        // Returns the stored array itself, so changes made by the caller show up in what is later
        // written.
        return data;
    }

    public void setData(int[] data)
    {
        this.data = (data == null) ? new int[0] : data;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        out.writeByteVersion(VERSION);
        out.startList("values", data.length);
        for (int i = 0; i < data.length; i++) {
            out.prepareForListItem();
            out.writeInt(data[i], "value");
        }
        out.endList();
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        int version = in.readByteVersion();
        if (version != VERSION) {
            throw new UnsupportedVersion(version);
        }
        int size = in.startList("values");
        // The length comes from the list header written by writeExternal, so the array is sized
        // before any value is read; a list of 0 gives an empty array.
        data = new int[size];
        for (int i = 0; i < size; i++) {
            in.prepareForListItem();
            data[i] = in.readInt("value");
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
}
