/*
 * Supplies the date-time lower and upper bound labels for the range editor. Everything else is
 * inherited.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.DateTimeRange;

public class DateTimeRangeControl extends DataRangeControl {

  private static final String STR_LOWER_BOUND_DATETIME
  = AssertionConstants.get("lower.bound.datetime");

  private static final String STR_UPPER_BOUND_DATETIME
  = AssertionConstants.get("upper.bound.datetime");

  public DateTimeRangeControl(DateTimeRange data, Branch parentBranch) {
    super(data, parentBranch);
  }

  protected String getLowerBoundaryLabel() {
    return STR_LOWER_BOUND_DATETIME;
  }

  protected String getUpperBoundaryLabel() {
    return STR_UPPER_BOUND_DATETIME;
  }  
}
