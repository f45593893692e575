/*
 * Supplies the numeric lower and upper bound labels for the range editor. Everything else is
 * inherited.
 */
package webtool.assertion.data.gui;

import com.ellelia.util.Branch;

import webtool.assertion.AssertionConstants;
import webtool.assertion.data.NumericRange;

public class NumericRangeControl extends DataRangeControl {

  private static final String STR_LOWER_BOUND_VALUE
  = AssertionConstants.get("lower.bound.value");

  private static final String STR_UPPER_BOUND_VALUE
  = AssertionConstants.get("upper.bound.value");

  public NumericRangeControl(NumericRange data, Branch parentBranch) {
    super(data, parentBranch);
  }

  protected String getLowerBoundaryLabel() {
    return STR_LOWER_BOUND_VALUE;
  }

  protected String getUpperBoundaryLabel() {
    return STR_UPPER_BOUND_VALUE;
  }  
}
