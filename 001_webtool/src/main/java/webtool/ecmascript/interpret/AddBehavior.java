/*
 * Script function that attaches a behavior, named by its first argument as text, to the element it
 * is called on, answering 1 after attaching and 0 when nothing is attached.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptInterruptedException;

import FESI.Data.ESNumber;

/**
 * element.addBehavior(url) of Internet Explorer: attaches a behavior (see HTCBehaviors); the
 * result is an id for removeBehavior.
 */
public class AddBehavior extends BuiltinFunctionObject
{
    public AddBehavior(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "addBehavior", 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // A call on anything but an element, or with no argument, attaches nothing and answers 0
        // rather than throwing.
        if (!(thisObject instanceof ECMATag) || arguments.length < 1)
            return new ESNumber(0);
        try
        {
            HTCBehaviors.addBehavior((ECMATag) thisObject, arguments[0].toString());
        }
        catch (InterruptedException e)
        {
            // callFunction may only throw EcmaScriptException, so an interruption is rethrown in
            // the interpreter's interrupted form to stop the script instead of being lost.
            throw new EcmaScriptInterruptedException(e);
        }
        return new ESNumber(1);
    }
}
