package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;

/**
 * element.setHomePage(url) of the homePage behavior: makes the address the home page (the user
 * is taken to agree).
 */
public class SetHomePage extends BuiltinFunctionObject
{
    public SetHomePage(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "setHomePage", 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        if (arguments.length > 0)
            HTCBehaviors.homePage = arguments[0].toString();
        return ESUndefined.theUndefined;
    }
}
