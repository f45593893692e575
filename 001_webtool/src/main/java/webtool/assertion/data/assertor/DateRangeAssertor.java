/*
 * Checks whether a target node's date lies within a lower and upper date bound. assertRange
 * converts both bounds from the DataRange and the node's text through parse, which relies on
 * DateUtil.parse, then leaves the comparison to DateUtil.isWithinRange. Any unparsable value ends
 * the check with a DataFormatException naming which input was wrong.
 */
package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataFormatException;
import webtool.assertion.data.DataRange;

public class DateRangeAssertor implements RangeAssertor
{
  private static final String STR_LOWER_BOUND_DATE_INCORRECTLY_FORMATTED = AssertionConstants
      .get("lower.bound.date.incorrectly.formatted");

  private static final String STR_UPPER_BOUND_DATE_INCORRECTLY_FORMATTED = AssertionConstants
      .get("upper.bound.date.incorrectly.formatted");

  private static final String STR_TARGET_ELEMENT_VALUE_WAS_NOT_VALID_DATE = AssertionConstants
      .get("target.element.date.incorrectly.formatted");

  public DateRangeAssertor()
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean assertRange(DataRange data, IAssertionNode node, BatchContext context) throws DataFormatException
  {
    boolean ret = false;

    // Bounds are parsed before the node text, so a bad lower bound is reported even if the node is
    // also malformed.
    Date lower = parse(data.getLowerBoundValue(context), STR_LOWER_BOUND_DATE_INCORRECTLY_FORMATTED);
    Date upper = parse(data.getUpperBoundValue(context), STR_UPPER_BOUND_DATE_INCORRECTLY_FORMATTED);
    Date actual = parse(node.getTextContent(false), STR_TARGET_ELEMENT_VALUE_WAS_NOT_VALID_DATE);

    // If any parse yields null, the assertion is false rather than an error.
    if (lower != null && upper != null && actual != null)
    {
      ret = DateUtil.isWithinRange(lower, upper, actual);
    }

    return ret;
  }

  /**
   * Converts ParseException into DataFormatException, keeping the cause and attaching the given
   * message.
   */
  private Date parse(String str, String errMsg) throws DataFormatException
  {
    Date d = null;
    try
    {
      d = DateUtil.parse(str);
    }
    catch (ParseException e)
    {
      throw new DataFormatException(e, errMsg);
    }
    return d;
  }
}
