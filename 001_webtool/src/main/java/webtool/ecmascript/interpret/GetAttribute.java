package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESNull;

/**
 * element.getAttribute(name): the value of an attribute of the element's tag, null when the tag
 * lacks it.
 */
public class GetAttribute extends BuiltinFunctionObject
{

    public GetAttribute(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "getAttribute", 1);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        if (!(thisObject instanceof ECMATag) || arguments.length < 1)
            return ESNull.theNull;
        return ((ECMATag) thisObject).getAttribute(arguments[0].toString());
    }
}
