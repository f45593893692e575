/*
 * A removeAttribute function bound to one element, which hands the work to the static
 * ECMATag.removeAttribute.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;

/**
 * element.removeAttribute(name), for one element.
 */
public class RemoveAttribute extends BuiltinFunctionObject
{
    private final ECMATag element;

    public RemoveAttribute(ECMAInterpreter evaluator, ECMATag element)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "removeAttribute", 1);
        this.element = element;
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // When the function is called on a tag, it acts on that tag. Otherwise it acts on the
        // bound element, and if there is none it returns undefined.
        ECMATag target = (thisObject instanceof ECMATag) ? (ECMATag) thisObject : element;
        if (target == null)
            return ESUndefined.theUndefined;
        return ECMATag.removeAttribute(target, arguments);
    }
}
