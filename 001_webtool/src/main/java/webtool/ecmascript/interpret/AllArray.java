package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.util.Vector;

import com.ellelia.html.BeginAnchor;

/**
 * The all collection of Internet Explorer (document.all, element.all): the elements in
 * document order, with their names and ids as properties, and the functions item(nameOrIndex)
 * and tags(tagName).
 */
public class AllArray extends ECMAArray
{
    private static final String NL_ITEM = "item";
    private static final String NL_TAGS = "tags";

    public AllArray(ECMAInterpreter evaluator) throws EcmaScriptException
    {
        super(evaluator);
        putHiddenProperty(NL_ITEM, new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, NL_ITEM, 1)
        {
            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                if (arguments.length < 1)
                    return ESNull.theNull;
                return item(arguments[0]);
            }
        });
        putHiddenProperty(NL_TAGS, new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, NL_TAGS, 1)
        {
            public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
            {
                String name = (arguments.length > 0) ? arguments[0].toString() : "";
                return tags(name);
            }
        });
    }

    /**
     * @return the element at an index, or the element (or collection) with a name or id; null
     *         when there is none
     */
    public ESValue item(ESValue key) throws EcmaScriptException
    {
        ESValue value;
        if (key.isNumberValue())
            value = getProperty(key.toInt32());
        else
        {
            String name = key.toString();
            value = getProperty(name, name.hashCode());
        }
        return (value instanceof ESUndefined) ? ESNull.theNull : value;
    }

    /**
     * @return the elements with the tag name, in order
     */
    public ECMANodeList tags(String tagName) throws EcmaScriptException
    {
        Vector<ESValue> found = new Vector<ESValue>();
        int length = size();
        for (int i = 0; i < length; i++)
        {
            ESValue value = getProperty(i);
            if (value instanceof ECMATag)
            {
                BeginAnchor tag = ((ECMATag) value).tag;
                if (tag != null && tag.getTag().equalsIgnoreCase(tagName))
                    found.add(value);
            }
        }
        return new ECMANodeList((ECMAInterpreter) getEvaluator(), found);
    }
}
