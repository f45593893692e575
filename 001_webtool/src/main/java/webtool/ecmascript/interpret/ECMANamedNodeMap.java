/*
 * Gives scripts element.attributes. The tag's attribute list is read again on each access, so it
 * reflects later changes to the tag. Each lookup wraps the found attribute in a new plain object.
 * Attributes are found by index, through numeric property names or item(), and by name through
 * getNamedItem, which ignores case and takes the first match.
 */
package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.api.html.Attribute;

import java.util.List;

/**
 * element.attributes: the attributes of the element's tag, as objects with name, nodeName, value
 * and nodeValue; by index (item), and by name (getNamedItem).
 */
public class ECMANamedNodeMap extends ECMAObject
{
    private static final String NL_LENGTH = "length";

    /**
     * This is the element whose tag supplies the attributes. No list of them is kept here.
     */
    private final ECMATag element;

    public ECMANamedNodeMap(ECMATag element)
    {
        super(element.getEvaluator());
        this.element = element;
    }

    private List<Attribute> attributes()
    {
        return element.tag.getAttributes();
    }

    private ESValue wrap(Attribute attribute) throws EcmaScriptException
    {
        if (attribute == null)
            return ESNull.theNull;
        ECMAObject node = new ECMAObject(evaluator);
        // An attribute without a value, such as a bare disabled, shows "" as both value and
        // nodeValue.
        String value = (attribute.getValue() != null) ? attribute.getValue() : "";
        node.putProperty("name", new ESString(attribute.getName()), "name".hashCode());
        node.putProperty("nodeName", new ESString(attribute.getName()), "nodeName".hashCode());
        node.putProperty("value", new ESString(value), "value".hashCode());
        node.putProperty("nodeValue", new ESString(value), "nodeValue".hashCode());
        // 2 is the DOM node type for an attribute.
        node.putProperty("nodeType", new ESNumber(2), "nodeType".hashCode());
        node.putProperty("specified", FESI.Data.ESBoolean.makeBoolean(true), "specified".hashCode());
        return node;
    }

    private ESValue named(String name) throws EcmaScriptException
    {
        // Attributes are searched in the tag's order. A name that is not found gives null.
        for (Attribute attribute : attributes())
            if (attribute.getName().equalsIgnoreCase(name))
                return wrap(attribute);
        return ESNull.theNull;
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        List<Attribute> list = attributes();
        if (name.equals(NL_LENGTH))
            return new ESNumber(list.size());
        // Property names that start with a digit are taken as indexes, so "1" gives the second
        // attribute and an index past the end gives null. Names such as "1a", or numbers too large
        // for an int, fail to parse and return null without trying the inherited lookup.
        if (name.length() > 0 && Character.isDigit(name.charAt(0)))
        {
            try
            {
                int index = Integer.parseInt(name);
                return (index < list.size()) ? wrap(list.get(index)) : ESNull.theNull;
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return super.getDerived(name);
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        if (name.equals("item"))
        {
            return new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, name, 1)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                {
                    if (arguments.length < 1)
                        return ESNull.theNull;
                    List<Attribute> list = attributes();
                    // The argument is converted with toInt32. Negative or too-large indexes give
                    // null.
                    int index = arguments[0].toInt32();
                    return (index >= 0 && index < list.size()) ? wrap(list.get(index)) : ESNull.theNull;
                }
            };
        }
        if (name.equals("getNamedItem"))
        {
            return new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, name, 1)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                {
                    return (arguments.length > 0) ? named(arguments[0].toString()) : ESNull.theNull;
                }
            };
        }
        return super.getBuiltin(name);
    }
}
