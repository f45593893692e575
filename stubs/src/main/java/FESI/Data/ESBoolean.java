// Stand-in: replaces FESI.Data.ESBoolean of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers.
package FESI.Data;

/**
 * A script boolean; the two values are shared, see makeBoolean.
 */
public final class ESBoolean extends ESValue
{
    private static final ESBoolean TRUE = new ESBoolean(true);

    private static final ESBoolean FALSE = new ESBoolean(false);

    private final boolean value;

    private ESBoolean(boolean value)
    {
        this.value = value;
    }

    /** The script boolean for b. */
    public static ESBoolean makeBoolean(boolean b)
    {
        return b ? TRUE : FALSE;
    }

    public int getTypeOf()
    {
        return EStypeBoolean;
    }

    public String getTypeofString()
    {
        return "boolean";
    }

    public boolean booleanValue()
    {
        return value;
    }

    public double doubleValue()
    {
        return value ? 1 : 0;
    }

    public Object toJavaObject()
    {
        return Boolean.valueOf(value);
    }

    public String toString()
    {
        return value ? "true" : "false";
    }
}
