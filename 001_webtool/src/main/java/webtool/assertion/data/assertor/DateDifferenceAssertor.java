/*
 * Checks that a target node's date equals a base date shifted by an offset of years, months and
 * days. assertDifference converts the base value and the node text to Dates through parse, and the
 * three offset parts to Integers through getValue. It then hands them to DateUtil.isDifferentBy.
 * Any part that fails to convert stops the check with a DataFormatException carrying the message
 * fetched for that part.
 */
package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.DateUtil;
import com.ellelia.util.StringUtil;

import java.text.ParseException;
import java.util.Date;

import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataDifference;
import webtool.assertion.data.DataFormatException;

public class DateDifferenceAssertor implements DifferenceAssertor
{
  private static final String STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants
      .get("target.element.number.incorrectly.formatted");

  private static final String STR_BASE_VALUE_DATE_INCORRECTLY_FORMATTED = AssertionConstants.get("base.value.date.incorrectly.formatted");

  private static final String STR_VALUE_FOR_YEARS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.years.incorrectly.formatted");
  private static final String STR_VALUE_FOR_MONTHS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.months.incorrectly.formatted");
  private static final String STR_VALUE_FOR_DAYS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.days.incorrectly.formatted");

  private static final String NL_ZERO = "0";

  public DateDifferenceAssertor()
  {
  }

  /**
   * {@inheritDoc}
   */
  public boolean assertDifference(DataDifference data, IAssertionNode node, BatchContext context) throws DataFormatException
  {
    boolean ret = false;

    // Inputs are read in a fixed order (base, Year, Month, Day, then the node), so when several
    // are malformed the exception names the first one.
    Date base = parse(data.getBaseValue(context), STR_BASE_VALUE_DATE_INCORRECTLY_FORMATTED);

    Integer yr = getValue(data
				.getValue("Year", context),
                            STR_VALUE_FOR_YEARS_INCORRECTLY_FORMATTED);
    Integer mo = getValue(data.getValue("Month", context), STR_VALUE_FOR_MONTHS_INCORRECTLY_FORMATTED);
    Integer day = getValue(data.getValue("Day", context), STR_VALUE_FOR_DAYS_INCORRECTLY_FORMATTED);

    Date actual = parse(node.getTextContent(false), STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED);

    // getValue never returns null, so only base or actual can fail this test and leave the result
    // false.
    if (base != null && actual != null && yr != null && mo != null && day != null)
    {
      ret = DateUtil.isDifferentBy(base, actual, yr.intValue(), mo.intValue(), day.intValue());
    }

    return ret;
  }

  /**
   * Wraps DateUtil's ParseException so callers see only a DataFormatException carrying the given
   * message and the original cause.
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

  private Integer getValue(String str, String errMsg) throws DataFormatException
  {
    Integer ret = null;
    try
    {
      // A missing or blank part counts as zero: Year empty, Month "1" and Day empty give offsets
      // 0, 1 and 0. Text that is not an integer, such as "1.5", throws.
      ret = StringUtil.hasContent(str) ? new Integer(str) : new Integer(NL_ZERO);
    }
    catch (NumberFormatException e)
    {
      throw new DataFormatException(e, errMsg);
    }
    return ret;
  }
}
