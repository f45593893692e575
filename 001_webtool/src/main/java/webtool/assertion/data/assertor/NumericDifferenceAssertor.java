/*
 * Checks that a node's number equals a base number plus a difference. assertDifference parses the
 * base, the "Difference Value" entry and the node text as floats through parse, then compares the
 * sum with the node value exactly. Malformed text raises a DataFormatException naming the input.
 */
package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;

import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataDifference;
import webtool.assertion.data.DataFormatException;

public class NumericDifferenceAssertor implements DifferenceAssertor
{
  private static final String STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants
      .get("target.element.number.incorrectly.formatted");

  private static final String STR_BASE_VALUE_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants.get("base.value.number.incorrectly.formatted");
  private static final String STR_DIFFERENCE_VALUE_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants.get("difference.value.number.incorrectly.formatted");

  public NumericDifferenceAssertor()
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean assertDifference(DataDifference data, IAssertionNode node, BatchContext context) throws DataFormatException
  {
    boolean ret = false;

    Float base = parse(data.getBaseValue(context), STR_BASE_VALUE_NUMBER_INCORRECTLY_FORMATTED);
    Float value = parse(data.getValue("Difference Value", context), STR_DIFFERENCE_VALUE_NUMBER_INCORRECTLY_FORMATTED);
    Float actual = parse(node.getTextContent(false), STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED);

    if (base != null && value != null && actual != null)
    {
      // Float.compare gives exact equality with no tolerance: base 10 and difference 2.5 match
      // node text "12.5" or "12.50", but not "12.51".
      ret = Float.compare(base.floatValue() + value.floatValue(), actual.floatValue()) == 0;
    }

    return ret;
  }

  private Float parse(String str, String errMsg) throws DataFormatException
  {
    Float f = null;
    // A null string yields null without error, so any missing input makes the assertion false.
    if (str != null)
    {
      try
      {
        // new Float accepts forms such as "1e3" and surrounding whitespace; anything else throws
        // and is rewrapped with the given message.
        f = new Float(str);
      }
      catch (NumberFormatException e)
      {
        throw new DataFormatException(e, errMsg);
      }
    }
    return f;
  }
}
