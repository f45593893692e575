/*
 * Combines child assertions with logical AND: validate runs each child in list order and passes
 * only when all of them pass. Child storage, lookup, summaries and serialization come from the
 * compound base class.
 */
package webtool.assertion.compound;

import com.ellelia.tool.BatchContext;
import com.ellelia.util.DetailedMessageException;

import java.util.Iterator;
import java.util.Vector;

import webtool.assertion.Assertion;
import webtool.assertion.AssertionConstants;
import webtool.assertion.IAssertionNode;

public class AndAssertion extends CompoundAssertion {
    private static final String STR_AND_ASSERTION = AssertionConstants.get("and.assertion");

    public String getTypeName() {
        return STR_AND_ASSERTION;
    }

    public boolean validate(IAssertionNode root, BatchContext context, Vector<String> errors) throws DetailedMessageException {
        boolean ret = true;
        Iterator<Assertion> it = this.assertions.iterator();
        while (it.hasNext()) {
            Assertion assertion = it.next();
            // The non-short-circuit &= keeps running later children after a failure, so each child
            // still gets to add its errors; an empty group passes because ret starts true.
            ret &= assertion.validate(root, context, errors);
        }
        return ret;
    }

    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == this) {
            equal = true;
        } else if (super.equals(obj) && obj instanceof AndAssertion) {
            equal = true;
        }
        return equal;
    }
}
