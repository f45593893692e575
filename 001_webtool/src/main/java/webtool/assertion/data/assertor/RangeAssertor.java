package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;

import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataFormatException;
import webtool.assertion.data.DataRange;

/**
 * Checks a node's value against a lower and an upper bound. A value that cannot be parsed is
 * reported by throwing.
 */
public interface RangeAssertor
{
  /**
   * Checks the value of the currently selected node against a range definition
   * @param data - the DataRange definition
   * @param node - an assertion node
   * @param context - the batch context
   * @return true if the selected node has a value based on the assertor defined by the data.
   * @throws DataFormatException when the range definition is incorrectly formatted
   */
  boolean assertRange(DataRange data, IAssertionNode node, BatchContext context) throws DataFormatException;
}
