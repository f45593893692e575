/*
 * Declares what an assertion holding child assertions must offer: listing its children, nested
 * lookup and removal.
 */
package webtool.assertion.compound;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionList;

public interface AssertionGroup {
    public AssertionList getAssertions();
    public boolean contains(Assertion assertion);
    public boolean removeAssertion(Assertion assertion);
}
