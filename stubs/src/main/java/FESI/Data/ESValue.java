// Stand-in: replaces FESI.Data.ESValue of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers; scripts run on Rhino (rhino:js).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * A script value: a primitive (undefined, null, boolean, number, string) or an object.
 */
public abstract class ESValue
{
    /** Type codes returned by getTypeOf(); all distinct. */
    public static final int EStypeUndefined = 1;
    public static final int EStypeNull = 2;
    public static final int EStypeBoolean = 3;
    public static final int EStypeNumber = 4;
    public static final int EStypeString = 5;
    public static final int EStypeObject = 6;

    /** Hints for getDefaultValue(int). */
    public static final int EStypeHintNone = 0;
    public static final int EStypeHintNumber = EStypeNumber;
    public static final int EStypeHintString = EStypeString;

    /** The type code of the value, one of the EStype constants. */
    public abstract int getTypeOf();

    /** The result of the script operator typeof for the value. */
    public abstract String getTypeofString();

    public boolean isPrimitive()
    {
        return true;
    }

    public boolean isBooleanValue()
    {
        return getTypeOf() == EStypeBoolean;
    }

    public boolean isNumberValue()
    {
        return getTypeOf() == EStypeNumber;
    }

    public boolean isStringValue()
    {
        return getTypeOf() == EStypeString;
    }

    /** The value converted to a boolean as a script condition does. */
    public abstract boolean booleanValue() throws EcmaScriptException;

    /** The value converted to a number as the script does. */
    public abstract double doubleValue() throws EcmaScriptException;

    /** The value converted to a 32 bit integer as the script's bit operators do. */
    public int toInt32() throws EcmaScriptException
    {
        double d = doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return 0;
        }
        return (int) (long) d;
    }

    /** The value as a Java object: String, Double, Boolean, null, or a wrapped/script object. */
    public abstract Object toJavaObject();

    /** The value as a script string. */
    public ESValue toESString() throws EcmaScriptException
    {
        return new ESString(toString());
    }

    /** The value as a script number. */
    public ESValue toESNumber() throws EcmaScriptException
    {
        return new ESNumber(doubleValue());
    }

    /** The value as a script boolean. */
    public ESValue toESBoolean() throws EcmaScriptException
    {
        return ESBoolean.makeBoolean(booleanValue());
    }

    /** The value as an object; primitives are boxed in the evaluator's global object. */
    public ESObject toESObject(Evaluator evaluator) throws EcmaScriptException
    {
        return evaluator.toESObject(this);
    }

    /** A description for debugging. */
    public String toDetailString()
    {
        return getTypeofString() + ":" + toString();
    }
}
