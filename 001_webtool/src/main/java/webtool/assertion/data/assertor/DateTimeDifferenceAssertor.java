/*
 * Checks that a target node's date-time equals a base date-time shifted by an offset made of
 * years, months, days, hours, minutes, seconds and milliseconds. assertDifference parses the node
 * text and the base value with DateTimeUtil.getDate and reads each of the seven offset parts
 * through getValue. It then passes all of them to the nine-argument DateUtil.isDifferentBy. A
 * value in an unrecognised date format, or an offset part that is not an integer, stops the check
 * with a DataFormatException whose message names the offending input.
 */
package webtool.assertion.data.assertor;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.DateUtil;
import com.ellelia.util.StringUtil;
import com.ellelia.xml.datatypes.DateTimeUtil;
import com.ellelia.xml.datatypes.NoSuchDateFormatException;

import java.util.Date;

import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;
import webtool.assertion.data.DataDifference;
import webtool.assertion.data.DataFormatException;

public class DateTimeDifferenceAssertor implements DifferenceAssertor
{
  public DateTimeDifferenceAssertor()
  {
  }

  private static final String STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED = AssertionConstants
      .get("target.element.number.incorrectly.formatted");

  private static final String STR_BASE_VALUE_DATE_INCORRECTLY_FORMATTED = AssertionConstants.get("base.value.date.incorrectly.formatted");

  private static final String STR_VALUE_FOR_YEARS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.years.incorrectly.formatted");
  private static final String STR_VALUE_FOR_MONTHS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.months.incorrectly.formatted");
  private static final String STR_VALUE_FOR_DAYS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.days.incorrectly.formatted");
  private static final String STR_VALUE_FOR_HOURS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.hours.incorrectly.formatted");
  private static final String STR_VALUE_FOR_MINUTES_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.minutes.incorrectly.formatted");
  private static final String STR_VALUE_FOR_SECONDS_INCORRECTLY_FORMATTED = AssertionConstants.get("value.for.seconds.incorrectly.formatted");
  private static final String STR_VALUE_FOR_MILLISECONDS_INCORRECTLY_FORMATTED = AssertionConstants
      .get("value.for.milliseconds.incorrectly.formatted");

  /**
   * Text used in place of an offset part that is missing or blank.
   */
  private static final String NL_ZERO = "0";

  /**
   * {@inheritDoc}
   */
  public boolean assertDifference(DataDifference data, IAssertionNode node, BatchContext context) throws DataFormatException
  {
    boolean ret = false;

    // The node text is parsed first and the base second, so a malformed node is reported ahead of
    // a malformed base.
    Date actual = parse(node.getTextContent(false), STR_TARGET_ELEMENT_NUMBER_INCORRECTLY_FORMATTED);
    Date base = parse(data.getBaseValue(context), STR_BASE_VALUE_DATE_INCORRECTLY_FORMATTED);

    // Each offset part is looked up by its label, and an absent one falls back to zero, so a
    // definition giving only Hour "2" means a two-hour offset.
    Integer yr = getValue(data.getValue("Year", context), STR_VALUE_FOR_YEARS_INCORRECTLY_FORMATTED);
    Integer mo = getValue(data.getValue("Month", context), STR_VALUE_FOR_MONTHS_INCORRECTLY_FORMATTED);
    Integer day = getValue(data.getValue("Day", context), STR_VALUE_FOR_DAYS_INCORRECTLY_FORMATTED);
    Integer hr = getValue(data.getValue("Hour", context), STR_VALUE_FOR_HOURS_INCORRECTLY_FORMATTED);
    Integer min = getValue(data.getValue("Minute", context), STR_VALUE_FOR_MINUTES_INCORRECTLY_FORMATTED);
    Integer sec = getValue(data.getValue("Second", context), STR_VALUE_FOR_SECONDS_INCORRECTLY_FORMATTED);
    Integer ms = getValue(data.getValue("Millisecond", context), STR_VALUE_FOR_MILLISECONDS_INCORRECTLY_FORMATTED);

    // Only actual and base can be null here, since getValue either returns a number or throws.
    if (actual != null && base != null && yr != null && mo != null && day != null && hr != null && min != null && sec != null && ms != null)
    {
      // Arguments go to isDifferentBy with actual first and base second, followed by the offsets
      // from the largest unit to the smallest.
      ret = DateUtil.isDifferentBy(actual, base, yr.intValue(), mo.intValue(), day.intValue(), hr.intValue(), min.intValue(), sec.intValue(), ms.intValue());
    }

    return ret;
  }

  /**
   * DateTimeUtil.getDate signals an unrecognised format with NoSuchDateFormatException, which is
   * rewrapped with the caller's message.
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

  private Integer getValue(String str, String errMsg) throws DataFormatException
  {
    Integer ret = null;
    try
    {
      // An integer part such as "-3" parses as it stands; a non-integer like "2.5" throws
      // NumberFormatException and becomes a DataFormatException.
      ret = StringUtil.hasContent(str) ? new Integer(str) : new Integer(NL_ZERO);
    }
    catch (NumberFormatException e)
    {
      throw new DataFormatException(e, errMsg);
    }
    return ret;
  }
}
