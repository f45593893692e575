// Stand-in: replaces FESI.Data.ObjectObject of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * The constructor Object: calling it or constructing with it makes a new empty object.
 */
public class ObjectObject extends FunctionPrototype
{
    public ObjectObject(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator, "Object", 1);
    }

    /** A new empty object of the evaluator. */
    public static ESObject createObject(Evaluator evaluator)
    {
        return new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
    }

    /** Object(value): the value as an object, or a new empty object for null/undefined. */
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        if (arguments.length > 0 && arguments[0] != ESNull.theNull && arguments[0] != ESUndefined.theUndefined) {
            return arguments[0].toESObject(evaluator);
        }
        return createObject(evaluator);
    }

    public ESValue doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        return callFunction(thisObject, arguments);
    }
}
