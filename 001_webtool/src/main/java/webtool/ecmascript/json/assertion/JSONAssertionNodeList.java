package webtool.ecmascript.json.assertion;

import java.util.Vector;

import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;

/**
 * An IAssertionNodeList implementation for a JSON message.
 */
public class JSONAssertionNodeList implements IAssertionNodeList
  {
    /**
     * The constructor replaces this initial vector with the caller's vector as given, so later
     * changes to that vector show in this list.
     */
    private Vector<JSONAssertionNode> _list = new Vector<JSONAssertionNode>();

    /**
     * Creates a new instance of an IAssertionNodeList.
     * @param list Vector of IAssertionNode instances that make up this list.
     */
    public JSONAssertionNodeList(Vector<JSONAssertionNode> list)
    {
      _list = list;
    }

    public int getLength()
    {
      return _list.size();
    }

    public IAssertionNode item(int index)
    {
      // Vector.get throws ArrayIndexOutOfBoundsException when index is outside 0 to getLength() -
      // 1.
      return _list.get(index);
    }
  }
