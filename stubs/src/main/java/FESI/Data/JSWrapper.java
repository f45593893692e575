// Stand-in: replaces FESI.Data.JSWrapper of the FESI EcmaScript interpreter (no registry serves
// it). Written from the callers.
package FESI.Data;

import FESI.Interpreter.Evaluator;

/**
 * A script object handed to Java code.
 */
public class JSWrapper
{
    private final ESObject object;

    private final Evaluator evaluator;

    public JSWrapper(ESObject object, Evaluator evaluator)
    {
        this.object = object;
        this.evaluator = evaluator;
    }

    /** The wrapped script object. */
    public ESObject getESObject()
    {
        return object;
    }

    public Evaluator getEvaluator()
    {
        return evaluator;
    }

    public String toString()
    {
        return object.toString();
    }
}
