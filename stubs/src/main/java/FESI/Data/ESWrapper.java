// Stand-in: replaces FESI.Data.ESWrapper of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers; Rhino's Java access does the work.
package FESI.Data;

import FESI.Interpreter.Evaluator;

import org.mozilla.javascript.Scriptable;

/**
 * A Java object seen by scripts: its public fields, methods and bean properties.
 */
public class ESWrapper extends ESObject
{
    private final Object javaObject;

    public ESWrapper(Object javaObject, Evaluator evaluator)
    {
        super(null, evaluator);
        this.javaObject = javaObject;
        this.peer = RhinoValues.wrapJava(javaObject, evaluator);
    }

    ESWrapper(Object javaObject, Evaluator evaluator, Scriptable peer)
    {
        super(null, evaluator);
        this.javaObject = javaObject;
        this.peer = peer;
    }

    /** The wrapped Java object. */
    public Object getJavaObject()
    {
        return javaObject;
    }

    public Object toJavaObject()
    {
        return javaObject;
    }

    public String getESClassName()
    {
        return "JavaObject";
    }

    public String toString()
    {
        return String.valueOf(javaObject);
    }

    public boolean equals(Object o)
    {
        return o instanceof ESWrapper && ((ESWrapper) o).javaObject == javaObject;
    }

    public int hashCode()
    {
        return System.identityHashCode(javaObject);
    }
}
