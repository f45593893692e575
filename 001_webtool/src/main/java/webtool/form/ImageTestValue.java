/*
 * Holds one click point as two ints, shown as "x,y" text and matched only against another image
 * value with both coordinates equal; its saved form is a version byte, the base value's data, then
 * x and y, read back in that same order.
 */
package webtool.form;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;

import webtool.data.TestValue;

/**
 * The test value of an image input: the point clicked, submitted as name.x and name.y.
 */
public class ImageTestValue extends TestValue
{
    private static final int VERSION = 1;

    private int x;
    private int y;

    public ImageTestValue()
    {
    }

    public ImageTestValue(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * @return the point clicked, as {x, y}
     */
    public int[] getValues()
    {
        return new int[] {x, y};
    }

    public String getValue(IBatchContext context)
    {
        return x + "," + y;
    }

    public String toString()
    {
        // getValue ignores its context, so null is passed here and a point of {3, 7} prints as
        // "3,7".
        return getValue(null);
    }

    public boolean matches(TestValue other)
    {
        return other instanceof ImageTestValue && ((ImageTestValue)other).x == x
            && ((ImageTestValue)other).y == y;
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        int v = in.readByteVersion();
        // Any version other than 1 is refused before the base data or the coordinates are read, so
        // no fields are filled from an unknown layout.
        if (v != VERSION)
            throw new UnsupportedVersion(v);
        super.readExternal(in, externalName);
        x = in.readInt("x");
        y = in.readInt("y");
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeInt(x, "x");
        out.writeInt(y, "y");
    }
}
