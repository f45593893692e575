package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * The load function of an XML DOM object (new ActiveXObject("Microsoft.XMLDOM")): load(url):
 * reads and parses an XML document from a URL; true when that worked.
 */
class XMLDOMObjectLoad extends BuiltinFunctionObject
{
    private static final String NL_NOT_XML_DOM = ": not an XML DOM object";

    XMLDOMObjectLoad(String name, Evaluator evaluator, FunctionPrototype functionPrototype)
    {
        super(functionPrototype, evaluator, name, 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        if (!(thisObject instanceof XMLDOMObject))
            throw new EcmaScriptException(getFunctionName() + NL_NOT_XML_DOM);
        return ((XMLDOMObject) thisObject).load(arguments);
    }
}
