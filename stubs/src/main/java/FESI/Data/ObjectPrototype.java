// Stand-in: replaces FESI.Data.ObjectPrototype of the FESI EcmaScript interpreter (no registry
// serves it). Written from the callers.
package FESI.Data;

import FESI.Interpreter.Evaluator;

/**
 * A plain script object, as made by "{}" or "new Object()" (arrays and functions have their own
 * classes).
 */
public class ObjectPrototype extends ESObject
{
    public ObjectPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }
}
