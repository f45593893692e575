/*
 * A removeBehavior function shared by all elements. It acts on the element it is called on and
 * returns a boolean saying whether it could.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESBoolean;

/**
 * element.removeBehavior(id) of Internet Explorer: takes the behaviors of the element off again.
 */
public class RemoveBehavior extends BuiltinFunctionObject
{
    public RemoveBehavior(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "removeBehavior", 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // When called on anything but a tag, it removes nothing and returns false.
        if (!(thisObject instanceof ECMATag))
            return ESBoolean.makeBoolean(false);
        HTCBehaviors.removeBehaviors(thisObject);
        return ESBoolean.makeBoolean(true);
    }
}
