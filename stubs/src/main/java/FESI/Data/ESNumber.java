// Stand-in: replaces FESI.Data.ESNumber of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers.
package FESI.Data;

/**
 * A script number (a double).
 */
public final class ESNumber extends ESValue
{
    private final double value;

    public ESNumber(double value)
    {
        this.value = value;
    }

    public int getTypeOf()
    {
        return EStypeNumber;
    }

    public String getTypeofString()
    {
        return "number";
    }

    public boolean booleanValue()
    {
        return !(value == 0 || Double.isNaN(value));
    }

    public double doubleValue()
    {
        return value;
    }

    /** Whole numbers that fit come back as Integer or Long, others as Double. */
    public Object toJavaObject()
    {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return Integer.valueOf((int) value);
            }
            if (Math.abs(value) < 9.0E15) {
                return Long.valueOf((long) value);
            }
        }
        return Double.valueOf(value);
    }

    /** The script's number to string conversion: 3 gives "3", 0.5 gives "0.5". */
    public String toString()
    {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        if (value == Math.rint(value) && Math.abs(value) < 1.0E21) {
            if (Math.abs(value) < 9.0E15) {
                return Long.toString((long) value);
            }
            return new java.math.BigDecimal(value).toPlainString();
        }
        return org.mozilla.javascript.Context.toString(Double.valueOf(value));
    }

    public boolean equals(Object o)
    {
        return o instanceof ESNumber && ((ESNumber) o).value == value;
    }

    public int hashCode()
    {
        return Double.valueOf(value).hashCode();
    }
}
