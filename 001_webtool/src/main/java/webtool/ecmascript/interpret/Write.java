package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;

/**
 * document.write(text, ...): the texts, one after another, go into the document.
 */
public class Write extends BuiltinFunctionObject
{

    public Write(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "write", 1);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMADocument document = getDocument(thisObject, (ECMAInterpreter) getEvaluator());
        if (document != null)
            document.write(join(arguments));
        return ESUndefined.theUndefined;
    }

    /**
     * @return the document the function is called on, else the document being loaded
     */
    static ECMADocument getDocument(ESObject thisObject, ECMAInterpreter interpreter)
    {
        if (thisObject instanceof ECMADocument)
            return (ECMADocument) thisObject;
        return interpreter.currentDocument;
    }

    /**
     * @return the texts of the arguments, one after another
     */
    static String join(ESValue[] arguments)
    {
        StringBuilder buf = new StringBuilder();
        for (ESValue argument : arguments)
            buf.append(argument.toString());
        return buf.toString();
    }
}
