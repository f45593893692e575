/*
 * Wraps a byte array as auxiliary data that is never saved: isTransient reports true, and
 * writeExternal and readExternal touch no stream. The array is held by reference, as passed to the
 * constructor or setData.
 */
package webtool.site;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;

import java.io.IOException;

/**
 * Auxiliary byte array that is never saved.
 */
public class TransientByteArray implements AuxData
{


    protected byte[] value;

    /**
     * Required for de-serialization.
     */
    public TransientByteArray()
    {
    }

    public TransientByteArray(byte[] value)
    {
        this.value = value;
    }

    public byte[] getData()
    {
        return value;
    }

    public void setData(byte[] value)
    {
        this.value = value;
    }

    public void writeExternal(SerializationOutput out, boolean cache) throws IOException
    {
        // transient: nothing is saved
    }

    public int readExternal(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return 0;
    }

    public AuxData load(SerializationInput in, boolean cache) throws IOException, ClassNotFoundException
    {
        return null;
    }

    public boolean isTransient()
    {
        return true;
    }

    public boolean equals(Object o)
    {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        TransientByteArray other = (TransientByteArray) o;
        // Compares contents, not identity: two null arrays are equal, and a null array never
        // equals a non-null one.
        return java.util.Arrays.equals(value, other.value);
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(value);
    }

    public String toString()
    {
        // Uses Object's form, the class name and identity hash, so the array's contents are not
        // printed.
        return super.toString();
    }
}
