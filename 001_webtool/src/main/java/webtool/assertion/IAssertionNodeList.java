/*
 * Indexed, read-only sequence of assertion nodes.
 */
package webtool.assertion;

public interface IAssertionNodeList
{

  IAssertionNode item(int index);

  int getLength();

}
