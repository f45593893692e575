/*
 * Script function that sends the interpreter's current document to the home page shared in
 * HTCBehaviors.homePage. It returns undefined in every case.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESUndefined;
import FESI.Exceptions.EcmaScriptInterruptedException;

/**
 * element.navigateHomePage() of the homePage behavior: the current document goes to the home page
 * that setHomePage set, if any.
 */
public class NavigateHomePage extends BuiltinFunctionObject
{
    public NavigateHomePage(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "navigateHomePage", 0);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMAInterpreter interpreter = (ECMAInterpreter) getEvaluator();
        ECMADocument document = interpreter.currentDocument;
        // When no home page has been set, or there is no current document, the call does nothing.
        if (HTCBehaviors.homePage != null && document != null)
        {
            try
            {
                document.setURL(HTCBehaviors.homePage, false);
            }
            catch (InterruptedException e)
            {
                // setURL may be interrupted. Wrapping the InterruptedException lets it pass
                // through the script engine, since callFunction only declares EcmaScriptException.
                throw new EcmaScriptInterruptedException(e);
            }
        }
        return ESUndefined.theUndefined;
    }
}
