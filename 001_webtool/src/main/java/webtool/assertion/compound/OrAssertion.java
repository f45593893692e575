/*
 * Combines child assertions with logical OR: validate passes when any child passes, while child
 * storage, lookup, summaries and serialization come from the compound base class.
 */
package webtool.assertion.compound;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.DetailedMessageException;

import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;

public class OrAssertion extends CompoundAssertion {
    private static final String STR_OR_ASSERTION = AssertionConstants.get("or.assertion");

    public String getTypeName() {
        return STR_OR_ASSERTION;
    }

    public boolean validate(IAssertionNode root, BatchContext context, Vector<String> errors) throws DetailedMessageException {
        // ret starts true only for an empty group, so an empty OR passes; |= does not
        // short-circuit, so every child runs and may add errors even after one has passed.
        boolean ret = this.assertions.isEmpty();
        Iterator<Assertion> it = this.assertions.iterator();
        while (it.hasNext()) {
            Assertion assertion = it.next();
            ret |= assertion.validate(root, context, errors);
        }
        return ret;
    }

    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this) {
            equal = true;
        } else if (super.equals(obj) && obj instanceof OrAssertion) {
            equal = true;
        }
        return equal;
    }
}
