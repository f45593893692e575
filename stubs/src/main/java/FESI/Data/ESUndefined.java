// Stand-in: replaces FESI.Data.ESUndefined of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Data;

/**
 * The script value undefined; theUndefined is its only instance.
 */
public final class ESUndefined extends ESValue
{
    public static final ESUndefined theUndefined = new ESUndefined();

    private ESUndefined()
    {
    }

    public int getTypeOf()
    {
        return EStypeUndefined;
    }

    public String getTypeofString()
    {
        return "undefined";
    }

    public boolean booleanValue()
    {
        return false;
    }

    public double doubleValue()
    {
        return Double.NaN;
    }

    public Object toJavaObject()
    {
        return null;
    }

    public String toString()
    {
        return "undefined";
    }
}
