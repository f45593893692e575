/*
 * Backs document.close. When the document found through Write.getDocument holds written data, the
 * interpreter's handleRewrites is run.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;

/**
 * document.close(): ends writing; the text written since document.open replaces the content of the
 * document, through the interpreter's handler.
 */
public class DocClose extends BuiltinFunctionObject
{

    public DocClose(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "close", 0);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) getEvaluator();
        ECMADocument document = Write.getDocument(thisObject, interpreter);
        // This is skipped for the document the interpreter is currently loading while loading is
        // in progress; for any other document, or the same one once loading is over,
        // handleRewrites runs at once.
        if (document != null && document.hasData() && !(interpreter.isLoading() && document == interpreter.currentDocument))
        {
            try
            {
                interpreter.handleRewrites();
            }
            catch (InterruptedException e)
            {
                // A thread interruption is rethrown as the script engine's interrupt exception,
                // keeping the cause.
                throw new FESI.Exceptions.EcmaScriptInterruptedException(e);
            }
        }
        return ESUndefined.theUndefined;
    }
}
