package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * The transformNode function of an XML DOM object (new ActiveXObject("Microsoft.XMLDOM")):
 * transformNode(stylesheet): the text that an XSL style sheet, itself an XML DOM object, makes
 * of the document.
 */
class XMLDOMObjectTransformNode extends BuiltinFunctionObject
{
    private static final String NL_NOT_XML_DOM = ": not an XML DOM object";

    XMLDOMObjectTransformNode(String name, Evaluator evaluator, FunctionPrototype functionPrototype)
    {
        super(functionPrototype, evaluator, name, 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        if (!(thisObject instanceof XMLDOMObject))
            throw new EcmaScriptException(getFunctionName() + NL_NOT_XML_DOM);
        return ((XMLDOMObject) thisObject).transformNode(arguments);
    }
}
