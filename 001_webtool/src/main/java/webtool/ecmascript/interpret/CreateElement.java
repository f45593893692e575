/*
 * Backs document.createElement as a built-in function. It finds the document the call is made on
 * through Write.getDocument and lets that document build the element from the first argument,
 * turned into a string.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESNull;

/**
 * document.createElement(tagName): a new element, not yet in the document.
 */
public class CreateElement extends BuiltinFunctionObject
{

    public CreateElement(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "createElement", 1);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMADocument document = Write.getDocument(thisObject, (ECMAInterpreter) getEvaluator());
        // A call without a tag name, or on an object that yields no document, gives null instead
        // of throwing a script error.
        if (document == null || arguments.length < 1)
            return ESNull.theNull;
        return document.createElement(arguments[0].toString(), true);
    }
}
