// Stand-in: replaces FESI.Data.ESLoader of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers: conversions between Java values and script values.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Converts Java values to script values, and checks script arguments against Java parameters.
 */
public final class ESLoader
{
    private ESLoader()
    {
    }

    /**
     * The script value for a Java value: null, strings, characters, numbers and booleans become
     * primitives, script values stay, arrays and other objects are wrapped.
     */
    public static ESValue normalizeValue(Object obj, Evaluator evaluator) throws EcmaScriptException
    {
        if (obj == null) {
            return ESNull.theNull;
        }
        if (obj instanceof ESValue) {
            return (ESValue) obj;
        }
        if (obj instanceof JSWrapper) {
            return ((JSWrapper) obj).getESObject();
        }
        if (obj instanceof String || obj instanceof Character) {
            return new ESString(obj.toString());
        }
        if (obj instanceof Number) {
            return new ESNumber(((Number) obj).doubleValue());
        }
        if (obj instanceof Boolean) {
            return ESBoolean.makeBoolean(((Boolean) obj).booleanValue());
        }
        if (obj.getClass().isArray()) {
            return new ESArrayWrapper(obj, evaluator);
        }
        return new ESWrapper(obj, evaluator);
    }

    /**
     * How well the values fit the parameter types. Per value: an exact type 0, a number to
     * another numeric type 1, a subtype 1, a one-character string to char 2, anything to String
     * 3; null fits any non-primitive type. The total is the distance, or -1 if one does not fit.
     */
    public static CompatibilityDescriptor areParametersCompatible(Class[] paramTypes, Object[] params)
    {
        if (paramTypes.length != params.length) {
            return new CompatibilityDescriptor(-1, null);
        }
        Object[] converted = new Object[params.length];
        int total = 0;
        for (int i = 0; i < params.length; i++) {
            Class<?> t = paramTypes[i];
            Object v = params[i];
            if (v instanceof ESWrapper) {
                v = ((ESWrapper) v).getJavaObject();
            }
            int d;
            if (v == null) {
                d = t.isPrimitive() ? -1 : 0;
                converted[i] = null;
            } else if (box(t).isInstance(v)) {
                d = box(t) == v.getClass() ? 0 : 1;
                converted[i] = v;
            } else if (v instanceof Number && isNumeric(t)) {
                d = 1;
                converted[i] = toNumber((Number) v, box(t));
            } else if ((t == char.class || t == Character.class) && v instanceof String && ((String) v).length() == 1) {
                d = 2;
                converted[i] = Character.valueOf(((String) v).charAt(0));
            } else if (t == String.class) {
                d = 3;
                converted[i] = v.toString();
            } else {
                d = -1;
            }
            if (d < 0) {
                return new CompatibilityDescriptor(-1, null);
            }
            total += d;
        }
        return new CompatibilityDescriptor(total, converted);
    }

    private static boolean isNumeric(Class<?> t)
    {
        Class<?> b = box(t);
        return Number.class.isAssignableFrom(b) && b != Number.class || b == Number.class;
    }

    private static Object toNumber(Number n, Class<?> b)
    {
        if (b == Integer.class) {
            return Integer.valueOf(n.intValue());
        }
        if (b == Long.class) {
            return Long.valueOf(n.longValue());
        }
        if (b == Short.class) {
            return Short.valueOf(n.shortValue());
        }
        if (b == Byte.class) {
            return Byte.valueOf(n.byteValue());
        }
        if (b == Float.class) {
            return Float.valueOf(n.floatValue());
        }
        if (b == Double.class) {
            return Double.valueOf(n.doubleValue());
        }
        return n;
    }

    private static Class<?> box(Class<?> t)
    {
        if (!t.isPrimitive()) {
            return t;
        }
        if (t == int.class) {
            return Integer.class;
        }
        if (t == long.class) {
            return Long.class;
        }
        if (t == double.class) {
            return Double.class;
        }
        if (t == float.class) {
            return Float.class;
        }
        if (t == short.class) {
            return Short.class;
        }
        if (t == byte.class) {
            return Byte.class;
        }
        if (t == char.class) {
            return Character.class;
        }
        if (t == boolean.class) {
            return Boolean.class;
        }
        return Void.class;
    }
}
