/*
 * Models the test value of an input that sends nothing, so the input is left out of the request;
 * any two such values match. Serialization puts a one-byte version marker ahead of the base class
 * data.
 */
package webtool.form;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.data.TestValue;

/**
 * The test value of a form input that submits nothing: the input is left out of the request.
 */
public class EmptyTestValue extends TestValue
{
    private static final int VERSION = 1;

    public EmptyTestValue()
    {
    }

    public boolean matches(TestValue value)
    {
        return value instanceof EmptyTestValue;
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        int v = in.readByteVersion();
        // Reading mirrors writeExternal, version first, so an unknown version is rejected before
        // any base class data is read.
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
