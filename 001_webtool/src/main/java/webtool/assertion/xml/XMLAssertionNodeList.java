/*
 * Adapts a DOM NodeList, which may be null, to IAssertionNodeList, and treats null as an empty
 * list.
 */
package webtool.assertion.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;

public class XMLAssertionNodeList implements IAssertionNodeList
{
  private NodeList _list;

  public XMLAssertionNodeList(NodeList list)
  {
    _list = list;
  }

  @Override
  public IAssertionNode item(int index)
  {
    Node node = null;
    // An index past the end still returns a wrapper, around a null node, so callers never receive
    // null here.
    if (_list != null && index<getLength()){
      node = _list.item(index);
    }
    return new XMLAssertionNode(node);
  }

  @Override
  public int getLength()
  {
    int ret = 0;
    if (_list != null){
      ret = _list.getLength();
    }
    return ret;
  }

}
