/*
 * Checks whether a target node's date-time falls between a lower and upper date-time bound.
 * assertRange parses the two bounds from the DataRange, then the node text, with
 * DateTimeUtil.getDate, and leaves the comparison to DateUtil.isWithinRange. A value in no
 * recognised format ends the check with a DataFormatException whose message says which of the
 * three was wrong.
 */
package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.DateUtil;
import com.ellelia.xml.datatypes.DateTimeUtil;
import com.ellelia.xml.datatypes.NoSuchDateFormatException;

import java.util.Date;

import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataFormatException;
import webtool.assertion.data.DataRange;

public class DateTimeRangeAssertor implements RangeAssertor
{
  private static final String STR_LOWER_BOUND_DATETIME_INCORRECTLY_FORMATTED = AssertionConstants
      .get("lower.bound.datetime.incorrectly.formatted");

  private static final String STR_UPPER_BOUND_DATETIME_INCORRECTLY_FORMATTED = AssertionConstants
      .get("upper.bound.datetime.incorrectly.formatted");

  private static final String STR_TARGET_ELEMENT_DATETIME_INCORRECTLY_FORMATTED = AssertionConstants
      .get("target.element.datetime.incorrectly.formatted");

  public DateTimeRangeAssertor()
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean assertRange(DataRange data, IAssertionNode node, BatchContext context) throws DataFormatException
  {
    boolean ret = false;

    // Parsing runs lower bound, upper bound, then node, and the first malformed value in that
    // order decides the error message.
    Date lower = parse(data.getLowerBoundValue(context), STR_LOWER_BOUND_DATETIME_INCORRECTLY_FORMATTED);
    Date upper = parse(data.getUpperBoundValue(context), STR_UPPER_BOUND_DATETIME_INCORRECTLY_FORMATTED);
    Date actual = parse(node.getTextContent(false), STR_TARGET_ELEMENT_DATETIME_INCORRECTLY_FORMATTED);

    // Any null result leaves the assertion false instead of raising an error.
    if (lower != null && upper != null && actual != null)
    {
      ret = DateUtil.isWithinRange(lower, upper, actual);
    }

    return ret;
  }

  /**
   * NoSuchDateFormatException is rethrown as DataFormatException, keeping the cause.
   */
  private Date parse(String str, String errMsg) throws DataFormatException
  {
    Date d = null;
    try
    {
      d = DateTimeUtil.getDate(str);
    }
    catch (NoSuchDateFormatException e)
    {
      throw new DataFormatException(e, errMsg);
    }
    return d;
  }
}
