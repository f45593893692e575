// Stand-in: replaces FESI.Data.BuiltinFunctionObject of the FESI EcmaScript interpreter (no
// registry serves it). Written from the callers.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * A function written in Java: subclasses implement callFunction (and doConstruct when the
 * function is a constructor).
 */
public abstract class BuiltinFunctionObject extends FunctionPrototype
{
    /**
     * @param functionPrototype the prototype of functions, Evaluator.getFunctionPrototype()
     * @param functionName the name scripts see
     * @param length the number of declared parameters
     */
    public BuiltinFunctionObject(ESObject functionPrototype, Evaluator evaluator, String functionName, int length)
    {
        super(functionPrototype, evaluator, functionName, length);
    }

    public abstract ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException;
}
