/*
 * Finds an element by id by scanning the document's all collection in index order and comparing
 * each tag's id attribute with the argument.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import FESI.Data.ESNull;

/**
 * document.getElementById(id): the first element, in document order, whose id is the given one;
 * null when there is none.
 */
public class GetElementById extends BuiltinFunctionObject
{

    public GetElementById(ECMAInterpreter evaluator)
    {
        super(evaluator.getFunctionPrototype(), evaluator, "getElementById", 1);

    }

    public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
    {
        // The document comes from the object the function is called on, through Write.getDocument.
        // Without a document, or without an argument, the result is null.
        ECMADocument document = Write.getDocument(thisObject, (ECMAInterpreter) getEvaluator());
        if (document == null || arguments.length < 1)
            return ESNull.theNull;
        String id = arguments[0].toString();
        ESObject all = document.getAll();
        int length = ECMAUtil.getArrayLength(all);
        for (int i = 0; i < length; i++)
        {
            ESValue element = all.getProperty(i);
            // The comparison is exact and case-sensitive, and a tag without an id never matches.
            // If two tags have id="x", the one at the lower index wins.
            if (element instanceof ECMATag && id.equals(((ECMATag) element).tag.tokenValue("id")))
                return element;
        }
        return ESNull.theNull;
    }
}
