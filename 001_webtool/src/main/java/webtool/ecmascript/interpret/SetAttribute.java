/*
 * Implements setAttribute for script elements. It writes the attribute into the underlying tag
 * first and then mirrors it as a string property, so the tag and the script object agree.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESString;
import FESI.Data.ESUndefined;

/**
 * element.setAttribute(name, value): sets an attribute in the element's tag, and the property of
 * the same name.
 */
public class SetAttribute extends BuiltinFunctionObject
{

    public SetAttribute(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "setAttribute", 2);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // A non-element receiver or fewer than two arguments returns undefined without any error.
        if (!(thisObject instanceof ECMATag) || arguments.length < 2)
            return ESUndefined.theUndefined;
        ECMATag element = (ECMATag) thisObject;
        String name = arguments[0].toString();
        String value = arguments[1].toString();
        try
        {
            element.tag.setAttribute(name, value);
        }
        catch (IllegalArgumentException e)
        {
            // If the tag rejects the name or value, a script error is raised and the property is
            // left as it was.
            throw new EcmaScriptException(e.getMessage());
        }
        element.putProperty(name, new ESString(value), name.hashCode());
        return ESUndefined.theUndefined;
    }
}
