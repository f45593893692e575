/*
 * Comparison operators for numeric assertions, each pairing a display label with a validator that
 * tests the sign of a comparison result. validateComparison compares the actual string against the
 * expected one with StringUtil.compareNumbers and hands the result to that constant's validator.
 * toOperator rebuilds a constant from a stored ordinal.
 */
package webtool.assertion.xml;

import com.ellelia.util.StringUtil;

public enum Operator
{
  LT("<", new OperatorValidator()
  {
    public boolean validate(int result)
    {
      if (result < 0)
      {
        return true;
      }
      return false;
    }
  }),
  LE("<=", new OperatorValidator()
  {
    public boolean validate(int result)
    {
      if (result <= 0)
      {
        return true;
      }
      return false;
    }
  }),
  EQ("==", new OperatorValidator()
  {
    public boolean validate(int result)
    {
      if (result == 0)
      {
        return true;
      }
      return false;
    }
  }),
  GE(">=", new OperatorValidator()
  {
    public boolean validate(int result)
    {
      {
        if (result >= 0)
        {
          return true;
        }
        return false;
      }
    }
  }),
  GT(">", new OperatorValidator()
  {
    public boolean validate(int result)
    {
      if (result > 0)
      {
        return true;
      }
      return false;
    }
  }),
  NE("!=", new OperatorValidator()
  {
    public boolean validate(int result)
    {
      if (result != 0)
      {
        return true;
      }
      return false;
    }
  });

  /**
   * The symbol returned by toString, and therefore what appears wherever messages and descriptions
   * format the operator.
   */
  private final String label;

  private final OperatorValidator validator;

  Operator(String label, OperatorValidator validator)
  {
    this.label = label;
    this.validator = validator;
  }

  public String toString()
  {
    return this.label;
  }

  public boolean validateComparison(String expected, String actual)
  {
    // The arguments are swapped so that the result compares actual to expected; for LT with
    // expected "10" and actual "7", a negative result passes.
    return validator.validate(StringUtil.compareNumbers(actual, expected));
  }

  public static Operator toOperator(int i)
  {
    // Falls back to EQ for any index outside the declared constants, for example -1 or 6.
    return (i >= 0 && i < Operator.values().length) ? Operator.values()[i] : Operator.EQ;
  }

  private static interface OperatorValidator
  {
    boolean validate(int result);
  }
}
