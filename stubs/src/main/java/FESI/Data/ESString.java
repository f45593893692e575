// Stand-in: replaces FESI.Data.ESString of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers.
package FESI.Data;

/**
 * A script string.
 */
public final class ESString extends ESValue
{
    private final String value;

    public ESString(String value)
    {
        this.value = value == null ? "" : value;
    }

    public int getTypeOf()
    {
        return EStypeString;
    }

    public String getTypeofString()
    {
        return "string";
    }

    public boolean booleanValue()
    {
        return value.length() > 0;
    }

    public double doubleValue()
    {
        return org.mozilla.javascript.Context.toNumber(value);
    }

    public Object toJavaObject()
    {
        return value;
    }

    /** The number of characters. */
    public int getStringLength()
    {
        return value.length();
    }

    public String toString()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        return o instanceof ESString && ((ESString) o).value.equals(value);
    }

    public int hashCode()
    {
        return value.hashCode();
    }
}
