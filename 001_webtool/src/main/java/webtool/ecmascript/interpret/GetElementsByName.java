/*
 * Collects every element of the document's all collection whose name attribute equals the
 * argument, keeps them in index order, and wraps them in an ECMANodeList.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.Vector;

/**
 * document.getElementsByName(name): the elements whose name attribute is the given one, in document
 * order.
 */
public class GetElementsByName extends BuiltinFunctionObject
{

    public GetElementsByName(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "getElementsByName", 1);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        ECMADocument document = Write.getDocument(thisObject, (ECMAInterpreter) getEvaluator());
        Vector<ESValue> found = new Vector<ESValue>();
        // Without a document or an argument the loop is skipped, so the result is an empty list,
        // never null, unlike getElementById.
        if (document != null && arguments.length > 0)
        {
            String name = arguments[0].toString();
            ESObject all = document.getAll();
            int length = ECMAUtil.getArrayLength(all);
            for (int i = 0; i < length; i++)
            {
                ESValue element = all.getProperty(i);
                // Matching is exact and case-sensitive. Tags without a name attribute never match,
                // because equals returns false for a null value.
                if (element instanceof ECMATag && name.equals(((ECMATag) element).tag.tokenValue("name")))
                    found.add(element);
            }
        }
        return new ECMANodeList((ECMAInterpreter) getEvaluator(), found);
    }
}
