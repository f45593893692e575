/*
 * Wraps one parsed JSON value, together with the full text of the message it came from, as a node
 * that the assertion code can query. evaluate runs a path expression against the whole message
 * text and wraps the single result in a new node. getChildNodes wraps each child of a complex
 * value. Every node created this way carries the same message string, so later path evaluations
 * always start from the message root, whichever node they are called on.
 */
package webtool.ecmascript.json.assertion;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.ellelia.data.DataSourceException;

import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;
import webtool.ecmascript.json.AbstractJSONComplexValue;
import webtool.ecmascript.json.AbstractJSONPrimitiveValue;
import webtool.ecmascript.json.AbstractJSONValue;
import webtool.ecmascript.json.JSONObjectValue;
import webtool.ecmascript.json.JSONUtil;
import webtool.ecmascript.json.JSONValueFactory;

/**
 * An IAssertionNode implementation for JSON messages.
 */
public class JSONAssertionNode implements IAssertionNode
  {
    /**
     * String representation of the JSON message
     */
    private String _jsonMessage;
    /**
     * Value this node stands for; it may be a primitive, a complex value or the root of the
     * message.
     */
    private AbstractJSONValue _value;

    /**
     * Creates a new JSONAssertionNode instance.
     * @param jsonMessage String representation of the parent JSON message.
     * @param value JSONValue instance that this JSONAssertionNode represents.
     */
    public JSONAssertionNode(String jsonMessage, AbstractJSONValue value)
    {
      _jsonMessage = jsonMessage;
      _value = value;
    }

    /**
     * Evaluates the path against _jsonMessage rather than _value, so the result does not depend on
     * which node is called. The result is always a one-item list. The element name given to the
     * factory comes from the last path segment; for example, "a.b.c" gives "c".
     */
    public IAssertionNodeList evaluate(String xpath) throws AssertionEvalException
    {
      IAssertionNodeList ret = null;
      Vector<JSONAssertionNode> list = new Vector<JSONAssertionNode>();
      try
      {
        ESValue value = JSONUtil.evaluate(_jsonMessage, xpath);
        JSONAssertionXPathConfiguration config = new JSONAssertionXPathConfiguration();
        AbstractJSONValue jsonValue = JSONValueFactory.resolve(config.getElementName(xpath), value, false);
        list.add(new JSONAssertionNode(_jsonMessage, jsonValue));
        ret = new JSONAssertionNodeList(list);
      }
      catch (EcmaScriptException e)
      {
        throw new AssertionEvalException(e);
      }
      return ret;
    }

    public IAssertionNodeList getChildNodes()
    {
      Vector<JSONAssertionNode> list = new Vector<JSONAssertionNode>();
      // Only complex values have children, so a primitive gives an empty list rather than null.
      if (_value instanceof AbstractJSONComplexValue)
      {
        Iterator<AbstractJSONValue> values = ((AbstractJSONComplexValue)_value).getValues();
        while (values.hasNext())
        {
          list.add(new JSONAssertionNode(_jsonMessage, values.next()));
        }
      }
      return new JSONAssertionNodeList(list);
    }

    public String getTextContent(boolean extractEntireElement)
    {
      // If serialization throws a DataSourceException, the empty string is returned.
      String ret = "";
      try
      {
        if (extractEntireElement)
        {
          ret = serializeWithRoot();
        }
        else if (_value instanceof AbstractJSONPrimitiveValue)
        {
          // A primitive asked for its own text gives its bare value without a wrapping object;
          // every other case serializes the value inside a root.
          ret = ((AbstractJSONPrimitiveValue)_value).getValue();
        }
        else
        {
          ret = serializeWithRoot();
        }
      }
      catch (DataSourceException e) {}
      return ret;
    }

    private String serializeWithRoot() throws DataSourceException
    {
      AbstractJSONValue tmp = _value;
      if (!tmp.isRoot())
      {
        // A value that is not the root is placed inside a new object, so the output is a complete
        // JSON object that contains the value.
        JSONObjectValue root = new JSONObjectValue(null, false);
        root.add(tmp);
        tmp = root;
      }
      return tmp.serialize(null);
    }

    public boolean isElementNodeType()
    {
      return true;
    }

    public boolean isLeafNode()
    {
      // Primitives and empty complex values count as leaves; any other value type stays false.
      boolean isLeaf = false;
      if (_value instanceof AbstractJSONPrimitiveValue)
      {
        isLeaf = true;
      }
      else if (_value instanceof AbstractJSONComplexValue)
      {
        isLeaf = ((AbstractJSONComplexValue)_value).size() == 0;
      }
      return isLeaf;
    }

    public String serialize()
    {
      // Uses the text form rather than the whole element, so a primitive serializes as its bare
      // value.
      return getTextContent(false);
    }
  }
