/*
 * Supplies the date-specific lower and upper bound labels for the range editor. All other range
 * behaviour is inherited.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.DateRange;

public class DateRangeControl extends DataRangeControl {

  private static final String STR_LOWER_BOUND_DATE
  = AssertionConstants.get("lower.bound.date");

  private static final String STR_UPPER_BOUND_DATE
  = AssertionConstants.get("upper.bound.date");

  public DateRangeControl(DateRange data, Branch parentBranch) {
    super(data, parentBranch);
  }

  protected String getLowerBoundaryLabel() {
    return STR_LOWER_BOUND_DATE;
  }

  protected String getUpperBoundaryLabel() {
    return STR_UPPER_BOUND_DATE;
  }  
}
