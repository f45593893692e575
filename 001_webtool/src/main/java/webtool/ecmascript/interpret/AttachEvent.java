/*
 * Script function that adds a handler to an element's event property without dropping the one
 * already there. The event name is lowercased and used as the property name. A first handler is
 * stored directly. A second one wraps both in a HandlerChain, and later ones are appended to that
 * chain.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;

import java.util.Vector;

/**
 * element.attachEvent(name, function) of Internet Explorer: the function becomes a handler of
 * the event (such as "onclick"), after the handlers the element has already.
 */
public class AttachEvent extends BuiltinFunctionObject
{
    private static final String NL_NAME = "attachEvent";

    /**
     * Calls several handlers of one event in turn; the result is the last one's.
     */
    static class HandlerChain extends BuiltinFunctionObject
    {
        /**
         * Handlers in the order they were attached; AttachEvent appends to this list after the
         * chain is stored, so its contents change while it is installed.
         */
        final Vector<ESValue> handlers = new Vector<ESValue>();

        HandlerChain(ECMAInterpreter interpreter, String event)
        {
            super(interpreter.getFunctionPrototype(), interpreter, event, 0);
        }

        public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
        {
            ESValue result = ESUndefined.theUndefined;
            // Iterates a copy so that a handler which attaches another during the call cannot
            // break the loop; the new handler runs only on the next call. Entries that are not
            // functions are skipped and leave the result unchanged.
            for (ESValue handler : new Vector<ESValue>(handlers))
                if (handler instanceof FunctionPrototype)
                    result = ((FunctionPrototype) handler).callFunction(thisObject, arguments);
            return result;
        }
    }

    public AttachEvent(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, NL_NAME, 2);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // Without a receiver, an event name and a function, nothing is attached and false is
        // returned.
        if (thisObject == null || arguments.length < 2 || !(arguments[1] instanceof FunctionPrototype))
            return ESBoolean.makeBoolean(false);
        // Lowercasing makes "onClick" and "onclick" the same property: attachEvent("onClick", f)
        // reads and sets "onclick".
        String event = arguments[0].toString().toLowerCase();
        ESValue old = thisObject.getProperty(event, event.hashCode());
        // A chain that is already installed is extended in place, so the property need not be
        // written again.
        if (old instanceof HandlerChain)
        {
            ((HandlerChain) old).handlers.add(arguments[1]);
        }
        else if (old instanceof FunctionPrototype)
        {
            // An existing plain handler becomes the first entry of a new chain, so it still runs,
            // and before the new one; the chain then replaces it as a hidden property.
            HandlerChain chain = new HandlerChain((ECMAInterpreter) getEvaluator(), event);
            chain.handlers.add(old);
            chain.handlers.add(arguments[1]);
            thisObject.putHiddenProperty(event, chain);
        }
        else
        {
            // With no function there yet (undefined or some other value), the new function is
            // stored as it is, and no chain exists until a second one is attached.
            thisObject.putHiddenProperty(event, arguments[1]);
        }
        return ESBoolean.makeBoolean(true);
    }
}
