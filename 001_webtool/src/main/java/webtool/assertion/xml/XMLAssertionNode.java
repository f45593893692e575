/*
 * Wraps one DOM node so assertions can query it through IAssertionNode, returning XPath matches
 * and child lists wrapped again as XMLAssertionNodeList. The node may be null, and every method
 * except evaluate and serialize guards against that, answering with an empty list, null text or
 * false.
 */
package webtool.assertion.xml;

import com.ellelia.xml.XMLUtil;
import com.ellelia.xml.xpath.XPathFactoryCache;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import webtool.assertion.AssertionEvalException;
import webtool.assertion.IAssertionNode;
import webtool.assertion.IAssertionNodeList;

public class XMLAssertionNode implements IAssertionNode
{
  private Node _node;

  public XMLAssertionNode(Node node)
  {
    _node = node;
  }

  @Override
  public IAssertionNodeList evaluate(String xpath) throws AssertionEvalException {
    IAssertionNodeList ret = null;
    try{
      // A new XPath object is made on each call, and the expression is evaluated as a node set
      // relative to the wrapped node. Syntax or evaluation errors come back as
      // AssertionEvalException.
      XPath path = XPathFactoryCache.getFactory().newXPath();
      ret = new XMLAssertionNodeList((NodeList)path.evaluate(xpath, _node, XPathConstants.NODESET));
    }catch(XPathExpressionException e){
      throw new AssertionEvalException(e);
    }
    return ret;
  }

  @Override
  public IAssertionNodeList getChildNodes()
  {
    NodeList list = null;
    if (_node != null){
      list = _node.getChildNodes();
    }
    return new XMLAssertionNodeList(list);
  }

  @Override
  public String getTextContent(boolean extractEntireTree)
  {
    String ret = null;
    if (_node != null){
      if (extractEntireTree){
        ret = XMLUtil.toString(_node);
      }else{
        ret = _node.getTextContent();
      }
    }
    return ret;
  }

  @Override
  public boolean isLeafNode()
  {
    boolean ret = false;
    if (_node != null){
      // Leaf means exactly one child, and that child is text, as in <a>x</a>. Neither <a><b/></a>
      // nor <a>x<b/></a> counts. A childless node is a leaf only if it is an element, so <a/>
      // counts but a bare text node does not.
      if (_node.getFirstChild() != null) {
        Node firstChildNode = _node.getFirstChild();
        ret = (firstChildNode.getNodeType() == Node.TEXT_NODE &&
               firstChildNode.getNextSibling() == null);
      } else {
        ret = (_node.getNodeType() == Node.ELEMENT_NODE);
      }
    }
    return ret;
  }

  @Override
  public boolean isElementNodeType()
  {
    return _node != null && _node.getNodeType() == Node.ELEMENT_NODE;
  }

  @Override
  public String serialize()
  {
    return XMLUtil.serialize(_node);
  }
}
