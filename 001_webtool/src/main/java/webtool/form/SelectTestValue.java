/*
 * Holds the choices of a multi-choice select either as texts or as indices, never both once built
 * or read. The form of the value is set by which array is non-null: the String constructors fill
 * strings and leave indices null, the int constructor does the reverse. The rest of the class
 * branches on that test: formatting, matching and serialization. The stream records which form was
 * written, and reading clears the other array so the value comes back in the same form.
 */
package webtool.form;

import com.ellelia.tool.IBatchContext;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Arrays;

import webtool.data.TestValue;

/**
 * The test value of a select that allows several choices: the options chosen, either by their
 * shown text or by their indices.
 */
public class SelectTestValue extends TestValue
{
    /**
     * Checked on read before the superclass data, matching the order writeExternal puts it in.
     */
    private static final int VERSION = 1;
    private static final String NL_SEPARATOR = ":";

    private String[] strings;
    private int[] indices;
    /**
     * Defaults to true and is only changed by the two-argument constructor or by reading a text
     * value; index values keep whatever it holds.
     */
    private boolean displayValues = true;

    public SelectTestValue()
    {
        // Starts as a text value with no choices: strings is empty rather than null, so
        // containsStrings is true.
        strings = new String[0];
    }

    /**
     * Options chosen by their shown text.
     */
    public SelectTestValue(String[] displays)
    {
        strings = displays != null ? displays : new String[0];
    }

    /**
     * Options chosen by their shown text (display) or by the value they submit.
     */
    public SelectTestValue(String[] values, boolean display)
    {
        this(values);
        displayValues = display;
    }

    /**
     * Options chosen by their indices.
     */
    public SelectTestValue(int[] indices)
    {
        this.indices = indices != null ? indices : new int[0];
    }

    /**
     * @return true if the options are named by text, false if by index
     */
    public boolean containsStrings()
    {
        // strings being null is what marks an index value, since the index constructor never sets
        // it.
        return strings != null;
    }

    /**
     * @return true if the texts are the shown texts of the options (rather than their values)
     */
    public boolean containsDisplayValues()
    {
        return strings != null && displayValues;
    }

    public String[] getStringValues()
    {
        return strings != null ? strings : new String[0];
    }

    public int[] getIntValues()
    {
        return indices != null ? indices : new int[0];
    }

    public String getValue(IBatchContext context)
    {
        return toString();
    }

    /**
     * Joins the choices with ":", so texts {"Red", "Blue"} give "Red:Blue", indices {2, 5} give
     * "2:5" and no choices give "".
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String s : strings) {
                if (sb.length() > 0)
                    sb.append(NL_SEPARATOR);
                sb.append(s);
            }
        } else {
            for (int i : indices) {
                if (sb.length() > 0)
                    sb.append(NL_SEPARATOR);
                sb.append(i);
            }
        }
        return sb.toString();
    }

    public boolean matches(TestValue other)
    {
        if (!(other instanceof SelectTestValue))
            return false;
        SelectTestValue o = (SelectTestValue)other;
        // Arrays.equals treats two nulls as equal, so a text value and an index value never match,
        // while two index values must also agree on displayValues.
        return displayValues == o.displayValues && Arrays.equals(strings, o.strings)
            && Arrays.equals(indices, o.indices);
    }

    protected void readExternal(SerializationInput in, String externalName)
        throws IOException, ClassNotFoundException
    {
        int v = in.readByteVersion();
        if (v != VERSION)
            throw new UnsupportedVersion(v);
        super.readExternal(in, externalName);
        if (in.readBoolean("containsStrings")) {
            // displayValues is stored only for text values, so it is read only in this branch.
            displayValues = in.readBoolean("displayValues");
            strings = new String[in.readInt("size")];
            for (int i = 0; i < strings.length; i++)
                strings[i] = in.readUTF("value");
            // Clearing the other array keeps containsStrings in line with what was just read.
            indices = null;
        } else {
            indices = new int[in.readInt("size")];
            for (int i = 0; i < indices.length; i++)
                indices[i] = in.readInt("index");
            strings = null;
        }
    }

    protected void writeExternal(SerializationOutput out, String externalName) throws IOException
    {
        out.writeByteVersion(VERSION);
        super.writeExternal(out, externalName);
        out.writeBoolean(strings != null, "containsStrings");
        if (strings != null) {
            out.writeBoolean(displayValues, "displayValues");
            out.writeInt(strings.length, "size");
            for (String s : strings)
                out.writeUTF(s, "value");
        } else {
            out.writeInt(indices.length, "size");
            for (int i : indices)
                out.writeInt(i, "index");
        }
    }
}
