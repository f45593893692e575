// Stand-in: replaces FESI.Data.ESNull of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers.
package FESI.Data;

/**
 * The script value null; theNull is its only instance.
 */
public final class ESNull extends ESValue
{
    public static final ESNull theNull = new ESNull();

    private ESNull()
    {
    }

    public int getTypeOf()
    {
        return EStypeNull;
    }

    public String getTypeofString()
    {
        return "object";
    }

    public boolean booleanValue()
    {
        return false;
    }

    public double doubleValue()
    {
        return 0;
    }

    public Object toJavaObject()
    {
        return null;
    }

    public String toString()
    {
        return "null";
    }
}
