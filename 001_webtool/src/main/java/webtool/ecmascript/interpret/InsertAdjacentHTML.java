/*
 * Implements insertAdjacentHTML by joining strings. It reads the element's innerHTML or outerHTML
 * property, puts the new markup before or after that text, and writes the property back, so the
 * effect is whatever assigning that property does on the element.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * element.insertAdjacentHTML(where, html) of Internet Explorer: inserts markup before the
 * element ("beforeBegin"), at the start or end of its content ("afterBegin", "beforeEnd"), or
 * after it ("afterEnd"), through its innerHTML and outerHTML.
 */
public class InsertAdjacentHTML extends BuiltinFunctionObject
{
    private static final String NL_NAME = "insertAdjacentHTML";
    private static final String NL_INNER = "innerHTML";
    private static final String NL_OUTER = "outerHTML";

    public InsertAdjacentHTML(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, NL_NAME, 2);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // A call on a non-element, or with fewer than two arguments, does nothing and returns
        // undefined.
        if (!(thisObject instanceof ECMATag) || arguments.length < 2)
            return ESUndefined.theUndefined;
        ECMATag element = (ECMATag) thisObject;
        String where = arguments[0].toString();
        String html = arguments[1].toString();
        // Position names match without regard to case, so "beforeend" works too. Any other name
        // falls through every branch and changes nothing.
        if (where.equalsIgnoreCase("afterBegin"))
        {
            String inner = element.getProperty(NL_INNER, NL_INNER.hashCode()).toString();
            // Example: innerHTML "<b>x</b>" with html "<i>y</i>" becomes "<i>y</i><b>x</b>".
            element.putProperty(NL_INNER, new ESString(html + inner), NL_INNER.hashCode());
        }
        else if (where.equalsIgnoreCase("beforeEnd"))
        {
            String inner = element.getProperty(NL_INNER, NL_INNER.hashCode()).toString();
            element.putProperty(NL_INNER, new ESString(inner + html), NL_INNER.hashCode());
        }
        else if (where.equalsIgnoreCase("beforeBegin"))
        {
            String outer = element.getProperty(NL_OUTER, NL_OUTER.hashCode()).toString();
            // The outside positions go through outerHTML. Putting the markup in front of the
            // element's own outer text places it before the element.
            element.putProperty(NL_OUTER, new ESString(html + outer), NL_OUTER.hashCode());
        }
        else if (where.equalsIgnoreCase("afterEnd"))
        {
            String outer = element.getProperty(NL_OUTER, NL_OUTER.hashCode()).toString();
            element.putProperty(NL_OUTER, new ESString(outer + html), NL_OUTER.hashCode());
        }
        return ESUndefined.theUndefined;
    }
}
