package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * A browser function that has no effect in the emulation (focus, blur, print, moveBy, ...):
 * scripts may call it, and it returns undefined.
 */
public class FunctionStub extends BuiltinFunctionObject
{
    public FunctionStub(ECMAInterpreter evaluator, String name)
    {
        super(evaluator.getFunctionPrototype(), evaluator, name, 0);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        return ESUndefined.theUndefined;
    }
}
