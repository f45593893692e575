// Stand-in: replaces FESI.Data.GlobalObjectFactory of the customised FESI EcmaScript interpreter
// (no registry serves it). Written from the callers (ECMAInterpreter passes one to Evaluator and
// to GlobalObject.makeGlobalObject).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Makes the global object of an evaluator, so that an application can use its own subclass of
 * GlobalObject (for example a browser window). GlobalObject.makeGlobalObject calls it and then
 * gives the new object the standard objects (Object, Array, Math, ...).
 */
public interface GlobalObjectFactory
{
    /**
     * A new, still empty global object.
     *
     * @param objectPrototype the prototype to pass to the GlobalObject constructor
     * @param evaluator the evaluator the object belongs to
     */
    GlobalObject newGlobalObject(ESObject objectPrototype, Evaluator evaluator) throws EcmaScriptException;
}
