package webtool.ecmascript.interpret;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.Collection;

/**
 * An array of the browser emulation, such as document.images or a tag's children.
 */
public class ECMAArray extends ArrayPrototype implements ECMAConstants
{
    public ECMAArray(ECMAInterpreter evaluator)
    {
        super(evaluator.getArrayPrototype(), evaluator);
    }

    /**
     * @param elements - the elements, as ESValues, in order
     */
    public ECMAArray(ECMAInterpreter evaluator, Collection<? extends ESValue> elements) throws EcmaScriptException
    {
        this(evaluator);
        for (ESValue element : elements)
            addElement(element);
    }
}
