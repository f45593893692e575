/*
 * Interface for a branch whose expected value is compared against a measured number using an
 * Operator that callers can read and change.
 */
package webtool.assertion.xml;

import com.ellelia.util.Branch;

import webtool.data.NameValuePair;

public interface NumericComparisonAssertion extends Branch
{
  public NameValuePair getExpectedValue();

  public Operator getOperator();

  public void setOperator(Operator oper);
}
