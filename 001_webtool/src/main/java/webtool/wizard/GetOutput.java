package webtool.wizard;

import wizard.rule.OutputComponent;
import wizard.rule.RuleTraversal;

/**
 * Counts a rule's output components and keeps the body of the first.
 */
public class GetOutput extends RuleTraversal {

    /** Number of outputs seen since reset. */
    int ct;
    /** Body of the first output, or null. */
    String body;

    public void reset() {
        ct = 0;
        body = null;
    }

    public Object visit(OutputComponent c) {
        if (ct == 0) {
            body = c.getBody();
        }
        ct++;
        return super.visit(c);
    }
}
