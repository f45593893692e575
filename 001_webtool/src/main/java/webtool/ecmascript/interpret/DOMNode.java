package webtool.ecmascript.interpret;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.ellelia.xml.XMLUtil;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node of an XML document that a script loaded (XML DOM object, XML data island), as scripts
 * see it: nodeName, nodeValue, nodeType, text, xml, its relatives, and getAttribute.
 */
public class DOMNode extends ECMAObject
{
    private final Node node;

    public DOMNode(Evaluator evaluator, Node node)
    {
        super(evaluator);
        this.node = node;
    }

    public Node getNode()
    {
        return node;
    }

    private ESValue wrap(Node n)
    {
        return (n != null) ? new DOMNode(evaluator, n) : ESNull.theNull;
    }

    private static String nullToEmpty(String s)
    {
        return (s != null) ? s : "";
    }

    protected ESValue getDerived(String name) throws EcmaScriptException
    {
        if (name.equals("nodeName") || name.equals("tagName") || name.equals("baseName"))
            return new ESString(name.equals("baseName") && node.getLocalName() != null ? node.getLocalName() : node.getNodeName());
        if (name.equals("nodeValue"))
            return (node.getNodeValue() != null) ? new ESString(node.getNodeValue()) : ESNull.theNull;
        if (name.equals("nodeType"))
            return new ESNumber(node.getNodeType());
        if (name.equals("text"))
            return new ESString(nullToEmpty(node.getTextContent()));
        if (name.equals("xml"))
        {
            try
            {
                return new ESString(XMLUtil.toString(node));
            }
            catch (Exception e)
            {
                return new ESString("");
            }
        }
        if (name.equals("namespaceURI"))
            return new ESString(nullToEmpty(node.getNamespaceURI()));
        if (name.equals("prefix"))
            return new ESString(nullToEmpty(node.getPrefix()));
        if (name.equals("parentNode"))
            return wrap(node.getParentNode());
        if (name.equals("firstChild"))
            return wrap(node.getFirstChild());
        if (name.equals("lastChild"))
            return wrap(node.getLastChild());
        if (name.equals("nextSibling"))
            return wrap(node.getNextSibling());
        if (name.equals("previousSibling"))
            return wrap(node.getPreviousSibling());
        if (name.equals("childNodes"))
        {
            Vector<ESValue> children = new Vector<ESValue>();
            NodeList list = node.getChildNodes();
            for (int i = 0; i < list.getLength(); i++)
                children.add(new DOMNode(evaluator, list.item(i)));
            return new ECMANodeList((ECMAInterpreter) evaluator, children);
        }
        if (name.equals("attributes"))
        {
            Vector<ESValue> attributes = new Vector<ESValue>();
            NamedNodeMap map = node.getAttributes();
            for (int i = 0; map != null && i < map.getLength(); i++)
                attributes.add(new DOMNode(evaluator, map.item(i)));
            return new ECMANodeList((ECMAInterpreter) evaluator, attributes);
        }
        return super.getDerived(name);
    }

    protected ESValue getBuiltin(String name) throws EcmaScriptException
    {
        if (name.equals("getAttribute"))
        {
            return new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, name, 1)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
                {
                    if (!(node instanceof Element) || arguments.length < 1)
                        return ESNull.theNull;
                    Element element = (Element) node;
                    String attribute = arguments[0].toString();
                    return element.hasAttribute(attribute) ? new ESString(element.getAttribute(attribute))
                                                          : ESNull.theNull;
                }
            };
        }
        if (name.equals("hasChildNodes"))
        {
            return new BuiltinFunctionObject(evaluator.getFunctionPrototype(), evaluator, name, 0)
            {
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
                {
                    return FESI.Data.ESBoolean.makeBoolean(node.hasChildNodes());
                }
            };
        }
        return super.getBuiltin(name);
    }
}
