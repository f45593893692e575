/*
 * Holds one boolean test value. It is given out as the text true or false and parsed back from
 * text. It matches only values of exactly the same class that hold the same flag, and it is stored
 * after the superclass's data behind a version byte.
 */
package webtool.form;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.data.TestValue;

/**
 * A yes/no test value: whether a check box or radio button is checked, or a submit button is
 * the one pressed.
 */
public class BooleanTestValue extends TestValue
{
    private static final int VERSION = 1;

    protected boolean value;

    public BooleanTestValue()
    {
    }

    public BooleanTestValue(boolean value)
    {
        this.value = value;
    }

    public boolean booleanValue()
    {
        return value;
    }

    public String getValue(IBatchContext context)
    {
        return Boolean.toString(value);
    }

    public void setValue(String s)
    {
        // Boolean.valueOf gives true only for "true" in any letter case after trimming. Any other
        // text, such as "yes" or "1", gives false, and a null string fails on trim.
        value = Boolean.valueOf(s.trim()).booleanValue();
    }

    public String toString()
    {
        return Boolean.toString(value);
    }

    public boolean matches(TestValue other)
    {
        // Comparing exact classes means a subclass instance never matches, even with the same
        // flag.
        return other != null && other.getClass() == getClass()
            && ((BooleanTestValue)other).value == value;
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        // Reading follows the order writeExternal uses: version, then superclass data, then the
        // flag. Any other version is rejected before anything else is read.
        int v = in.readByteVersion();
        if (v != VERSION)
            throw new UnsupportedVersion(v);
        super.readExternal(in, externalName);
        value = in.readBoolean("value");
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeBoolean(value, "value");
    }
}
