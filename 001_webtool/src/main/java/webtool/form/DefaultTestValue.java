/*
 * Marks a form input whose test submits the page's default, so the value carries no data of its
 * own. Any two such values match, and its stored form is a version byte followed by the
 * superclass's data.
 */
package webtool.form;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.data.TestValue;

/**
 * The test value of a form input that submits what the page sets as the input's default.
 */
public class DefaultTestValue extends TestValue
{
    private static final int VERSION = 1;

    public DefaultTestValue()
    {
    }

    public boolean matches(TestValue value)
    {
        // instanceof also accepts subclasses and gives false for null.
        return value instanceof DefaultTestValue;
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        int v = in.readByteVersion();
        if (v != VERSION)
            throw new UnsupportedVersion(v);
        super.readExternal(in, externalName);
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
    }
}
