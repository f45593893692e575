// Stand-in: replaces FESI.Data.ArrayPrototype of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * A script array: elements under the names "0", "1", ... and a length one past the highest.
 */
public class ArrayPrototype extends ESObject
{
    private static final String LENGTH = "length";

    /** The length of an array made in Java. */
    private int length;

    public ArrayPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }

    public String getESClassName()
    {
        return "Array";
    }

    /** The number of elements (the length property). */
    public int size()
    {
        if (peer != null) {
            try {
                return getProperty(LENGTH, LENGTH.hashCode()).toInt32();
            } catch (EcmaScriptException e) {
                return 0;
            }
        }
        return length;
    }

    /** Changes the length; elements at or past it are removed. */
    public void setSize(int size) throws EcmaScriptException
    {
        putProperty(LENGTH, new ESNumber(size), LENGTH.hashCode());
    }

    public ESValue getProperty(String name, int hash) throws EcmaScriptException
    {
        if (peer == null && LENGTH.equals(name)) {
            return new ESNumber(length);
        }
        return super.getProperty(name, hash);
    }

    public boolean hasProperty(String name, int hash) throws EcmaScriptException
    {
        return (peer == null && LENGTH.equals(name)) || super.hasProperty(name, hash);
    }

    public void putProperty(String name, ESValue value, int hash) throws EcmaScriptException
    {
        if (peer != null) {
            super.putProperty(name, value, hash);
            return;
        }
        if (LENGTH.equals(name)) {
            int newLength = value.toInt32();
            for (int i = newLength; i < length; i++) {
                String n = Integer.toString(i);
                super.deleteProperty(n, n.hashCode());
            }
            length = Math.max(newLength, 0);
            return;
        }
        super.putProperty(name, value, hash);
        int idx = RhinoValues.arrayIndex(name);
        if (idx >= length) {
            length = idx + 1;
        }
    }

    /** Adds an element at the end. */
    public void addElement(ESValue value) throws EcmaScriptException
    {
        putProperty(size(), value);
    }
}
