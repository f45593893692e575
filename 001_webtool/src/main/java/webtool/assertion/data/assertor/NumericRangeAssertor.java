/*
 * Checks that a node's number lies between a lower and upper bound. assertRange parses both bounds
 * and the node text as floats and tests them inclusively. Unparsable text raises a
 * DataFormatException, while a null input makes the result false.
 */
package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;

import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataFormatException;
import webtool.assertion.data.DataRange;

public class NumericRangeAssertor implements RangeAssertor
{
  private static final String STR_LOWER_BOUND_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants.get("lower.bound.number.incorrectly.formatted");

  private static final String STR_UPPER_BOUND_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants.get("upper.bound.number.incorrectly.formatted");

  private static final String STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants.get("target.element.number.incorrectly.formatted");

  public NumericRangeAssertor()
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean assertRange(DataRange data, IAssertionNode node, BatchContext context) throws DataFormatException
  {
    boolean ret = false;

    Float lower = parse(data.getLowerBoundValue(context), STR_LOWER_BOUND_NUMBER_INCORRECTLY_FORMATTED);
    Float upper = parse(data.getUpperBoundValue(context), STR_UPPER_BOUND_NUMBER_INCORRECTLY_FORMATTED);
    Float actual = parse(node.getTextContent(false), STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED);

    if (lower != null && upper != null && actual != null)
    {
      // Both ends are inclusive: with bounds 1 and 5, node text "5" passes and "5.01" fails. If
      // lower exceeds upper nothing can pass, and a NaN value fails both comparisons.
      ret = actual.floatValue() >= lower.floatValue() && actual.floatValue() <= upper.floatValue();
    }

    return ret;
  }

  private Float parse(String value, String errMsg) throws DataFormatException
  {
    Float f = null;
    // Null input returns null, so the caller treats it as a failed assertion rather than a format
    // error.
    if (value != null)
    {
      try
      {
        f = new Float(value);
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException(e, errMsg);
      }
    }
    return f;
  }
}
