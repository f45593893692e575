package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.Vector;

/**
 * The getElementsByTagName function: it searches the object it is called on, when that can be
 * searched, otherwise the object it was made for.
 */
public class GetElementsByTagName extends BuiltinFunctionObject
{
    private static final String NL_NAME = "getElementsByTagName";
    private static final String NL_ALL = "*";

    private final NodeProvider provider;

    public GetElementsByTagName(ECMAInterpreter evaluator, NodeProvider provider)
    {
        super(evaluator.getFunctionPrototype(), evaluator, NL_NAME, 1);
        this.provider = provider;
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        String tagName = (arguments.length > 0) ? arguments[0].toString() : NL_ALL;
        NodeProvider target = (thisObject instanceof NodeProvider) ? (NodeProvider) thisObject : provider;
        if (target == null)
            return new ECMANodeList((ECMAInterpreter) getEvaluator(), new Vector());
        return target.getElementsByTagName(tagName);
    }
}
