package webtool.ecmascript.interpret;

import FESI.Data.ESObject;
import FESI.Data.GlobalObject;
import FESI.Data.GlobalObjectFactory;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Makes the global objects of the browser emulation: each one is a window.
 */
public class ECMAFactory implements GlobalObjectFactory
{
    public GlobalObject newGlobalObject(ESObject objectPrototype, Evaluator evaluator) throws EcmaScriptException
    {
        return new ECMAWindow(objectPrototype, evaluator);
    }
}
