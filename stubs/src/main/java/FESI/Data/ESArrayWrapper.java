// Stand-in: replaces FESI.Data.ESArrayWrapper of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers; Rhino's Java access does the work.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import java.lang.reflect.Array;

import org.mozilla.javascript.Scriptable;

/**
 * A Java array seen by scripts: indexed elements and length.
 */
public class ESArrayWrapper extends ESObject
{
    private final Object javaArray;

    public ESArrayWrapper(Object javaArray, Evaluator evaluator) throws EcmaScriptException
    {
        super(null, evaluator);
        if (javaArray == null || !javaArray.getClass().isArray()) {
            throw new EcmaScriptException("Not a Java array: " + javaArray);
        }
        this.javaArray = javaArray;
        this.peer = RhinoValues.wrapJava(javaArray, evaluator);
    }

    ESArrayWrapper(Object javaArray, Evaluator evaluator, Scriptable peer)
    {
        super(null, evaluator);
        this.javaArray = javaArray;
        this.peer = peer;
    }

    /** The number of elements. */
    public int size()
    {
        return Array.getLength(javaArray);
    }

    public Object toJavaObject()
    {
        return javaArray;
    }

    public String getESClassName()
    {
        return "JavaArray";
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Array.get(javaArray, i));
        }
        return sb.toString();
    }
}
