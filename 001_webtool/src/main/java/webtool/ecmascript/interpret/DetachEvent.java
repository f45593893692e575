/*
 * Backs detachEvent. The property named by the lower-cased event name holds either the handler
 * function itself or an AttachEvent.HandlerChain, and both shapes are handled.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * element.detachEvent(name, function) of Internet Explorer: takes a handler that attachEvent
 * added away again.
 */
public class DetachEvent extends BuiltinFunctionObject
{
    private static final String NL_NAME = "detachEvent";

    public DetachEvent(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, NL_NAME, 2);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        if (thisObject == null || arguments.length < 2)
            return ESUndefined.theUndefined;
        String event = arguments[0].toString().toLowerCase();
        ESValue old = thisObject.getProperty(event, event.hashCode());
        // The comparison is by identity, so only the very function object that was attached
        // matches, not another function with the same code.
        if (old == arguments[1])
        {
            thisObject.deleteProperty(event, event.hashCode());
        }
        else if (old instanceof AttachEvent.HandlerChain)
        {
            AttachEvent.HandlerChain chain = (AttachEvent.HandlerChain) old;
            chain.handlers.remove(arguments[1]);
            // When the chain's last handler is removed, the property is deleted so no empty chain
            // remains on the element.
            if (chain.handlers.isEmpty())
                thisObject.deleteProperty(event, event.hashCode());
        }
        return ESUndefined.theUndefined;
    }
}
