// Stand-in: replaces FESI.Data.FunctionPrototype of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * A script function. Scripts call it through callFunction and construct with doConstruct;
 * subclasses supply the behaviour.
 */
public class FunctionPrototype extends ESObject
{
    private final String functionName;

    private final int length;

    public FunctionPrototype(ESObject prototype, Evaluator evaluator)
    {
        this(prototype, evaluator, "anonymous", 0);
    }

    public FunctionPrototype(ESObject prototype, Evaluator evaluator, String functionName, int length)
    {
        super(prototype, evaluator);
        this.functionName = functionName;
        this.length = length;
    }

    public String getESClassName()
    {
        return "Function";
    }

    public String getTypeofString()
    {
        return "function";
    }

    /** The name the function was declared with. */
    public String getFunctionName()
    {
        return functionName;
    }

    /** The number of declared parameters (the length property). */
    public int getLengthProperty()
    {
        return length;
    }

    public ESValue getProperty(String name, int hash) throws EcmaScriptException
    {
        if (peer == null && "length".equals(name) && getOwnProperty(name) == null) {
            return new ESNumber(getLengthProperty());
        }
        return super.getProperty(name, hash);
    }

    /**
     * Calls the function with thisObject as this (null means the global object). This base
     * class has no body to run.
     */
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        throw new EcmaScriptException("'" + getFunctionName() + "' cannot be called");
    }

    /**
     * Runs the function as a constructor (new F(...)): makes an object whose prototype is the
     * function's prototype property and calls the function on it; an object result replaces it.
     */
    public ESValue doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ESValue proto = getProperty("prototype", "prototype".hashCode());
        ESObject obj = new ObjectPrototype(proto instanceof ESObject ? (ESObject) proto : evaluator.getObjectPrototype(),
            evaluator);
        ESValue r = callFunction(obj, arguments);
        return r instanceof ESObject ? r : obj;
    }

    public String toString()
    {
        return "function " + getFunctionName() + "() { [native code] }";
    }
}
