package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;

import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataDifference;
import webtool.assertion.data.DataFormatException;

/**
 * Compares a node's value with a base value adjusted by offsets. In the implementations here,
 * malformed input throws rather than returning false.
 */
public interface DifferenceAssertor
{
  /**
   * Checks the value of the currently selected node and compares it against a base value and the difference value.
   * @param data - the DataDifference set
   * @param node - the selected assertion node.
   * @param context - the batch context
   * @return true if the selected node has a value based on the assertor defined by the data.
   * @throws DataFormatException when data is incorrectly formatted
   */
  boolean assertDifference(DataDifference data, IAssertionNode node, BatchContext context) throws DataFormatException;
}
