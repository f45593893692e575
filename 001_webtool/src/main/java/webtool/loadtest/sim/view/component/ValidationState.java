package webtool.loadtest.sim.view.component;

import webtool.app.WebtoolConstants;

/**
 * Whether a component passed validation, as shown in the first column of the validation tables.
 */
public class ValidationState
{
  private static final String STR_VALID = WebtoolConstants.get("valid");
  private static final String STR_INVALID = WebtoolConstants.get("invalid");

  private final boolean valid;

  public ValidationState(boolean valid)
  {
    this.valid = valid;
  }

  public boolean isValid()
  {
    return valid;
  }

  public String toString()
  {
    return valid ? STR_VALID : STR_INVALID;
  }
}
