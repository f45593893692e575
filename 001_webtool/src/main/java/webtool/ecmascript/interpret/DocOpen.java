package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;

/**
 * document.open(): starts writing a new content for the document; what scripts write next replaces
 * the document when it is closed.
 */
public class DocOpen extends BuiltinFunctionObject
{

    public DocOpen(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "open", 0);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMADocument document = Write.getDocument(thisObject, (ECMAInterpreter) getEvaluator());
        if (document == null)
            return ESUndefined.theUndefined;
        document.DocumentOutput = null;
        return document;
    }
}
