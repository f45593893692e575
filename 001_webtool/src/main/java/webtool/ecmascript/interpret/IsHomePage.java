package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESBoolean;

/**
 * element.isHomePage(url) of the homePage behavior: whether the address is the home page that
 * setHomePage set.
 */
public class IsHomePage extends BuiltinFunctionObject
{
    public IsHomePage(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "isHomePage", 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        String url = (arguments.length > 0) ? arguments[0].toString() : null;
        return ESBoolean.makeBoolean(url != null && url.equals(HTCBehaviors.homePage));
    }
}
