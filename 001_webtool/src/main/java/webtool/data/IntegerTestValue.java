/*
 * Stores one int as a test value, gives it out as decimal text, and serializes it behind a version
 * byte.
 */
package webtool.data;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

/**
 * A test value holding a number, e.g. the index of the option chosen in a select.
 */
public class IntegerTestValue extends TestValue
{
    private static final int VERSION = 1;

    private int value;

    /**
     * The no-argument form leaves 0 for readExternal to fill in.
     */
    public IntegerTestValue()
    {
    }

    public IntegerTestValue(int value)
    {
        this.value = value;
    }

    public int intValue()
    {
        return value;
    }

    public String getValue(IBatchContext context)
    {
        return Integer.toString(value);
    }

    public void setValue(String s)
    {
        // Surrounding spaces are trimmed, so " 12 " yields 12; text that is not an int throws
        // NumberFormatException.
        value = Integer.parseInt(s.trim());
    }

    public String toString()
    {
        return Integer.toString(value);
    }

    public boolean matches(TestValue other)
    {
        // Only another IntegerTestValue holding the same number matches; a value of another kind
        // whose text is "3" does not match 3.
        return other instanceof IntegerTestValue && ((IntegerTestValue)other).value == value;
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        // A stream written with any other version byte is refused rather than misread.
        int v = in.readByteVersion();
        if (v != VERSION)
            throw new UnsupportedVersion(v);
        // The read order (version byte, superclass data, then the int) mirrors writeExternal and
        // must stay in step with it.
        super.readExternal(in, externalName);
        // Without an external name, the field is named "value".
        value = in.readInt(externalName != null ? externalName : "value");
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeInt(value, externalName != null ? externalName : "value");
    }
}
