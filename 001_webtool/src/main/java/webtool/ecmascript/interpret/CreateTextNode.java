/*
 * Backs createTextNode by building a bare ECMANode with no parent. It then sets the properties a
 * W3C text node carries: nodeType 3, nodeName "#text", and the text as both data and nodeValue.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/**
 * document.createTextNode(text): a new text node (nodeType 3), not yet in the document.
 */
public class CreateTextNode extends BuiltinFunctionObject
{
    private static final String NL_NAME = "createTextNode";

    public CreateTextNode(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, NL_NAME, 1);
    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // Without an argument the node holds the empty string, so its length becomes 0.
        String text = (arguments.length > 0) ? arguments[0].toString() : "";
        ECMANode node = new ECMANode((ECMAInterpreter) getEvaluator(), null);
        node.putProperty("nodeType", new ESNumber(3), "nodeType".hashCode());
        node.putProperty("nodeName", new ESString("#text"), "nodeName".hashCode());
        node.putProperty("data", new ESString(text), "data".hashCode());
        node.putProperty("nodeValue", new ESString(text), "nodeValue".hashCode());
        // length counts the UTF-16 code units of the text, so "abc" gives 3.
        node.putProperty("length", new ESNumber(text.length()), "length".hashCode());
        return node;
    }
}
