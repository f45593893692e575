/*
 * Node of a checked document that can be queried by expression, walked and serialized.
 */
package webtool.assertion;

public interface IAssertionNode
{
  IAssertionNodeList evaluate(String expression) throws AssertionEvalException;

  IAssertionNodeList getChildNodes();
  
  String getTextContent(boolean deep);
  
  String serialize();

  boolean isLeafNode();
  
  boolean isElementNodeType();
  
}
